/*
 * Runs the sign-up screen: it checks the form fields locally, requests an SMS code, then chains
 * four server calls (nickname check, registration, login, account fetch), each started only from
 * the previous call's success callback. A Timer posts one message per second to a main-thread
 * Handler that drives the code button's countdown, and both stop when the count reaches zero.
 * Extras from a third-party sign-in fill tokenId, tokenType and the nickname before the views are
 * built. On final success the account data becomes the app session and several preference flags
 * are reset. After a confirming dialog the gesture screen opens and this screen finishes.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.DeviceUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.CheckRegisterRequest;
import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;
import net.zkbc.p2p.fep.message.protocol.GetVfcodeForRegisterRequest;
import net.zkbc.p2p.fep.message.protocol.LoginRequest;
import net.zkbc.p2p.fep.message.protocol.RegisterRequest;

/**
 * 注册页面
 */
public class Activity_register extends Activity_base implements TextWatcher {

	private EditText et_username;
	private EditText et_pass;
	private EditText et_pass_confirm;
	private EditText et_vfcode;
	private EditText et_phone;
	private Button btn_checkButton;
	private TextView tv_protocol;
	TextView tv_protocol_privacy;
	private Button btn_vfcode;
	private Button btn_next;
	private String type = "2";
	/**
	 * Set only when the third-party extras are present; initView copies it into the username
	 * field.
	 */
	private String thirdLoginNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_register);
		// Both extras must be present before the third-party token is taken. Otherwise tokenId
		// stays null and tokenType stays -1. This runs before initView, so the nickname can be
		// pre-filled there.
		if (getIntent().getStringExtra("accessToken") != null
				&& getIntent().getIntExtra("tokenType", -1) != -1) {
			tokenId = getIntent().getStringExtra("accessToken");
			tokenType = getIntent().getIntExtra("tokenType", -1);
			thirdLoginNickName = getIntent().getStringExtra("userName");
		}

		initView();
		initListener();
		// The Handler is built on the main thread's looper, so handleMessage can touch the button
		// even though TimerTask.run sends from the Timer's background thread. It exists before any
		// countdown can start, because startCountBack runs only after a code request succeeds.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				int num = msg.arg1;
				// arg1 holds the seconds left. Example: the first tick carries 59 and shows
				// "59秒后重新获取"; the tick carrying 0 takes the else branch and restores the button.
				if (num > 0) {
					btn_vfcode.setText(num + "秒后重新获取");
				} else {
					btn_vfcode.setText("重新获取");
					btn_vfcode.setClickable(true);
					btn_vfcode.setBackgroundColor(Color.parseColor("#8ddb59"));
					// Clearing queued messages and cancelling both the timer and its task stops
					// any further ticks from reaching this handler.
					handler.removeCallbacksAndMessages(null);
					timer.cancel();
					timerTask.cancel();
				}

			}
		};
	}

	@Override
	protected void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_vfcode = (Button) findViewById(R.id.btn_vfcode);
		et_vfcode = (EditText) findViewById(R.id.et_vfcode);
		btn_checkButton = (Button) findViewById(R.id.cb);
		// The tag starts at 1, so the agreement counts as accepted until the user taps the box
		// once; btn_next reads this tag before registering.
		btn_checkButton.setTag(1);
		btn_checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the tag between 0 (unchecked) and 1 (checked) and swaps the drawable to
				// match.
				if ((Integer) v.getTag() == 0) {
					((Button) v).setBackgroundResource(R.drawable.btn_checked);
					v.setTag(1); // 设置选中
				} else {
					((Button) v)
							.setBackgroundResource(R.drawable.btn_unchecked);
					v.setTag(0); // 设置未选中
				}
			}
		});
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_protocol_privacy = (TextView) findViewById(R.id.tv_protocol_privacy);
		et_username = (EditText) findViewById(R.id.et_username);
		if (StringUtils.isNotBlank(thirdLoginNickName)) {
			et_username.setText(thirdLoginNickName);
		}
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_pass_confirm = (EditText) findViewById(R.id.et_pass_confirm);
		btn_next = (Button) findViewById(R.id.btn_next);

	}

	@Override
	protected void initListener() {
		// 初始化标题
		setTitleText("注册");
		setTitleBack();
		// The layout may lack a menu button, hence the null check; when present it opens the login
		// screen for a result.
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		if (btn_menu != null) {
			btn_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Activity_register.this,
							Activity_login.class);
					startActivityForResult(intent, AppConstants.ACT_REQUEST_CODE);
				}
			});
		}
		btn_vfcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("dianbeij jia le ");
				// The phone must be non-blank, exactly 11 characters long and pass
				// isLegalPhoneNum; any failure shows a hint and leaves the button untouched.
				if (StringUtils.isBlank(et_phone.getText().toString())
						|| et_phone.getText().toString().length() != 11
						|| !StringUtil.isLegalPhoneNum(et_phone.getText()
								.toString())) {
					DialogUtil.showHintDialog(Activity_register.this,
							"请输入正确的手机号码");
					return;
				}
				// The button stays gray and unclickable until the countdown reaches zero, or until
				// the request fails.
				btn_vfcode.setClickable(false);
				btn_vfcode.setBackgroundColor(Color.GRAY);
				startHttpGetVFCode();
			}
		});

		tv_protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_register.this,
						Activity_useTerm.class);
				startActivity(intent);
			}
		});

		tv_protocol_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_register.this,
						Activity_privacyTerm.class);
				startActivity(intent);
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(et_username.getText().toString())) {
					DialogUtil.showHintDialog(Activity_register.this, "用户名不能为空");
				}

				else {
					// charAt(0) cannot fail here because the blank check above has already
					// rejected an empty name.
					char firstChar = et_username.getText().toString().charAt(0);
					if (firstChar >= '0' && firstChar <= '9') {

						DialogUtil.showHintDialog(Activity_register.this,
								"注册用户名不能以数字开头");

					} else {
						// The name needs one CJK or Latin letter, then 3 to 17 CJK letters, Latin
						// letters or digits, so 4 to 18 characters in all. Example: "ab1" fails (3
						// chars), "张三abc" passes, and any space or underscore fails.
						if (!et_username
								.getText()
								.toString()
								.matches(
										"^[\u4E00-\u9FA5A-Za-z][\u4E00-\u9FA5A-Za-z0-9]{3,17}$")) {
							DialogUtil.showHintDialog(Activity_register.this,
									"用户名为4-18为中文、数字、字母，不含空格");
							// Only this branch returns early; the later checks rely on the else-if
							// chain, so at most one hint is shown per tap.
							return;
						}
						if (StringUtils.isBlank(et_phone.getText().toString()
								.trim())) {
							DialogUtil.showHintDialog(Activity_register.this,
									"手机号不能为空");
						} else if (!StringUtil.isLegalPhoneNum(et_phone
								.getText().toString())) {

							DialogUtil.showHintDialog(Activity_register.this,
									"手机号格式有误");
						} else if (StringUtils.isBlank(et_vfcode.getText()
								.toString().trim())) {
							DialogUtil.showHintDialog(Activity_register.this,
									"验证码不能为空");
						}

						else if (StringUtils.isBlank(et_pass.getText()
								.toString().trim())
								|| et_pass.getText().toString().length() < 6
								|| et_pass.getText().toString().length() > 16
								|| et_pass.getText().toString().contains(" ")) {
							// Reached when the untrimmed password is shorter than 6 or longer than
							// 16 characters, or contains a space. Example: "abc12" (5 chars) lands
							// here, while "abc123" passes.
							DialogUtil
									.showHintDialog(Activity_register.this,
											"请输入6-16位不含特殊字符和空格的密码");
						}

						else {
							if (StringUtil.isBlank(et_pass_confirm.getText()
									.toString())) {
								DialogUtil.showHintDialog(
										Activity_register.this, "确认密码不能为空");
							} else {
								// Both values are trimmed before comparing, while registration
								// later sends the untrimmed et_pass text.
								if (!et_pass.getText().toString().trim()
										.equals(et_pass_confirm.getText()
												.toString().trim())) {
									DialogUtil.showHintDialog(
											Activity_register.this, "确认密码与密码应一致");
								} else {
									if ((Integer) btn_checkButton.getTag() == 0) {
										DialogUtil.showHintDialog(
												Activity_register.this,
												"请选中我们的协议");
									} else {
										// Begins the server chain only after every local check has
										// passed.
										CheckRegister();
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * tokenId stays null and tokenType stays -1 unless a third-party sign-in supplied them in
	 * onCreate.
	 */
	private String tokenId;
	private int tokenType = -1;
	/**
	 * Asks the server whether the nickname may be used. Success dismisses the loading dialog and
	 * moves straight on to registration; onFailure shows the server's status message as a toast.
	 */
	protected void CheckRegister() {
		final CheckRegisterRequest request = new CheckRegisterRequest();
		DialogUtil.showLoading(this);
		request.setNickname(et_username.getText().toString());
		final RequestManagerZK zk = new RequestManagerZK();
		zk.startHttpRequest(this, request,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
						DialogUtil.dismisLoading();
						startHttpRegister();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						ZUtils.customToast(Activity_register.this,response.statusMessage);
					}

					@Override
					public void failure() {

					}

				});
	}

	/**
	 * Sends the typed phone number to request an SMS code. Only success starts the countdown;
	 * every failure path makes the button clickable again.
	 */
	private void startHttpGetVFCode() {
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		GetVfcodeForRegisterRequest request = new GetVfcodeForRegisterRequest();
		request.setPhonenumber(et_phone.getText().toString());
		request.setSessionId("");
		rm.startHttpRequest(this, request,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
						// This placeholder lasts only until the first tick, which the timer fires
						// at once with no delay.
						btn_vfcode.setText("N秒之后重新获取");
						startCountBack();
						DialogUtil.dismisLoading();
						DialogUtil.showHintDialog(Activity_register.this,
								"短信验证码发送成功，请注意查收");
						String s = response.responseMap.get("vfcode");

					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.dismisLoading();
						// Status 1 means the phone number is already registered. Either way the
						// button gets back its green colour and clickability.
						if (response.statusCode == 1) {
							DialogUtil.showHintDialog(Activity_register.this,
									"该手机号已注册过");
							btn_vfcode.setClickable(true);
							btn_vfcode.setBackgroundColor(Color.GREEN);
						} else {
							Toast.makeText(getApplicationContext(), "验证码发送失败",
									Toast.LENGTH_SHORT).show();
							btn_vfcode.setClickable(true);
							btn_vfcode.setBackgroundColor(Color.GREEN);
						}
					}

					@Override
					public void failure() {
						// A request that fails without a server response still gives the button
						// back.
						btn_vfcode.setClickable(true);
						btn_vfcode.setBackgroundColor(Color.GREEN);
					}

				});

	}


	private Handler handler;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Builds a fresh Timer and task on each call and ticks once at once, then every 1000 ms.
	 */
	protected void startCountBack() {
		timer = new Timer();

		timerTask = new TimerTask() {
			// The count is held in the task, so each countdown sends 60 messages, carrying 59 down
			// to 0.
			int count = 59;

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = count;
				handler.sendMessage(msg);
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);

	
	}

	/**
	 * Runs the same nickname check as CheckRegister but only reports status 1 as a taken name;
	 * success just closes the loading dialog.
	 */
	public void doNext() {
		DialogUtil.showLoading(this);
		CheckRegisterRequest registerRequest = new CheckRegisterRequest();
		registerRequest.setNickname(et_username.getText().toString());
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, registerRequest,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
				        DialogUtil.dismisLoading();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.dismisLoading();
	                    if(response.statusCode==1){
	                    	 DialogUtil.showHintDialog(Activity_register.this,"用户名已存在");
	                    }
					}

					@Override
					public void failure() {

					}

				});
	}

	private RegisterRequest mRegisterRequest;

	/**
	 * 注册
	 */
	private void startHttpRegister() {
		// Kept in a field so the success callback can hand it to startHttpDoLogin, which reuses
		// its login name and password. The union id is tokenId, null without a third-party
		// sign-in.
		mRegisterRequest = new RegisterRequest();
		mRegisterRequest.setUnionid(tokenId);
		// tokenType is sent only after a third-party sign-in (not -1).
		if (tokenType != -1) {
			mRegisterRequest.setTokentype(tokenType + "");
		}
		mRegisterRequest.setLoginname(et_username.getText().toString());
		mRegisterRequest.setPassword(et_pass.getText().toString());
		mRegisterRequest.setPhonenumber(et_phone.getText().toString());
		mRegisterRequest.setVfcode(et_vfcode.getText().toString());
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, mRegisterRequest,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
						// Registration success logs the new user in at once with the same
						// credentials.
						startHttpDoLogin(mRegisterRequest);
					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.showHintDialog(Activity_register.this,
								response.statusMessage);
					}

					@Override
					public void failure() {

					}

				});

	}

	/**
	 * 注册成功之后登录
	 * 
	 * @param mRegisterRequest
	 */
	public void startHttpDoLogin(RegisterRequest mRegisterRequest) {
		final LoginRequest request = new LoginRequest();
		request.setLoginname(mRegisterRequest.getLoginname());
		request.setPassword(mRegisterRequest.getPassword());
		// The device id sent with the login is the IMEI that DeviceUtils reports for this device.
		request.setDeviceid(DeviceUtils.getImei(this));
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> map = response.responseMap;
				UserP2P model = new UserP2P();
				model.setSessionId(response.sessionId);
				// At this point the model holds only the session id; startHttpAccount fills the
				// rest from the account response.
				startHttpAccount(response.sessionId, model);
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.showHintDialog(Activity_register.this, "登录失败");
			}

			@Override
			public void failure() {

			}
		});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param sessionId
	 */
	private void startHttpAccount(String sessionId, final UserP2P model) {

		// Fetches the account with the login's session id. On success it copies the response
		// fields into the model and stores it as the app session. It then resets stored flags and
		// shows the success dialog.
		GetMyAccountRequest rmr = new GetMyAccountRequest();

		rmr.setSessionId(sessionId);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, rmr, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> map = response.responseMap;

				ZKBCApplication.getInstance().setSession(model);
				model.setActualBorrowamount((map.get("actualloanamount")));
				model.setAuthstat((map.get("authstat")));
				model.setBalamount((map.get("balamount")));
				model.setBorrowamount((map.get("borrowamount")));
				model.setEmail((map.get("email")));
				model.setFrozenamount((map.get("frozenamount")));
				model.setInterest((map.get("interest")));
				model.setInvestamount((map.get("investamount")));
				model.setIsrealname((map.get("isrealname")));
				model.setPayaccountstat(map.get("payaccountstat"));
				model.setPhonenumber(map.get("phonenumber"));
				model.setPrincipal(map.get("principal"));
				model.setRepayamount((map.get("repayamount")));
				model.setLoginname((map.get("loginname")));
				// Integer.parseInt needs "roles" to be a decimal integer string; a null or
				// non-numeric value throws NumberFormatException.
				model.setRoles(Integer.parseInt(map.get("roles")));

				model.setIdcardnumber((map.get("idcardnumber")));
				model.setPayaccountname((map.get("payaccountname")));
				model.setWebsitename((map.get("websitename")));
				model.setIsnewinvestor((map.get("isnewinvestor")));
				model.setBankName((map.get("bankname")));

				// The password kept in the session model is the trimmed text of the password
				// field.
				model.setLoginPwd(et_pass.getText().toString().trim());

				System.out.println("用户角色为：" + model.getRoles());

				DialogUtil.dismisLoading();
				// The keyboard is hidden only when some view still holds focus, because
				// getWindowToken needs that view.
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (im != null && getCurrentFocus() != null) {
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				final Intent intent = new Intent();
				// Each commit() writes synchronously on the main thread.
				SharedPreferences saved_PWD = getSharedPreferences(
						"saved_PWD", MODE_PRIVATE);
				// Marks that this login came from registration; the following writes zero the
				// login error count and clear the gesture and hasLogin flags.
				saved_PWD.edit().putBoolean("registorLogin", true).commit();

				intent.setClass(Activity_register.this, Activity_gesture.class);

				// 设置登录错误次数为0次
				getSharedPreferences("saved_PWD", MODE_PRIVATE).edit()
						.putInt("LoginCount", 0).commit();

				getSharedPreferences("GUE_PWD", MODE_PRIVATE).edit()
						.putBoolean("IS_SET_FIRST", false).commit();
				getSharedPreferences("GUE_PWD", MODE_PRIVATE).edit()
						.putBoolean("SECOND_ERROR", false).commit();
				getSharedPreferences("saved_PWD", MODE_PRIVATE).edit()
						.putBoolean("hasLogin", false).commit();
				// The gesture screen is not opened until the user taps 确定 in this dialog.
				new AlertDialog.Builder(Activity_register.this)
						.setTitle("温馨提示")
						.setMessage("您已经成功注册趣味理财")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// finish() right after launching removes the sign-up
										// screen from the back stack.
										startActivityForResult(intent, AppConstants.ACT_REQUEST_CODE);
										finish();
									}
								}).show();
			}

			@Override
			public void onFailure(Model_responseResult response) {
			}

			@Override
			public void failure() {

			}

		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Each edit first disables btn_next; onTextChanged and afterTextChanged enable it again
		// once all five fields are filled.
		btn_next.setBackgroundResource(R.drawable.dengdai);
		btn_next.setEnabled(false);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// For each digit, a name starting with it shows a toast and is cleared. After clearing,
		// the remaining iterations skip because the name is blank.
		String[] num = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		
		for (int i = 0; i < num.length; i++) {
			if(StringUtils.isNotBlank(et_username.getText().toString()))
			if (et_username.getText().toString().substring(0, 1).equals(num[i])) {
				Toast.makeText(getApplicationContext(),
						"用户名首位不可为数字,请重新输入", Toast.LENGTH_SHORT).show();
				et_username.setText("");
			}
		}
		// Disabling and then enabling gives a net result: btn_next is enabled only when all five
		// fields are non-blank.
		Enabledfalse();
		EnabledTrue();
	}

	@Override
	public void afterTextChanged(Editable s) {
		EnabledTrue();
	}

	private void EnabledTrue() {
		// The non-short-circuit & reads every field, but the result matches &&: all five must be
		// non-blank.
		if (StringUtils.isNotBlank(et_username.getText().toString())
				& StringUtils.isNotBlank(et_pass.getText().toString())
				& StringUtils.isNotBlank(et_pass_confirm.getText().toString())
				& StringUtils.isNotBlank(et_phone.getText().toString())
				& StringUtils.isNotBlank(et_vfcode.getText().toString())) {
			btn_next.setBackgroundResource(R.drawable.btn_bottom_selector);
			btn_next.setEnabled(true);
		}
	}

	private void Enabledfalse() {
		// With | any single blank field is enough to gray out and disable btn_next.
		if (StringUtils.isBlank(et_username.getText().toString())
				| StringUtils.isBlank(et_pass.getText().toString())
				| StringUtils.isBlank(et_pass_confirm.getText().toString())
				| StringUtils.isBlank(et_vfcode.getText().toString())
				| StringUtils.isBlank(et_phone.getText().toString())) {

			btn_next.setBackgroundResource(R.drawable.dengdai);
			btn_next.setEnabled(false);
		}
	}
}
