/*
 * Loads the pictures submitted with a loan application, shows them in a grid, and opens a zoomable
 * larger copy on tap. onCreate calls requestGetLoanPic, which reads the loan id from the intent,
 * asks the server for the picture list, turns each entry into a Model_img in datas, and downloads
 * every image to a new file on external storage. A shared counter, successCount, tracks ended
 * downloads. When it reaches the size of datas, the files are decoded in list order into
 * arrBitmap, with names in arrPicName, and the grid adapter is built from those lists. All three
 * lists share indices, and the item click handler relies on that to find each picture's URL.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_img;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_showPic;
import com.dorrobex.A6988478760380.ui.view.View_pinchableImageView;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ImageUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetLoanForENTRequest;
import net.zkbc.p2p.fep.message.protocol.GetLoanForENTResponse;

/**
 * 贷款申请时候提交的资料
 */
public class Activity_showLoanPic extends Activity_base {
	Adapter_showPic picAdapter ;
	ArrayList<Bitmap> arrBitmap;
	ArrayList<String> arrPicName;
	GridView GvAddPic;
	int windowWidth,windowHeight;
	/**
	 * Counts downloads that have ended; compared against datas.size() to know when every file is
	 * on disk.
	 */
	private int successCount;
	private BitmapFactory.Options options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_show_loanpic);
		setTitleBack();
		setTitleText("相关图片");
		// The screen size is kept for sizing the full-view picture dialog.
		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		arrBitmap = new ArrayList<Bitmap>();
		arrPicName=new ArrayList<String>();
		options = new BitmapFactory.Options();
		// inSampleSize 2 decodes each image at half its width and height, a quarter of the pixels,
		// e.g. 1200x800 becomes 600x400.
		options.inSampleSize=2;
		GvAddPic=(GridView) findViewById(R.id.gvPicShow);
		requestGetLoanPic();
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}

	private void requestGetLoanPic(){
		// The loan id arrives as a string extra and is parsed to an integer; a missing or
		// non-numeric extra makes parseInt throw here.
		Integer loanid=Integer.parseInt(getIntent().getStringExtra("loanId"));
		GetLoanForENTRequest request=new GetLoanForENTRequest();
		request.setLoanid(loanid);
		request.setSessionId("");
		DialogUtil.showLoading(Activity_showLoanPic.this);
		RequestManagerZK rm=new RequestManagerZK();
		rm.setListFlag("entpicList");
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				GetLoanForENTResponse getLoanForENTResponse = response.getLoanForENTResponse;
				DialogUtil.dismisLoading();
				List<GetLoanForENTResponse.ElementEntpicList> entpicList = getLoanForENTResponse.getEntpicList();
				// A null or empty list returns before any download, so the grid never gets an
				// adapter.
				if(entpicList != null && entpicList.size() > 0){
					for (int i = 0; i < entpicList.size(); i++) {
						GetLoanForENTResponse.ElementEntpicList elementApplyPic = entpicList.get(i);
						// Items are numbered from 1, so the third entry gets "3".
						datas.add(new Model_img(String.valueOf(i+1), elementApplyPic.getPicname(),elementApplyPic.getEntpic()));
					}
				}else{
					return;
				}

				if (datas.size() > 0) {
					downloadImgs();
				}
			}

			protected void downloadImgs() {
				// One HttpUtils starts all downloads; they end independently, so the grid waits
				// for the count rather than for the last index.
				HttpUtils utils = new HttpUtils();
				//在设置之前，先记录下路径，
				final ArrayList<String> targetPaths = new ArrayList<String>();
				for (int i = 0; i < datas.size(); i++) {
					String target = createFileName();
					targetPaths.add(target);
					System.out.println("----target-----"+target);
					// Each item records its own target path, which the click handler later checks
					// is non-blank.
					datas.get(i).setSdUrl(target);
					String imgUrl = datas.get(i).getUrl();
					System.out.println("---imgUrl---"+imgUrl);
					utils.download(imgUrl, target, new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							System.out.println("=========下载失败=======");
							DialogUtil.dismisLoading();
							onSuccess(null);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// A failed download is counted here too, so the grid is built once every
							// download has ended; a failed one shows no picture.
							successCount++;
							if (successCount == datas.size()) {
								DialogUtil.dismisLoading();
								//由于设置到data里的路径有延迟，所以之前记下了一些路径
								for (int i = 0; i < targetPaths.size(); i++) {
									if(i<targetPaths.size()-1){
										System.out.println("-----sdurl------"+targetPaths.get(i)+"----------"+targetPaths.get(i+1));
									}
									 // decodeFile returns null when a file is missing or cannot be
									 // decoded, so a failed download adds a null at its index and
									 // the lists stay aligned.
									 Bitmap bit=BitmapFactory.decodeFile(targetPaths.get(i),options);
									 arrBitmap.add(bit);
									 arrPicName.add(datas.get(i).getType());
								}
								initListView();
								// initListView has to run first, because picAdapter is created
								// there.
								picAdapter.setDataSet(arrBitmap);
							}
						}
					});
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
			}

			@Override
			public void failure() {
			}
		});
	}
	
	/**
	 * Filled in server order; a position here matches the same position in arrBitmap, arrPicName
	 * and the grid.
	 */
	ArrayList<Model_img> datas = new ArrayList<Model_img>();
	/* 初始化图片区 */
	private void initListView(){
		picAdapter=new Adapter_showPic(Activity_showLoanPic.this,arrBitmap,arrPicName);
		GvAddPic.setAdapter(picAdapter);
		GvAddPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,long arg3) {
				// A tap is ignored when the item has no saved path or the position equals the list
				// size.
				if (!StringUtil.isNotBlank(datas.get(position).getSdUrl())||position==datas.size()) {
					return;
				}
				// The full view loads from the item's URL with its "140px" part replaced by
				// "prototype"; a URL without "140px" is used unchanged.
				String imageUrl= datas.get(position).getUrl().replace("140px", "prototype");
				AlertDialog.Builder builde = new AlertDialog.Builder(Activity_showLoanPic.this);
				builde.setNegativeButton("返回", null);
				final AlertDialog dialog = builde.create();
				// The dialog window takes the screen size read in onCreate, and the zoomable image
				// view is built with 400 and 600.
				dialog.getWindow().setLayout(windowWidth,windowHeight);
				ImageView iv=new View_pinchableImageView(Activity_showLoanPic.this,400,600);
				dialog.setView(iv);

				DialogUtil.showLoading(Activity_showLoanPic.this);
				// The loading dialog stays up until the image finishes loading; only then is the
				// picture dialog shown.
				ImageUtil.getImageFromUrl(imageUrl, iv, new ImageUtil.LoadingListener() {

					@Override
					public void finishLoad() {
						DialogUtil.dismisLoading();
						dialog.show();
					}
				});
			}
		});
	}

	/**
	 * Static, so the counter keeps rising across every instance of this screen for as long as the
	 * process lives.
	 */
	private static int fileCount;
	/**
	 * 生成路径
	 */
	public static String createFileName() {
		String saveDir=Environment.getExternalStorageDirectory()
				+ "/P2P_Pic";
		File dir=new File(saveDir);
		// mkdir creates only the P2P_Pic folder itself, not any missing parent folder.
		if (!dir.exists()) {
			dir.mkdir();
		}
		Date date = new Date(System.currentTimeMillis());
		// The quotes keep mIMG literal. A name is "mIMG_" plus date and time to the second, then a
		// number counted up for each name, then ".jpg", so no two names are the same.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'mIMG'_yyyyMMdd_HHmmss");
		// Two names made in the same second differ only by the counter, e.g. one ending "_5.jpg"
		// and the next "_6.jpg".
		return saveDir+"/"+dateFormat.format(date) +"_"+(fileCount++)+ ".jpg";
	}
}
