/*
 * Shows the terms of use by loading a bundled HTML asset into a WebView, and offers ToDBC to turn
 * half-width characters into full-width ones.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.equwei.quweilicai.R;

/**
 * 使用条款
 */
public class Activity_useTerm extends Activity_base {

	private WebView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_aboutus);
		setTitleText("使用条款");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tv_content = (WebView) findViewById(R.id.tv_content);
		tv_content.loadUrl("file:///android_asset/usingterm.html");
	}

	@Override
	protected void initListener() {

	}

	// 半角转全角
	public static String ToDBC(String input) {
		// A space (32) becomes the ideographic space 12288, and other printable ASCII from 33 to
		// 126 shifts by 65248, so 'A' (65) becomes 65313; all other characters are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] > 32 && c[i] <= 126)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

}
