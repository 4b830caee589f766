/*
 * Shows the privacy terms by loading a bundled HTML asset into a WebView, and offers a static
 * half-width to full-width text converter.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.equwei.quweilicai.R;

/**
 * 隐私条款
 * 
 */
public class Activity_privacyTerm extends Activity_base{
	private WebView tv_content;// 隐私条款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_aboutus);
		setTitleText("隐私条款");
		setTitleBack();
		initView();
		initListener();
	}


	@Override
	protected void initView() {
		tv_content= (WebView)findViewById(R.id.tv_content);
		tv_content.loadUrl("file:///android_asset/privacyterm.html");
	}

	// 半角转全角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Space 32 maps to the ideographic space 12288 and chars 33–126 shift by 65248, so 'A'
			// 65 becomes 65313; any other char passes unchanged, and a null input throws.
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] > 32 && c[i] <= 126)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}
	
	
	@Override
	protected void initListener() {
		
	}
}
