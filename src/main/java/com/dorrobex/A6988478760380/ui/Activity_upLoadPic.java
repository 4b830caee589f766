/*
 * Lets the user view, add and remove the pictures for one category of supporting documents
 * (identity, credit report, income, residence, or job and position proof), which is chosen by the
 * "tr" extra. On create it asks the server for that category's records, downloads each picture
 * into the app cache, decodes them at half size and shows them in a grid. The grid's extra cell
 * after the last picture opens a camera or gallery dialog. A chosen picture is appended to datas,
 * sent by multipart post, then registered by a submit request; success adds its bitmap and
 * refetches its server id and url, while any failure drops the appended entry. The click handlers,
 * onActivityResult and the network callbacks share datas, arrBitmap, the dialog, its views, bitMap
 * and TITLE_FLAG.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK.IResponseCallBack;
import com.dorrobex.A6988478760380.model.Model_img;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_addPic;
import com.dorrobex.A6988478760380.ui.view.View_pinchableImageView;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.HttpMultipartPostUtl;
import com.dorrobex.A6988478760380.util.HttpMultipartPostUtl.CallBack;
import com.dorrobex.A6988478760380.util.HttpMultipartPostUtl.CallBackMsg;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.zkbc.p2p.fep.message.protocol.DeleteLoanCreditMateriaRequest;
import net.zkbc.p2p.fep.message.protocol.GetLoanCreditMateriaRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitUploadPicRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitUploadPicRequest.ElementPicList;

/**
 * 上传相关图片
 */
public class Activity_upLoadPic extends Activity_base {
	/**
	 * Holds the picture just taken or picked. The upload callbacks read this field when they fire
	 * rather than a copy, so they use whichever picture was set last.
	 */
	Bitmap bitMap =null;
	Bitmap bm =null;
	/**
	 * Set by the camera button from createFileName. onActivityResult decodes from it, so it must
	 * hold the path before the camera result arrives.
	 */
	private String captureImagePath;
	/** 相机启动返回码 */
	public static int CAMERA_CODE = 100;
	/** 相册启动返回码 */
	public static int PIC_CODE =101;
	public static int ActivityUpLoadPhoto1_CODE = 1;
	GridView GvAddPic;
	Adapter_addPic picAdapter;
	ArrayList<Bitmap> arrBitmap;
	Button btnCamera,btnPictrue,btnCanal;
	ProgressBar uploanPro;
	TextView uploadText;

