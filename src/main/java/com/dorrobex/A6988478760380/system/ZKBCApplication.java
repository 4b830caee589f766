/*
 * Application that keeps a static reference to itself for code without a Context and holds the
 * logged-in user in memory. At each process start it resets several stored login and gesture
 * flags. The user stored by setSession drives isHasLogin, which Activity_base checks before
 * gesture-lock timing. clearSession wipes both the in-memory user and the stored user data, and
 * runOnUiThread depends on the thread recorded in onCreate.
 */
package com.dorrobex.A6988478760380.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.android.sohu.sdk.common.toolbox.ToastUtils;
import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.util.UserManagerUtil;

public class ZKBCApplication extends Application {

    private static final String TAG = "SohuApplication";

    public static String postUrl = null; // 访问的url

    /**
     * Created while the application object is being built, so it binds to that thread's looper and
     * posted work runs there.
     */
    private Handler handler = new Handler(); // android消息通道
    private Thread mUiThread; // 当前主线程
    private UserP2P p2pUser; // 当前用户
    private static ZKBCApplication instance = null; // 使用单例模式

    public ZKBCApplication() {
        // Set in the constructor, before onCreate, so getInstance returns null only if called
        // before the application exists.
        instance = this;
    }

    /**
     * 判断是否登录，通过user对象是否为null来判断
     */
    public boolean isHasLogin() {

        if (p2pUser != null) {
            // True only when a user is set and its loginname is not blank.
            return p2pUser.loginname != null && StringUtils.isNotBlank(p2pUser.loginname) ? true : false;
        } else {

            return false;
        }
    }
    

    public UserP2P getP2pUser() {

        return p2pUser;
    }
    
    public void setSession(UserP2P model) {
    	
    	p2pUser = model;
        // Two separate commits reset the secure-entry flag and the login count for the new
        // session. With isSafeEnter false, Activity_base.onPause records leave times again.
        getSharedPreferences("saved_PWD", MODE_PRIVATE)
        .edit().putBoolean("isSafeEnter", false)
               .commit();
        getSharedPreferences("saved_PWD", MODE_PRIVATE)
        .edit().putInt("LoginCount", 0)
             .commit();
    }

    /**
     * 清楚session会话，将user对象置为null
     */
    public void clearSession() {
        LogUtils.d(TAG, "clearSession");
        // When no user with a non-blank loginname is set, nothing is cleared, including the stored
        // data.
        if (p2pUser == null || StringUtils.isBlank(p2pUser.loginname)) {
            return;
        }
        // 清除本地用户数据
        UserManagerUtil.clear(this);
        p2pUser = null;
        Model_SaveUploadPic.arrMapName = null;

    }

    /**
     * 获取app的静态引用
     * 
     * @return app
     */
    public static ZKBCApplication getInstance() {

        return instance;
    }

    public String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Returns an empty string when no running process matches this pid.
        return "";
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.setDebugMode(AppConstants.LOG_TOGGLE);
        LogUtils.d(TAG, "LOG开关状态：  " + AppConstants.LOG_TOGGLE);
        // Each process start resets these three stored flags to false, so values from an earlier
        // run do not survive startup.
        getSharedPreferences("GUE_PWD", MODE_PRIVATE).edit()
        .putBoolean("IS_SET_FIRST", false)
             .commit();
        getSharedPreferences("GUE_PWD", MODE_PRIVATE).edit()
        .putBoolean("SECOND_ERROR", false)
        .commit();
        getSharedPreferences("saved_PWD", MODE_PRIVATE).edit()
        .putBoolean("hasLogin", false)
        .commit();
        ToastUtils.initToast(AppConstants.PACKAGE_NAME);

        mUiThread = Thread.currentThread();

    }

    @Override
    public void onTerminate() {
        
        super.onTerminate();
    }
    
    @SuppressLint({ "ShowToast", "NewApi" })
    public final void runOnUiThread(Runnable action) {

        // mUiThread is null until onCreate sets it, so any earlier call posts to the handler
        // instead of running inline.
        if (Thread.currentThread() != mUiThread) {
            handler.post(action);
        } else {
            action.run();
        }
    }

}
