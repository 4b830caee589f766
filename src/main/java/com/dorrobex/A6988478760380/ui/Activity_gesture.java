/*
 * Hosts the nine-point gesture view and sets a prompt from flags in two SharedPreferences files:
 * saved_PWD holds login state, the attempt count and saved gestures keyed by login name, and
 * GUE_PWD holds the set/confirm flags. getSetPwd picks one of three modes (gesture login,
 * safe-enter check, or setting a gesture), and in the first two, four failures send the user to
 * TabHostActivity. The skip button and the back key both reset the set/confirm flags, and back is
 * refused while no gesture is stored for the current user.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.view.View_ninePointLine;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

public class Activity_gesture extends Activity {
	
	View_ninePointLine nv;
	private LinearLayout nine_con;
	private ImageView btn_back;
	private Button btn_menu;
	TextView showInfo;
	private final static int TOTALCOUNT = 5;
	private TextView tv_title;
	/**
	 * Read once in onCreate from saved_PWD; true means the gesture is being used to log in.
	 */
	private boolean isLogining; // 是否在登录中
	private SharedPreferences saved_PWD;
	private SharedPreferences shareDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_gesture);
		saved_PWD = getSharedPreferences("saved_PWD", MODE_PRIVATE);
		isLogining = saved_PWD.getBoolean("isLogining", false);
		shareDate = this.getSharedPreferences("GUE_PWD", MODE_PRIVATE);
		nv = new View_ninePointLine(this);
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		tv_title.setText("手势密码");
		btn_menu.setVisibility(View.INVISIBLE);
		btn_menu.setText("跳过");
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both set/confirm flags means a later visit starts a fresh set sequence.
				shareDate.edit().putBoolean("IS_SET_FIRST", false).commit();
				shareDate.edit().putBoolean("SECOND_ERROR", false).commit();
				Intent intent;
				// A registorLogin flag wins first: it goes to the tab host with the user's login
				// name and password as extras.
				if(saved_PWD.getBoolean("registorLogin", false)){
					intent = new Intent(Activity_gesture.this,
							TabHostActivity.class);
					UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
					intent.putExtra("loginName", p2pUser.getLoginname());
					intent.putExtra("loginPwd", p2pUser.getLoginPwd());
					// The flag is removed so this path is taken only once.
					saved_PWD.edit().remove("registorLogin").commit();
				}else {
					if (!isLogining) {
						intent = new Intent(getApplicationContext(),
								Activity_setting.class);
					} else {
						//跳过登录
						saved_PWD.edit().putBoolean("hasJumpGestureLogin", true).commit();
						saved_PWD.edit().putBoolean("isLogining", false).commit();
						intent = new Intent(getApplicationContext(),
								TabHostActivity.class);
					}
				}
				startActivity(intent);
				finish();
			}
		});
		nine_con.addView(nv);
		showInfo = (TextView) findViewById(R.id.show_set_info); // 显示设置手势密码的提示
		getSetPwd();

	}

	boolean isSetFirst = false;

	@Override
	public void onBackPressed() {
		shareDate.edit().putBoolean("IS_SET_FIRST", false).commit();
		shareDate.edit().putBoolean("SECOND_ERROR", false).commit();
		UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
		// With no user in the application there is nothing to check, so back works as usual.
		if (p2pUser == null) {
			super.onBackPressed();
			return;
		}
		String loginname = p2pUser.loginname;
		String loginPwd = p2pUser.loginPwd;
		// A gesture counts as saved under either the "loginname,loginPwd" key or the plain
		// login-name key; either one allows leaving the screen.
		String gestureByNameAndPwd = getSharedPreferences("saved_PWD", MODE_PRIVATE)
				.getString(loginname + "," + loginPwd, "");
		String gestureByName = getSharedPreferences("saved_PWD", MODE_PRIVATE)
				.getString(loginname, "");
		if (StringUtils.isNotBlank(gestureByNameAndPwd) || StringUtils.isNotBlank(gestureByName)) {
			super.onBackPressed();
		} else {
			DialogUtil
					.showHintDialog(Activity_gesture.this, "你还未设置手势密码,不能返回");
		}
	}

	/**
	 * 获取设置手势密码的信息
	 */
	public void getSetPwd() {
		isSetFirst = shareDate.getBoolean("IS_SET_FIRST", false);
		if (isLogining) {// 如果手势密码登录
			showInfo.setText("请登录");
			// LoginCount is the number of failed attempts; e.g. 1 shows 3 chances left (4 - 1),
			// and 4 or more hits the limit.
			int loginCount = saved_PWD.getInt("LoginCount", 0);
			if (loginCount > 0) {
				if (loginCount < 4) {
					showInfo.setText("手势密码错误，您还有" + (4 - loginCount) + "次机会");
				} else {
					Toast.makeText(this, "您的密码输入次数已达上限", Toast.LENGTH_SHORT)
							.show();
					// At the limit, login mode is switched off and the tab host opens; this
					// activity is not finished here.
					saved_PWD.edit().putBoolean("isLogining", false).commit();
					Intent intent = new Intent(this, TabHostActivity.class);
					startActivity(intent);
				}
			}
		} else {// 设置手势密码
			boolean isSafeEnter = saved_PWD.getBoolean("isSafeEnter", false);
			if (isSafeEnter) {
				showInfo.setText("请输入手势密码");
				int loginCount = saved_PWD.getInt("LoginCount", 0);
				if (loginCount > 0) {
					if (loginCount < 4) {
						showInfo.setText("手势密码错误，您还有" + (4 - loginCount)
								+ "次机会");
					} else {
						// In safe-enter mode the limit wipes every saved_PWD entry, including
						// saved gestures, and clears the session before opening the tab host with
						// isSafeEnterError set.
						saved_PWD.edit().clear().commit();
						ZKBCApplication.getInstance().clearSession();
						Toast.makeText(this, "您的密码输入次数已达上限,请重新登陆",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(this, TabHostActivity.class);
						intent.putExtra("isSafeEnterError", true);
						startActivity(intent);
					}
				}
			} else {
				// IS_SET_FIRST false means the first drawing of a new gesture is expected; true
				// means the confirming second drawing is.
				if (!isSetFirst) {
					UserP2P p2pUser = ZKBCApplication.getInstance()
							.getP2pUser();
					String savedGesture = getSharedPreferences(
							"saved_PWD", MODE_PRIVATE).getString(
							p2pUser.getLoginname(), null);
					// Looks for a gesture saved under the login name to choose between the reset
					// and set prompts.
					if (StringUtils.isNotBlank(savedGesture)) {
						showInfo.setText("您已设置，请重置");
					} else {
						showInfo.setText("请设置手势密码");
					}
					// Clears all GUE_PWD flags at the start of a set sequence, so a leftover
					// SECOND_ERROR is gone before it is read below.
					shareDate.edit().clear().commit();
				} else {
					showInfo.setText("请再次确认手势密码");
				}
				// When set, this overrides the prompt above to report that the second drawing did
				// not match the first.
				boolean is_second_error = shareDate.getBoolean("SECOND_ERROR",
						false);
				if (is_second_error) {
					showInfo.setText("和第一次输入手势密码不一致，重新输入");
				}
			}
		}
	}
}
