/*
 * Shows the "更多" screen by inflating its layout; initView and initListener are empty, so it adds
 * nothing beyond the layout and base class.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

/**
 * @description "更多"页面
 */
public class Activity_more extends Activity_base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_more);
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
