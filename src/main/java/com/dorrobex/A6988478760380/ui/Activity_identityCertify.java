/*
 * Shows the real-name certification layout with a title and a back button; initView and
 * initListener add no behaviour, apart from a console print in initView.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;

import com.equwei.quweilicai.R;

public class Activity_identityCertify extends Activity_base{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_identity_certify);
		setTitleText("实名认证");
		setTitleBack();
		
		initView();
		initListener();
		
		
		
	}
	
	@Override
	protected void initView() {
		System.out.println("zhixing bu zhixing a ");
	}
	
	@Override
	protected void initListener() {
	}
	
	
}
