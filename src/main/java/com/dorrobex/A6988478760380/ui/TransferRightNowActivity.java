/*
 * Opens a debt-transfer web page for one holding and closes when the page reports an outcome.
 * onCreate takes a HashMap extra, and initData builds the URL from the service prefix, the cached
 * user's sessionId and the map's "debtid" value. MyWebViewClient keeps links inside the WebView
 * and watches for a "p2p:" URL, whose status sets result code 100 or 200 before finishing.
 */
package com.dorrobex.A6988478760380.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;

import java.net.URLDecoder;
import java.util.HashMap;

public class TransferRightNowActivity extends Activity_base {
	private WebView wv_transfer_rightnow;
	private HashMap<String, String> debt_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_transfer_rightnow);
		Bundle bundle = getIntent().getExtras();
		// The extra key is spelled "debt_detial"; a caller using any other key leaves debt_detail
		// null, and initData then throws NullPointerException on the lookup.
		debt_detail = (HashMap<String, String>) bundle.get("debt_detial");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		setTitleBack();
		setTitleText("转让");
		wv_transfer_rightnow = (WebView) findViewById(R.id.wv_transfer_rightnow);
		initData();
	}

	private void initData() {
		wv_transfer_rightnow.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = wv_transfer_rightnow.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		ZKBCApplication.getInstance().getP2pUser();
		String url = huifu_ServiceUrl.TRANFERNOW + "sessionId=";
		String loanInvestorIdKey = "&loanInvestorId=";
		url += ZKBCApplication.getInstance().getP2pUser().sessionId;
		url += loanInvestorIdKey;
		url += debt_detail.get("debtid");
		wv_transfer_rightnow.loadUrl(url);

	}

	@Override
	protected void initListener() {
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// p2p: URLs get the WebView's default handling; every other URL is loaded explicitly
			// into this same view.
			if (url.startsWith("p2p:")) {
				return false;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (url.startsWith("p2p:")) {
				String url_code = URLDecoder.decode(url);
				// The substring starts one character past the index of "status=" and ends at the
				// first "&", so "p2p:x?status=1&message=ok" yields "tatus=1", the form the checks
				// below compare against.
				String status = url_code.substring(url_code.indexOf("status=") + 1, url_code.indexOf("&"));
				
				
				if ("tatus=1".equals(status)) {
					// Result code 100 reports a successful subscription to the caller; 200 reports
					// failure.
					setResult(100);
					Toast.makeText(getApplicationContext(), "认购成功", Toast.LENGTH_SHORT).show();
					TransferRightNowActivity.this.finish();
				} else  if ("tatus=0".equals(status)) {
					// Everything after "message=" (8 characters long) up to the end is shown as
					// the error text.
					String errorString = url_code.substring(url_code.indexOf("message=") + 8, url_code.length());
					setResult(200);
					Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
					TransferRightNowActivity.this.finish();
				}
			}
		}
	}
}
