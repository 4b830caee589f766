/*
 * Loads one loan's details by the loanId extra and fills seven labelled text views from the
 * reply's flat map. Tapping the picture link opens Activity_showLoanPic with the same loanId.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.SearchLoanDetailRequest;

/**
 * 企业标的借款详情
 */
public class Activity_comLoanDetail extends Activity_base implements View.OnClickListener {

	private String loanId;
	private TextView tvTitle, tvAmount, tvInterest, tvTerm, tvPayType, tvOpenTime, tvEndTime, tv_loan_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_com_loan_detail);
		loanId = getIntent().getStringExtra("loanId");
		setTitleText("借款详情");
		setTitleBack();
		initView();
		initListener();
		startRequestDetials();
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvInterest = (TextView) findViewById(R.id.tvInterest);
		tvTerm = (TextView) findViewById(R.id.tvTerm);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tv_loan_pic = (TextView) findViewById(R.id.tv_loan_pic);
	}

	@Override
	protected void initListener() {
		tv_loan_pic.setOnClickListener(this);
	}

	private void startRequestDetials() {
		DialogUtil.showLoading(this);
		SearchLoanDetailRequest sldr = new SearchLoanDetailRequest();
		// loanId arrives as a string and is parsed here; a missing or non-numeric extra throws
		// NumberFormatException before the request is sent.
		sldr.setLoanid(Integer.parseInt(loanId));
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, sldr, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				HashMap<String, String> map = response.responseMap;
				if (map != null) {
					// A missing key makes map.get return null, which the concatenations below
					// print as "null", for example "年利率:null%".
					tvTitle.setText(map.get("title"));
					tvAmount.setText("借款金额:" + map.get("amount"));
					tvInterest.setText("年利率:" + map.get("interest") + "%");
					tvTerm.setText("借款期限:" + map.get("term"));
					tvPayType.setText("还款方式:" + map.get("repaytype"));
					tvOpenTime.setText("发标时间:" + map.get("opentime"));
					tvEndTime.setText("截止时间:" + map.get("endtime"));
				} else {
					// A success reply without a flat map leaves nothing to show, so the page
					// closes.
					finish();
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
			}

			@Override
			public void failure() {
				DialogUtil.dismisLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Activity_showLoanPic.class);
		// Passes the original string extra rather than the parsed int.
		intent.putExtra("loanId", loanId);
		startActivity(intent);
	}
}
