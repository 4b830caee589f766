/*
 * Screen for both withdrawal and top-up: the launching intent's flags pick the mode (0 for
 * withdrawal, any other value for top-up), and the mode sets the title, labels and a local HTML
 * statement. initView reads the cached user's bank status and requests the account balance
 * asynchronously. The button listener checks the typed amount and, if it passes, builds a payment
 * URL from the user's sessionId and the amount, then opens it in TopUpTiXian_WebActivity for a
 * result. onActivityResult reads a status extra to finish with RESULT_OK or to unlock input after
 * a card is bound.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.PayUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;
import com.jalrevio.llzf_Activity_addBandCard;
import com.jalrevio.llzf_ServiceUrl;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 充值、提现
 * 
 * @ClassName: TopupAndTiXianActivity
 */
public class TopupAndTiXianActivity extends Activity_base {
	private EditText et_money;
	private String money;
	private String isrealname;
	private Button bt_tixian;
	private TextView tv_balamount;
	String strRuleString = null;
	/**
	 * Mode copied from the intent flags in onCreate, where 0 means withdrawal and anything else
	 * top-up; initView and the click handler branch on it, so it must be set before initView runs.
	 */
	int flag = 0;

	private RelativeLayout rl_bind;// 绑定银行卡的布局
	/**
	 * Request codes that onActivityResult switches on; withdrawal and top-up share one result
	 * branch.
	 */
	private static final int REQUEST_CODE_TIXIAN = 1;
	private static final int REQUEST_CODE_BIND = 2;
	private static final int REQUEST_CODE_TOPUP = 3;

	/**
	 * Copied from the cached user in initView; "0" means no bound card, and onCreate then locks
	 * the amount input.
	 */
	private String bankstat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		// 0：提现，1：充值
		int flags = getIntent().getFlags();
		if (flags == 0) {
			setTitleText("提现");
			flag = flags;
		} else {
			setTitleText("充值");
			flag = flags;
		}
		setTitleBack();
		// initView must run first because it assigns bankstat and rl_bind, which the check below
		// reads.
		initView();
		initListener();

		// 判断用户是不是先绑定银行卡

