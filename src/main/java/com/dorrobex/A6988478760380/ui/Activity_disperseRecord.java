/*
 * Shows the signed-in user's loan investment records in a pull-to-refresh list with three tabs,
 * and lets a tapped row open that loan's detail page. Each tab sets searchtype to "1", "2" or "3",
 * relabels the column headers and asks the server for page 1. The rows of the response are kept in
 * listMap and handed to the adapter. A tap stores the row's loanid in loanId, which opens the
 * detail screen either at once (type "1") or through an options menu built from loanId and
 * searchtype. A separate path downloads a PDF on a worker thread into the app's files directory
 * and opens it in MuPDFActivity, and a Handler closes the loading dialog afterwards.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_disperseRecord;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.SearchLoanDetailRequest;
import net.zkbc.p2p.fep.message.protocol.SearchMyInvestListRequest;
import com.artifex.mupdf.MuPDFActivity;

/**
 * 散标投资我的投资记录
 * **/
public class Activity_disperseRecord extends Activity_base implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	
	PullToRefreshListView lv_disperserecord_detail;
	
	Adapter_disperseRecord mRecordAdapter;
	
	/**
	 * Row count sent with every list request; it starts at 15 and grows by 10 on each pull-up, so
	 * it is the total number of rows fetched, not a page step.
	 */
	int pageSize=15;
	
	int flag_tab=1;
	
	private RadioGroup rgGroup;
	
	TextView tvBefore,tvMiddle,tvBack;
	
	/**
	 * Current tab's record type, "1", "2" or "3", sent as the request's searchtype; it also
	 * decides how row taps and the options menu behave.
	 */
	String searchtype="1";
	
	/**
	 * Rows of the latest list response; onItemClick indexes into it by row, so it has to match
	 * what the adapter shows.
	 */
	List<HashMap<String, String>> listMap;
	
	 /**
	  * loanid of the last tapped row, or null after a tab change; createMenu adds no items while
	  * it is null, and startRequestDetials parses it as an int.
	  */
	 String loanId;
	 
	 /**
	  * Created in showDownloadDialog on the calling thread and signalled by loadDataThreah once
	  * the download ends, so that the loading dialog can be closed.
	  */
	 private Handler handler;
	  /**
	   * Address of the PDF that loadDataThreah downloads and shows.
	   */
	  private String url_pdf="http://www.adobe.com/content/dam/Adobe/en/devnet/acrobat/pdfs/pdf_open_parameters.pdf";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		listMap = new ArrayList<>();
	}

	 
	private void initViews() {
		setContentView(R.layout.aty_disperse_record);
		setTitleText("投资记录");
		setTitleBack();
		
		rgGroup = (RadioGroup)findViewById(R.id.rg_top_fragment);
		// Only the first radio button is left able to stay checked; the first tab's list is
		// requested directly at the end of this method rather than through a check event.
		int defaultTab = 0;
		int c = rgGroup.getChildCount();
		for (int i = 0; i < c; i++) {
			 if(i!=defaultTab){
					((RadioButton) rgGroup.getChildAt(i)).setChecked(false);
				}
		}
		
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 换页后之前点过的条目不在列表里了
				loanId = null;
				switch (checkedId) {
					 
					case R.id.rb_top1:
						showTitleOfFlagTab(1);
						 searchtype="1";
						startRequestInvestRecord(searchtype,pageSize,1);
						break;
					case R.id.rb_top2:
						showTitleOfFlagTab(2);
						 searchtype="2";
						startRequestInvestRecord(searchtype,pageSize,1);
						break;
					case R.id.rb_top3: 
						showTitleOfFlagTab(3);
						 searchtype="3";
						startRequestInvestRecord(searchtype,pageSize,1);
						break; 
						
					default:
						break;
				} 
			}
		}); 
		
		
		tvBefore=(TextView) findViewById(R.id.tvBefore);
		tvMiddle=(TextView) findViewById(R.id.tvMiddle);
		tvBack=(TextView) findViewById(R.id.tvBack);
		
		lv_disperserecord_detail=(PullToRefreshListView) findViewById(R.id.lv_disperserecord_detail);
		mRecordAdapter =new Adapter_disperseRecord(this);
		lv_disperserecord_detail.setOnRefreshListener(this);
		lv_disperserecord_detail.setAdapter(mRecordAdapter);
		// BOTH enables pull-down to reload and pull-up to load more, which call
		// onPullDownToRefresh and onPullUpToRefresh.
		lv_disperserecord_detail.setMode(PullToRefreshBase.Mode.BOTH);
		
		showTitleOfFlagTab(1);
		 
		
		lv_disperserecord_detail.setOnItemClickListener(this);
		
		startRequestInvestRecord(searchtype,pageSize,1);
	}


	/**
	 * 列表中内容请求url
	 * sessionId	string	用户身份认证凭证
		searchtype	number	1：投标中	2：待收款	3：回款记录	必填
		pageno	number	分页的页码	必填
		pagesize	number	分页的记录数	必填
	 * @param searchtype 
	 * @param pageSize2 
	 * **/
	private void startRequestInvestRecord(final String searchtype, int pageSize2,int flag) {
		// The request always asks for page 1 with pageSize2 rows, so loading more refetches every
		// row with a larger size.
		final SearchMyInvestListRequest request = new SearchMyInvestListRequest();
		String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
		request.setSessionId(sessionId);
		request.setSearchtype(searchtype);
		request.setPageno(1);
		request.setPagesize(pageSize2);
		
		DialogUtil.showLoading(this);
		
		RequestManagerZK requestManager=new RequestManagerZK();
		requestManager.setListFlag("investList");
		requestManager.startHttpRequest(this,request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				// listMap takes the response even when it is null or empty, before the branch
				// decides what to show.
				listMap = response.responseListMap;
				DialogUtil.dismisLoading();
				if (response.responseListMap != null && response.responseListMap.size() > 0) {
					mRecordAdapter.setListMap(listMap);
					mRecordAdapter.setSearchtype(searchtype);
					mRecordAdapter.notifyDataSetChanged();
					lv_disperserecord_detail.onRefreshComplete();
				} else {
					//清空记录
					mRecordAdapter = new Adapter_disperseRecord(Activity_disperseRecord.this);
					// An empty result swaps in a fresh adapter with no rows, so the previous tab's
					// records disappear instead of staying on screen.
					lv_disperserecord_detail.setAdapter(mRecordAdapter);
					Toast.makeText(Activity_disperseRecord.this, "暂无数据", Toast.LENGTH_SHORT).show();
					lv_disperserecord_detail.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(Model_responseResult response) {
				// onRefreshComplete ends the pull animation so the list can be pulled again.
				lv_disperserecord_detail.onRefreshComplete();
 			}

			@Override
			public void failure() {
				lv_disperserecord_detail.onRefreshComplete();
			}
		});
	}


	/**求情散标会员记录,数据显示
	 * @param flag_tab1 
	 * **/
	private void showTitleOfFlagTab(int flag_tab1) {
		// Sets the header labels for each record type: types 1 and 2 use two columns, and type 3
		// shows the middle column for the invested amount beside net gain. Any other value leaves
		// the headers unchanged.
		if(flag_tab1==1){
			tvMiddle.setVisibility(View.GONE);
			tvBefore.setText("项目名称/时间");
			tvBack.setText("投资金额");
		}else if(flag_tab1==2){
			tvMiddle.setVisibility(View.GONE);
			tvBefore.setText("项目名称/下一还款日");
			tvBack.setText("下期还款额");
		}else if(flag_tab1==3){
			tvMiddle.setVisibility(View.VISIBLE);
			tvMiddle.setText("投资金额");
			tvBefore.setText("项目名称/时间");
			tvBack.setText("净收益");
		}
		
	}


	public void onClick(View v) {
		switch (v.getId()) {
		
		 
		}
	}


	@Override
	protected void initView() {
		
	}


	@Override
	protected void initListener() {
		
	}

	
	 //上下文切换出筐的处理
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		Intent detailIntent=null;
 		
 		 // Item ids come from createMenu and onCreateOptionsMenu: 2 opens the details of loanId,
 		 // and 4 only consumes the event so the menu closes.
 		 switch (item.getItemId()) {
 		 
 		case 2://查看详情
			detailIntent = new Intent(getApplicationContext(),Activity_companyProductDetial2.class);
			startRequestDetials(loanId,detailIntent);
			return true;
	 		
 	
 		case 4:
			return true;
		
		default:
			 break;
		}
		
 		return super.onOptionsItemSelected(item);
 		
 	}
 	
 	@Override
 		public boolean onPrepareOptionsMenu(Menu menu) {
 			// The menu is rebuilt each time it is shown, so its items follow the current loanId
 			// and searchtype rather than the fixed set from onCreateOptionsMenu.
 			menu.clear();
 			createMenu(menu);
 			return super.onPrepareOptionsMenu(menu);
 		}

 		private void createMenu(Menu menu) {
 			
			 // Only types "2" and "3" get items, and only once a row of the list was tapped; in type
			 // "1" onItemClick opens the details page directly.
			 if(loanId == null){
				 return;
			 }
			 if(searchtype.equals("2")){//待收款中
				menu.add(Menu.NONE, 2, 1, "查看详情");
				menu.add(Menu.NONE, 4, 3, "取消");
				
			}else if(searchtype.equals("3")){//已收款
				menu.add(Menu.NONE, 2, 1, "查看详情");
				menu.add(Menu.NONE, 4, 3, "取消");
			}  
			
 		}
 	
 	
 	  public boolean onCreateOptionsMenu(Menu menu) {
 		  // Initial items; onPrepareOptionsMenu clears and replaces them before each display.
 		  menu.add(Menu.NONE, 2, 1, "查看详情");
		  menu.add(Menu.NONE, 4, 3, "取消");
 		return true;
 	}
	 
 	
 	
	/** 请求散标会员详情**/
	private void startRequestDetials(String loanIdText,final Intent intent) {
		DialogUtil.showLoading(Activity_disperseRecord.this);
		
		SearchLoanDetailRequest request = new SearchLoanDetailRequest();
 		// loanIdText must be a numeric string; null or non-numeric text makes parseInt throw
 		// before any request starts.
 		request.setLoanid(Integer.parseInt(loanIdText));
 		final RequestManagerZK requestManager = new RequestManagerZK();
		requestManager.startHttpRequest(getApplicationContext(),request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// The detail map reaches the detail screen as the "loanMap" extra; if there is no
				// map, only a toast is shown.
				if(response.responseMap!=null){
					HashMap<String, String> loanMap = response.responseMap;
					intent.putExtra("loanMap", loanMap);
					startActivity(intent);
				}else{
					ZUtils.customToast(getContext(), "无数据可以显示!");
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

 	
	/**Pull刷新二个方法**/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		 startRequestInvestRecord(searchtype,pageSize,1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		 // Example: the first pull-up turns 15 into 25 and reloads page 1 with 25 rows; the next
		 // pull-up asks for 35.
		 pageSize+=10;
		 startRequestInvestRecord(searchtype,pageSize,1);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 	 // The list's header takes position 0, so tapped position n maps to listMap entry n-1.
		 	 loanId = listMap.get(position-1).get("loanid");
		 	if(searchtype.equals("1")){//查看详情,在投标中,点击跳转到该会员的项目详情页面
		 		Intent intent = new Intent(getApplicationContext(), Activity_companyProductDetial2.class);
				startRequestDetials(loanId, intent);
				return;
		 	}else{
		 		//弹出菜单查看详情
		 		openOptionsMenu();
		 	}
	}

 	
    /**下载合同文件并且显示**/
	  public void showDownloadDialog() {
			// Shows the loading dialog, then downloads on a worker thread; the Handler built here
			// receives that thread's message and dismisses the dialog.
			DialogUtil.showLoading(Activity_disperseRecord.this);
			// 处理UI更新
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DialogUtil.dismisLoading();
				}
			};
			// 数据下载
 			loadDataThreah loadThread=new loadDataThreah();
 			loadThread.start();
	  }
 
	/**
	* 下载pdf文档
	* @param urlpath 网络文档的url地址
	* @throws Exception
	*/
	public void showPDF(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		
		// The target is contract.pdf in the xiaohelicai folder under the app's internal files
		// directory, which is created if missing; each download overwrites the file.
		String path = createDir("contract.pdf");
		// fileSize字节数：总长度
		int fileSize = 0;
		// 缓存
	    byte[] buf = new byte[8192];
		// 写入到文件
	    int len = 0;
		BufferedInputStream bis = null;
		BufferedOutputStream bfos = null;
		// 下载速度
		long bt = 0, es = 0; 
		long t = System.currentTimeMillis();
		try {
			// The connection is used only for the content length; openStream makes its own request
			// for the body.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			fileSize = conn.getContentLength();// 文件大小
			bis = new BufferedInputStream(url.openStream());// 下载路径
			// 写入到文件
			bfos = new BufferedOutputStream(new FileOutputStream(path));
			while ((len = bis.read(buf)) > -1) {
				bfos.write(buf, 0, len);
    			bt += len;
    			// Progress and speed are only logged. bt/es is bytes per millisecond, which is
    			// roughly KB/s: 51200 bytes after 50 ms gives 1024.
    			int d = (int) Math.floor(bt / (double) fileSize * 100); // 算出当前下载进度
 				es = System.currentTimeMillis() - t;
				long speed = es > 0 ? bt / es : 0; // 下载速度（k/s）
				System.out.println("Download: " + bt + " byte(s)    avg speed: " + speed + "  (kb/s)");
			}
			bfos.flush();
			bfos.close();
	
			Environment.getExternalStorageDirectory();
			// This is the same path that createDir returned, read back to check the download.
			String pathDir = getContext().getFilesDir().getPath() + "/xiaohelicai/contract.pdf";
 			// 得到路径
			File file = new File(pathDir);
			System.out.println("读取合同文件大小=="+getDirSize(file));
			// getDirSize returns kilobytes and the cast drops the fraction, so any file under 1024
			// bytes counts as empty: 800 bytes gives 0.78, then 0, and only the toast is shown.
			if (((int) getDirSize(file))==0) {
				// This runs on the worker thread, so the toast is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ZUtils.customToast(Activity_disperseRecord.this,"无有效文件");
					}
				});
				return;
			}
			// The local file path becomes the data URI of the view intent for MuPDFActivity.
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			// 用MuPDFActivity打开
			startActivity(intent);
		} catch (IOException e) {
			// Only IOException is caught here; other exceptions propagate to loadDataThreah, which
			// logs them.
			e.printStackTrace();
		}
	}
	
	/**创建存储目录**/
	private String createDir(String filename) {
		String path, pathDir;
		// 创建xiaohelicai目录
		Environment.getExternalStorageDirectory();
		// Builds the folder under getFilesDir; mkdirs also creates any missing parent folders.
		pathDir = getContext().getFilesDir().getPath() + "/xiaohelicai";
		// 得到路径
		
		path = pathDir;
		File file = new File(path);
 		if (!file.exists()) {
			// 创建目录
 			file.mkdirs();
		}
		return path + "/" + filename;
	}
	
	 
	/**
	* 删除文件或目录
	* @param delpath 要删除的文件或目录路径
	*/
	public void deleteMyFile(String delpath) {
		File delFile = null;
		try {
			delFile = new File(delpath);
			// A path that is not a directory, including one that does not exist, goes to the file
			// branch.
			if (!delFile.isDirectory()) {
				System.out.println("1");
				// 是文件
				delFile.delete();
			} else if (delFile.isDirectory()) {
				System.out.println("2");
				// 是目录
				File[] fileList = delFile.listFiles();
				File file = null;
				for (int i = 0; i < fileList.length; i++) {
					file = fileList[i];
					if (!file.isDirectory()) {
						System.out.println("相对路径=" + file.getPath());
						System.out.println("绝对路径=" + file.getAbsolutePath());
						System.out.println("文件全名=" + file.getName());
						file.delete();
						System.out.println("删除文件成功");
					} else if (file.isDirectory()) {
						deleteFile(fileList[i].getPath());
					}
				}
				delFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Recursive size in kilobytes: a file counts length/1024 and a directory sums its children.
	  * For example, files of 2048 and 512 bytes give 2.5, and a missing path gives 0.0.
	  */
	 public static double getDirSize(File file) {
		    //判断文件是否存在
		    if (file.exists()) {
		    	
		        //如果是目录则递归计算其内容的总大小
		        if (file.isDirectory()) {
		        // 循环，获取文件夹内所有文件的大小
		        double size = 0;
		        File[] children = file.listFiles();
		            for (File f : children)
		            size += getDirSize(f);
		            return size;
		        } else {
		        	double size = (double) file.length()/1024;//字节换成kb
		        return size;
		        	}
		      } else {
		          System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
		          //不存在返回0.0
		          return  0.0;
		        }
	}
	
	 /** 子线程中下载并显示合同 **/
	class loadDataThreah extends Thread {
		@Override
		public void run() {

			try {
				// The download runs here, off the main thread, because Android refuses network
				// access on the UI thread.
				System.out.println("url_pdf=="+url_pdf);
				showPDF(url_pdf);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after showPDF returns or throws, so the loading dialog closes in every case.
			handler.sendEmptyMessage(0);
		}
	}
}
