/*
 * A screen that only shows the about layout; it sets no title or back button, and its view and
 * listener setup steps are empty.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

public class Activity_about extends Activity_base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_about);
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
