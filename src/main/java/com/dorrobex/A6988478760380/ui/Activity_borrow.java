/*
 * A screen that only sets the borrow layout, with no title or back button, and leaves its view and
 * listener setup empty.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

public class Activity_borrow extends Activity_base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_borrow);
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
