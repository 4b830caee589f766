package com.dorrobex.A6988478760380.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	public interface LoadingListener{
		public void finishLoad();
	}
	static Bitmap bm = null;
	/**
	 * Handler() binds to the looper of the thread that first loads ImageUtil, so handleMessage
	 * runs there. Each message carries its load's bitmap, view and listener.
	 */
	static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Object[] load = (Object[])msg.obj;
			((ImageView)load[1]).setImageBitmap((Bitmap)load[0]);
			((LoadingListener)load[2]).finishLoad();
		}
	}  ;

	/**
	 * The download runs on its own thread and this returns at once with the shared bm field as it
	 * stands. The loaded image reaches the view and listener only through the handler.
	 */
	public static Bitmap getImageFromUrl(final String url,final ImageView iv,final LoadingListener listener){
		// The view and listener go with this load's message, so a later call leaves them alone.
		new Thread(){
			public void run() {
				try {
					URL uri = new URL(url);
					HttpURLConnection con = (HttpURLConnection)uri.openConnection() ;
					con.setConnectTimeout(3000);
					con.setReadTimeout(5000);
					con.setRequestMethod("GET");
					con.connect();
					// Only a 200 response posts a message. Any other code or an exception leaves
					// the view and listener untouched.
					if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
						InputStream inputstream = con.getInputStream();
						Bitmap loaded = BitmapFactory.decodeStream(inputstream);
						bm = loaded;
						//把bitmap对象，保存到message中去  
                        Message m = handler.obtainMessage();                
                        m.obj = new Object[]{loaded, iv, listener};
                        m.sendToTarget();  //把信息发给他的handler
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		return bm;
	}
	
	private static String readStream(InputStream is) {  
		String reStr = "";   
		try{  
			byte[] buffer=new byte[1024];  
			ByteArrayOutputStream baos=new ByteArrayOutputStream();  // 新建一个内存输出流
			StringBuilder sb = new StringBuilder();    
			int len;  
			while((len=is.read(buffer))!=-1){   
				baos.write(buffer, 0, len);   // 将buffer的从0到len的数据写入内存
			}         
			reStr = baos.toString();  // 发现其实可以直接转换成string的啊，汗~
		}catch(Exception e){}  
		return reStr;  
	}
}
