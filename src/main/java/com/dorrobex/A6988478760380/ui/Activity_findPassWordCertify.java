/*
 * Runs the second step of login-password recovery: it takes a phone number from the launching
 * intent, keeps the resend button locked behind a 59-second countdown, checks the SMS code and the
 * new password pair, then posts a reset request. A Timer thread sends one message per second to
 * the Handler built in onCreate, which relabels the resend button on the main thread and cancels
 * the timer at zero. The Handler must exist before initView runs, because initView starts the
 * countdown at once. A successful reset zeroes the inputPwdCount preference and opens the login
 * screen.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.SharedPreferenceUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.GetVfcodeForResetPasswordRequest;
import net.zkbc.p2p.fep.message.protocol.ResetPasswordRequest;

public class Activity_findPassWordCertify extends Activity_base implements
		TextWatcher {
	private EditText et_certify_code;
	private EditText et_pwd;
	private EditText et_pwd_config;
	private Button bt_resend;
	private Button bt_next;
	/**
	 * Receives countdown ticks from the timer thread so button updates happen on the main thread.
	 */
	private Handler handler;
	/**
	 * Replaced by each startCountBack call; the Handler cancels whichever timer and task these
	 * fields hold when the count reaches zero.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private String tel_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_certify);
		setTitleText("验证信息");
		setTitleBack();
		// The launching intent must carry extras with a tel_num string, or getExtras() returns
		// null and this line throws.
		tel_num = getIntent().getExtras().getString("tel_num");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int num = msg.arg1;
				// Tick values run 59 down to 1 as countdown text; the tick carrying 0 restores the
				// green clickable button and stops the timer.
				if (num > 0) {
					bt_resend.setText(+num + "秒后重新获取");
				} else {
					bt_resend.setText("重新获取");
					bt_resend.setClickable(true);
					bt_resend.setBackgroundColor(Color.parseColor("#8ddb59"));
					// Clearing queued messages and cancelling both timer objects stops further
					// ticks, so the restored label is not overwritten.
					handler.removeCallbacksAndMessages(null);
					timer.cancel();
					timerTask.cancel();
				}
			}
		};
		initView();
		initListener();
	}
	
	@Override
	protected void initView() {
		et_certify_code = (EditText) findViewById(R.id.et_certify_code);
		bt_resend = (Button) findViewById(R.id.bt_resend);
		bt_next = (Button) findViewById(R.id.bt_next);
		et_pwd = (EditText) findViewById(R.id.et_newpw);
		et_pwd_config = (EditText) findViewById(R.id.et_newpw_confirm);
		// The countdown begins on entry, so resend stays locked for the first 59 seconds on this
		// screen.
		startCountBack();
	}

	/**
	 * 开始倒计时
	 */
	private void startCountBack() {
		bt_resend.setText("N秒之后重新获取");
		bt_resend.setBackgroundColor(Color.GRAY);
		bt_resend.setClickable(false);
		// A fresh Timer and task are made on every call because a cancelled java.util.Timer cannot
		// be rescheduled.
		timer = new Timer();
		timerTask = new TimerTask() {
			// Worked example: the first run at time 0 sends 59, each later second sends one less,
			// and about 59 seconds in the value 0 arrives and unlocks the button.
			int count = 59;

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = count;
				handler.sendMessage(msg);
				count--;
			}
		};
		// Zero delay and a 1000 ms period, so the first tick is sent at once.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void initListener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (code, password, confirmation, length, match) and only the
				// first failing one shows a dialog; the request is sent only when all pass.
				if (StringUtils.isBlank(et_certify_code.getText().toString())) {
					new AlertDialog.Builder(Activity_findPassWordCertify.this)
							.setTitle("温馨提示")
							.setMessage("验证码不能为空")
							.setCancelable(true)
							.setNegativeButton(
									getResources().getString(R.string.back),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											try {
												dialog.cancel();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).show();
				} else {
					String pwdStr = et_pwd.getText().toString();
					if (StringUtils.isBlank(pwdStr)) {
						DialogUtil.showHintDialog(
								Activity_findPassWordCertify.this, "请输入密码");
					} else if (StringUtils.isBlank(et_pwd_config.getText().toString())) {
						DialogUtil.showHintDialog(
								Activity_findPassWordCertify.this, "请输入确认密码");
					} else if (pwdStr.length() < 6|| pwdStr.length() > 16) {
						// Length bounds are inclusive: 5 characters is rejected, 6 and 16 pass, 17
						// is rejected.
						DialogUtil.showHintDialog(
								Activity_findPassWordCertify.this,
								"密码应为6-16位的字符且不含空格");
					} else if (!et_pwd.getText().toString().equals(et_pwd_config.getText().toString())) {
						new AlertDialog.Builder(
								Activity_findPassWordCertify.this)
								.setTitle("温馨提示")
								.setMessage("新密码和确认密码必须一致")
								.setCancelable(true)
								.setNegativeButton(
										getResources().getString(R.string.back),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												try {
													dialog.cancel();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).show();
					} else {
						startRequest();
					}
				}
			}
		});

		bt_resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts before the code request is made, so the button stays locked
				// whatever the request's outcome.
				startCountBack();
				//重新发送短信
				startRequestForCode();
			}
		});
	}
	/**
	 * 请求验证码
	 */
	protected void startRequestForCode() {
		// Sends a new SMS code to tel_num; all three callbacks only close the loading dialog and
		// give the user no message.
		GetVfcodeForResetPasswordRequest mGetVfcodeForResetPasswordRequest = new GetVfcodeForResetPasswordRequest();
		mGetVfcodeForResetPasswordRequest.setPhonenumber(tel_num);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getApplicationContext(),
				mGetVfcodeForResetPasswordRequest,
				new RequestManagerZK.IResponseCallBack() {
					@Override
					public void onSuccess(Model_responseResult response) {
						DialogUtil.dismisLoading();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.dismisLoading();
					}

					@Override
					public void failure() {
						DialogUtil.dismisLoading();
					}

				});
	}
	
	protected void startRequest() {
		ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
		resetPasswordRequest.setVfcode(et_certify_code.getText().toString());
		// Reads the phone number again from the same tel_num intent extra that onCreate stored.
		resetPasswordRequest.setPhonenumber(getIntent()
				.getStringExtra("tel_num"));
		resetPasswordRequest.setPassword(et_pwd.getText().toString());
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, resetPasswordRequest,
				new RequestManagerZK.IResponseCallBack() {
					@Override
					public void onSuccess(Model_responseResult response) {
						System.out.println(response);
						DialogUtil.dismisLoading();
						// Only statusCode 0 counts as a reset; any other code arriving through
						// onSuccess just closes the loading dialog and leaves the user on this
						// screen.
						if (response.statusCode == 0) {
							Intent intent = new Intent(
									getApplicationContext(),
									Activity_login.class);
							ZUtils.customToast(Activity_findPassWordCertify.this,
									"重置密码成功");
							// Zeroing this counter after the reset lets password attempts start
							// from nothing on the next login.
							SharedPreferenceUtil.putInt("inputPwdCount",
									0);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so Back from the
							// login screen does not return here.
							finish();
						}
					}

					@Override
					public void onFailure(Model_responseResult response) {
						DialogUtil.dismisLoading();
						// Shows the server's statusMessage; failure() below shows nothing.
						Toast.makeText(Activity_findPassWordCertify.this,
								response.statusMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void failure() {
						DialogUtil.dismisLoading();
					}

				});

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Running the disable check and then the enable check leaves bt_next enabled exactly when
		// all three fields are non-blank.
		Enabledfalse();
		EnabledTrue();
	}

	@Override
	public void afterTextChanged(Editable s) {
		EnabledTrue();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	
	/**
	 * Enables the next button with the normal background only when all three inputs hold non-blank
	 * text; otherwise it changes nothing.
	 */
	private void EnabledTrue() {
		if (StringUtils.isNotBlank(et_certify_code.getText().toString())
				&& StringUtils.isNotBlank(et_pwd.getText().toString())
				&& StringUtils.isNotBlank(et_pwd_config.getText().toString())) {
			bt_next.setBackgroundResource(R.drawable.btn_bottom_selector);
			bt_next.setEnabled(true);
		}
	}

	/**
	 * Disables the next button and switches to the waiting background when any of the three inputs
	 * is blank.
	 */
	private void Enabledfalse() {
		if (StringUtils.isBlank(et_certify_code.getText().toString())
				|| StringUtils.isBlank(et_pwd.getText().toString())
				|| StringUtils.isBlank(et_pwd_config.getText().toString())) {
			bt_next.setBackgroundResource(R.drawable.dengdai);
			bt_next.setEnabled(false);
		}
	}
}
