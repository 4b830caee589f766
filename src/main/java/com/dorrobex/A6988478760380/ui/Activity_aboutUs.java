/*
 * Shows a titled about-us screen whose body is a bundled HTML asset loaded into a WebView. It also
 * provides a static helper that converts half-width text to full-width.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.equwei.quweilicai.R;

public class Activity_aboutUs extends Activity_base {

	private WebView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_aboutus);
		setTitleText("关于我们");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tv_content = (WebView) findViewById(R.id.tv_content);
		tv_content.loadUrl("file:///android_asset/aboutus.html");
	}

	// 将半角字符转换为全角字符
	public static String ToDBC(String input) {
		// Space (32) becomes 12288, and codes 33 to 126 move up by 65248, so '1' (49) becomes
		// 65297. All other characters stay unchanged, and a null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] > 32 && c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	@Override
	protected void initListener() {
	}

}
