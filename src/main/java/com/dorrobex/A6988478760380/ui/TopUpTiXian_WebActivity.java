/*
 * Hosts a web page, given by the url and title extras, for top-up, withdrawal, card binding and
 * repayment. All navigation stays inside the WebView until the page requests a p2p: address. That
 * address is turned into an activity result and the screen closes.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.equwei.quweilicai.R;

/**
 * 充值、提现、绑卡、还款的网页支付
 */
public class TopUpTiXian_WebActivity extends Activity_base {

	private WebView wv_topup_tixian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_topup_tixian_web);
		setTitleText(getIntent().getStringExtra("title"));
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		wv_topup_tixian = (WebView) findViewById(R.id.wv_topup_tixian);
		wv_topup_tixian.getSettings().setJavaScriptEnabled(true);
		wv_topup_tixian.setWebViewClient(new MyWebViewClient());
		wv_topup_tixian.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initListener() {
	}

	class MyWebViewClient extends WebViewClient {

		// 拦截p2p:回调，回传status及未解码的message
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("p2p:")) {
				Intent data = new Intent();
				// status is the text between status= and the first &, so p2p:r?status=1&message=ok
				// gives 1; message is everything after message=.
				data.putExtra("status", url.substring(url.indexOf("status=") + 7, url.indexOf("&")));
				data.putExtra("message", url.substring(url.indexOf("message=") + 8));
				setResult(RESULT_OK, data);
				finish();
			} else {
				// Other addresses load in this same view, and returning true keeps every link
				// inside the app.
				view.loadUrl(url);
			}
			return true;
		}
	}
}
