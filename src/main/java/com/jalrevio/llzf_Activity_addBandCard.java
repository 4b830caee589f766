/*
 * Binds a bank card to the logged-in user: the bank list is shown in a spinner, and the chosen
 * bank, the branch and the card number are collected into a BindingBankcardRequest. The user's
 * name and ID number are only displayed, not edited. initView must run before initListener,
 * because the spinner callbacks write into the request that initView creates. On success, the
 * in-memory user gets the new card details, and a dialog sends the user on to recharge or to
 * change the trading password.
 */
package com.jalrevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.ToastUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_bankInfo;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_base;
import com.dorrobex.A6988478760380.ui.Activity_changeBusinessPwdFirst;
import com.dorrobex.A6988478760380.ui.TopupAndTiXianActivity;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.ArrayList;

import net.zkbc.p2p.fep.message.protocol.BindingBankcardRequest;

public class llzf_Activity_addBandCard extends Activity_base implements
		View.OnClickListener {
	private EditText bankCardNo;
	private TextView name;
	private TextView idCard;
	private Button btnNext;
	/**
	 * One request object for the whole screen: the spinner fills the bank code and name, and a
	 * valid submit adds the branch, card number and session before it is sent.
	 */
	private BindingBankcardRequest request;
	Spinner sp2;
	/**
	 * keyStr and valueStr are parallel arrays of bank codes and names, indexed by spinner
	 * position.
	 */
	String[] keyStr = null;
	String[] valueStr = null;
	/**
	 * True when the current user already has a non-blank card number at the moment this screen
	 * opens.
	 */
	private boolean isHaveBankCardBefore = false;
	private EditText et_open_bank_card;
	ArrayList<Model_bankInfo> bankInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.llzf_add_bankcard);
		setTitleBack();
		setTitleText("绑定银行卡");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		isHaveBankCardBefore = StringUtil
				.isNotBlank(ZKBCApplication.getInstance().getP2pUser()
						.getCardno());
		// Created here so that the spinner listeners set up in initListener always have a request
		// to write into.
		request = new BindingBankcardRequest();
		name = ((TextView) findViewById(R.id.name));
		idCard = ((TextView) findViewById(R.id.idCard));

		// 用户姓名和身份证，不能更改
		UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
		name.setText(p2pUser.getRealname());
		idCard.setText(p2pUser.getIdcardnumber());

		bankCardNo = ((EditText) findViewById(R.id.bankCardNo));

		btnNext = ((Button) findViewById(R.id.btnNext));
		sp2 = (Spinner) findViewById(R.id.sp2);

		et_open_bank_card = (EditText) findViewById(R.id.et_open_bank_card);

	}

	@Override
	protected void initListener() {
		btnNext.setOnClickListener(this);

		// 银行列表
		bankInfoList = AppConstants.bankInfoList;
		int count = 0;
		// Both arrays are sized to the shared bank list, and count fills them in step, so index i
		// in each refers to the i-th bank; three banks give positions 0 to 2.
		keyStr = new String[bankInfoList.size()];
		valueStr = new String[bankInfoList.size()];

		for (Model_bankInfo model_bankInfo : bankInfoList) {
			keyStr[count] = model_bankInfo.getBankNo();
			valueStr[count++] = model_bankInfo.getBankName();

		}

		// The adapter shows only the names, and the matching code is found at the same position in
		// keyStr.
		ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, valueStr);
		bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(bankAdapter);
		sp2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Selection is what sets the bank fields; nothing else in this screen sets the
				// code or the name.
				request.setBankcode(keyStr[position]);
				request.setBankname(valueStr[position]);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first entry's code and leaves the bank name as it was.
				request.setBankcode(keyStr[0]);

			}

		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.btnNext:
			// Checks run in order (blank card number, card number format, blank branch, bank code
			// "0000" treated as no bank chosen), and the first one that fails shows its prompt, so
			// no request is sent.
			if (StringUtil.isBlank(bankCardNo.getText().toString())) {

				ZUtils.customToast(this, "银行卡号不能为空");

				// 验证银行卡是否是合法银行卡号
			} else if (!StringUtil.isLegalBankCardNo(bankCardNo.getText()
					.toString())) {
				ZUtils.customToast(this, "请输入合法有效的银行卡号");
			} else if (StringUtil.isBlank(et_open_bank_card.getText()
					.toString())) {
				ZUtils.customToast(this, "请输入开户支行");
			} else if (request.getBankcode().equals("0000")) {
				ZUtils.customToast(this, "请选择开户银行");
			} else {
				// Filled only once every check has passed.
				request.setAccountbankname(et_open_bank_card.getText()
						.toString());
				request.setBankcardno(bankCardNo.getText().toString().trim());
				request.setSessionId(ZKBCApplication.getInstance()
						.getP2pUser().sessionId);

				// The loading dialog stays up until onSuccess dismisses it.
				DialogUtil.showLoading(this);
				RequestManagerZK zk = new RequestManagerZK();
				zk.startHttpRequest(this, request,
						new RequestManagerZK.IResponseCallBack() {

							@Override
							public void onFailure(
									Model_responseResult response) {

							}

							@Override
							public void failure() {

							}

							@Override
							public void onSuccess(
									Model_responseResult response) {
								ZUtils.customToast(
										llzf_Activity_addBandCard.this, "绑卡成功");

								// 更新上下文中的用户信息
								UserP2P p2pUser = ZKBCApplication
										.getInstance().getP2pUser();
								p2pUser.setCardno(bankCardNo.getText()
										.toString());
								p2pUser.setAccountbankname(request
										.getAccountbankname());
								p2pUser.setBankName(request.getBankname());
								// Set before the dialog opens, so the caller receives RESULT_OK
								// whichever button later finishes this screen.
								setResult(RESULT_OK);

								DialogUtil.dismisLoading();
								// Each button starts its next screen and then finishes this one,
								// so this screen is not left on the back stack.
								new AlertDialog.Builder(
										llzf_Activity_addBandCard.this)
										.setTitle("温馨提示")
										.setMessage("绑卡成功")
										.setNegativeButton(
												"充值",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent();
														/**
														 * 向下一个activity传递一个标志位
														 */
														intent.setFlags(1);

														intent.setClass(
																llzf_Activity_addBandCard.this,
																TopupAndTiXianActivity.class);
														startActivity(intent);
														finish();
													}
												})
										.setPositiveButton(
												"修改交易密码",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																llzf_Activity_addBandCard.this,
																Activity_changeBusinessPwdFirst.class));
														// Tells the user that the trading password starts
														// out as the login password.
														ToastUtils
																.ToastLong(
																		llzf_Activity_addBandCard.this,
																		"交易密码默认为登陆密码");
														finish();
													}
												}).show();
							}
						});

			}
			break;
		default:
		}
	}
}