	/**上传服务器地址**/
	public static final String requestURL = CommonUtil.getValue("uploadUrl");
    public static boolean upLoanSuccess = false; 
    private String categoryId;
    /**
     * Screen size, read once in onCreate and used to size the full-picture dialog.
     */
    int windowWidth,windowHeight;
    Handler handler;
    /**
     * 0 --身份证
     * 1--征信报告
     * 2--收入证明
     * 3--居住地址
     * 4--工作及职务证明
     */
    private static int TITLE_FLAG = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_loan_pic);
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();  
		// The "tr" extra must be present, because equals is called on it.
		String title_flag = getIntent().getStringExtra("tr");
		categoryId = getIntent().getStringExtra("categoryId");
		// Only "0" to "4" set a title. Any other value leaves TITLE_FLAG at its previous value,
		// since the field is static and shared by every instance.
		if(title_flag.equals("0")){
			setTitleText("身份证明");
			TITLE_FLAG = 0;
		}
		if(title_flag.equals("1")){
			setTitleText("信用报告");
			TITLE_FLAG = 1;
		}
		if(title_flag.equals("2")){
			setTitleText("收入证明");
			TITLE_FLAG = 2;
		}
		if(title_flag.equals("3")){
			setTitleText("居住地址证明");
			TITLE_FLAG = 3;
		}
		if(title_flag.equals("4")){
			setTitleText("工作及职务证明");
			TITLE_FLAG = 4;
		}
		GvAddPic = (GridView) findViewById(R.id.gvPic);
		arrBitmap = new ArrayList<Bitmap>();
		// Shared by the decode of the downloaded files. An inSampleSize of 2 halves each side, so
		// a 1200x800 file decodes to 600x400, a quarter of the pixels.
		options = new BitmapFactory.Options();
        options.inSampleSize = 2; 
		getPicFromNet(false);
	}
    
    
    /**
     * 获取已上传的图片；getLastImgId 为 true 时只更新最后一张图片的 id 和地址
     */
    public void getPicFromNet(final boolean getLastImgId) {
    	GetLoanCreditMateriaRequest request = new GetLoanCreditMateriaRequest();
    	DialogUtil.showLoading(Activity_upLoadPic.this);
    	RequestManagerZK zk = new RequestManagerZK();
    	 // The category number is sent as a string, e.g. TITLE_FLAG 3 sends "3". The submit
    	 // request sends the same value as pictype, so both requests address one category.
    	 request.setType(""+TITLE_FLAG);
		zk.setListFlag("loanCreditMateriaList");
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		zk.startHttpRequest(Activity_upLoadPic.this, request, new IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				List<HashMap<String, String>> responseListMap = response.responseListMap;
				// With no list, the grid is built over whatever arrBitmap holds, which is empty on
				// the first load.
				if(responseListMap==null){
					DialogUtil.dismisLoading();
					initListView();
				}else{
					// On the first load every record is added to datas and downloaded. Later
					// refreshes only fill in an id and url.
					if(!getLastImgId){
						HashMap<String, String> hashMap;
						Iterator<HashMap<String, String>> it =  responseListMap.iterator();
						while (it.hasNext()) {
							hashMap = it.next();
							String url = hashMap.get("url");
							datas.add(new Model_img(hashMap.get("id"), hashMap.get("type"), url));
						}
						if(datas.size()>0){
							downloadImgs();
						}
						
					}else{
						// When getLastImgId is true, the last server record is paired with the
						// last local entry. That local entry is the one appended just before the
						// upload, so it receives its server id and url here.
						HashMap<String, String> hashMap = responseListMap.get(responseListMap.size()-1);
						datas.get(datas.size()-1).setId(hashMap.get("id"));
						datas.get(datas.size()-1).setUrl(hashMap.get("url"));
						DialogUtil.dismisLoading();
					}
				}
			}
			
			// Starts one download per entry in datas, all at once. Nothing is decoded until the
			// last one ends, so the order in which they finish does not matter.
			private void downloadImgs() {
				HttpUtils utils = new HttpUtils();
				final ArrayList<String> targetPaths= new ArrayList<String>();
				for (int i = 0; i < datas.size(); i++) {
					// Each download gets its own cache file name: a timestamp to the second and a
					// number counted up for each name.
					final String target = createCacheFileName();
					targetPaths.add(target);
					System.out.println("----target-----"+target);
					// The cache path is stored before the download ends. The click handler
					// requires a non-blank sdUrl before it opens a picture.
					datas.get(i).setSdUrl(target);
					String imgUrl = datas.get(i).getUrl();
					System.out.println("---imgUrl---" + imgUrl);
					utils.download(imgUrl, target, new RequestCallBack<File>() {
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							DialogUtil.dismisLoading();
							// This calls the callback's own onSuccess with null, which that method
							// never reads.
							onSuccess(null);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// successCount is never reset here, so the count below only works for
							// one full load per activity, which is the call made from onCreate.
							successCount ++;
							// The grid is built when the number of ended downloads equals the
							// number of records. For example, 3 records need 3. A failed download
							// is counted here too, and its cell shows no picture.
							if(successCount == datas.size()){
								DialogUtil.dismisLoading();
								for (int j = 0; j < targetPaths.size(); j++) {
									if(j<targetPaths.size()-1){
										System.out.println("-----sdurl------"+ targetPaths.get(j) + "----------"+targetPaths.get(j+1));
									}
									// Bitmaps are decoded in targetPaths order, so position j in
									// arrBitmap matches position j in datas. The grid click
									// handler depends on this when it calls datas.get(position).
									Bitmap bitmap = BitmapFactory.decodeFile(targetPaths.get(j), options);
									arrBitmap.add(bitmap);
								}
								
								initListView();
								return;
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
    @Override
    protected void onDestroy() {
    	// Removes both the captured photos and the downloaded copies before the activity goes.
    	deleteSDCache();
    	super.onDestroy();
    }
    
    /**
     * 删除SD卡内的上传图片
     */
    public void deleteSDCache(){
        // Camera photos are written here by createFileName.
        String localPath = Environment.getExternalStorageDirectory() + "/P2P_Pic";  
        File f=new File(localPath);
        if(f.isDirectory()){
        	File[] listFiles = f.listFiles();
        	
			for (int i = 0; i < listFiles.length; i++) {
				listFiles[i].delete();
			}
        }
        // Downloaded copies are written here by createCacheFileName.
        File cacheDir = new File(getCacheDir(), "P2P_Pic");
        if(cacheDir.isDirectory()){
        	File[] cacheFiles = cacheDir.listFiles();
        	if(cacheFiles != null){
        		for (int i = 0; i < cacheFiles.length; i++) {
        			cacheFiles[i].delete();
        		}
        	}
        }
    }


	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
	}
	private int successCount;
	private BitmapFactory.Options options;
    /**
     * Each call builds a new adapter over arrBitmap and sets both listeners again. It runs once
     * the first load has ended.
     */
    private void initListView(){
    	picAdapter = new Adapter_addPic(this,arrBitmap);
    	GvAddPic.setAdapter(picAdapter);
    	
    	GvAddPic.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否需要显示删除按钮
				boolean isDeleteIconShow = (Boolean) view.getTag(R.id.MainActivityImage);
				// Every cell must already carry a Boolean under R.id.MainActivityImage, or the
				// unboxing above throws. Each long press flips the tag and the delete icon
				// together, so the two stay in step.
				if(isDeleteIconShow){
					view.findViewById(R.id.item_deleteIcon).setVisibility(View.INVISIBLE);
					view.setTag(R.id.MainActivityImage, false) ;
				}else{
					view.findViewById(R.id.item_deleteIcon).setVisibility(View.VISIBLE);
					view.setTag(R.id.MainActivityImage, true);
				}
				
				// Returning true consumes the long press, so no item click follows it.
				return true;
				
			}
		});
    	
    	GvAddPic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// A position equal to the bitmap count is the add cell just past the last picture;
				// with 2 pictures, position 2 opens the dialog.
				if(position == arrBitmap.size()){
					// The dialog and its views are kept in fields because onActivityResult and
					// doOnView later change and dismiss them.
					dialog = new Dialog(Activity_upLoadPic.this,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
					dialog.setContentView(R.layout.dialog_photo_button);
				
					
					btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
					btnPictrue= (Button) dialog.findViewById(R.id.btnPictrue);
					btnCanal  = (Button) dialog.findViewById(R.id.btnCanal);
					uploanPro = (ProgressBar) dialog.findViewById(R.id.uploanPro);
					uploadText = (TextView) dialog.findViewById(R.id.uploadText);
					
					btnCamera.setOnClickListener(new ButtonOnclickListener(R.id.btnCamera,dialog));
					btnPictrue.setOnClickListener(new ButtonOnclickListener(R.id.btnPictrue,dialog));
					btnCanal.setOnClickListener(new ButtonOnclickListener(R.id.btnCanal,dialog));
					dialog.show();
				}else{
					// Only entries with a local cache path and a remote URL can be opened (a new
					// entry gets its URL from getPicFromNet(true)). The viewer loads the remote URL
					// with "140px" replaced by "prototype", not the cached file.
					if(StringUtil.isNotBlank(datas.get(position).getSdUrl()) && datas.get(position).getUrl() != null){
						String imageUrl = datas.get(position).getUrl();
						// For example, a url containing "/140px/" becomes one containing
						// "/prototype/".
						imageUrl = imageUrl.replace("140px", "prototype");
						AlertDialog.Builder builde = new AlertDialog.Builder(Activity_upLoadPic.this);
						builde.setNegativeButton("返回", null);	
						final AlertDialog dialog = builde.create();
						dialog.getWindow().setLayout(windowWidth,windowHeight);
						final ImageView iv = new View_pinchableImageView(Activity_upLoadPic.this, 400, 600);
						dialog.setView(iv);
						// The picture dialog is shown only from finishLoad, so the loading
						// indicator covers the whole fetch.
						DialogUtil.showLoading(Activity_upLoadPic.this);
						ImageUtil.getImageFromUrl(imageUrl, iv, new ImageUtil.LoadingListener() {
							
							@Override
							public void finishLoad() {
								DialogUtil.dismisLoading();
								dialog.show();
							}
						});
					}
					
				}
			}
		});
    }
    
    /**
     * 创建文件名称
     */
    
    public static String createFileName() {
    	
    	// The camera app writes to this path, so the photo goes to external storage rather than
    	// the app cache.
    	String localPath = Environment.getExternalStorageDirectory() + "/P2P_Pic";  
        File f=new File(localPath);
        if(!f.exists()){
        	f.mkdir();
        }
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'mIMG'_yyyyMMdd_HHmmss");
		Random random = new Random();
		// The name is the literal "mIMG_", the date and time to the second, a random number from 0
		// to 99, and ".jpg".
		return localPath +"/"+ (dateFormat.format(date)) + random.nextInt(100) + ".jpg";
	}

    /**
     * Static, so it keeps counting across every instance in the process. Two downloads started in
     * the same second still get different names, e.g. ending "_4.jpg" and "_5.jpg".
     */
    private static int cacheFileCount;
    private String createCacheFileName() {
        File dir = new File(getCacheDir(), "P2P_Pic");
        if(!dir.exists()){
        	dir.mkdirs();
        }
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'mIMG'_yyyyMMdd_HHmmss");
		String name = dateFormat.format(new Date(System.currentTimeMillis()))
				+ "_" + (cacheFileCount++) + ".jpg";
		return new File(dir, name).getPath();
	}

    /**
     * 删除已上传图片
     */
    public void doDeleteImgWork(final int position){
    	DialogUtil.showLoading(Activity_upLoadPic.this);
        DeleteLoanCreditMateriaRequest request = new DeleteLoanCreditMateriaRequest();
        // This needs the server id. A freshly uploaded entry has a null id until
        // getPicFromNet(true) answers.
        request.setId(datas.get(position).getId());
        request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
        RequestManagerZK zk = new RequestManagerZK();
        zk.startHttpRequest(Activity_upLoadPic.this, request, new IResponseCallBack() {
            @Override
            public void onSuccess(Model_responseResult response) {
            	DialogUtil.dismisLoading();
            	// The entry is removed by position only after the server confirms, and
            	// picAdapter.update is given the same position for the grid.
            	datas.remove(position);
            	picAdapter.update(position);
            }
            
			@Override
			public void onFailure(Model_responseResult response) {
			}
			@Override
			public void failure() {
			}

        });
    }
    
    Dialog dialog;
    ArrayList<Model_img> datas = new ArrayList<Model_img>();
    /**
     * One class serves all three buttons. The view id passed in at construction, not the clicked
     * view, chooses the action.
     */
    class ButtonOnclickListener implements OnClickListener{
    	int id;
    	Dialog d;
    	
    	public ButtonOnclickListener(int id,Dialog d) {
			this.id = id;
			this.d = d;
		}

		@Override
		public void onClick(View v) {
			switch (id) {
			case R.id.btnCamera:
				try {
					// 启动相机
		            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		            captureImagePath = createFileName();
		            // With EXTRA_OUTPUT the camera writes the full photo to that file, so
		            // onActivityResult decodes from captureImagePath instead of reading the
		            // returned intent.
		            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(captureImagePath)));
		            startActivityForResult(intent, CAMERA_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnPictrue:
				try {
					// 启动相册
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
					intent.setType("image/*"); 
					intent.putExtra("return-data", true);
					startActivityForResult(intent, PIC_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 退出
			case R.id.btnCanal:
				d.cancel();
				break;
			}
		}
    	
    }    
    private String imgPath = null;
    private final String IMAGE_TYPE = "image/*";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == CAMERA_CODE || requestCode == PIC_CODE) {
				//隐藏按钮，显示上传进度
				uploadText.setTextColor(getResources().getColor(R.color.black));
				btnCamera.setVisibility(View.GONE);
				btnPictrue.setVisibility(View.GONE);
				btnCanal.setVisibility(View.GONE);
				uploanPro.setVisibility(View.VISIBLE);
				uploadText.setVisibility(View.VISIBLE);
				// 返回相机
				if (requestCode == CAMERA_CODE) {
					// This local copy hides the shared field but decodes at the same half size.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
                    if(bitMap != null){  
                    	bitMap = null;  
                    }  
					bitMap = BitmapFactory.decodeFile(captureImagePath, options);
                    if(bitMap == null)
                    {
                        // Jumping to the outer catch here means nothing has been appended to datas
                        // yet, so nothing has to be undone.
                        throw new RuntimeException();
                    }
                     
                    if(captureImagePath != null && captureImagePath .length()>0){
						// The entry holds only the local path until the upload ends. doOnView
						// keeps it on success and removes it on failure.
						datas.add(new Model_img(null, null, null, captureImagePath));
						HttpMultipartPostUtl post = new HttpMultipartPostUtl(requestURL, captureImagePath);
						post.setCallBack(new CallBack() {
							
							@Override
							public void update(Integer progress) {
								uploanPro.setProgress(progress);
							}
						});
						post.setCallBackMsg(new CallBackMsg() {
							@Override
							public void msg(String msg) {
								System.out.println(msg + "123");
								// A reply containing ".png" is taken as the saved name with its
								// first and last characters stripped: a 7-character reply "a.png"
								// wrapped in quotes gives a.png. Any other reply counts as a
								// failure.
								if(msg.contains(".png")){
									String picName = msg.substring(1,msg.length()-1);
									doSubmitUploadPicRequest(bitMap,picName);
								}else{
									doOnView(bitMap,"",false);
								}
							}
						});
						
						// The rest of this upload happens in the two callbacks set above.
						post.execute();
					}
				}

				// 返回相册
				else if (requestCode == PIC_CODE) {
					try{
						Uri originalUri = data.getData();
						// Without a Uri nothing is appended and no upload starts.
						if(originalUri == null){
							return;
						}
						 if(bitMap != null){  
			                    bitMap = null;  
			                }        
					     // The gallery picture is read at full size, unlike the camera branch.
					     bitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri); 
					     
			            String[] proj = {MediaStore.Images.Media.DATA};  
			            // The multipart upload needs a file path, not a Uri, so the DATA column is
			            // queried for it.
			            Cursor cursor = managedQuery(originalUri, proj, null, null, null);   
			            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			            cursor.moveToFirst();   
			            String path = cursor.getString(column_index);
						// Only these endings start an upload. A path ending in "jpeg" or "PNG" is
						// read but not sent.
						if(path.endsWith("jpg")||path.endsWith("png")||path.endsWith("JPG")){
							imgPath = path;
							BitmapFactory.Options options = new BitmapFactory.Options();
			                options.inSampleSize = 2; 
			            
							if(imgPath != null && imgPath .length()>0){
								datas.add(new Model_img(null, null, null, imgPath));
								HttpMultipartPostUtl post = new HttpMultipartPostUtl(requestURL, imgPath);
								post.setCallBack(new CallBack() {
									@Override
									public void update(Integer progress) {
										uploanPro.setProgress(progress);
									}
								});
								post.setCallBackMsg(new CallBackMsg() {
									@Override
									public void msg(String msg) {
										System.out.println(msg);
										if(msg.contains(".png")){
											String picName = msg.substring(1,msg.length()-1);
											doSubmitUploadPicRequest(bitMap,picName);
										}else{
											doOnView(bitMap,"",false);
										}
									}
								});
								post.execute();
								
							}
						}
					} catch (Exception e) {
						// A null intent from a cancelled pick throws at data.getData() and ends
						// here, closing the dialog.
						e.printStackTrace();
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		
	} 
    
    /**
	 * 提交已上传的图片信息。
	 */
    private void doSubmitUploadPicRequest(final Bitmap bitmap,final String picName) {
    	// A one-element list pairs the name returned by the upload with the current category.
    	DialogUtil.showLoading(Activity_upLoadPic.this);
    	SubmitUploadPicRequest request = new SubmitUploadPicRequest();
    	ArrayList<ElementPicList> lists = new ArrayList<ElementPicList>();
    	ElementPicList list = new ElementPicList();
    	list.setPicname(picName);
    	list.setPictype(""+TITLE_FLAG);
    	lists.add(list);
    	request.setPicList(lists);
    	request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
    	final RequestManagerZK zk = new RequestManagerZK();
    	zk.startHttpRequest(Activity_upLoadPic.this, request, new IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				//重新获取Id
				getPicFromNet(true);
				doOnView(bitmap,picName,true);
			}
			
			@Override
			public void onFailure(Model_responseResult response) {
				// Both failure paths go through doOnView, which drops the entry appended before
				// the upload.
				doOnView(bitmap,picName,false);
			}
			
			@Override
			public void failure() {
				doOnView(bitmap,picName,false);
			}
			
		});
	}


	/**
	 * Ends an upload attempt. Success appends the bitmap to match the entry already in datas;
	 * failure removes that entry. Either way datas and arrBitmap stay the same length.
	 */
	private void doOnView(Bitmap bitmap, String picName,boolean isSuccess) {
		if(isSuccess){
			arrBitmap.add(bitmap);
			picAdapter.setDataSet(arrBitmap);
			picAdapter.notifyDataSetChanged();
			// Closing the dialog here means the next add click builds a new one with its buttons
			// visible again.
			dialog.dismiss();
			Toast.makeText(this, "上传成功!", Toast.LENGTH_LONG).show();
		}else{
			// the entry appended before the upload goes, so datas stays in step with the bitmaps
			datas.remove(datas.size()-1);
			Toast.makeText(this, "上传失败!", Toast.LENGTH_LONG).show();

		}

	}

}
