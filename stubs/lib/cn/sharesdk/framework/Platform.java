// Stand-in for ShareSDK's Platform: authorize() signs in at once, on the UI thread, as the user "<name>_<device id>".
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.sohu.sdk.common.toolbox.DeviceUtils;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        // there is no client app to sign in through
    }

    public void showUser(String account) {
        // there are no user details beyond the id
    }

    public void authorize() {
        // Posted, so that a listener set right after authorize() still gets the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                db.userId = name + "_" + DeviceUtils.getImei(context);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }
}
