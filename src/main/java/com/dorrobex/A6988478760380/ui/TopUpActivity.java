/*
 * Top-up screen: it shows the balance fetched through PayUtil.getAccountAmount, checks the amount
 * typed, and opens a web activity with a URL holding the session id and the amount. When that
 * activity returns RESULT_OK with status "1", the amount is added to the balance, the user is
 * updated and this screen returns RESULT_OK.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.PayUtil;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;

import java.util.HashMap;

/**
 * @ClassName: TopUpActivity
 * @Description: 充值
 */
public class TopUpActivity extends Activity_base {
	private TextView tv_balamount;//余额
	private EditText et_money;//充值金额
	private Button bt_topup;//充值按钮
	/**
	 * Null until the balance request succeeds; stored without thousands separators.
	 */
	private String balamount;
	
	/**
	 * Set on each valid click and read again in onActivityResult once the web screen returns.
	 */
	private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);
		setTitleText("充值");
		setTitleBack();//设置返回
		initView();
		initListener();
	}
	
	@Override
	protected void initView() {
		tv_balamount = (TextView) findViewById(R.id.tv_balamount);
		et_money = (EditText) findViewById(R.id.et_money);
		bt_topup = (Button) findViewById(R.id.bt_topup);
		
		UserP2P  user = ZKBCApplication.getInstance().getP2pUser();
		PayUtil.getAccountAmount(this, new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				// The loading dialog is dismissed on success.
				DialogUtil.dismisLoading();
				HashMap<String, String> map = response.responseMap;
				if(map!=null&&map.size()>0){
					// Removing commas turns "1,234.50" into "1234.50", which changeToDouble can
					// parse later.
					balamount=map.get("balamount").replace(",", "");
					//余额				
					tv_balamount.setText(balamount);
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

	@Override
	protected void initListener() {
		bt_topup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				money = et_money.getText().toString().trim();
				// A blank or zero amount is rejected and the field cleared before any request is
				// made.
				double i_money = CommonUtil.changeToDouble(money);
				if(StringUtils.isBlank(money) || i_money == 0){
					Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
					et_money.setText("");
					et_money.requestFocus();
					return;
				}else if (i_money > 200000) {
					Toast.makeText(getApplicationContext(), "充值金额不可超过最高充值金额", Toast.LENGTH_SHORT).show();
					et_money.setText("");
					et_money.requestFocus();
					return;
				}else{
					UserP2P user = ZKBCApplication.getInstance().getP2pUser();
					String isrealname = user.getIsrealname();//判断实名认证		
					// The amount is sent as typed after trimming, so "100" becomes
					// "&transAmt=100"; the bankId parameter has no value.
					String pay = huifu_ServiceUrl.TOPUP + "sessionId="
							+ ZKBCApplication.getInstance().getP2pUser().sessionId
							+ "&transAmt=" + money + "&payReqFromApp.bankId=";
					
					Intent intent = new Intent(TopUpActivity.this, TopUpTiXian_WebActivity.class);
					intent.putExtra("url", pay);
					intent.putExtra("title", "充值");
					// onActivityResult reads only the result code, so request code 0 is not
					// checked.
					startActivityForResult(intent, 0);//充值返回
				}
				
			}
		});
	}

	
	

	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the screen open with no message.
		switch (resultCode) {
		case RESULT_OK:
			// Status "1" means success. The balance is updated locally, not fetched again: 1234.5
			// plus 100 gives "1334.5". It is stored on the user before returning RESULT_OK. If this
			// screen's balance request failed, the balance the user last had is the base.
			String status = data.getExtras().getString("status");
			if ("1".equals(status)) {//充值成功
				Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_LONG).show();
				double oldBalance = CommonUtil.changeToDouble(balamount != null ? balamount
						: ZKBCApplication.getInstance().getP2pUser().getBalamount());
				double topUpAmount = Double.valueOf(money);				
				double newBalance = oldBalance+topUpAmount;
				balamount = String.valueOf(newBalance);
				ZKBCApplication.getInstance().getP2pUser().setBalamount(balamount);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "充值失败", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
