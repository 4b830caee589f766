/*
 * Uploads one file as a raw octet-stream POST on a background thread and reports the outcome to
 * the page through InterfaceManager.iHandlPic. doInBackground reads the whole file into memory,
 * streams it to requestURL while publishing percent progress, and packs the HTTP status and
 * trimmed response body into one "code|body" string. onPostExecute, back on the UI thread, cancels
 * the dialog given to the second constructor, splits that string on the bar and passes the body
 * with a flag that is true only for status 200.
 */
package com.dorrobex.A6988478760380.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.dorrobex.A6988478760380.control.http.InterfaceManager;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.equwei.quweilicai.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * android上传文件到服务器
 */
public class UploadFileTaskUtil extends AsyncTask<String, Integer, String> {

	/** 成功 **/
	public static final String SUCCESS = "200";
	public static final String FAILURE = "0";
	public static final String requestURL  = CommonUtil.getValue("uploadUrl");
	private static final String  TAG                  = "uploadFile";
	private static final int  TIME_OUT       = 10 * 1000;
	private static final String   CHARSET             = "utf-8";
	private Activity context = null;
	public static ProgressDialog pdialog;
	Dialog d;
	ProgressBar pb;
	
	int tag;
	public UploadFileTaskUtil(Activity act, int i) {
		context = act;
		tag = i;
	}
	public UploadFileTaskUtil(Activity act, Dialog dialog){
		context = act;
		d = dialog;
		pb = (ProgressBar)d.findViewById(R.id.uploanPro);
	}
	
	@Override
	protected void onPostExecute(String result) {
		//结束加载框
		if (d != null) {
			d.cancel();
		}
		// After a failure in connect the string is "0|null", so res[1] is the text null and the
		// flag is false; a body containing a bar is cut at its first bar.
		String[] res = result.split("\\|");
		Log.e(TAG, "PApplication.currentActivity = " + ZKBCApplication.getInstance().getApplicationContext());
		//上传成功
		if (SUCCESS.equalsIgnoreCase(res[0])) {
			//调用接口把检验通过后的code传回给页面
			InterfaceManager.iHandlPic.isReturnSuccess(res[1], true);
		} else {
			//调用接口把检验未通过的code传回给页面
			InterfaceManager.iHandlPic.isReturnSuccess(res[1], false);
		}
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] must be a file path, so execute needs at least one argument.
		File file = new File(params[0]);
		return connect(requestURL, file);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	private String connect(String urlString,File file) {
		String res = FAILURE;
		LogUtils.i("TAG", "url = " + urlString);
	    OutputStream outStream = null;
	    InputStream inStream = null;
	    String result = null;
	    int attempt = 0;
	    HttpURLConnection conn = null;
	    try {
	        URL url = new URL(urlString);
            if(attempt == 0){
                conn = (HttpURLConnection)url.openConnection();
            }
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);  
            conn.setDoOutput(true);
            conn.setUseCaches(false);  
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Reading the whole file first makes its total length known for the progress
            // percentage.
            byte[] bitmapByte = FileCopyUtil.copyToByteArray(file);
            byte[] buf = new byte[1280];
            long total = 0;  
            InputStream bitmapIS = new ByteArrayInputStream(bitmapByte);
            outStream = conn.getOutputStream();
            // available() on a byte-array stream is the full remaining size, so for a 2560-byte
            // file the two 1280-byte chunks publish 50 and then 100.
            long length = bitmapIS.available();
            while(true){
	            int len = bitmapIS.read(buf);
	            if(len == -1){
	            	break;
	            }
                outStream.write(buf, 0, len);  
                total += len;  
                if((length - total) >= 0){  
                    float percent = (total / (float) length ) * 100;
                    publishProgress((int) percent);
                }
            }
            outStream.flush();
            System.out.println("conn.getResponseCode()="+conn.getResponseCode());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // HttpURLConnection throws here for status 400 and above, so res stays "0" and the
            // real status is not reported.
            inStream = conn.getInputStream();
            byte[] temp = new byte[128];
            int len = 0;
            int responseBytes = 0;
            while(true){
            	 len = inStream.read(temp);
            	 if(len == -1){
            		 break;
            	 }
                baos.write(temp,0,len);
                responseBytes += len;
                System.out.println(responseBytes);
            }
            byte[] dataResult = baos.toByteArray();
            result = new String(dataResult, CHARSET);
            // Drops the first and last character of the body, such as enclosing quotes; a body
            // shorter than two characters throws here, leaving res at "0" with the untrimmed body.
            result = result.substring(1, result.length() - 1);
            // The status is recorded only after the body has been read and trimmed, so any earlier
            // failure keeps FAILURE.
            res = Integer.toString(conn.getResponseCode());  //获取响应码  
            bitmapIS.close();
            inStream.close();
            if (outStream != null) {
                outStream.close();
            }
	    } catch (Throwable e) {
	    System.out.println("异常了吗？");
		    new RuntimeException(e.getMessage(), e);
	    }
	    Log.e(TAG,"result = "+result);
	    Log.e(TAG,"res = "+res);
	    return res + "|" +result;
	}
}
