/*
 * Sends a JSON string as the body of an HTTP POST and returns the response body decoded as UTF-8,
 * or null when anything fails. One shared instance keeps the open connection and its streams in
 * fields, so killConnection can close whatever a request left open; connect clears them after a
 * full read. Two static helpers use the application context: one reads the preferred APN name from
 * the telephony content provider, the other checks whether Wi-Fi is connected.
 */
package com.dorrobex.A6988478760380.control.http;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.dorrobex.A6988478760380.system.ZKBCApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class HTTPSManager {

    private final static String TAG = "HTTPSManager";

    /**
     * Milliseconds, used as both the connect timeout and the read timeout, so each phase can wait
     * up to 30 s.
     */
    private final static int TIMEOUT = 30000;

    private HttpURLConnection conn;
    private InputStream is;
    private OutputStream os;

    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private final String HOST = "127.0.0.1";
    private final int PORT = 80;

    private static HTTPSManager instance;

    /**
     * Created on the first call and then reused, so every caller shares the connection fields
     * above.
     */
    public static HTTPSManager getInstance() {
        if (instance == null) {
            instance = new HTTPSManager();
        }
        return instance;
    }

    private HTTPSManager() {
    }

    /**
     * Blocks the calling thread; RequestManager calls it from doInBackground. result is assigned
     * only after the whole body is read, so any exception returns null after logging, including a
     * bad URL, a timeout, or the IOException that getInputStream throws for an error status. A
     * null upload sends no body.
     */
    public final String connect(String url, String upload) {
        LogUtils.d(TAG, "url = " + url);
        LogUtils.d(TAG, "upload = " + upload);
        String result = null;
        byte[] data = null;
        // Clears the previous request's connection and stream so this call opens its own.
        conn = null;
        os = null;
        try {
            URL httpUrl = new URL(url);
            if (conn == null) {
                conn = (HttpURLConnection)httpUrl.openConnection();
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");

            // Encoded as UTF-8 to match the Charset header, so a 3-character Chinese text becomes
            // 9 bytes.
            if (upload != null) {
                byte[] dataUpdate = upload.getBytes("UTF-8");
                os = conn.getOutputStream();
                os.write(dataUpdate);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            is = conn.getInputStream();
            // Each read returns at most 256 bytes and the loop stops when read returns -1, so a
            // 600-byte body takes at least three reads.
            byte[] temp = new byte[256];

            int len = -1;
            while ((len = is.read(temp)) != -1) {
                baos.write(temp, 0, len);
            }

            data = baos.toByteArray();
            LogUtils.d(TAG, "data Length = " + data.length);
            result = new String(data, "UTF-8");
            is.close();
            is = null;
            if (os != null) {
                os.close();
                os = null;
            }
            // On success the fields are cleared, so a later killConnection has nothing to close;
            // after an exception they stay set for it.
            conn = null;
        }
        catch (MalformedURLException e) {
            LogUtils.d(TAG, "MalformedURLException = " + e.toString());
        }
        catch (IOException e) {
            LogUtils.d(TAG, "IOException = " + e.toString());
        }
        catch (Exception e) {
            LogUtils.d(TAG, "Exception = " + e.toString());
        }
        LogUtils.d(TAG, "result = " + result);
        LogUtils.d(TAG, "Stop At HttpManager");
        return result;
    }

    /**
     * Closes whatever connect left in the shared fields and disconnects; returns false only when
     * one of those calls throws.
     */
    public boolean killConnection() {
        boolean result = false;

        try {
            if (is != null) {
                is.close();
                is = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }

            result = true;
        }
        catch (Exception e) {

        }

        return result;
    }

    // 获取apn类型
    public static String getApnType(){
        String sReturn="nomatch";
        String id = null;
        ContentResolver contentResolver = ZKBCApplication.getInstance().getContentResolver();
        Cursor cr = contentResolver.query(PREFERRED_APN_URI,null,null,null,null);
        if (cr != null && cr.moveToFirst()) {
            id = cr.getString(cr.getColumnIndex("_id"));
            sReturn = cr.getString(cr.getColumnIndex("apn"));
            LogUtils.d(TAG,"apn:"+sReturn+"|"+id);
        }
        LogUtils.d(TAG,"Cursor get apn name is " + sReturn);
        return sReturn;
    }
    
    // 判断手机是否是wifi连接
    public static boolean checkWIFI(){
        boolean ret=false;
        Context ctx = ZKBCApplication.getInstance();
        try {
            ConnectivityManager nw = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = nw.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 得到WIFI状态
            if (ni.isConnected()) { // 当前wifi已连接
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG,"checkWIFI exception, message = " + e.getMessage());
        }
        return ret;

    }
    private void setProxy(URL url) {
        SocketAddress addr = new InetSocketAddress(HOST, PORT);
        Proxy typeProxy = new Proxy(Proxy.Type.HTTP,addr);
        try {
            if(typeProxy!=null){
                LogUtils.d(TAG,"openConnection for proxy");
                conn = (HttpURLConnection) url.openConnection(typeProxy);
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
