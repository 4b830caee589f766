/*
 * Reset-password screen with new and confirm fields; the complete button only shows a short toast
 * and reads neither field.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.equwei.quweilicai.R;

public class Activity_resetPassword extends Activity_base {
	private Button bt_complete;
	private EditText et_newpw ,et_newpw_confirm ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_reset_password);
		setTitleText("重置密码");
		setTitleBack();
		// initView must run before initListener because the listener is attached to bt_complete,
		// which is null until findViewById sets it.
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		bt_complete = (Button) findViewById(R.id.bt_complete);
		et_newpw = (EditText) findViewById(R.id.et_newpw);
		et_newpw_confirm = (EditText) findViewById(R.id.et_newpw_confirm);
	}

	@Override
	protected void initListener() {
		bt_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "密码设置完成了", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
