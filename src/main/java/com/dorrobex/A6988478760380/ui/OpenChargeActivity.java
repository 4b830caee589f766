/*
 * Loads the payment-account opening page in a WebView for the current session and turns the page's
 * final "p2p:" redirect into a result for the caller: 100 with a success toast, or 200 with the
 * page's message.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;

import java.net.URLDecoder;

public class OpenChargeActivity extends Activity_base {

	private WebView wv_opencharge;
	/**
	 * The URL ends in "sessionId=", so appending the session id in initView completes the query.
	 */
	String url = huifu_ServiceUrl.OPENCHARGE+"sessionId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_open_charge);
		setTitleBack();
		setTitleText("开通支付");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		wv_opencharge = (WebView) findViewById(R.id.wv_opencharge);
		ZKBCApplication.getInstance().getP2pUser();
		String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;
		wv_opencharge.getSettings().setJavaScriptEnabled(true);
		// 设置WebViewClient类
		wv_opencharge.setWebViewClient(new MyWebViewClient());
		wv_opencharge.loadUrl(url + sessionId);
	}

	@Override
	protected void initListener() {

	}

	class MyWebViewClient extends WebViewClient {

		// 当拦截到响应跳转时
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("p2p:")) {
				url = URLDecoder.decode(url);
				// The substring starts one character after "status=" and ends at the first "&".
				// For "p2p:…status=1&…" it yields "tatus=1", which is why the comparisons below
				// use that form.
				String status = url.substring(url.indexOf("status=") + 1,
						url.indexOf("&"));
				if ("tatus=1".equals(status)) {
					setResult(100);
					Toast.makeText(getApplicationContext(), "开通成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else if ("tatus=0".equals(status)) {
					// The message is everything after "message=", which is 8 characters long, up
					// to the end of the decoded URL.
					String message = url.substring(url.indexOf("message=") + 8,
							url.length());
					setResult(200);
					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				return false;
			} else {
				// Every non-"p2p:" URL is loaded in this same WebView, and returning true stops
				// the default handling.
				view.loadUrl(url);
				return true;
			}
		}
	}
}