		if ("0".equals(bankstat)) {
			rl_bind.setVisibility(View.VISIBLE);
			// TYPE_NULL blocks keyboard input and the button stops taking clicks until a
			// successful bind result restores both.
			et_money.setInputType(InputType.TYPE_NULL);
			bt_tixian.setClickable(false);
		} else {
			rl_bind.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initView() {
		tv_balamount = (TextView) findViewById(R.id.tv_balamount);
		et_money = (EditText) findViewById(R.id.et_money);
		bt_tixian = (Button) findViewById(R.id.bt_tixian);
		TextView tvFalgStr = (TextView) findViewById(R.id.tvFalgStr);
		if (flag == 0) {
			tvFalgStr.setText("提现金额");
			bt_tixian.setText("提现");
		} else {
			tvFalgStr.setText("充值金额");
			bt_tixian.setText("充值");
			et_money
					.setHint("手续费暂不收取 ");
		}
		WebView webView = (WebView) findViewById(R.id.tvStatement);
		if (flag == 0) {
			webView.loadUrl("file:///android_asset/withdrawText.html");
		} else {
			webView.loadUrl("file:///android_asset/rechargeText.html");
		}

		UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
		bankstat = p2pUser.getBankstat();
		isrealname = p2pUser.getIsrealname();
		// Only a successful response updates the balance, with every comma removed, e.g.
		// "1,234.50" is shown as "1234.50"; failures leave the view as it was.
		PayUtil.getAccountAmount(this, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onFailure(Model_responseResult result) {

			}

			@Override
			public void onSuccess(Model_responseResult result) {
				DialogUtil.dismisLoading();
				HashMap<String, String> responseMap = result.responseMap;
				if (responseMap != null && responseMap.size() > 0) {
					tv_balamount.setText(responseMap.get("balamount").replace(
							",", ""));
				}
			}

			@Override
			public void failure() {
			}

		});
		// Assigned after the balance request is sent; onCreate reads it only after initView
		// returns.
		rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);
	}

	@Override
	protected void initListener() {
		bt_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cardno = ZKBCApplication.getInstance().getP2pUser()
						.getCardno();
				// A blank card number skips every amount check and offers the card-binding screen;
				// confirming also finishes this activity.
				if (StringUtil.isBlank(cardno)) {
					new AlertDialog.Builder(TopupAndTiXianActivity.this)
							.setTitle("温馨提示")
							.setMessage("您未绑定银行卡,现在绑定")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.setClass(
													TopupAndTiXianActivity.this,
													llzf_Activity_addBandCard.class);
											startActivity(intent);
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					money = et_money.getText().toString().trim();
					// Parsed before the blank check, but the blank case returns before i_money is
					// used.
					double i_money = CommonUtil
							.changeToDouble(money);
					if (StringUtils.isBlank(money)) {
						Toast.makeText(TopupAndTiXianActivity.this.getApplicationContext(),
								"请输入金额", Toast.LENGTH_SHORT).show();
						et_money.setText("");
						et_money.requestFocus();
						return;
					}
					// 如果输入的金额为0
					else if (i_money == 0) {
						Toast.makeText(TopupAndTiXianActivity.this.getApplicationContext(),
								"金额必须大于0", Toast.LENGTH_SHORT).show();
						et_money.setText("");
						et_money.requestFocus();
					}
					else {
						// Rejects more than two decimals, e.g. "12.345" leaves "345" after the
						// point, length 3.
						if (money.contains(".")) {
							int indexOfPoint = money.indexOf('.');
							String subIndexofPoint = money
									.substring(indexOfPoint + 1);
							if (subIndexofPoint.length() > 2) {
								ZUtils.customToast(TopupAndTiXianActivity.this,
										"小数不能大于两位");
								return;
							}
						}
						// Top-ups below 2 stop here, e.g. 1.5; withdrawals fall through to the
						// branch below.
						if (flag != 0 && i_money < 2) { // 充值
							ZUtils.customToast(TopupAndTiXianActivity.this,
									"充值金额不能小于2元");
						} else {
							// 提现
							if (flag == 0) {

								// Compares the exact typed text with 100, so 99.99 is refused and
								// 100 passes; new BigDecimal throws NumberFormatException on text
								// it cannot parse.
								BigDecimal amountMoney = new BigDecimal(money);
								BigDecimal minMoney = new BigDecimal(100);
								if (amountMoney.compareTo(minMoney) < 0) {
									ZUtils.customToast(
											TopupAndTiXianActivity.this, "提现金额不能小于100");
									return;
								}

								// The amount is appended to the query string exactly as typed,
								// after the user's sessionId.
								String mUrl = huifu_ServiceUrl.TIXIAN + "sessionId="
										+ ZKBCApplication.getInstance().getP2pUser().sessionId
										+ "&transAmt=" + money;

								Intent intent = new Intent(
										TopupAndTiXianActivity.this,
										TopUpTiXian_WebActivity.class);
								intent.putExtra("url", mUrl);
								intent.putExtra("title", "提现");
								startActivityForResult(intent,
										REQUEST_CODE_TIXIAN);

							}
							// 充值
							else {
								// A cap of 1,000,000 per top-up applies for the PAYTYPE values
								// "hftx" and "llzf"; any other PAYTYPE has no cap here.
								if (i_money > 1000000
										&& AppConstants.PAYTYPE
												.equals("hftx")) {
									Toast.makeText(TopupAndTiXianActivity.this.getApplicationContext(),
											"单笔最大充值金额为100万", Toast.LENGTH_SHORT)
											.show();
									et_money.setText("");
									et_money.requestFocus();

								} else if (i_money > 1000000
										&& AppConstants.PAYTYPE
												.equals("llzf")) {
									Toast.makeText(TopupAndTiXianActivity.this.getApplicationContext(),
											"单笔最大充值金额为100万", Toast.LENGTH_SHORT)
											.show();
									et_money.setText("");
									et_money.requestFocus();
								} else {
									UserP2P p2pUser = ZKBCApplication
											.getInstance().getP2pUser();
									p2pUser.getIsrealname();
									String mUrl;
									// "llzf" uses its own endpoint with an amount parameter; every
									// other PAYTYPE uses the huifu endpoint with transAmt and an
									// empty bankId parameter.
									if (AppConstants.PAYTYPE
											.equals("llzf")) {
										mUrl = llzf_ServiceUrl.TOPUP
												+ "sessionId="
												+ ZKBCApplication.getInstance().getP2pUser().sessionId
												+ "&amount=" + money;
									} else {
										mUrl = huifu_ServiceUrl.TOPUP
												+ "sessionId="
												+ ZKBCApplication.getInstance().getP2pUser().sessionId
												+ "&transAmt=" + money
												+ "&payReqFromApp.bankId=";
									}
									Intent intent = new Intent(
											TopupAndTiXianActivity.this,
											TopUpTiXian_WebActivity.class);
									intent.putExtra("url", mUrl);
									intent.putExtra("title", "充值");
									startActivityForResult(intent,
											REQUEST_CODE_TOPUP);
								}

							}

						}
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 提现或者充值的回调
		case REQUEST_CODE_TIXIAN:
		case REQUEST_CODE_TOPUP:
			switch (resultCode) {
			case RESULT_OK:
				// getExtras() is dereferenced directly, so a RESULT_OK reply must carry an intent
				// with a status extra.
				String status = data.getExtras().getString("status");
				// Status "1" means success and "3" pending; both finish with RESULT_OK so the
				// caller can refresh, while any other status keeps this screen open for a retry.
				if ("1".equals(status)) {
					Toast.makeText(getApplicationContext(), "成功",
							Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					TopupAndTiXianActivity.this.finish();
					Double.valueOf(money);
				} else if ("3".equals(status)) {
					Toast.makeText(getApplicationContext(), "处理中，请稍后",
							Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					TopupAndTiXianActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), "失败，请重试",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			break;
		// 绑定的回调
		case REQUEST_CODE_BIND:
			switch (resultCode) {
			case RESULT_OK:
				String status = data.getExtras().getString("status");
				if ("1".equals(status)) {
					Toast.makeText(getApplicationContext(), "绑定成功",
							Toast.LENGTH_LONG).show();
					// 设置已经绑定
					ZKBCApplication.getInstance().getP2pUser().setBankstat("1");
					// 隐藏绑定银行卡
					rl_bind.setVisibility(View.GONE);
					// 输入变为有效
					et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
					// A successful bind marks the cached user as bound and reverses the lock
					// applied in onCreate, with number-only input.
					bt_tixian.setClickable(true);

				} else {
					Toast.makeText(getApplicationContext(), "绑定失败",
							Toast.LENGTH_LONG).show();

				}
				break;
			}
			break;
		}

	}

}
