/*
 * Lets the user change the trading password. The button validates the three fields locally, and
 * only a passing form is sent as a ChangePayPasswordRequest with the current session. On success
 * the screen shows a toast and closes; on any failure it only hides the loading dialog and leaves
 * the form for another try.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import net.zkbc.p2p.fep.message.protocol.ChangePayPasswordRequest;

/**
 * 修改交易密码：原交易密码、新密码、确认新密码
 */
public class Activity_changeBusinessPwdFirst extends Activity_base {
	private Button bt_complete;
	private EditText et_password_before, et_password_new, et_password_new2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_change_business_pwd_first);
		setTitleText("修改交易密码");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		bt_complete = (Button) findViewById(R.id.bt_complete);
		et_password_before = (EditText) findViewById(R.id.et_password_before);
		et_password_new = (EditText) findViewById(R.id.et_password_new);
		et_password_new2 = (EditText) findViewById(R.id.et_password_new2);
	}

	@Override
	protected void initListener() {
		bt_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String before = et_password_before.getText().toString();
				String pwd = et_password_new.getText().toString();
				// Checks run in order and stop at the first failure, so only one hint shows at a
				// time; a blank old password is reported before anything about the new one.
				if (StringUtils.isBlank(before)) {
					DialogUtil.showHintDialog(Activity_changeBusinessPwdFirst.this, "请输入原交易密码");
				} else if (StringUtils.isBlank(pwd)) {
					DialogUtil.showHintDialog(Activity_changeBusinessPwdFirst.this, "请输入新交易密码");
				} else if (pwd.length() < 6 || pwd.length() > 16 || pwd.contains(" ")) {
					DialogUtil.showHintDialog(Activity_changeBusinessPwdFirst.this, "请输入6到16位不含空格的密码");
				} else if (!pwd.equals(et_password_new2.getText().toString())) {
					DialogUtil.showHintDialog(Activity_changeBusinessPwdFirst.this, "两次新密码输入不一致");
				} else {
					startRequestChangePayPassword(before, pwd);
				}
			}
		});
	}

	private void startRequestChangePayPassword(String before, String pwd) {
		ChangePayPasswordRequest request = new ChangePayPasswordRequest();
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		// Only the old and new values go into the request; the confirmation field served only for
		// the local match.
		request.setOrigpassword(before);
		request.setNewpassword(pwd);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				ZUtils.customToast(Activity_changeBusinessPwdFirst.this, "交易密码修改成功");
				finish();
			}

			//失败信息（如"原交易密码错误"）由 RequestManagerZK 提示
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
