/*
 * Lets a user who arrived through a third-party login bind that identity to an existing account by
 * signing in with a username and password. initView reads the access token and token type from the
 * launching intent. It then wires a password-visibility toggle, the login button's input checks,
 * and a register link that forwards the same token extras. Login runs two chained requests: the
 * login request carries the credentials, token and device id, and its session id then feeds an
 * account request that fills a UserP2P. After the account loads, the session is stored in the
 * application, several preference flags are written, and the gesture screen opens before this
 * activity finishes.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.DeviceUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;
import net.zkbc.p2p.fep.message.protocol.LoginRequest;

/**
 * 第三方登录绑定已有账号页面
 * 
 */
public class Activity_thirdLoginOrRegister extends Activity_base {

	private Button btn_login;

	private TextView btn_register;

	private EditText et_username, et_pass;

	private ImageView ivEye;
	/**
	 * Third-party token forwarded to login and registration; null unless the intent carried both
	 * extras.
	 */
	private String tokenId;
	/**
	 * Defaults to 0 when the extras are absent, and is then sent as "0".
	 */
	private int tokenType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third);
		setTitleBack();
		setTitleText("绑定登录");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		// Both extras must be present, with -1 as the sentinel for a missing type; otherwise the
		// fields keep their defaults.
		if (getIntent().getStringExtra("accessToken") != null && getIntent().getIntExtra("tokenType", -1) != -1) {
			tokenId = getIntent().getStringExtra("accessToken");
			tokenType = getIntent().getIntExtra("tokenType", -1);
		}

		et_username = (EditText) findViewById(R.id.et_username);
		et_pass = (EditText) findViewById(R.id.et_pass);
		btn_login = (Button) findViewById(R.id.btnLogin);
		btn_register = (TextView) findViewById(R.id.tv_register);
		ivEye = (ImageView) findViewById(R.id.ivEye);
		ivEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null tag on the first tap counts as hidden, so the first tap reveals the
				// password; tag 1 means shown and tag 0 means hidden.
				if (ivEye.getTag() == null || (Integer) ivEye.getTag() == 0) {
					et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ivEye.setImageResource(R.drawable.pwd_eye_s);
					ivEye.setTag(1);
				} else {
					et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ivEye.setImageResource(R.drawable.login_pwd_right);
					ivEye.setTag(0);
				}
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(et_username.getText().toString())) {
					DialogUtil.showHintDialog(Activity_thirdLoginOrRegister.this, "请输入用户名");
				} else if (et_pass.getText().toString().length() > 20 || et_pass.getText().toString().length() < 6) {
					DialogUtil.showHintDialog(Activity_thirdLoginOrRegister.this, "请输入6-20位密码");
				} else {
					startHttpDoLogin();
				}
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Activity_register.class);
				intent.putExtra("accessToken", tokenId);
				intent.putExtra("tokenType", tokenType);
				startActivity(intent);
			}

		});

	}

	/**
	 * Left empty because every listener is attached in initView, which onCreate calls first.
	 */
	@Override
	protected void initListener() {
	}

	public void startHttpDoLogin() {
		LoginRequest request = new LoginRequest();
		request.setLoginname(et_username.getText().toString());
		request.setPassword(et_pass.getText().toString());
		request.setUnionid(tokenId);
		// The integer type is sent as decimal text, so 2 becomes "2".
		request.setTokentype(tokenType+"");
		request.setDeviceid(DeviceUtils.getImei(this));
		// Dismissed by the login onFailure handler or once the account data has been applied.
		DialogUtil.showLoading(this);
		
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(Activity_thirdLoginOrRegister.this, request,
				new RequestManagerZK.IResponseCallBack() {
					@Override
					public void onSuccess(Model_responseResult response) {
						HashMap<String, String> responseMap = response.responseMap;
						final UserP2P model = new UserP2P();
						// The session id from the login response authorises the follow-up account
						// request.
						model.setSessionId(response.sessionId);
						model.setLoginname(et_username.getText().toString());
						model.setLoginPwd(et_pass.getText().toString());
						startHttpAccount(response.sessionId,model);
					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.dismisLoading();
						DialogUtil.showHintDialog(
								Activity_thirdLoginOrRegister.this, "登录用户名或者密码错误");
					}

					@Override
					public void failure() {
					}
				});
	}
	// 保存拉取的信息
	private void startHttpAccount(String sessionId,final UserP2P model) {
		// Fetches account details under the new session and copies the response fields into the
		// model built during login.
		final GetMyAccountRequest rmr = new GetMyAccountRequest();
		rmr.setSessionId(sessionId);

		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(Activity_thirdLoginOrRegister.this, rmr,
				new RequestManagerZK.IResponseCallBack() {
					
					@Override
					public void onSuccess(Model_responseResult response) {
						HashMap<String, String> map = response.responseMap;
						// Registers the model as the application session before its account fields
						// are filled in.
						ZKBCApplication.getInstance().setSession(model);
						System.out.println("--------loginnnnnnnnnnn"+model.toString());
						// Each setter takes the matching response key; HashMap.get returns null
						// for an absent key, so that field becomes null.
						model.setActualBorrowamount(map
								.get("actualloanamount"));
						model.setAuthstat(map.get("authstat"));
						model.setBalamount(map.get("balamount"));
						model.setBorrowamount(map.get("borrowamount"));
						model.setEmail(map.get("email"));
						model.setFrozenamount(map.get("frozenamount"));
						model.setInterest(map.get("interest"));
						model.setInvestamount(map.get("investamount"));
						model.setIsrealname(map.get("isrealname"));
						model.setPayaccountstat(map.get("payaccountstat"));
						model.setPhonenumber(map.get("phonenumber"));
						model.setPrincipal(map.get("principal"));
						model.setRepayamount(map.get("repayamount"));
						// Replaces the typed login name with the server's value, which later keys
						// the saved_PWD entry.
						model.setLoginname(map.get("loginname"));
						model.setRealname(map.get("realname"));
						model.setIdcardnumber(map.get("idcardnumber"));
						model.setPayaccountname(map.get("payaccountname"));
						model.setWebsitename(map.get("websitename"));
						model.setIsnewinvestor(map.get("isnewinvestor"));
						model.setBankName(map.get("bankname"));
						// 用户角色
						System.out.println("用户角色为：" + model.getRoles());
						
						DialogUtil.dismisLoading();
						
						// The keyboard is hidden only when a view has focus, because the window
						// token comes from that view.
						InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (im != null && getCurrentFocus() != null) {   
						im.hideSoftInputFromWindow(getCurrentFocus()  
						        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
						}
						
						// The stored password is trimmed here, while the login request sent the
						// untrimmed text.
						model.setLoginPwd(et_pass.getText().toString()
								.trim());

						System.out.println("用户角色为：" + model.getRoles());
						DialogUtil.dismisLoading();
						Intent intent = new Intent();
						SharedPreferences saved_PWD = getSharedPreferences(
								"saved_PWD", MODE_PRIVATE);
						ZKBCApplication.getInstance().getP2pUser();
						SharedPreferences registorLogin = getSharedPreferences(
								"saved_PWD", MODE_PRIVATE);
						// Writes an empty string under the account's login name, then sets
						// registorLogin in the same saved_PWD file.
						registorLogin.edit()
								.putString(model.getLoginname(), "")
								.commit();
						registorLogin.edit()
								.putBoolean("registorLogin", true).commit();
						intent.setClass(Activity_thirdLoginOrRegister.this, Activity_gesture.class);
						// Resets the login counter to zero for this account switch.
						saved_PWD.edit().putInt("LoginCount", 0)
								.commit();

						// Clears the gesture-password flags so the gesture screen starts from a
						// fresh state.
						getSharedPreferences("GUE_PWD", MODE_PRIVATE)
								.edit()
								.putBoolean("IS_SET_FIRST", false)
								.commit();
						getSharedPreferences("GUE_PWD", MODE_PRIVATE)
								.edit().putBoolean("SECOND_ERROR", false)
								.commit();
						// hasLogin is written as false even though login succeeded; the gesture
						// screen opened next reads these preferences.
						saved_PWD.edit().putBoolean("hasLogin", false)
								.commit();
						startActivityForResult(intent, AppConstants.ACT_REQUEST_CODE);
						// Closing this screen keeps back navigation from returning to the binding
						// form.
						finish();
					}

					@Override
					public void onFailure(Model_responseResult response) {
					}

					@Override
					public void failure() {
					}
				});
	}
}
