/*
 * Shows the auto-tender screen with its layout, title and back button, and adds no views or
 * listeners of its own.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

/**
 * 自动投标
 */
public class Actvity_autoTender extends Activity_base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_auto_tender);
		setTitleText("自动投标");
		setTitleBack();
	}
	
	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}
	
	
}
