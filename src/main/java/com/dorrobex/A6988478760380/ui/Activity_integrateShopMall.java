/*
 * Shows a paged grid of goods that can be bought with points, and lets the user exchange points
 * for one. startRequestDataFromNet fetches a page and appends its goods to datas at once. Their
 * pictures download to files in the P2P_Pic folder on external storage and are decoded into
 * arrBitmap only when the whole page has finished, so arrBitmap can lag behind datas. Pull-down
 * starts again at page 1 and replaces both lists, while pull-up appends the next page. The adapter
 * reads datas and arrBitmap by the same position, an exchange lowers the points balance passed in
 * through the intent, and the picture folder is emptied on destroy.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK.IResponseCallBack;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.Model_shopMallGood;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.view.View_pinchableImageView;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ImageUtil;
import com.dorrobex.A6988478760380.util.ImageUtil.LoadingListener;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetScoreGoodsListRequest;
import net.zkbc.p2p.fep.message.protocol.ScoreExchangeRequest;

public class Activity_integrateShopMall extends Activity_base implements
		OnRefreshListener2<GridView> {
	/**
	 * Goods of every page loaded so far, in server order; the adapter's count and positions come
	 * from this list.
	 */
	ArrayList<Model_shopMallGood> datas = new ArrayList<Model_shopMallGood>();
	private PullToRefreshGridView ptr_refresh_invester;
	/**
	 * Page of the latest request; starts at 1, is reset to 1 by pull-down, is raised by pull-up
	 * and is lowered again if that pull-up fails.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * 1 while the latest request is a pull-down, so its results replace the lists; 0 while it is a
	 * pull-up, so they are appended.
	 */
	private int refreshFlag = 0;
	/**
	 * The user's points balance, read from the intent extra useIntegrateCount (0 if absent); every
	 * exchange button compares a good's price with it.
	 */
	private int useIntegrateCount = 0;
	/**
	 * Decoded pictures, index-aligned with datas; an entry can be null when its download or
	 * decoding failed.
	 */
	private  ArrayList<Bitmap>  arrBitmap=new ArrayList<Bitmap>();
	private MyShopMallAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrate_shopmall);
		setTitleBack();
		
		setTitleText("\u79ef\u5206\u5546\u57ce");
		initView();
		initListener();
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	protected void initView() {
		ptr_refresh_invester = (PullToRefreshGridView) this
				.findViewById(R.id.ptr_refresh_invester);
		// BOTH turns on pull-down and pull-up, which the two refresh callbacks below turn into
		// page 1 and the next page.
		ptr_refresh_invester.setMode(Mode.BOTH);
		ptr_refresh_invester.setOnRefreshListener(this);
		adapter = new MyShopMallAdapter();
		ptr_refresh_invester.setAdapter(adapter);
		useIntegrateCount = this.getIntent().getIntExtra("useIntegrateCount", 0);
		// Screen size in pixels, used to size the dialog that shows an enlarged picture.
		windowWidth=this.getWindowManager().getDefaultDisplay().getWidth(); 
	    windowHeight=this.getWindowManager().getDefaultDisplay().getHeight(); 
		// The first page is requested only once the grid and its adapter exist.
		startRequestDataFromNet();
	}
	int windowWidth ;  
	int windowHeight;
	/**
	 * 加载数据
	 */
	private void startRequestDataFromNet() {
		GetScoreGoodsListRequest request = new GetScoreGoodsListRequest();
		// This loading dialog is dismissed on an empty result, or once every picture of the page
		// has finished downloading.
		DialogUtil.showLoading(this);
		request.setPageno(pageNo);
		request.setPagesize(pageSize);
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		RequestManagerZK zk = new RequestManagerZK();
		zk.setListFlag("scoreGoodsList");
		zk.startHttpRequest(this, request, new IResponseCallBack() {
			// number of finished image downloads for this request
			private int successCount=0;
			// the goods of this request's page, whose pictures it downloads
			private ArrayList<Model_shopMallGood> tempDatas;
			
			@Override
			public void onSuccess(Model_responseResult response) {
				List<HashMap<String, String>> listMap = response.responseListMap;
				// The pull animation stops whether or not the page brought any goods.
				ptr_refresh_invester.onRefreshComplete();
				if (listMap == null || listMap.size() == 0) {
					DialogUtil.dismisLoading();
					return;
				}
				tempDatas = new ArrayList<Model_shopMallGood>();
				// Clearing happens only after a non-empty page arrives, so a pull-down that
				// returns nothing keeps the goods already shown.
				if(refreshFlag==1){
					datas.clear();
					arrBitmap.clear();
				}
				for (HashMap<String, String> hashMap : listMap) {
					String picpath = hashMap.get("picpath");
					String goodsname = hashMap.get("goodsname");
					String points = hashMap.get("points");
					String time = hashMap.get("time");
					String id = hashMap.get("id");
					// Keeps only the text before the first space, so a value of the form "date
					// time" becomes just the date; points must parse as a decimal integer.
					time=time.substring(0, time.indexOf(" "));
					Model_shopMallGood model = new Model_shopMallGood(id,goodsname,Integer.valueOf(points),time,picpath);
					datas.add(model);
					tempDatas.add(model);
				}
				if(tempDatas.size()>0){
					downloadImgs();
				}
				
			}
			private void downloadImgs() {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 decodes each picture at half width and half height, for
				// example 800x600 becomes 400x300, a quarter of the pixels.
				options.inSampleSize = 2 ;
				HttpUtils  utils=new HttpUtils();
				final ArrayList<String> targetUrls=new ArrayList<String>();
				for (int i = 0; i < tempDatas.size(); i++) {
					// Each good gets its own file; targetUrls keeps the names in the same order as
					// tempDatas, so the decoded bitmaps follow the goods' order.
					String target=Activity_integrateShopMall.createFileName();
					targetUrls.add(target);
					System.out.println("----target-----"+target);
					utils.download(tempDatas.get(i).getImgUrl(), target, new RequestCallBack<File>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
								// A failed download counts as finished, so the page's bitmaps are
								// still added in order, with none decoded for this one.
								onSuccess(null);
						}
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							successCount++;
						
							// Bitmaps for a page are added only after every download of that page
							// has finished.
							if(successCount==tempDatas.size()){
								
								DialogUtil.dismisLoading();
								for (int j = 0; j < targetUrls.size(); j++) {
									// decodeFile returns null for a file that is missing or cannot
									// be decoded, and that null is still added so positions stay
									// aligned with datas.
									Bitmap bitmap = BitmapFactory.decodeFile(targetUrls.get(j),options);
									arrBitmap.add(bitmap);
								}
								// The page list is dropped after use; each request's callback
								// builds its own.
								tempDatas.clear();
								tempDatas=null;
								adapter.notifyDataSetChanged();
							}
							
						}
					});
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				ptr_refresh_invester.onRefreshComplete();
				// A failed pull-up asks for the same page again next time.
				if (refreshFlag == 0 && pageNo > 1) {
					pageNo--;
				}
			}

			@Override
			public void failure() {
				onFailure(null);
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		// Pictures downloaded while the activity was open are deleted before it goes away.
		deleteSDCache();
		super.onDestroy();
	}
	 
	public void deleteSDCache(){
	  // Deletes the entries directly inside P2P_Pic and keeps the folder itself; nothing happens
	  // if the path is not a directory.
	  String path = Environment.getExternalStorageDirectory()+"/P2P_Pic";

	  File file = new File(path);
	  
	  if(file.isDirectory()){
	  File[] listFiles = file.listFiles();

	  for(int i =0;i<listFiles.length;i++){
	  File file2 = listFiles[i];
	  
	  file2.delete();

	  }  
	 }
	}
	/**
	 * A static counter shared by every instance that grows for the life of the process, so names
	 * made within the same second still differ.
	 */
	private static int fileCount = 0;
	public static String createFileName(){
	  String picPath = Environment.getExternalStorageDirectory()+"/P2P_Pic";
	  File destDir = new File(picPath);
     // mkdir creates only this last folder, which lies directly under the external storage root.
     if(!destDir.exists()){
		destDir.mkdir();
     }
        Date date = new Date(System.currentTimeMillis());  
        // The quoted prefix is copied literally, so a name reads mIMG_, then yyyyMMdd_HHmmss, then
        // the counter, then .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'mIMG'_yyyyMMdd_HHmmss");
    	// The name is the second-precision timestamp plus a count of the names made, so no two
    	// downloads share a file.
    	return new StringBuilder( picPath).append("/")
    			.append(dateFormat.format(date))
		.append(fileCount++)
		.append(".jpg").toString();
	}
	
	
	
	@Override
	protected void initListener() {
		
	}
	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		// Pull-down always starts over from page 1 and marks the results to replace the lists.
		pageNo=1;
		refreshFlag = 1;
		startRequestDataFromNet();
	}
	
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		
		refreshFlag = 0;
		// The page number is raised before the request, and the failure callback lowers it back.
		pageNo++;
		startRequestDataFromNet();
	}
	
	class MyShopMallAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			// One cell for each loaded good, whether or not its picture has arrived.
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so each cell's
			// listeners are bound to its own position and model.
			View view = View.inflate(Activity_integrateShopMall.this, R.layout.item_lv_shopmall, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivIconImageView = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_integrateCount = (TextView) view.findViewById(R.id.tv_integrateCount);
			Button btn_transfer = (Button) view.findViewById(R.id.btn_transfer);
			final Model_shopMallGood model = datas.get(position);
			if(StringUtil.isNotBlank(model.getName())){
				tv_name.setText(model.getName());
			}
			// A good whose page is still downloading has no bitmap yet.
			if(arrBitmap!=null&&arrBitmap.size()>position){
				ivIconImageView.setImageBitmap(arrBitmap.get(position));
				ivIconImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap loads the full picture from the good's URL into a pinch-zoomable
						// view, and the dialog is shown only when loading finishes.
						AlertDialog.Builder builde = new AlertDialog.Builder(Activity_integrateShopMall.this);
						builde.setNegativeButton("\u8fd4\u56de", null);
						final AlertDialog dialog = builde.create();
						dialog.getWindow().setLayout(windowWidth,windowHeight);
						ImageView imageView = new View_pinchableImageView(Activity_integrateShopMall.this, 400, 600);
						dialog.setView(imageView);

						DialogUtil.showLoading(Activity_integrateShopMall.this);
						ImageUtil.getImageFromUrl(model.getImgUrl(), imageView,new LoadingListener(){
							@Override
							public void finishLoad() {
								DialogUtil.dismisLoading();
								dialog.show();
							}
						});
						
					}
				});
			}
			tv_integrateCount.setText(model.getIntegrateCount()+"");
			btn_transfer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A good can be exchanged only when its price is at most the balance; a price
					// equal to the balance is allowed and leaves 0.
					if(model.getIntegrateCount() <= useIntegrateCount){
						new AlertDialog.Builder(getContext()).setTitle("\u6e29\u99a8\u63d0\u793a") 
						.setMessage("\u60a8\u5c06\u51cf\u5c11"+datas.get(position).getIntegrateCount() +"\u79ef\u5206,\u786e\u5b9a\u5151\u6362?") 
						.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
                        
                                        public void onClick(DialogInterface dialog, int which) { 
                                                dialog.cancel();
                                        } 
						}).setPositiveButton("\u662f", new DialogInterface.OnClickListener() { 
                                        public void onClick(DialogInterface dialog, int which) { 
                                                dialog.cancel();
                                                
                                                // The local balance is reduced before the request is
                                                // sent, so later buttons compare against it: 500
                                                // points minus a 200-point good leaves 300. A failed
                                                // exchange gives the points back.
                                                useIntegrateCount=useIntegrateCount-model.getIntegrateCount();
                                                requestScoreExchange(position);
                                        } 

						}).show();
					}else{
						DialogUtil.showHintDialog(Activity_integrateShopMall.this, "\u79ef\u5206\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5151\u6362");
					}
					
				}
			});
			
			return view;
		}
		protected void requestScoreExchange(int position) {
			// The price is captured now so that a failure gives back exactly what was taken off.
			final int points = datas.get(position).getIntegrateCount();
			ScoreExchangeRequest request = new ScoreExchangeRequest();
			DialogUtil.showLoading(Activity_integrateShopMall.this);
			request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
			request.setId(datas.get(position).getId());
			RequestManagerZK zk = new RequestManagerZK();
			zk.startHttpRequest(Activity_integrateShopMall.this, request, new IResponseCallBack() {
				@Override
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					// Shows the server's status message, and the balance stays reduced.
					Toast.makeText(Activity_integrateShopMall.this, response.statusMessage, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(Model_responseResult response) {
					// The points taken off before the request come back.
					useIntegrateCount = useIntegrateCount + points;
				}

				@Override
				public void failure() {
					onFailure(null);
				}
			});
		}
	}
}
