/*
 * Resets the trade (pay) password of a signed-in user: tapping resend starts a 59-second lockout
 * and requests an SMS code, then the new password and code are submitted together. Both requests
 * carry the session id of the user held by ZKBCApplication, so a logged-in user is needed. As on
 * the login-reset screen, a Timer posts one message per second to a Handler, which relabels the
 * resend button and cancels the timer when the count reaches zero. Here the countdown starts only
 * on the first resend tap, not on entry.
 */
package com.dorrobex.A6988478760380.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sohu.sdk.common.toolbox.ToastUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.ForgetPayPasswordRequest;
import net.zkbc.p2p.fep.message.protocol.GetVcodeForPayPassRequest;

public class Activity_forgetPassword extends Activity_base {
	private Button bt_resend;
	private Button bt_next;
	private EditText et_newpw;
	private EditText et_certify_code;
	private Timer timer;
	private TimerTask timerTask;
	private boolean isRun = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_forget_password);
		setTitleText("重置交易密码");
		setTitleBack();
		// Built before init() so it is ready for the first tick when resend is tapped.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int num = msg.arg1;
				// Values 59 to 1 show as countdown text; 0 re-enables the button and cancels the
				// timer pair held in the fields.
				if (num > 0) {
					bt_resend.setText(+num + "秒后重新获取");
				} else {
					bt_resend.setText("重新获取");
					bt_resend.setClickable(true);
					bt_resend.setBackgroundColor(Color.parseColor("#8ddb59"));
					handler.removeCallbacksAndMessages(null);
					timer.cancel();
					timerTask.cancel();
				}
			}
		};
		init();
	}
	
	private void init() {
		bt_resend = (Button) findViewById(R.id.bt_resend);
		et_newpw = (EditText) findViewById(R.id.et_newpw);
		et_certify_code = (EditText) findViewById(R.id.et_certify_code);
		bt_resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is locked before the code request goes out, so a failed request still
				// waits out the countdown.
				startCountBack();
				requestGetVcodeForForgetPayPass();
			}
		});
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks the new password first, then the code, and stops at the first blank field
				// with a toast; there is no confirmation field or length check here.
				if (StringUtil.isBlank(et_newpw.getText().toString())) {
					ZUtils.customToast(Activity_forgetPassword.this, "请输入新密码");
				}else if (StringUtil.isBlank(et_certify_code.getText().toString())) {
					ZUtils.customToast(Activity_forgetPassword.this, "请输入验证码");
				}else{
					String newpaypass = et_newpw.getText().toString();
					String verifycode = et_certify_code.getText().toString();
					requstForgetPayPass(newpaypass, verifycode);
				}
				
			}
		});
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountBack() {
		bt_resend.setText("N秒之后重新获取");
		bt_resend.setBackgroundColor(Color.GRAY);
		bt_resend.setClickable(false);
		timer = new Timer();
		timerTask = new TimerTask() {
			// The first tick at time 0 carries 59, and the tick carrying 0 arrives about 59
			// seconds later.
			int count = 59;
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = count;
				handler.sendMessage(msg);
				count--;
			}
		};
		// Zero delay and a one-second period; a new Timer is created on each call because a
		// cancelled Timer cannot be reused.
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * 修改交易密码时，获取验证码
	 */
	private void requestGetVcodeForForgetPayPass(){
		GetVcodeForPayPassRequest gfpr = new GetVcodeForPayPassRequest();
		// Throws if the application holds no user, so this screen assumes a login has happened.
		String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
		gfpr.setSessionId(sessionId);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, gfpr, new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				ZUtils.customToast(Activity_forgetPassword.this, "验证码发送成功");
			}
			
			@Override
			public void failure() {
				DialogUtil.dismisLoading();
				ZUtils.customToast(Activity_forgetPassword.this, "请求异常");
				
			}
			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// Failures with a server response show its statusMessage; failures without one
				// show a generic request-error toast.
				ZUtils.customToast(Activity_forgetPassword.this,response.statusMessage);
			}
		});
	}
	
	/**
	 * 修改交易密码
	 * @param newpaypass 新密码
	 * @param verifyCode 验证码
	 */
	private void requstForgetPayPass(String newpaypass,String verifyCode){
		ForgetPayPasswordRequest fppr = new ForgetPayPasswordRequest();
		//设置Session
		String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
		fppr.setSessionId(sessionId);
		//设置新密码和验证码
		fppr.setNewpaypass(newpaypass);
		fppr.setVerifycode(verifyCode);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, fppr, new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				// onSuccess shows success and closes the screen without looking at statusCode.
				DialogUtil.dismisLoading();
				ZUtils.customToast(Activity_forgetPassword.this, "重置交易成功");
				finish();				
			}
			
			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// Server failures show statusMessage in a long toast; failure() shows a generic
				// request-error message.
				ToastUtils.ToastLong(Activity_forgetPassword.this, response.statusMessage);
			}
			
			@Override
			public void failure() {
				DialogUtil.dismisLoading();
				ToastUtils.ToastLong(Activity_forgetPassword.this, "请求异常");
			}
		});
	}
	/**
	 * init() already does the view lookups and listener setup, so these overrides have no work.
	 */
	@Override
	protected void initView() {
		
	}
	@Override
	protected void initListener() {
		
	}
}
