/*
 * Runs an investment inside a WebView: the screen reads a loan map and an amount from its
 * launching intent, builds an invest URL carrying the user's session id, amount, loan id and
 * optional coupon ids, and loads it. The nested client keeps navigation inside the same WebView
 * and watches for pages whose URL starts with "p2p:", from which it reads a status and message,
 * sets result 100 or 200, shows a toast and closes the screen.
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

public class InvestOperationActivity extends Activity_base  {
	
	private WebView wv_invest_operation;
	private HashMap<String, String> loanMap;
	private String transAmt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_invest_operation);
		// Both extras must be in the launching intent; the map is read for "loanid" and the two
		// optional coupon keys.
		loanMap = (HashMap<String, String>) getIntent().getExtras().get("loanmap");
		// Concatenating with an empty string turns a missing amount into the text "null" instead
		// of throwing.
		transAmt = getIntent().getExtras().get("money")+"";
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		setTitleText("投资");
		setTitleBack();
		wv_invest_operation = (WebView) findViewById(R.id.wv_invest_operation);
		
		WebSettings webSettings = wv_invest_operation.getSettings();
		webSettings.setJavaScriptEnabled(true);// 启用js
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		wv_invest_operation.setWebViewClient(new MyWebViewClient());
		
		//投资URL
		String url = huifu_ServiceUrl.INVESTNOW + "sessionId=";
		String transAmtKey = "&transAmt=";
		String loanIdKey = "&loanId=";
		String couponsIdKey = "&couponsId=";
		String couponsJxIdKey = "&couponsJxId=";
		
		String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;
		String loanId = loanMap.get("loanid");
		String cosId;
		// A missing coupon id becomes an empty string, so the URL ends up with "couponsId=" and no
		// value rather than the text "null".
		if (loanMap.get("couponsId")==null) {
			cosId ="";
		} else {
			cosId = loanMap.get("couponsId");
		}
		String cosJxId;
		if (loanMap.get("couponsJxId")==null) {
			cosJxId = "";
		} else {
			cosJxId = loanMap.get("couponsJxId");
		}
		url = url+sessionId+transAmtKey+transAmt+loanIdKey+loanId+couponsIdKey+cosId+couponsJxIdKey+cosJxId;
		wv_invest_operation.loadUrl(url);
	}

	@Override
	protected void initListener() {
		
	}
	
	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 如果刷新到某个页面地址，跳转或回调其他页面
			// 支付流程完成,回调
			boolean hasURLAddress = url.startsWith("p2p:");
			// Only "p2p:" URLs carry the outcome; any other page loads without a result being set.
			if (hasURLAddress) {
				// 解析URL中的status和message
				String responseString = URLDecoder.decode(url);
				String status = responseString.substring(
						responseString.indexOf("status=") + 1,
						responseString.indexOf("&"));
				if ("tatus=1".equals(status)){
					setResult(100);
					Toast.makeText(getApplicationContext(), "投资成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if("tatus=0".equals(status)){
					// The message is everything after "message=" up to the end of the decoded URL.
					String msg = responseString.substring(responseString.indexOf("message=")+8,responseString.length());
					setResult(200);
					Toast.makeText(getApplicationContext(), msg+"投资失败，请重试", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView keep loading callback URLs, so onPageStarted
			// receives them and closes the screen.
			boolean hasURLAddress = url.startsWith("p2p:");
			if (hasURLAddress) {
				// 回调地址交给WebView自行处理
				return false;
			}
			view.loadUrl(url);
			// 其他地址在当前WebView中加载
			return true;
		}
	}

}
