// Stand-in for xUtils 2's HttpUtils: download() fetches a URL into a file on a background thread and reports on the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils, where download returns an HttpHandler that can cancel the
     * transfer.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() >= 400) {
                        throw new HttpException("HTTP " + conn.getResponseCode());
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The ResponseInfo is empty, unlike xUtils, whose ResponseInfo carries
                            // the downloaded File in its result field.
                            callBack.onSuccess(new ResponseInfo<File>());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
