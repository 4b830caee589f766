/*
 * Collects a phone number, checks it locally, asks the server to send a password-reset code to it,
 * and on success opens Activity_findPassWordCertify with that number and closes itself. The button
 * listener checks for a blank number and then for a bad format, and only a number that passes both
 * reaches startRequestForCode. The loading dialog shown there is dismissed on all three callback
 * paths.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import net.zkbc.p2p.fep.message.protocol.GetVfcodeForResetPasswordRequest;

/**
 * 找回登录密码第一步：输入手机号，发送验证码后进入 Activity_findPassWordCertify
 */
public class Activity_findPassWord extends Activity_base {
	private EditText et_phone;
	private Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_find_password);
		setTitleText("找回登录密码");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	@Override
	protected void initListener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a field holding only spaces counts as blank and
				// outer spaces never reach the format check or the request.
				String phone = et_phone.getText().toString().trim();
				if (StringUtils.isBlank(phone)) {
					DialogUtil.showHintDialog(Activity_findPassWord.this, "手机号不能为空");
				} else if (!StringUtil.isLegalPhoneNum(phone)) {
					DialogUtil.showHintDialog(Activity_findPassWord.this, "手机号格式有误");
				} else {
					startRequestForCode(phone);
				}
			}
		});
	}

	/**
	 * The number is final because the success callback runs later and still needs it for the next
	 * screen.
	 */
	private void startRequestForCode(final String phone) {
		GetVfcodeForResetPasswordRequest request = new GetVfcodeForResetPasswordRequest();
		request.setPhonenumber(phone);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				ZUtils.customToast(Activity_findPassWord.this, "验证码发送成功");
				Intent intent = new Intent(Activity_findPassWord.this, Activity_findPassWordCertify.class);
				// The number is passed under the key tel_num.
				intent.putExtra("tel_num", phone);
				startActivity(intent);
				// Finishing removes this step from the back stack, so backing out of the code
				// screen does not return here.
				finish();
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
}
