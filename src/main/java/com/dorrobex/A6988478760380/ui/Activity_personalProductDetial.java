/*
 * Shows a debt transfer offer from the string map passed as debtMap and lets the user buy it. A
 * logged-in user who taps buy gets TransferRightNowActivity with the same map; anyone else gets
 * the login screen. Only a result of 100 from the purchase screen closes this screen.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.equwei.quweilicai.R;

import java.util.HashMap;

/**
 * 债权转让详情
 */
public class Activity_personalProductDetial extends Activity_base implements View.OnClickListener {

	/**
	 * The offer's fields by name; initView reads the title, rate, remaining terms, price and
	 * amount due from it, so the map must be in the Intent.
	 */
	private HashMap<String, String> debtMap;
	private TextView tvTitle, tvInterest, tvTerm, tvSoldPrice, tvNow;
	private Button btn_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_personal_product_detial);
		setTitleText("债权详情");
		setTitleBack();
		debtMap = (HashMap<String, String>) getIntent().getSerializableExtra("debtMap");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvInterest = (TextView) findViewById(R.id.tvInterest);
		tvTerm = (TextView) findViewById(R.id.tvTerm);
		tvSoldPrice = (TextView) findViewById(R.id.tvSoldPrice);
		tvNow = (TextView) findViewById(R.id.tvNow);
		btn_buy = (Button) findViewById(R.id.btn_buy);

		tvTitle.setText(debtMap.get("title"));
		// Any % already in the rate is removed before one is added, so both "8.5" and "8.5%"
		// appear as 8.5%.
		tvInterest.setText("年利率:" + debtMap.get("annualinterestrate").replace("%", "") + "%");
		tvTerm.setText("剩余期数:" + debtMap.get("lefttermcount"));
		tvSoldPrice.setText("转让价格:" + debtMap.get("soldprice"));
		tvNow.setText("待收本息:" + debtMap.get("tobetotalcollection"));
	}

	@Override
	protected void initListener() {
		btn_buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The user counts as logged in when the application holds a user object.
		if (ZKBCApplication.getInstance().getP2pUser() != null) {
			intent.setClass(this, TransferRightNowActivity.class);
			intent.putExtra("debt_detial", debtMap);
			startActivityForResult(intent, 1000);
		} else {
			Toast.makeText(getApplicationContext(), "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
			intent.setClass(this, Activity_login.class);
			intent.putExtra("loginFlag", 1);
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 认购成功
		if (requestCode == 1000 && resultCode == 100) {
			// Any other result, including backing out of the purchase screen, leaves this screen
			// open.
			finish();
		}
	}
}
