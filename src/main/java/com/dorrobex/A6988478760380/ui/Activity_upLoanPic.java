/*
 * Collects images for one loan document category, chosen by the "tr" extra, uploads each one to
 * requestURL and shows the accepted ones in a grid. The grid's add cell opens a dialog whose
 * buttons start the camera or the album for a result. onActivityResult appends the file path to
 * arrBitmapPath, starts an HttpMultipartPostUtl upload and hands the server reply to doOnView.
 * doOnView either keeps the image and its server name or drops the path again. Kept paths and
 * names go into Model_SaveUploadPic maps keyed by TITLE_FLAG, and onCreate reads those maps to
 * restore earlier images.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_addPic;
import com.dorrobex.A6988478760380.ui.view.View_pinchableImageView;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.HttpMultipartPostUtl;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.zkbc.p2p.fep.message.protocol.SubmitBorrowRequest;

public class Activity_upLoanPic extends Activity_base {
	GridView GvAddPic;//用于显示上传图片
	ArrayList<Bitmap> arrBitmap;//用于保存显示图片的数组
	ArrayList<String> arrBitmapPath;//用于保存Bitmap路径
	ArrayList<String> arrPicName;//用于保存上传到服务器上的图片名
	Adapter_addPic picAdapter;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static int CAMERA_CODE = 0;//拍照标示
	public static int PIC_CODE = 1;//选择相册标示
	public static int ActivityUpLoadPhoto1_CODE = 1; //设置返回码
	Button btnCamera;//dialog中的拍照按钮
	Button btnPictrue;
	Button btnCanal;//dialog中取消按钮
	ProgressBar uploanPro;
	TextView uploadText;
	Bitmap bm = null;
	/**
	 * Read once when the class is initialised; every upload posts to this URL.
	 */
	public static final String requestURL = CommonUtil.getValue("uploadUrl");
	private String captureImagePath;
	Handler handler;
	int windowHeight;
	int windowWidth;
	private final String IMAGE_TYPE = "image/*";
	private String imgPath = null;
	Dialog dialog = null;
	/**
	 * Static, so it is shared by all instances and keeps the last value set; onCreate and doOnView
	 * turn it into the string key "0" to "4" for the model maps.
	 */
	private static int TITLE_FLAG = 0;//用于表示该activity对应的title 根据title的不同 对应map中不同hashmap  
	public static boolean upLoanSuccess = false;//图片是否都上传成功
	SubmitBorrowRequest sbr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_loan_pic);
		windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The "tr" extra must be present; a value outside "0" to "4" sets no title and leaves
		// TITLE_FLAG as an earlier instance left it.
		String title_flag = getIntent().getStringExtra("tr");

		if (title_flag.equals("0")) {
			setTitleText("身份证明");
			TITLE_FLAG = 0;
		}
		else if (title_flag.equals("1")) {
			setTitleText("信用报告");
			TITLE_FLAG = 1;
		}else if (title_flag.equals("2")) {
			setTitleText("收入证明");
			TITLE_FLAG = 2;
		}else if (title_flag.equals("3")) {
			setTitleText("居住地址证明");
			TITLE_FLAG = 3;
		}else if (title_flag.equals("4")) {
			setTitleText("工作及职务证明");
			TITLE_FLAG = 4;
		}

		// Held only so it can be handed back unchanged when the back button finishes this screen.
		sbr = (SubmitBorrowRequest) getIntent().getSerializableExtra("SubmitBorrowRequest");
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(Activity_upLoanPic.this, Activity_inputInfo4.class);
				intent.putExtra("SubmitBorrowRequest", sbr);
				// Returns result code 1002 with sbr attached to the caller.
				setResult(1002,intent);
				finish();
				
				
			}
		});
		GvAddPic = (GridView) findViewById(R.id.gvPic);

		arrBitmap = new ArrayList<Bitmap>();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes every other pixel in each direction, so a 4000x3000 file
		// becomes a 2000x1500 bitmap, a quarter of the memory.
		options.inSampleSize=2;
		
		//判断保存图片路径的map里是否含有说保存的图片  如果有说明隐藏的是有图片的 则把数据加载出来
		if(Model_SaveUploadPic.getArrMapName() != null){
			if(Model_SaveUploadPic.getArrMapName().get(TITLE_FLAG+"")!=null){
				if (Model_SaveUploadPic.getArrMapName().get(TITLE_FLAG+"").size()>0){
					arrBitmapPath = Model_SaveUploadPic.getArrMapName().get(TITLE_FLAG+"");
					// The saved names list for the same key is read alongside the paths, so paths
					// and names stay index-matched.
					arrPicName = Model_SaveUploadPic.getArrPicName().get(TITLE_FLAG+"");
					for (int i = 0; i < arrBitmapPath.size(); i++) {
						String path =  arrBitmapPath.get(i);
						Bitmap b = BitmapFactory.decodeFile(path, options);
						arrBitmap.add(b);
					}
				}else{
					arrBitmapPath = new ArrayList<String>();
					arrPicName = new ArrayList<String>();
				}
			}else{
				arrBitmapPath = new ArrayList<String>();
				arrPicName = new ArrayList<String>();
			}
		}else{
			arrBitmapPath = new ArrayList<String>();
			arrPicName = new ArrayList<String>();
		}
		
		picAdapter = new Adapter_addPic(Activity_upLoanPic.this, arrBitmap);
		GvAddPic.setAdapter(picAdapter);
		// 最后一项为添加按钮：弹出拍照/相册选择框；其余项点击时放大显示图片
		GvAddPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The adapter is given only the bitmaps, so the cell after the last one is the add
				// cell; with 3 images, positions 0 to 2 are pictures and position 3 opens the
				// chooser.
				if (position == arrBitmap.size()) {
					// Kept in the field because doOnView dismisses it once an upload succeeds.
					dialog = new Dialog(
							Activity_upLoanPic.this,
							android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
					dialog.setContentView(R.layout.dialog_photo_button);
					// 从dialog中拿按钮
					btnCamera = (Button) dialog
							.findViewById(R.id.btnCamera);
					btnPictrue = (Button) dialog
							.findViewById(R.id.btnPictrue);
					btnCanal = (Button) dialog.findViewById(R.id.btnCanal);
					uploanPro = (ProgressBar) dialog.findViewById(R.id.uploanPro);
					uploadText = (TextView) dialog.findViewById(R.id.uploadText);
					btnCamera.setOnClickListener(new ButtonOnclickListener(
							R.id.btnCamera, dialog));
					btnPictrue.setOnClickListener(new ButtonOnclickListener(
							R.id.btnPictrue, dialog));
					btnCanal.setOnClickListener(new ButtonOnclickListener(
							R.id.btnCanal, dialog));
					dialog.show();
				}else if(StringUtil.isNotBlank(arrBitmapPath.get(position))){
					String bmPath = arrBitmapPath.get(position);
					System.out.println("-----------" + bmPath);

					AlertDialog.Builder builde=new AlertDialog.Builder(Activity_upLoanPic.this);

					// This local shadows the dialog field, so the picker dialog that doOnView
					// dismisses is left alone.
					final AlertDialog dialog=builde.create();
					dialog.getWindow().setLayout(windowWidth,windowHeight);

					final ImageView iv=new View_pinchableImageView(Activity_upLoanPic.this,600,350);
					// Only one full-resolution preview is kept: the previous one is recycled
					// before the next is decoded without a sample size.
					if(bm!=null){
						bm.recycle();
					}
					bm = BitmapFactory.decodeFile(bmPath);

					iv.setImageBitmap(bm);
					dialog.setView(iv);
					builde.setNegativeButton("返回", null);
					dialog.show();
				}
			}
		});

	}

	/**
	 * 创建以时间命名的动态文件名
	 */

	public static String createFileName() {
		// 以年月日时分秒为文件名
		String saveDir = Environment.getExternalStorageDirectory()
				+ "/P2P_Pic";
		// Only the last directory level is created; the returned path becomes the camera's output
		// file.
		File dir = new File(saveDir);
		if (!dir.exists()) {
			// 判断文件目录是否存在，没有创建文件夹
			dir.mkdir();

		}
		// Names have one-second resolution, so two captures in the same second get the same path.
		Date date = new Date(System.currentTimeMillis());
		// The quoted mIMG is literal text in the pattern, not a format field.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'mIMG'_yyyyMMdd_HHmmss");
		return saveDir + "/" + dateFormat.format(date) + ".jpg";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The progress bar, text and buttons are fields set when the picker dialog opened, so
			// this assumes that dialog was shown first. The buttons are hidden while the upload
			// runs; a cancelled camera or album leaves the dialog with its buttons.
			if ((requestCode == CAMERA_CODE || requestCode == PIC_CODE) && resultCode == RESULT_OK) {
				uploanPro.setVisibility(View.VISIBLE);
				uploadText.setVisibility(View.VISIBLE);
				uploadText.setTextColor(getResources().getColor(R.color.black));
				btnCamera.setVisibility(View.GONE);
				btnPictrue.setVisibility(View.GONE);
				btnCanal.setVisibility(View.GONE);
				super.onActivityResult(requestCode, resultCode, data);
				// 拍照获取
				if (requestCode == CAMERA_CODE) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize=2;
					// The grid shows this half-size decode, while the upload sends the full file
					// at captureImagePath, which the camera button set before launching.
					final Bitmap b = BitmapFactory.decodeFile(captureImagePath, options);

					if (captureImagePath != null
							&& captureImagePath.length() > 0) {
						// The path is appended as soon as the upload starts; a failed upload takes
						// it out again in doOnView.
						arrBitmapPath.add(captureImagePath);

						// The utility is given the target URL and the local file path and started
						// with execute; its two callbacks report progress and the server reply.
						HttpMultipartPostUtl post = new HttpMultipartPostUtl(
								requestURL, captureImagePath);
						post.setCallBack(new HttpMultipartPostUtl.CallBack() {

							@Override
							public void update(Integer i) {
								uploanPro.setProgress(i);
							}
						});
						post.setCallBackMsg(new HttpMultipartPostUtl.CallBackMsg() {
							
							@Override
							public void msg(String msg) {
								System.out.println(msg+"123");
								// A reply containing .png counts as success, and its first and
								// last characters are stripped, so "abc.png" with its quotes
								// becomes abc.png; any other reply counts as a failure.
								if(msg.contains(".png")){
									String picName = msg.substring(1,msg.length()-1);
									
									doOnView(b,picName,true);
								}else{
									doOnView(b,"",false);
								}
								
							}
						});
						post.execute();
					}
					
				// 调用相册获取
				} else if (requestCode == PIC_CODE) {
					// The album returns a content URI, and the file path for the upload is looked
					// up through its MediaStore DATA column.
					Uri uri = data.getData();
					Log.e("TAG", "uri = " + uri);
					try {
						String[] projection = { MediaStore.Images.Media.DATA };

						Cursor cursor = managedQuery(uri, projection, null, null,
								null);
						if (cursor != null) {
							ContentResolver cr = this.getContentResolver();
							int colunm_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(colunm_index);

							// Only paths ending in jpg, png or JPG are uploaded; others, such as
							// .jpeg, are only logged and no upload starts.
							if (path.endsWith("jpg") || path.endsWith("png")||path.endsWith("JPG")) {
								
								imgPath = path;

								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize=2;
								// The preview is decoded from the content URI stream, while the
								// upload reads the file path.
								final Bitmap bitmap = BitmapFactory.decodeStream(
										cr.openInputStream(uri), null, options);

								if (imgPath != null
										&& imgPath.length() > 0) {
									arrBitmapPath.add(imgPath);

									HttpMultipartPostUtl post = new HttpMultipartPostUtl(
											requestURL, imgPath);
									
									post.setCallBack(new HttpMultipartPostUtl.CallBack() {
										
										@Override
										public void update(Integer i) {
											uploanPro.setProgress(i);
										}
									});
									post.setCallBackMsg(new HttpMultipartPostUtl.CallBackMsg() {
										
										@Override
										public void msg(String msg) {
											System.out.println(msg);
											if(msg.contains(".png")){
												String picName = msg.substring(1,msg.length()-1);
												doOnView(bitmap,picName,true);
											}else{
												doOnView(bitmap,"",false);
											}
											
										}
									});
									post.execute();
								}
							}else{
								System.out.println("=====图片格式不正确====");
								
							}

						} else {
							System.out.println("=====上传异常====");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 当相册选择或拍照后 进行动态添加
	 * @param bitmap 上传的图片
	 * @param picName 服务器返回的图片名
	 * @param isSuccess 是否上传成功
	 */
	private void doOnView(Bitmap bitmap,String picName,boolean isSuccess){
		// On success the half-size bitmap and server name go in at the same index as the path
		// added earlier. The adapter is rebuilt so the grid gains the new cell, and both lists are
		// saved under this category's key.
		if(isSuccess){
			arrBitmap.add(bitmap);
			arrPicName.add(picName);
			picAdapter = new Adapter_addPic(Activity_upLoanPic.this,arrBitmap);
			GvAddPic.setAdapter(picAdapter);
			Model_SaveUploadPic.getArrMapName().put(TITLE_FLAG+"", arrBitmapPath);
			Model_SaveUploadPic.getArrPicName().put(TITLE_FLAG+"", arrPicName);
			// The picker dialog is closed only on success.
			dialog.dismiss();
			Toast.makeText(Activity_upLoanPic.this, "上传成功!", Toast.LENGTH_LONG).show();
		}else{
			// Removes the newest path, which belongs to this upload as long as only one upload
			// runs at a time.
			arrBitmapPath.remove(arrBitmapPath.size()-1);
			Toast.makeText(Activity_upLoanPic.this, "上传失败!", Toast.LENGTH_LONG).show();
		
		}
	
	}
	
	
	
	
	
	// dialog中按钮点击监听
	class ButtonOnclickListener implements View.OnClickListener {
		/**
		 * id selects the action in onClick; d is used only by the cancel button.
		 */
		int id;
		Dialog d;

		public ButtonOnclickListener(int id, Dialog d) {
			this.id = id;
			this.d = d;
		}

		@Override
		public void onClick(View v) {
			switch (id) {
			// 点击相机启动
			case R.id.btnCamera:
				try {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The path is stored before launch because onActivityResult decodes and
					// uploads the file that the camera writes there through EXTRA_OUTPUT.
					captureImagePath = createFileName();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(captureImagePath)));
					startActivityForResult(intent, CAMERA_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.btnPictrue:
				try {
					// Opens any app offering image content; the chosen item comes back under
					// PIC_CODE.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType(IMAGE_TYPE);
					startActivityForResult(intent, PIC_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			case R.id.btnCanal:
				// 点击取消则关闭dialog
				d.cancel();
				break;
			default:
				break;
			}
		}

	}
	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}


}
