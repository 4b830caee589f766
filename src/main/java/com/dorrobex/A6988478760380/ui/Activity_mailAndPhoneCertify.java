/*
 * Binds either a phone number or an email address to the logged-in user, chosen by the certifyFlag
 * intent extra: 0 or absent means phone, anything else means email. The get-code button checks the
 * account field and asks the server to send a code. On success it greys the button and starts a
 * one-second Timer whose ticks go to a main-thread Handler, which counts the label down and
 * re-enables the button at zero. The certify button checks the account and code fields, then sends
 * the bind request. On success the value is stored on the shared application user, RESULT_OK is
 * set and the screen closes.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.BindingPhoneRequest;
import net.zkbc.p2p.fep.message.protocol.BoundEmailByCodeRequest;
import net.zkbc.p2p.fep.message.protocol.GetEmailBoundVilidCodeRequest;
import net.zkbc.p2p.fep.message.protocol.GetVfcodeForBindingPhoneRequest;

public class Activity_mailAndPhoneCertify extends Activity_base {
	private EditText et_certifyAccount;  //邮箱认证或手机认证界面的手机或e_mail地址输入框
	private Button btn_vfcode;
	private EditText et_vfcode;
	private String sessionId;
	//验证码按钮倒计时用到的计时器（即倒计时结束后重新获得验证码按钮的内容的变化）
	private Timer timer;
	//计时器任务
	private TimerTask timerTask;
	private Handler handler;
	private int certifyFlag = 0;//为0表示用户点击了手机认证按钮，为1表示点击的邮箱认证
private static final int REQUEST_CODE_TIXIAN = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbox_certify);
		setTitleBack();
		// An absent extra defaults to 0, so a caller that passes nothing gets the phone form.
		certifyFlag = getIntent().getIntExtra("certifyFlag", 0);
		et_certifyAccount = (EditText) findViewById(R.id.et_certifyAccount);
		TextView tvCertifyFlag1=(TextView) findViewById(R.id.tvCertifyFlag1);
		TextView tvCertifyFlag2=(TextView) findViewById(R.id.tvCertifyFlag2);
		// Only 0 selects the phone wording; any other value, not just 1, gives the email form,
		// matching the else branches in both request methods.
		if(certifyFlag == 0){
			setTitleText("手机认证");
			tvCertifyFlag1.setText("手机认证");
			tvCertifyFlag2.setText("手机号");
		}else{
			setTitleText("邮箱认证");
			tvCertifyFlag1.setText("邮箱认证");
			tvCertifyFlag2.setText("邮箱");
		}
		
		initView();
		initListener();
		// Built on the main thread, so handleMessage runs there and may touch the button, while
		// the TimerTask calls sendMessage from the timer's own thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg1 carries the seconds left from startCountBack: values 59 down to 1 show the
				// waiting label, and the tick carrying 0 restores the button.
				int num = msg.arg1;
				if(num > 0){
					btn_vfcode.setText(num+"秒后重新获取");
				}else{
					btn_vfcode.setText("重新获取");
					btn_vfcode.setClickable(true);
					btn_vfcode.setBackgroundColor(Color.parseColor("#8ddb59"));
					// Drops any queued ticks and stops both the timer and the task, so no later
					// message can overwrite the restored label; the next successful code request
					// builds a fresh Timer.
					handler.removeCallbacksAndMessages(null);
					timer.cancel();
					timerTask.cancel();
				}
			}
		};
		
	}

	@Override
	protected void initView() {
		btn_vfcode = (Button) findViewById(R.id.btn_vfcode);
		et_vfcode = (EditText) findViewById(R.id.et_vfcode);
		// Read once here; the request methods read the session id from the application user again
		// at send time.
		sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;
		//手机认证或邮箱认证
		Button btnCertifyNow = (Button) findViewById(R.id.btnCertifyNow);
		btnCertifyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank account stops the flow with a toast worded for the current mode, before
				// any format check.
				if(et_certifyAccount.getText()==null||!StringUtils.isNotBlank(et_certifyAccount.getText().toString()))
				{
					 String tipStr="手机号不能为空";
					 if (certifyFlag==1) {
						 tipStr="邮箱账户不能为空";
					}
					 ZUtils.customToast(Activity_mailAndPhoneCertify.this, tipStr);
					return;
				}
				// Stays false when the format check fails; the format toast has then already been
				// shown, and nothing is sent.
				boolean accountLegal=false;
				if (certifyFlag==0) {
					if (StringUtil.isLegalPhoneNum(et_certifyAccount.getText().toString())) {
						accountLegal=true;
					}else {
					    ZUtils.customToast(Activity_mailAndPhoneCertify.this, "手机号格式有误");
					}
					
				}else {
				    if (StringUtil.isLegalMailAddress(et_certifyAccount.getText().toString())) {
				    	accountLegal=true;
					}else {
						ZUtils.customToast(Activity_mailAndPhoneCertify.this, "邮箱账号格式有误");
					}
				}
				if (accountLegal) {
					// The code is only checked for being non-blank here, then requestCertify sends
					// it.
					if(et_vfcode.getText()==null||!StringUtil.isNotBlank(et_vfcode.getText().toString()))
					{
						ZUtils.customToast(Activity_mailAndPhoneCertify.this, "验证码不能为空");
						return;
					}else {
						requestCertify();
					}
				} 
					
				
				et_certifyAccount.getText().toString().trim();
			}
		});
	}
	/**
	 * 认证输入的手机号或者邮箱
	 */
	protected void requestCertify() {
		// Each branch builds its bind request from the current field values and the session id,
		// and leaves the screen open on any failure so the user can retry.
		if(certifyFlag == 0){//如果flag等于0表示用户点击了手机认证，否则点击的是邮箱认证
			BindingPhoneRequest request = new BindingPhoneRequest();
			request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
			// Phone number and code are trimmed in this branch, whereas the email branch sends
			// both fields as typed.
			request.setPhonenumber(et_certifyAccount.getText().toString().trim());
			request.setVfcode(et_vfcode.getText().toString().trim());
			RequestManagerZK zk = new RequestManagerZK();
			zk.startHttpRequest(Activity_mailAndPhoneCertify.this, request, new RequestManagerZK.IResponseCallBack() {
				
				@Override
				public void onSuccess(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, "认证成功");
					ZKBCApplication.getInstance().getP2pUser().setPhonenumber(et_certifyAccount.getText().toString());
					//跳转到身份校验界面
					startActivity(new Intent(Activity_mailAndPhoneCertify.this, Activity_gztCheck.class));
					// setResult comes before finish so the calling screen receives RESULT_OK; the
					// phone path always opens Activity_gztCheck first, while the email path does
					// so only when the real name is blank.
					setResult(RESULT_OK);
					finish();
				}
				
				// On a refusal the server's statusMessage is shown and the form stays as filled;
				// failure() does nothing.
				@Override
				public void onFailure(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, responseResult.statusMessage);
				}
				
				@Override
				public void failure() {
					
				}
			});
		}
		else {
			BoundEmailByCodeRequest request = new BoundEmailByCodeRequest();
			request.setEmail(et_certifyAccount.getText().toString());
			request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
			request.setVerifycode(et_vfcode.getText().toString());
			RequestManagerZK zk = new RequestManagerZK();
			zk.startHttpRequest(Activity_mailAndPhoneCertify.this, request, new RequestManagerZK.IResponseCallBack() {
				
				@Override
				public void onSuccess(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, "认证成功");
					ZKBCApplication.getInstance().getP2pUser().setEmail(et_certifyAccount.getText().toString());
					//当传过来的真实姓名是空的时候认证的时候会跳转并要求填写真实姓名
					if(StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getRealname())){
						startActivity(new Intent(Activity_mailAndPhoneCertify.this, Activity_gztCheck.class));
					}
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailure(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, responseResult.statusMessage);
				}
				
				@Override
				public void failure() {
					
				}
			});
		}
    }
	/**
	 * 向服务器请求一个验证码
	 */
	private void startHttpGetVFCode(){
		// The loading dialog opened here is dismissed in each onSuccess branch.
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		if(certifyFlag == 0){
			GetVfcodeForBindingPhoneRequest request = new GetVfcodeForBindingPhoneRequest();
			request.setPhonenumber(et_certifyAccount.getText().toString());
			request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
			rm.startHttpRequest(Activity_mailAndPhoneCertify.this, request, new RequestManagerZK.IResponseCallBack() {
				
				@Override
				public void onSuccess(Model_responseResult responseResult) {
					DialogUtil.dismisLoading();
					// Clicks are blocked before the countdown starts, so no second code can be
					// requested until the Handler re-enables the button at zero.
					Activity_mailAndPhoneCertify.this.btn_vfcode.setClickable(false);
					Activity_mailAndPhoneCertify.this.btn_vfcode.setBackgroundColor(Color.GRAY);
					Activity_mailAndPhoneCertify.this.btn_vfcode.setText("N秒之后重新获取");
					Activity_mailAndPhoneCertify.this.startCountBack();
					DialogUtil.showHintDialog(Activity_mailAndPhoneCertify.this, "短信验证码发送成功，请注意查收");
				}

				@Override
				public void onFailure(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, responseResult.statusMessage);
				}
				
				@Override
				public void failure() {
					
				}
			});
		}
		else {
			GetEmailBoundVilidCodeRequest request = new GetEmailBoundVilidCodeRequest();
			request.setEmail(et_certifyAccount.getText().toString());
			request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
			rm.startHttpRequest(Activity_mailAndPhoneCertify.this, request, new RequestManagerZK.IResponseCallBack() {
				
				@Override
				public void onSuccess(Model_responseResult responseResult) {
					DialogUtil.dismisLoading();
					Activity_mailAndPhoneCertify.this.btn_vfcode.setClickable(false);
					Activity_mailAndPhoneCertify.this.btn_vfcode.setBackgroundColor(Color.GRAY);
					Activity_mailAndPhoneCertify.this.btn_vfcode.setText("N秒之后重新获取");
					Activity_mailAndPhoneCertify.this.startCountBack();
					DialogUtil.showHintDialog(Activity_mailAndPhoneCertify.this, "邮箱验证码发送成功，请注意查收");
				}

				@Override
				public void onFailure(Model_responseResult responseResult) {
					ZUtils.customToast(Activity_mailAndPhoneCertify.this, responseResult.statusMessage);
				}
				
				@Override
				public void failure() {
					
				}
			});
		}
	}
	
	/**
	 * Each call creates a new Timer and task and overwrites the fields, so the Handler cancels
	 * whichever pair they point to when the count reaches 0.
	 */
	protected void startCountBack() {
		timer = new Timer();
		timerTask = new TimerTask() {
			// Counter owned by this task. With a delay of 0 and a period of 1000 ms, the first
			// tick sends 59 at once, then 58, 57 and so on, and the tick sending 0 follows about
			// 59 seconds later.
			int count = 59;//倒计时时长
			@Override
			public void run() {
				// Message.obtain reuses a pooled message; arg1 is its only payload.
				Message msg = Message.obtain();
				msg.arg1 = count;
				handler.sendMessage(msg);
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void initListener() {
		//点击获取验证码按钮时对手机号或邮箱进行验证
		btn_vfcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same blank check as the certify button, with the same mode-specific wording.
				if(et_certifyAccount.getText()==null||!StringUtils.isNotBlank(et_certifyAccount.getText().toString()))
				{
					 String tipStr="手机号不能为空";
					 if (certifyFlag==1) {
						 tipStr="邮箱账户不能为空";
					}
					 ZUtils.customToast(Activity_mailAndPhoneCertify.this, tipStr);
					return;
				}
				// Only a well-formed account reaches requestSendVfCode; otherwise a format toast
				// is shown and no request is made.
				if(certifyFlag == 0){
					//手机验证码
					if (StringUtil.isLegalPhoneNum(et_certifyAccount.getText().toString())) {
						requestSendVfCode();
					}else {
						ZUtils.customToast(Activity_mailAndPhoneCertify.this, "手机号格式有误");
					}
					
					
				}else {
					//邮箱验证码
				    if (StringUtil.isLegalMailAddress(et_certifyAccount.getText().toString())) {
				    	requestSendVfCode();	
					}else {
						ZUtils.customToast(Activity_mailAndPhoneCertify.this, "邮箱账号格式有误");
					}
				}
			}
		});
	}
	/**
	 * 发送验证码给手机或者邮箱
	 */
	protected void requestSendVfCode() {
		//向服务器请求验证码
		startHttpGetVFCode();
	}
}
