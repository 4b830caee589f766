/*
 * Change-login-password screen: the complete button checks the old, new and confirm fields in a
 * fixed order and shows a hint for the first rule broken. Only when every check passes does it
 * build a ChangePasswordRequest from the current user's session and login name and send it through
 * RequestManagerZK. On success a dialog confirms; pressing OK drops the session, resets a saved
 * flag, opens TabHostActivity and finishes. On a failure response a toast reports a wrong original
 * password.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import net.zkbc.p2p.fep.message.protocol.ChangePasswordRequest;

public class Activity_resetPassword2 extends Activity_base {
	private Button bt_complete;
	private EditText et_password_before, et_password_new, et_password_new2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_reset_password_2);
		setTitleText("修改登录密码");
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
				// Order matters: old "abc123" with new "abc123" hits the same-password hint before
				// any length check on the new fields.
				if (StringUtils.isBlank(et_password_before.getText().toString())) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "请输入原密码");
				} else if ((et_password_before.getText().toString().length() < 6 || et_password_before
						.getText().toString().length() > 16)
						|| et_password_before.getText().toString().contains(" ")) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "请输入6到16位不含空格的原密码");
				} else if (StringUtils.isBlank(et_password_new.getText().toString())) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "请输入新密码");
				} else if (StringUtils.isBlank(et_password_new2.getText().toString())) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "请输入确认密码");
				} else if (et_password_before.getText().toString()
						.equals(et_password_new.getText().toString())) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "新密码和旧密码不能相同");
				} else if (et_password_new.getText().toString().length() < 6
						|| et_password_new.getText().toString().length() > 16
						|| et_password_new2.getText().toString().length() < 6
						|| et_password_new2.getText().toString().length() > 16) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "请输入6到16位不含空格的密码");
				} else if (!et_password_new.getText().toString()
						.equals(et_password_new2.getText().toString())) {
					DialogUtil.showHintDialog(Activity_resetPassword2.this, "两次新密码输入不一致");
				} else {
					startRequestResetPassword();
				}
			}
		});

	}

	protected void startRequestResetPassword() {

		ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
		changePasswordRequest.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		changePasswordRequest.setLoginname(ZKBCApplication.getInstance().getP2pUser().getLoginname());
		changePasswordRequest.setOrigpassword(et_password_before.getText().toString());
		// After the match check the two new fields are equal, so reading the confirm field sends
		// the same value as the new field.
		changePasswordRequest.setNewpassword(et_password_new2.getText().toString());
		// Both onSuccess and onFailure dismiss this loading dialog.
		DialogUtil.showLoading(this);
		
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, changePasswordRequest,new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				new AlertDialog.Builder(Activity_resetPassword2.this)
				.setTitle("温馨提示")
				.setMessage("密码修改成功")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel(); 
								ZKBCApplication.getInstance().clearSession();//session失效
								// Writes false to "SetSuccess" in the "saved_PWD" preferences,
								// synchronously through commit, before leaving the screen.
								getSharedPreferences("saved_PWD", Context.MODE_PRIVATE).edit().putBoolean("SetSuccess",false).commit();
								startActivity(new Intent(Activity_resetPassword2.this, TabHostActivity.class));
								finish();
							}
						}).show();
				
				
			}
			@Override
			public void onFailure(Model_responseResult response) {
				// Every failure response shows this same message, whatever the server returned.
				ZUtils.customToast(Activity_resetPassword2.this, "原密码错误");
				DialogUtil.dismisLoading();
			}
			@Override
			public void failure() {
			}
		});

	}

}
