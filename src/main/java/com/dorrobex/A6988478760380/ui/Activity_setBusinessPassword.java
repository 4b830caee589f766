/*
 * Transaction-password screen that sets its layout, title and back button; its view and listener
 * setup methods are empty, so it adds no further behaviour.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

public class Activity_setBusinessPassword extends Activity_base {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_set_bus_pw);
		setTitleText("交易密码");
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
