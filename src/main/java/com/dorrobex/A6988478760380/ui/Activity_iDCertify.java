/*
 * Lets the user supply front and back ID card photos from the camera or the gallery, preview them,
 * and send them for manual certification. bean1 and bean2 hold, for the two slots, a loaded flag,
 * the local file path and the picture name returned by the server. isLeftClicked decides which
 * slot the next activity result fills. captureImagePath and isLeftClicked are kept across
 * recreation through the saved state. On upload, the second image starts only after the first
 * succeeds, and SubmitRealnameRequest is sent only after both succeed, with the two server picture
 * names. Success sets the user's real-name flag to "2".
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.Model_upLoadIdCertifyBean;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.view.View_pinchableImageView;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.HttpMultipartPostUtl;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.zkbc.p2p.fep.message.protocol.SubmitRealnameRequest;

public class Activity_iDCertify extends Activity_base implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * The upload endpoint is read once, from the config key "uploadUrl", when the class loads.
	 */
	public static final String requestURL = CommonUtil.getValue("uploadUrl");
	private static int TITLE_FLAG = 0;
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery picks.
	 */
	public static  int CAMERA_CODE = 0;
	public static  int PIC_CODE = 1;
	
	/**
	 * The file the camera app is told to write to; it is set before the camera starts and read
	 * back in onActivityResult.
	 */
	private String captureImagePath;
	private ImageView ivPhontUPload1, ivPhontUPload2;
	Button btnCamera,btnPictrue,btnCanal;
	ProgressBar uploanPro;
	TextView uploadText;
	private ImageView delete1, delete2;
	/**
	 * bean1 is the front (left) slot and bean2 the back (right) slot.
	 */
	private Model_upLoadIdCertifyBean bean1 ,bean2;
	/**
	 * Screen size is measured in onCreate and used to size the full-image preview dialog.
	 */
	int windowWidth , windowHeight;
	/**
	 * Holds the last full-size preview bitmap so it can be recycled before the next preview is
	 * decoded.
	 */
	Bitmap bm = null;
	/**
	 * true routes the next photo result to slot 1 and false to slot 2.
	 */
	boolean isLeftClicked = true ; 
	/**
	 * The photo-source dialog. It is null until first shown and again after the activity is
	 * recreated.
	 */
	Dialog dialog = null;
	private final String IMAGE_TYPE = "image/*";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcertify);
		setTitleBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTipDialog();
			}
		});
		setTitleText("身份认证");
		if (savedInstanceState != null) {// 拍照期间本页被重建时，找回照片路径和所选位置
			captureImagePath = savedInstanceState.getString("captureImagePath");
			isLeftClicked = savedInstanceState.getBoolean("isLeftClicked", true);
		}
		
		initView();
		initListener();
		windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("captureImagePath", captureImagePath);
		outState.putBoolean("isLeftClicked", isLeftClicked);
	}

	@Override
	protected void initView() {
		// The beans are rebuilt here, so after recreation both loaded flags start false; a pending
		// camera result then refills only its own slot.
		bean1 = new Model_upLoadIdCertifyBean();
		bean2 = new Model_upLoadIdCertifyBean();
		ivPhontUPload1 = (ImageView) this.findViewById(R.id.ivIdPhotoUpload1);
		delete1 = (ImageView) this.findViewById(R.id.ivDelete1);
		delete2 = (ImageView) this.findViewById(R.id.ivDelete2);
		delete1.setOnClickListener(this);
		delete2.setOnClickListener(this);
		Button btnUPLoad = (Button) this.findViewById(R.id.btnUPLoad);
		btnUPLoad.setOnClickListener(this);
		// A long press toggles the delete icon, while a tap adds a photo or previews one.
		ivPhontUPload1.setOnLongClickListener(this);
		ivPhontUPload1.setOnClickListener(this);
		ivPhontUPload2 = (ImageView) this.findViewById(R.id.ivIdPhotoUpload2);
		ivPhontUPload2.setOnLongClickListener(this);
		ivPhontUPload2.setOnClickListener(this);
		
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onBackPressed() {
		// showTipDialog finishes the activity itself when appropriate
		showTipDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDelete1:
			// Deleting restores the placeholder and clears only the loaded flag; the old path and
			// picture name stay, but they are ignored until a new photo overwrites them.
			ivPhontUPload1.setImageResource(R.drawable.icon_add);
			delete1.setVisibility(View.INVISIBLE);
			bean1.setLoaded(false);
			break;
		case R.id.ivIdPhotoUpload1:
			// An empty slot opens the source chooser and remembers this slot for the result; a
			// filled slot opens a preview.
			if (!bean1.isLoaded()) {
				showOptions();
				isLeftClicked = true ;
			} else {
				watchBigImg(bean1.getImgPath());
			}
			break;
		case R.id.ivDelete2:
			ivPhontUPload2.setImageResource(R.drawable.icon_add);
			delete2.setVisibility(View.INVISIBLE);
			bean2.setLoaded(false);
			break;
		case R.id.ivIdPhotoUpload2:
			if (!bean2.isLoaded()) {
				showOptions();
				isLeftClicked = false ;
			} else {
				watchBigImg(bean2.getImgPath());
			}
			break;
		case R.id.btnUPLoad:
			// The uploads are chained: the second starts from the first's DidFinished and the
			// submit from the second's, so a failed upload stops the chain. The loading dialog
			// shown here is cleared by that failure or by the submit callbacks.
			if (bean1.isLoaded() && bean2.isLoaded()) {
				DialogUtil.showLoading(Activity_iDCertify.this);
				uploadImage(bean1.getImgPath(), new UpLoadListener() {

					@Override
					public void DidFinished() {
						uploadImage(bean2.getImgPath(), new UpLoadListener() {

							@Override
							public void DidFinished() {
								doSubmitUploadPicRequest();
							}

						}, false);

					}
				}, true);
			} else {
				// Only one toast is shown, and the front slot is checked first.
				if (!bean1.isLoaded()) {
					ZUtils.customToast(this, "请添加身份证正面图片");
				} else if(!bean2.isLoaded()){
					ZUtils.customToast(this, "请添加身份证反面图片");
				}
			}
			break;
		}
	}

	private void watchBigImg(String bmPath) {
		// A blank path does nothing. The file is decoded at full size here, unlike the half-size
		// slot thumbnails.
		if (StringUtil.isNotBlank(bmPath)) {
			System.out.println("-----------"+ bmPath);
			AlertDialog.Builder builde = new AlertDialog.Builder(this);
			final AlertDialog dialog = builde.create();
			dialog.getWindow().setLayout(windowWidth, windowHeight);
			ImageView iv = new View_pinchableImageView(this, 400, 600);
			if(bm != null){
				// Recycling the previous preview releases its pixel memory before another
				// full-size bitmap is decoded.
				bm.recycle();
				bm = null;
			}
			bm = BitmapFactory.decodeFile(bmPath);
			iv.setImageBitmap(bm);
			dialog.setView(iv);
			builde.setNegativeButton("返回", null);
			dialog.show();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ivIdPhotoUpload1:
			if (delete1.getVisibility() == View.INVISIBLE) {
				delete1.setVisibility(View.VISIBLE);
			} else {
				delete1.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.ivIdPhotoUpload2:
			if (delete2.getVisibility() == View.INVISIBLE) {
				delete2.setVisibility(View.VISIBLE);
			} else {
				delete2.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// Returning true consumes the long press, so the tap handler does not also run for the
		// same gesture.
		return true;
	}

	public void showTipDialog(){
		// If either slot holds a photo, the user must confirm before leaving, because unsent
		// photos are lost; otherwise the screen finishes at once. The title back button and the
		// back key both come here.
		if(bean1.isLoaded() || bean2.isLoaded()){
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("您还未上传，返回后图片数据无法保存，确定返回？")
			.setPositiveButton("是",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("否", null).show();
		}else{
			finish();
		}
	}
	
	private void showOptions(){
			// A new dialog is built on each call, and the button, progress bar and text fields are
			// repointed to it; uploadImage and onActivityResult use whichever dialog was built
			// last.
			dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            dialog.setContentView(R.layout.dialog_photo_button);
            btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
            btnPictrue = (Button) dialog.findViewById(R.id.btnPictrue);
            btnCanal = (Button) dialog.findViewById(R.id.btnCanal);
            uploanPro = (ProgressBar)dialog.findViewById(R.id.uploanPro);
            uploadText = (TextView)dialog.findViewById(R.id.uploadText);
            
            btnCamera.setOnClickListener(new ButtonOnclickListener(R.id.btnCamera,dialog));
            btnPictrue.setOnClickListener(new ButtonOnclickListener(R.id.btnPictrue,dialog));
            btnCanal.setOnClickListener(new ButtonOnclickListener(R.id.btnCanal,dialog));
            
			dialog.show();
	}
	 /**
	  * One listener class serves all three dialog buttons and dispatches on the id passed in, not
	  * on the clicked view.
	  */
	 class ButtonOnclickListener implements View.OnClickListener{

		int id ;
		Dialog d;
		public ButtonOnclickListener(int id , Dialog d){
			this.id = id ;
			this.d = d;
		}
		 
		@Override
		public void onClick(View v) {
			switch (id) {
			case R.id.btnCamera:
				try {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					captureImagePath = createFileName();
					// EXTRA_OUTPUT makes the camera write the full image to this file, which is
					// why the camera result's intent data is never read.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
					startActivityForResult(intent, CAMERA_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnPictrue:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType(IMAGE_TYPE);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, PIC_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnCanal:
				// Only Cancel closes the dialog here; after a camera or gallery choice it stays
				// open until onActivityResult cancels it.
				d.cancel();
				break;
			}
		}
		 
	 }

	public static String createFileName() {
		// mkdir creates a single directory level under external storage, and only if it is
		// missing.
		String saveDir = Environment.getExternalStorageDirectory() + "/P2P_Pic";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'mIMG'_yyyyMMdd_HHmmss");
		Random random = new Random();

		// The name is the literal mIMG, an underscore, the date and time to the second, then a
		// random number from 0 to 99 and ".jpg". Two shots in the same second clash only if the
		// random numbers also match.
		return saveDir + "/" + dateFormat.format(date) + random.nextInt(100) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result other than RESULT_CANCELED is handled. dialog and uploadText are null when
			// the screen was rebuilt while the camera or gallery was open.
			if (((requestCode == CAMERA_CODE) || requestCode == PIC_CODE) && resultCode != RESULT_CANCELED) {
				if (dialog != null) {
					uploadText.setTextColor(getResources().getColor(R.color.black)); 
					dialog.cancel();
				}
				if (requestCode == CAMERA_CODE) {
					BitmapFactory.Options options = new BitmapFactory.Options(); 
					// The stored path still points to the full file; only the on-screen thumbnail
					// is decoded at half size.
					options.inSampleSize = 2 ;//宽高都压为原来的一半
					if (isLeftClicked) {
						ivPhontUPload1.setImageBitmap(BitmapFactory.decodeFile(captureImagePath,options));
						bean1.setLoaded(true);
						bean1.setImgPath(captureImagePath);
					} else {
						ivPhontUPload2.setImageBitmap(BitmapFactory.decodeFile(captureImagePath,options));
						bean2.setLoaded(true);
						bean2.setImgPath(captureImagePath);
					}
				} else if (requestCode == PIC_CODE) {
					try {
						// A gallery pick gives a content URI. The file path is read from its DATA
						// column in the first row, because uploads and previews need a file path.
						Uri originalUri = data.getData();
						if (originalUri != null) {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = managedQuery(originalUri, proj, null,
									null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							// Only paths ending in jpg, png or JPG are taken. For example, a .jpeg
							// or .PNG file is ignored and the slot stays as it was, with no
							// message.
							if (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("JPG")) {
								BitmapFactory.Options options = new BitmapFactory.Options(); 
								options.inSampleSize = 2 ;//宽高都压为原来的一半
								if (isLeftClicked) {
									ivPhontUPload1.setImageBitmap(BitmapFactory
											.decodeFile(path,options));
									bean1.setLoaded(true);
									bean1.setImgPath(path);
								} else {
									ivPhontUPload2.setImageBitmap(BitmapFactory
											.decodeFile(path,options));
									bean2.setLoaded(true);
									bean2.setImgPath(path);
								}
							} 
						}
					} catch (Exception e) {
						e.printStackTrace();
						// On a failed gallery lookup the chooser is closed so the screen is not
						// left behind a stale dialog.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	public interface UpLoadListener {
		public void DidFinished();
	}

	/**
	 * idCardUp selects the bean that receives the returned picture name: true for bean1, false for
	 * bean2. Progress is shown on the progress bar of the last chooser dialog built.
	 */
	private void uploadImage(String imgPath, final UpLoadListener listener, final boolean idCardUp) {
		HttpMultipartPostUtl post = new HttpMultipartPostUtl(requestURL, imgPath);
		post.setCallBack(new HttpMultipartPostUtl.CallBack() {
			
			@Override
			public void update(Integer i) {
				uploanPro.setProgress(i);
			}
		});
		post.setCallBackMsg(new HttpMultipartPostUtl.CallBackMsg() {

			@Override
			public void msg(String msg) {
				// Only a reply containing ".png" counts as a name. Its first and last characters
				// are dropped, e.g. "x.png" wrapped in quotes, 7 characters, becomes x.png. Any
				// other reply (or "" when the upload failed) ends the upload.
				if (msg.contains(".png")) {
					String picName = msg.substring(1, msg.length() - 1);
					if (idCardUp) {
						bean1.setPicName(picName);
					} else {
						bean2.setPicName(picName);
					}
					listener.DidFinished();
				} else {
					DialogUtil.dismisLoading();
					ZUtils.customToast(Activity_iDCertify.this, "上传失败");
				}
			}
		});
		post.execute();
	}

	private void doSubmitUploadPicRequest() {
		// Both picture names come from the upload callbacks, which is why this runs only at the
		// end of the upload chain.
		SubmitRealnameRequest request = new SubmitRealnameRequest();
		request.setIdpica(bean1.getPicName());
		request.setIdpicb(bean2.getPicName());
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		DialogUtil.showLoading(this);
		RequestManagerZK zk = new RequestManagerZK();
		zk.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// The flag is set before the notice is shown, and its OK button finishes the
				// screen.
				ZKBCApplication.getInstance().getP2pUser().setIsrealname("2");
				new AlertDialog.Builder(Activity_iDCertify.this)
				.setTitle("温馨提示")
				.setMessage("上传成功，平台将在1个工作日内完成认证")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
			}
			@Override
			public void onFailure(Model_responseResult response) {
				// The failure branches only clear the loading dialog, so the photos stay loaded
				// and the user can press upload again.
				DialogUtil.dismisLoading();
			}
			@Override
			public void failure() {
				DialogUtil.dismisLoading();
			}
		});
	}
}
