/*
 * Base class for screens: it keeps a static stack of live screens, offers title-bar and
 * back-button helpers, and times how long the app stays hidden so it can ask for the gesture
 * password. Each instance is pushed in onCreate and removed in onDestroy, so the stack matches the
 * screens that are created but not yet destroyed; getTopActivity and closeApplication rely on it.
 * When a user is logged in and gesture lock is on, onPause records the class and the time, and
 * onRestart of that same class after the limit opens Activity_gesture. Subclasses set their layout
 * and then call initView and initListener themselves.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.Stack;

/**
 * 所有Activity基类，统一管理Activity
 */
public abstract class Activity_base extends FragmentActivity {
    /**
     * Holds strong references to the screens; only the removal in onDestroy lets them go.
     */
    private static Stack<Activity_base> sActivities = new Stack<Activity_base>();
    private static final String TAG = Activity_base.class.getSimpleName();
    private InputMethodManager im;
    /**
     * Static and shared by all screens, so finishing any screen dismisses this dialog if it is
     * still showing.
     */
    public static Dialog mProgressDialog;

    public Handler handler = new myHandler();

    class myHandler extends Handler {

        /**
         * Normal handling runs first and the dispatchMsgOP hook runs after it, so subclasses react
         * by overriding the hook instead of handleMessage.
         */
        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            dispatchMsgOP(msg);
        }

    }

    protected void dispatchMsgOP(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed before super.onCreate, so the new screen is already on top while subclass setup
        // runs.
        Activity_base.addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Activity_base.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fragment_animation_fade_in,R.anim.fragment_animation_fade_out);
       
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * 初始化界面控件
     */
    protected abstract void initView();

    /**
     * 初始化点击事件
     */
    protected abstract void initListener();

    private static void addActivity(Activity_base activity) {
        if (activity != null) {
            sActivities.push(activity);
        }
    }

    public static Stack<Activity_base> getActivityStack() {
        return sActivities;
    }

    public static Activity_base getTopActivity() {
        // Returns null when no screen is registered.
        return sActivities.empty() ? null : sActivities.peek();
    }

    private static void removeActivity(Activity_base activity) {
        // Screens compare by identity, and remove deletes the first match; a screen that is not in
        // the stack is ignored.
        if (activity != null && sActivities.contains(activity)) {
            sActivities.remove(activity);
        }
    }

    public static void closeApplication() {
        // finish does not destroy a screen synchronously, so the stack does not change during this
        // loop. After the clear, the later removals in onDestroy do nothing because contains
        // returns false.
        if (!sActivities.empty()) {
            for (Activity_base activity : sActivities) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            sActivities.clear();
        }
    }

    /**
     * Moves the screen to the top of the stack; a screen that was never registered is simply
     * pushed.
     */
    public static void refreshTopActivity(Activity_base act) {
        removeActivity(act);
        addActivity(act);
    }

    public Context getContext() {

        return Activity_base.this;
    }

    //只记录动作对应的时间，在每次对页面操作时都判断是否超过五分钟
    @Override
    protected void onRestart() {            
        super.onRestart();    
        if(ZKBCApplication.getInstance().isHasLogin())
        {
        	SharedPreferences sharePreferences = getSharedPreferences(
                    "saved_PWD", MODE_PRIVATE);
        	if(sharePreferences.getBoolean("SetSuccess", false))//如果开启了手势密码
	        {
	    		// Example: hidden at 1,000,000 ms and restarted at 1,400,000 ms gives 400,000,
	    		// which is above 300 * 1000, so the check goes on. A start time of 0 also passes
	    		// this test, but the blank-name check below then stops it.
	    		long errSpanMil = System.currentTimeMillis() - AppConstants.NotSeenStartTime;
	    		if(errSpanMil > AppConstants.MaxGesPwdTime*1000)
	    		{
	    			String curActivityName = getClass().getSimpleName();
	    			String noSeenActivityName = AppConstants.NotSeenActivivityName;	
	    			if(StringUtils.isNotBlank(noSeenActivityName))
	    			{//判断这个具体的Activity节点是否需要验证手势密码
	    				// Only the screen that was showing when the app was hidden asks for the
	    				// gesture. isSafeEnter is set first so that the pause caused by opening
	    				// Activity_gesture records no new time, and then the record is reset.
	    				if(noSeenActivityName.equals(curActivityName))
	    				{
	    					sharePreferences.edit()
	    					.putBoolean("isSafeEnter", true)
	    					.commit();
	    					AppConstants.NotSeenActivivityName = "";
	    					AppConstants.NotSeenStartTime = 0;
	    					startActivity(new Intent(this, Activity_gesture.class));
	    				}
	    			}
	    		}
	        }     		
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(ZKBCApplication.getInstance().isHasLogin())
        {
        	SharedPreferences sharePreferences = getSharedPreferences(
                    "saved_PWD", MODE_PRIVATE);
        	if(sharePreferences.getBoolean("SetSuccess", false))//如果开启了手势密码
	        {
        		  // Records only while isSafeEnter is false; setSession sets it back to false.
        		  if(!sharePreferences.getBoolean("isSafeEnter", false))
        		  {
        			  AppConstants.NotSeenStartTime = System.currentTimeMillis(); 
        			  AppConstants.NotSeenActivivityName = getClass().getSimpleName();
        		  }
	        }
	     }
    }

    public void setTitleText(String text) {
        // Layouts without a title view are skipped silently.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(text);
        }
    }

    public void setTitleRight(String reightText, OnClickListener listener) {
        // Shows the right button if it is hidden, then sets its text, a transparent background and
        // the listener. Nothing happens when the layout has no such button.
        Button btn_right = (Button) findViewById(R.id.btn_menu);
        if (btn_right != null) {
            if (btn_right.getVisibility() != ImageView.VISIBLE) {
                btn_right.setVisibility(ImageView.VISIBLE);
            }
            btn_right.setText(reightText);
            btn_right.setBackgroundColor(Color.TRANSPARENT);
            btn_right.setOnClickListener(listener);
        }
    }

    public void setTitleBack() {
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        if (btn_back != null) {
            if (btn_back.getVisibility() != ImageView.VISIBLE) {
                btn_back.setVisibility(ImageView.VISIBLE);
            }
            // The default back action dismisses the loading dialog through DialogUtil, hides the
            // soft keyboard if a view has focus, and then finishes.
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismisLoading();
                    im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null && getCurrentFocus() != null) {
                        im.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            });
        }
    }

    public void setTitleBack(OnClickListener listener) {
        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        if (btn_back != null) {

            if (btn_back.getVisibility() != ImageView.VISIBLE) {
                btn_back.setVisibility(ImageView.VISIBLE);
            }
            // A null listener falls back to the same default back action that setTitleBack()
            // installs.
            if (listener != null) {
                btn_back.setOnClickListener(listener);
            } else {
                btn_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismisLoading();
                        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (im != null && getCurrentFocus() != null) {
                            im.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        finish();
                    }
                });
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按返回键时，若有焦点则隐藏软键盘并关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (im != null && getCurrentFocus() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        }
        // super.onKeyDown runs for every key, including a back press after the screen has been
        // finished above.
        return super.onKeyDown(keyCode, event);
    }

}
