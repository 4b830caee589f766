/*
 * A bank card binding screen that sets its layout, title and default back button; its view and
 * listener setup steps are empty.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

public class Activity_bankBind extends Activity_base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_bank_bind);
		setTitleText("银行卡绑定");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {

	}

}
