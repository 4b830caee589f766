/*
 * Handles a withdrawal: it shows the account balance and a rules page, asks for an SMS code, and
 * submits the amount with the trading password and the code. Both the code button and the withdraw
 * button first require a bound card number and an amount of at least 100 with no more than two
 * decimals. A successful code request starts a Timer that posts a countdown once per second to a
 * main-thread Handler; that Handler updates the button text and re-enables the button when the
 * countdown reaches zero. A successful withdrawal closes the screen.
 */
package com.jalrevio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_base;
import com.dorrobex.A6988478760380.ui.Activity_forgetPassword;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.PayUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.GetVcodeForGetCashRequest;
import net.zkbc.p2p.fep.message.protocol.WithdrawcashRequest;

public class llzf_Activity_tixian extends Activity_base{
	private Button bt_tixian;
	private EditText et_money;
	private TextView tv_balamount;
	private Button btn_vfcode;
	private EditText et_vfcode;
	private EditText et_businessPwd;
	private Button btn_forgetPayPass;
	/**
	 * Holds the trimmed amount from the most recent withdraw click.
	 */
	private String money;// 输入的提现金额
	private String isrealname;
	/**
	 * Both this and isrealname are read from the logged-in user when the view is set up.
	 */
	private String bankstat;// 用户绑定银行卡情况信息
	private static final int REQUEST_CODE_TIXIAN = 1;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	Spanned strRuleString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.llzf_activity_tixian);
		setTitleBack();
		setTitleText("提现");
		initView();
		initListener();
		// The Handler is bound to the main thread's looper, so the timer thread never touches
		// views directly. It is created after initListener, but messages reach it only after a
		// code request succeeds and startCountBack runs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int num = msg.arg1;
				// For example, arg1 of 42 shows a 42-second wait; 0 restores the button and stops
				// further ticks.
				if (num > 0) {
					btn_vfcode.setText(num + "秒后重新获取");
				} else {
					btn_vfcode.setText("重新获取");
					btn_vfcode.setClickable(true);
					btn_vfcode.setBackgroundColor(Color.parseColor("#8ddb59"));
					// Removes queued ticks and cancels the timer and task, so no stale countdown
					// text arrives after the reset.
					handler.removeCallbacksAndMessages(null);
					timer.cancel();
					timerTask.cancel();
				}
			}
		};
	}

	
	@Override
	protected void initView() {
		bt_tixian = (Button) findViewById(R.id.bt_tixian);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_balamount = (TextView) findViewById(R.id.tv_balamount);

		btn_vfcode = (Button) findViewById(R.id.btn_vfcode);
		et_vfcode = (EditText) findViewById(R.id.et_vfcode);
		et_businessPwd = (EditText) findViewById(R.id.et_businessPwd);
		btn_forgetPayPass = (Button) findViewById(R.id.btn_forgetPayPass);

		
		// 提现规则说明，使用webview来显示
		WebView tvStatement = (WebView) findViewById(R.id.tvStatement);
		// The withdrawal rules come from a bundled asset HTML page, not from the server.
		tvStatement.loadUrl("file:///android_asset/getCashText.html");

		// 获取用户的绑定银行卡状态信息
		UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
		bankstat = p2pUser.getBankstat();
		isrealname = p2pUser.getIsrealname();
		// 平台账户金额
		PayUtil.getAccountAmount(this, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				HashMap<String, String> map = response.responseMap;
				if (map != null && map.size() > 0) {
					// Thousands separators are stripped, so "1,234.50" is shown as "1234.50".
					tv_balamount.setText(map.get("balamount").replace(",", ""));
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {

			}

			@Override
			public void failure() {

			}
		});

	}

	// 请求获取验证码接口
	private void startHttpGetVFCode() {
		// The loading dialog is dismissed in both onSuccess and onFailure.
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();

		GetVcodeForGetCashRequest request = new GetVcodeForGetCashRequest();
		request.setPhonenumber(ZKBCApplication.getInstance().getP2pUser() // 手机号
				.getPhonenumber());
		request.setSessionId("");
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				// This placeholder is replaced almost at once, because the first timer tick runs
				// with no delay.
				btn_vfcode.setText("N秒之后重新获取");
				startCountBack();// 开始倒计时
				DialogUtil.dismisLoading();
				DialogUtil.showHintDialog(llzf_Activity_tixian.this, "短信验证码发送成功，请注意查收");
				String s = response.responseMap.get("vfcode");
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
				// After a failure the button is clickable again and its green colour is restored,
				// undoing what the click handler did.
				btn_vfcode.setClickable(true);
				btn_vfcode.setBackgroundColor(Color.parseColor("#8ddb59"));
			}

			@Override
			public void failure() {
				// Reuses the failure handling; onFailure never reads its argument, so passing null
				// is harmless there.
				onFailure(null);
			}
		});
	}

	// 开始倒计时
	protected void startCountBack() {
		// A new Timer is made on each start. The button stays unclickable during the countdown, so
		// normally only one countdown runs at a time.
		timer = new Timer();
		timerTask = new TimerTask() {
			// The count lives inside the task, so each countdown begins again at 60.
			int count = 60;

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = count;
				handler.sendMessage(msg);
				count--;

			}
		};

		// No initial delay and a 1000 ms period, so ticks carry 60, 59, ..., 0; the zero arrives
		// after about 60 seconds and stops the timer.
		timer.schedule(timerTask, 0, 1 * 1000);
	}

	@Override
	protected void initListener() {
		btn_vfcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 判断是否绑卡
				if (StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getCardno())) {
					ZUtils.customToast(llzf_Activity_tixian.this, "请先绑定银行卡");
				} else {
					// A local that hides the money field, so asking for a code leaves the stored
					// amount untouched.
					String money = et_money.getText().toString();
					if (StringUtil.isBlank(money)) {
						ZUtils.customToast(llzf_Activity_tixian.this, "请输入金额");
						return;
					}
					// Only the digits after the first point are counted: "100.5" passes and
					// "99.999" is rejected for having three decimals.
					if (money.contains(".")) {
						int indexOfPoint = money.indexOf('.');
						String subIndexofPoint = money.substring(indexOfPoint + 1);
						if (subIndexofPoint.length() > 2) {// 小数最多保留两位小数
							ZUtils.customToast(llzf_Activity_tixian.this, "小数不能大于两位");
							return;
						}
					}
					// 验证现在输入的金额，是否小于100元（没有数字时为0，如单独的"."）
					BigDecimal moneyB = BigDecimal.valueOf(CommonUtil.changeToDouble(money));

					// The comparison uses BigDecimal, so 99.99 is refused and 100 is accepted.
					if (moneyB.compareTo(new BigDecimal(100)) < 0) {
						ZUtils.customToast(llzf_Activity_tixian.this, "提现金额不能小于100");
						return;
					}
					// The button is disabled before the request. The countdown reaching 0, or the
					// request failing, makes it clickable again.
					btn_vfcode.setClickable(false);
					btn_vfcode.setBackgroundColor(Color.GRAY);// 置灰色
					startHttpGetVFCode();
				}
			}
		});

		bt_tixian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击提现，首先判断用户是否绑定银行卡
				if (StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getCardno())) {
					ZUtils.customToast(llzf_Activity_tixian.this, "请先绑定银行卡");
				} else {// 再验证输入的金额
					// Trimmed before parsing and stored in the field; the request later re-reads
					// the text box itself.
					money = et_money.getText().toString().trim();
					double i_money = CommonUtil.changeToDouble(money);
					// 验证数据的合法性
					if (!StringUtils.isBlank(money) && i_money != 0.0) {
						if (StringUtil.isBlank(et_businessPwd.getText()
								.toString())) {
							ZUtils.customToast(llzf_Activity_tixian.this,
									"请输入交易密码");
							return;
						}
						// 判断验证码为空，则提示
						if (StringUtil.isBlank(et_vfcode.getText().toString())) {
							ZUtils.customToast(llzf_Activity_tixian.this,
									"请输入验证码");
							return;
						}

						if (money.contains(".")) {
							int indexOfPoint = money.indexOf('.');
							String subIndexofPoint = money
									.substring(indexOfPoint + 1);
							if (subIndexofPoint.length() > 2) {// 小数最多保留两位小数
								ZUtils.customToast(llzf_Activity_tixian.this,
										"小数不能大于两位");
								return;
							}
						}
						// 验证现在输入的金额，是否小于100元
						BigDecimal moneyB = new BigDecimal(money);

						if (moneyB.compareTo(new BigDecimal(100)) < 0) {
							ZUtils.customToast(llzf_Activity_tixian.this,
									"提现金额不能小于100");
							return;
						}

						// Reached only after the card, amount, password, code, decimal and minimum
						// checks have all passed.
						requestWithDrawMoney();
					} else {
						Toast.makeText(getApplicationContext(), "请输入提现金额",
								Toast.LENGTH_SHORT).show();
						et_money.setText("");
						et_money.requestFocus();
					}
				}

			}
		});

		btn_forgetPayPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(llzf_Activity_tixian.this,
						Activity_forgetPassword.class);
				startActivity(intent);
			}
		});
	}

	protected void requestWithDrawMoney() {
		WithdrawcashRequest request = new WithdrawcashRequest();
		DialogUtil.showLoading(this);

		// The amount is read again from the text box, trimmed, in the same way as the validated
		// value.
		request.setAmount(et_money.getText().toString().trim());
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		request.setPaypassword(et_businessPwd.getText().toString());
		request.setVcode(et_vfcode.getText().toString());
		RequestManagerZK zk = new RequestManagerZK();
		zk.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {

				DialogUtil.dismisLoading();
				ZUtils.customToast(llzf_Activity_tixian.this, "成功申请提现"
						+ et_money.getText().toString().trim() + "元，一个工作日内资金会到账");
				// The screen closes only on success; on failure the inputs stay as they are so the
				// user can retry.
				finish();
			}

			@Override
			public void onFailure(Model_responseResult response) {
				// Shows the server's status message for the rejection.
				ZUtils.customToast(llzf_Activity_tixian.this,
						response.statusMessage);
			}

			@Override
			public void failure() {

			}
		});

	}

}
