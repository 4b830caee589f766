/*
 * Decides at launch whether to open the gesture screen or build the bottom tab bar, going by login
 * data and flags in the "saved_PWD" preferences. Login data comes from the application's user, or
 * else from the intent extras. Tabs are built by initTabItems, which fills items, and then
 * initView, which adds one tab per item in that order; changeType clears the tabs and runs both
 * again. onPause stores the time and this activity's name in static AppConstants fields, and
 * onRestart compares them to decide whether to reopen the gesture screen. Back needs two presses
 * within 2 seconds to leave the app.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.model.Model_tabHostItem;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_borrow;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_home;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_invest;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_mine;
import com.dorrobex.A6988478760380.ui.fragment.Fragment_more;
import com.dorrobex.A6988478760380.util.CheckNetWorkUtil;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.ViewUtil;
import com.equwei.quweilicai.R;

import java.util.ArrayList;

public class TabHostActivity extends FragmentActivity {

	/**
	 * 用户角色，未登录时为0
	 * */
	public int type = 0;
	private FragmentTabHost mTabHost;
	private ArrayList<Model_tabHostItem> items;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so it holds the height from the most recent initView of any instance.
	 */
	public static int mTabHost_height;

	/**
	 * Each item pairs a fragment class with a label and an icon; the label becomes the tab tag,
	 * while the indicator shows only the icon.
	 */
	private Model_tabHostItem homeTab = new Model_tabHostItem(
			Fragment_home.class, "首页", R.drawable.menu_home_bg);
	private Model_tabHostItem moreTab = new Model_tabHostItem(
			Fragment_more.class, "更多", R.drawable.menu_more_bg);
	private Model_tabHostItem borrowTab = new Model_tabHostItem(
			Fragment_borrow.class, "借款", R.drawable.menu_borrow_bg);
	private Model_tabHostItem investTab = new Model_tabHostItem(
			Fragment_invest.class, "投资", R.drawable.menu_invest_bg);
	private Model_tabHostItem mineTab = new Model_tabHostItem(
			Fragment_mine.class, "我的账户", R.drawable.menu_mine_bg);

	/**
	 * Holds the gesture flags read and written here: SetSuccess, hasLogin, hasJumpGestureLogin,
	 * LoginCount, isLogining and isSafeEnter.
	 */
	private SharedPreferences saved_PWD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//网络检测
		CheckNetWorkUtil.getInstance().checkNetWork(TabHostActivity.this);

		//从singleton中获取保存的user对象
		UserP2P app_user = ZKBCApplication.getInstance().getP2pUser();
		//正常情况下从缓存中判断是否有值
		//获取启动类传过来的loginName，loginPwd
		boolean isSafeEnterError = getIntent().getBooleanExtra("isSafeEnterError",false);
		// The application's user takes priority; the intent extras are read only when there is no
		// such user and isSafeEnterError is false.
		if (app_user != null) {
			loginName = app_user.getLoginname();
			loginPwd = app_user.getLoginPwd();
		} else if(!isSafeEnterError){
			loginName = getIntent().getStringExtra("loginName");
			loginPwd = getIntent().getStringExtra("loginPwd");
		}
		// A null name or password sends the launch through the gesture check; saved_PWD is first
		// assigned on each branch before it is read.
		if(loginName == null || loginPwd == null){
			saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
			String startAppShowGes = CommonUtil.getValue("startAppShowGes");
			// The gesture screen opens only when it was not jumped to yet, a gesture is set, the
			// user is not logged in, and LoginCount is 0 to 3; otherwise the tab bar is built.
			//每次启动应用都打开手势密码：未跳转过手势登录且已设置手势密码时跳转到手势页面
			if(startAppShowGes.equals("1")&&saved_PWD.getBoolean("hasJumpGestureLogin", false)==false&&saved_PWD.getBoolean("SetSuccess", false)
						&&saved_PWD.getBoolean("hasLogin", false)==false
						&&saved_PWD.getInt("LoginCount", 0)<4){
					Intent intent = new Intent(this,Activity_gesture.class);
					// commit writes synchronously, so the flag is stored before the gesture
					// activity starts.
					saved_PWD.edit().putBoolean("isLogining", true).commit();
					//跳转到手势页面并结束自己
					startActivity(intent);
					finish();
			}else{

				setContentView(R.layout.aty_tabhost);
				// 设置tab项
				initTabItems();
				ivSplash = (ImageView) findViewById(R.id.iv_splash);
				// The splash image stays over the tabs for 2000 ms; the Handler is created on the
				// main thread, so the inner runOnUiThread runs its body at once.
				ivSplash.setVisibility(View.VISIBLE);
				// 2秒后隐藏启动图
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ivSplash.setVisibility(View.INVISIBLE);
							}
						});
					}
				}, 2000);

				// 设置tab
				initView();
				// Resetting this to false lets the next launch pass the hasJumpGestureLogin check
				// again.
				saved_PWD.edit().putBoolean("hasJumpGestureLogin", false).commit();
			}
		}else{
			saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
			// With login data but no gesture set, the gesture screen opens instead of the tabs.
			if(saved_PWD.getBoolean("SetSuccess", false)==false){
				Intent intent = new Intent(this,Activity_gesture.class);
				//跳转到手势页面并结束自己
				startActivity(intent);
				finish();
			}else{
				saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
				saved_PWD.edit().putBoolean("hasJumpGestureLogin", false).commit();
				setContentView(R.layout.aty_tabhost);
				// 设置tab项
				initTabItems();
				// 设置tab
				initView();
				//点击我的账户
				setCurrentTab(3);
			}
		}
		
	}

	/**
	 * Rebuilds items from the current role; every role gets the same tabs.
	 */
	private void initTabItems() {
		// The role is read from the application user only while logged in.
		if(ZKBCApplication.getInstance().isHasLogin()){
			type = ZKBCApplication.getInstance().getP2pUser().getRoles();
		}else{
			type = 0;
		}

		// With isShowBorrow "1" the order is home 0, invest 1, borrow 2, mine 3, more 4; otherwise
		// mine is 2 and more is 3.
		items = new ArrayList<>();

		switch (type) {
		default:
		case 0: // 未登录
			items.add(homeTab);
			items.add(investTab);
			if(CommonUtil.getValue("isShowBorrow").equals("1")){
				items.add(borrowTab);
			}
			items.add(mineTab);
			items.add(moreTab);
			break;
		}
	}

	/**
	 * Must run after initTabItems, since it iterates items. Tab widget child indexes follow the
	 * insertion order of items.
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Fragments for the selected tab are placed in the realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int index = 0;
		for (Model_tabHostItem item : items) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(item.getText())
					.setIndicator(getTabItemView(item));
			mTabHost.addTab(tabSpec, item.getFragment(), null);
			// index counts the tabs added so far, so it matches the widget child made by this
			// addTab.
			mTabHost.getTabWidget().getChildAt(index)
					.setBackgroundResource(R.color.white);
			index++;
		}
		// Two zero specs mean UNSPECIFIED mode, so this is the host's natural height, not its
		// laid-out height.
		mTabHost.measure(0, 0);
		mTabHost_height = mTabHost.getMeasuredHeight();
		statusBarHeight = ViewUtil.getStatusBarHeight(this);
		
	}

	private View getTabItemView(Model_tabHostItem item) {
		// Inflated without a parent, so layout params on the root of item_tab_view are not
		// applied.
		View view = layoutInflater.inflate(R.layout.item_tab_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv);
		imageView.setImageResource(item.getDrawableResId());

		return view;
	}

	/**
	 * 控制tab栏显示哪一个
	 * 
	 * @param id
	 *            用户角色
	 */
	public void changeType(int id) {
		// This value is overwritten by initTabItems, which reads the role again from the
		// application.
		this.type = id;
		// Without clearing, initView would add a second set of tabs after the old ones.
		mTabHost.clearAllTabs();
		initTabItems();
		initView();
	}
	
	
	public void setCurrentTab(int id){
		// id is a child index in the widget, following the order of items.
		mTabHost.setCurrentTab(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 程序意外退出时取消网络检测的轮询
		CheckNetWorkUtil.getInstance().notRun();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//退出登录跳转到此页面
		if (resultCode == AppConstants.ACT_RESULT_LOGIN) {
			UserP2P user = ZKBCApplication.getInstance().getP2pUser();
			if(user!=null){
				changeType(user.getRoles());
			}
		}
		if (resultCode == AppConstants.ACT_RESULT_CODE) {
			//注册完成回调
			UserP2P user = ZKBCApplication.getInstance().getP2pUser();
			if(user!=null){
				// Only "000" rebuilds the tabs; role 1 then selects index 2, any other role index
				// 1.
				String registorLogin = data.getStringExtra("registorLogin");
				if(registorLogin.equals("000")){
					changeType(user.getRoles());
					if(user.getRoles()==1){
						setCurrentTab(2);
					}else{
						setCurrentTab(1);
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(ZKBCApplication.getInstance().isHasLogin()){
			//检测是否加锁
			saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
			// The timeout check runs only for a logged-in user who has set a gesture.
			if(saved_PWD.getBoolean("SetSuccess", false)){
				//5分钟没看到页面
				long start = AppConstants.NotSeenStartTime;
				long time = System.currentTimeMillis();
				// MaxGesPwdTime is in seconds and the times are in milliseconds; with a limit of
				// 300, a gap of 301000 ms opens the gesture screen and 299000 ms does not.
				if(time - start >AppConstants.MaxGesPwdTime*1000){
					String notSeenActivivityName = AppConstants.NotSeenActivivityName;
					//检测是否需要跳转到手势
					if(StringUtils.isNotBlank(notSeenActivivityName)){
						//当前的Activity和在onPause中记录的页面是同一个页面
						if(notSeenActivivityName.equals(this.getClass().getSimpleName())){
							saved_PWD.edit().putBoolean("isSafeEnter", true).commit();
							// Clearing the name and time stops a later restart from reopening the
							// screen until the next onPause stores them again.
							AppConstants.NotSeenActivivityName = "";
							AppConstants.NotSeenStartTime = 0;
							Intent intent = new Intent(this,Activity_gesture.class);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(ZKBCApplication.getInstance().isHasLogin()){
			//检测是否加锁
			saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
			if(saved_PWD.getBoolean("SetSuccess", false)){
				//记录页面，和锁屏时间
				AppConstants.NotSeenStartTime = System.currentTimeMillis();
				AppConstants.NotSeenActivivityName = this.getClass().getSimpleName();
			}
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Cleared on every back press, including the first one that only shows the toast.
			Model_SaveUploadPic.arrMapName = null;
			exit();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private boolean isExit = false;

	private void exit() {
		// The first press sets isExit and queues a message that resets it after 2000 ms; a second
		// press inside that window goes to the home screen and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// 程序退出之前先取消网络检测的轮询
			CheckNetWorkUtil.getInstance().notRun();

			System.exit(0);
		}
	}


	/**
	 * Any message clears isExit; only what 0 is ever sent.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};
	public static int statusBarHeight;
	private ImageView ivSplash;
	/**
	 * Set in onCreate from the application user or intent extras, and exposed through the getters
	 * and setters below.
	 */
	private String loginName;
	private String loginPwd;


	public String getLoginName() {
		return loginName;
	}


	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}


	public String getLoginPwd() {
		return loginPwd;
	}


	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

}
