/*
 * Base for the app's FragmentActivity screens that tracks every live instance in a static stack.
 * onCreate pushes the screen and onDestroy removes it, which lets other code find the top screen
 * or finish them all through closeApplication. finish adds a fade transition and dismisses the
 * shared progress dialog, while setTitleText and setTitleBack fill in the common title bar. Both
 * the back button and the back key hide the soft keyboard before finishing.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Static and shared by every screen; finish dismisses it when it is showing, whichever screen
	 * opened it.
	 */
	public static Dialog mProgressDialog;
	// 记录当前存活的Activity，创建时入栈，销毁时出栈
	private static Stack<BaseActivity> sActivities = new Stack<BaseActivity>();
	private InputMethodManager im;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pushed before super.onCreate, so the screen is already on the stack while its layout is
		// built.
		addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fragment_animation_fade_in,
				R.anim.fragment_animation_fade_out);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected abstract void initView();
	
	protected abstract void initListener();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private static void addActivity(BaseActivity activity) {
		if (activity != null) {
			sActivities.push(activity);
		}
	}

	public static Stack<BaseActivity> getActivityStack() {
		return sActivities;
	}

	public static BaseActivity getTopActivity() {
		// The top is the most recently pushed screen that has not been destroyed; null when none
		// is live.
		return sActivities.empty() ? null : sActivities.peek();
	}

	private static void removeActivity(BaseActivity activity) {
		if (activity != null && sActivities.contains(activity)) {
			sActivities.remove(activity);
		}
	}

	public static void closeApplication() {
		// Each live screen not already finishing is finished, then the stack is cleared at once
		// rather than waiting for each onDestroy.
		if (!sActivities.empty()) {
			for (BaseActivity activity : sActivities) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			sActivities.clear();
		}
	}

	/**
	 * Moves an already tracked screen to the top, so getTopActivity returns it.
	 */
	public static void refreshTopActivity(BaseActivity activity) {
		removeActivity(activity);
		addActivity(activity);
	}

	public Context getContext() {
		return this;
	}

	public void setTitleText(String text) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(text);
		}
	}
	
	public void setTitleBack() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		if (btn_back != null) {
			// The back button is shown even if the layout hides it.
			if (btn_back.getVisibility() != View.VISIBLE) {
				btn_back.setVisibility(View.VISIBLE);
			}
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.dismisLoading();
					
					im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			        if ((im != null) && (getCurrentFocus() != null))
			            im.hideSoftInputFromWindow(getCurrentFocus()  
			                    .getWindowToken(),  
			                    InputMethodManager.HIDE_NOT_ALWAYS);  
					finish();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes here only when a view has focus and the keyboard can be hidden;
		// super.onKeyDown still handles the key in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        if ((im != null) && (getCurrentFocus() != null)) {
	            im.hideSoftInputFromWindow(getCurrentFocus()  
	                    .getWindowToken(),  
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
				finish();
	        }
		}
		return super.onKeyDown(keyCode, event);
	}
}
