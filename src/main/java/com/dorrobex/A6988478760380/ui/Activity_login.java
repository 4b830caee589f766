/*
 * Signs a user in with a username and password, or through a QQ or Sina Weibo authorization, then
 * loads the account and hands it to the application session. Password login goes through
 * startHttpDoLogin; third-party login passes the authorized user id through mThirdLoginHandler,
 * which sends its own LoginRequest. Both paths then call startHttpAccount. That method fills a
 * UserP2P from the account response, passes it to setSession, and finishes with
 * AppConstants.ACT_RESULT_LOGIN and the caller's "loginFlag". A third-party user the server
 * refuses is sent to registration instead. The TextWatcher callbacks keep the login button
 * disabled until both fields hold non-blank text.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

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

public class Activity_login extends Activity_base implements TextWatcher{
	private EditText et_username, et_pass;
	private Button btn_login;
	private TextView btn_register, tv_forget;
	private ImageView iv_qq, iv_sinaweibo;
	private ImageView ivEye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised before the layout is set; the QQ and Weibo click handlers later
		// look up platforms through it.
		ShareSDK.initSDK(getContext());
		setContentView(R.layout.aty_login);
		setTitleText("登录");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_pass = (EditText) findViewById(R.id.et_pass);
		btn_login = (Button) findViewById(R.id.btnLogin);
		btn_register = (TextView) findViewById(R.id.tv_register);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		

		iv_qq = (ImageView) findViewById(R.id.iv_login_qq);
		iv_sinaweibo = (ImageView) findViewById(R.id.iv_login_sinaweibo);
		
		et_username.addTextChangedListener(this);
		et_pass.addTextChangedListener(this);
		
		// The button starts disabled with the waiting background; the TextWatcher methods enable
		// it once both fields are non-blank.
		btn_login.setBackgroundResource(R.drawable.dengdai);
		btn_login.setEnabled(false);
		
		ivEye = (ImageView) findViewById(R.id.ivEye);
		ivEye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The eye icon's tag holds the visibility state: null or 0 means masked, 1 means
				// shown. A tap while shown masks the password and sets 0; otherwise it reveals the
				// password and sets 1. The very first tap, with no tag yet, therefore reveals.
				if (ivEye.getTag() != null && (Integer) ivEye.getTag() != 0) {
					et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ivEye.setImageResource(R.drawable.login_pwd_right);
					ivEye.setTag(0);
				} else {
					HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
					et_pass.setTransformationMethod(method);
					ivEye.setImageResource(R.drawable.pwd_eye_s);
					ivEye.setTag(1);
				}
			}
		});
		// The registration and forgot-password links are wired here inside initView, not in
		// initListener.
		initRegister();
	}

	private void initRegister() {
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity_login.this, Activity_register.class);
				startActivity(intent);
			}
		});
		tv_forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), Activity_findPassWord.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a blank username first, then a password length outside 6 to
				// 20. Example: a 5-character password shows the length hint and sends no request.
				if (StringUtils.isBlank(et_username.getText().toString())) {
					DialogUtil.showHintDialog(Activity_login.this, "请输入用户名");
				} else if((et_pass.getText().toString().length() > 20) || (et_pass.getText().toString().length() < 6)){
					DialogUtil.showHintDialog(Activity_login.this, "请输入6-20位密码");
				} else {
					startHttpDoLogin();
				}
			}

		});

		iv_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// authorize returns without a result; the outcome arrives in
				// PlatformAction.onComplete, which forwards it to mThirdLoginHandler.
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(new PlatformAction(QQ.NAME));
				qq.authorize();
			}

		});

		iv_sinaweibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform weibo = ShareSDK.getPlatform(getContext(), SinaWeibo.NAME);
				weibo.SSOSetting(false);
				weibo.setPlatformActionListener(new PlatformAction(SinaWeibo.NAME));
				weibo.authorize();
			}
		});
	}

	/**
	 * Forwards a completed authorization to mThirdLoginHandler with the platform's user id in obj
	 * and the platform number in arg1. QQ is 0 and Sina Weibo is 1, and the handler sends this
	 * number as the token type. Errors and cancellations do nothing, so the user stays on this
	 * screen.
	 */
	class PlatformAction implements PlatformActionListener {
		String platformName;

		public PlatformAction(String platformName) {
			this.platformName = platformName;
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			// Message.obtain returns a message with arg1 at 0, so a name matching neither platform
			// is sent as QQ's number.
			Message message = Message.obtain();
			String userId = platform.getDb().getUserId();
			if (platformName.equals(QQ.NAME)){
				message.arg1 = 0;
			}else if (platformName.equals(SinaWeibo.NAME)) {
				message.arg1 = 1;
			}
			message.obj = userId;
			mThirdLoginHandler.sendMessage(message);
		}

		public void onError(Platform platform, int action, Throwable throwable) {
			
		}

		public void onCancel(Platform platform, int action) {
			
		}
	}
	
	/**
	 * The handler is created with no arguments while the activity is constructed, so it is bound
	 * to that thread's looper and handleMessage runs there. It logs in with the third-party user
	 * id as unionid and the platform number as token type.
	 */
	private Handler mThirdLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginRequest request = new LoginRequest();
			request.setTokentype(msg.arg1+"");
			final String userId = (String) msg.obj;
			final int type = msg.arg1;
			DialogUtil.showLoading(getContext());
			request.setUnionid(userId);
			RequestManagerZK rm = new RequestManagerZK();
			rm.startHttpRequest(getContext(), request, new RequestManagerZK.IResponseCallBack() {
				
				@Override
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					UserP2P model = new UserP2P();
					model.setSessionId(response.sessionId);
					startHttpAccount(response.sessionId, model);
				}
				
				@Override
				public void onFailure(Model_responseResult response) {
					DialogUtil.dismisLoading();
					// Status code 3 is treated like success, and the returned session id is used
					// to load the account. Any other refusal, and a failed request, open
					// registration with the user id as "accessToken" and the platform number as
					// "tokenType".
					if (response.statusCode == 3) {
						UserP2P model = new UserP2P();
						model.setSessionId(response.sessionId);
						startHttpAccount(response.sessionId, model);
						return;
					}
					Intent intent = new Intent(getContext(),Activity_register.class);
					intent.putExtra("accessToken", userId);
					intent.putExtra("tokenType", type);
					startActivity(intent);
				}
				
				@Override
				public void failure() {
					DialogUtil.dismisLoading();
					Intent intent = new Intent(getContext(),Activity_register.class);
					intent.putExtra("accessToken", userId);
					intent.putExtra("tokenType", type);
					startActivity(intent);
				}
			});
		}
		
	};

	/**
	 * Sends the typed name and password plus the device IMEI as device id. On success the loading
	 * dialog stays open until startHttpAccount dismisses it. The typed password is kept in the
	 * model; the typed name is later replaced by the account response's login name.
	 */
	public void startHttpDoLogin() {
		LoginRequest request = new LoginRequest();
		request.setLoginname(et_username.getText().toString());
		request.setPassword(et_pass.getText().toString());
		request.setDeviceid(DeviceUtils.getImei(this));
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> responseMap = response.responseMap;
				UserP2P model = new UserP2P();
				model.setSessionId(response.sessionId);
				model.setLoginname(et_username.getText().toString());
				model.setLoginPwd(et_pass.getText().toString());
				startHttpAccount(response.sessionId, model);
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				DialogUtil.showHintDialog(Activity_login.this, "登录用户名或者密码错误");
			}

			@Override
			public void failure() {
				
			}
		
		});
	}

	/**
	 * Loads the account for sessionId and copies each response field into model. model is passed
	 * to setSession before those fields are filled. Only on success is the dialog dismissed and
	 * the activity finished.
	 */
	private void startHttpAccount(String sessionId,final UserP2P model) {
		GetMyAccountRequest rmr = new GetMyAccountRequest();
		rmr.setSessionId(sessionId);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, rmr, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> map = response.responseMap;
				ZKBCApplication.getInstance().setSession(model);
				
				model.setActualBorrowamount(map.get("actualloanamount"));
				model.setAuthstat(map.get("authstat"));
				model.setBalamount(map.get("balamount"));
				model.setBorrowamount(map.get("borrowamount"));
				model.setEmail(map.get("email"));
				model.setFrozenamount(map.get("frozenamount"));
				model.setInterest(map.get("interest"));
				model.setInvestamount(map.get("investamount"));
				model.setAccountbankname(map.get("accountbankname"));//用户开户银行名称
				model.setCardno(map.get("cardno"));//用户绑定银行卡号
				model.setIsrealname(map.get("isrealname"));
				model.setPayaccountstat(map.get("payaccountstat"));
				model.setPhonenumber(map.get("phonenumber"));
				model.setPrincipal(map.get("principal"));
				model.setRepayamount(map.get("repayamount"));
				// Overwrites the login name set from the text field in startHttpDoLogin with the
				// server's value.
				model.setLoginname(map.get("loginname"));
				model.setBankid(map.get("bankid"));
				model.setRealname(map.get("realname"));
				model.setIdcardnumber(map.get("idcardnumber"));
				model.setPayaccountname(map.get("payaccountname"));
				model.setWebsitename(map.get("websitename"));
				model.setToCollectRedmoneyInterest(map.get("tocollectredmoneyinterest"));
				model.setTotalmoney(map.get("totalmoney"));
				model.setTotalearn(map.get("totalearn"));
				model.setTotalneed(map.get("totalneed"));
				model.setUserid(map.get("userid"));
				model.setIsnewinvestor(map.get("isnewinvestor"));
				model.setBankName(map.get("bankname"));//开卡银行
				System.out.println("用户角色为：" + model.getRoles());
				DialogUtil.dismisLoading();
				// The keyboard is hidden only when some view has focus, because the window token
				// is taken from the focused view.
				InputMethodManager im = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
				if (im != null && getCurrentFocus() != null) {
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Intent intent = new Intent();
				// Returns the caller's "loginFlag" extra as a string, "0" when it is absent, with
				// result code ACT_RESULT_LOGIN.
				intent.putExtra("loginFlag", getIntent().getIntExtra("loginFlag", 0) + "");
				setResult(AppConstants.ACT_RESULT_LOGIN, intent);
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

	/**
	 * Any edit in either field first disables the button; onTextChanged and afterTextChanged
	 * re-enable it when both fields are non-blank. Both fields share this one watcher, so the
	 * checks read both fields rather than the changed text s.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		btn_login.setBackgroundResource(R.drawable.dengdai);
		btn_login.setEnabled(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Blank means empty or whitespace only, so a password of spaces alone keeps the button
		// disabled.
		if (StringUtils.isBlank(et_username.getText().toString()) || StringUtils.isBlank(et_pass.getText().toString())) {
			btn_login.setBackgroundResource(R.drawable.dengdai);
			btn_login.setEnabled(false);
		}
		
		if (StringUtils.isNotBlank(et_username.getText().toString()) && StringUtils.isNotBlank(et_pass.getText().toString())) {
			btn_login.setBackgroundResource(R.drawable.btn_bottom_selector);
			btn_login.setEnabled(true);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// Repeats the enable check after the edit has been applied to the field.
		if (StringUtils.isNotBlank(et_username.getText().toString()) && StringUtils.isNotBlank(et_pass.getText().toString())) {
			btn_login.setBackgroundResource(R.drawable.btn_bottom_selector);
			btn_login.setEnabled(true);
		}
	}
	
}
