/*
 * Shows a company loan product's ranges from the string map passed in the Intent as companyData:
 * amount, term, annual rate and repayment method. All fields are filled once in onCreate through
 * initView, and the screen has no listeners.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

/**
 * 企业借款产品
 */
public class Activity_invest extends Activity_base {

	private HashMap<String, String> companyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_invest);
		// companyData must be present, because the title and every field below read from it.
		companyData = (HashMap<String, String>) getIntent().getSerializableExtra("companyData");
		setTitleText(companyData.get("name"));
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		// Any term unit containing 天 is shown as days; every other unit is shown as months.
		String termUnit = companyData.get("termunit").contains("天") ? "天" : "个月";
		String repayTypeStr = companyData.get("repaytype");
		// Codes 1, 2 and 3 map to fixed labels; any other code leaves the repayment label empty.
		String repayType = "";
		if (repayTypeStr.equals("1")) {
			repayType = "按月付息，到期还本";
		} else if (repayTypeStr.equals("2")) {
			repayType = "一次性还本付息";
		} else if (repayTypeStr.equals("3")) {
			repayType = "等额本息";
		}
		((TextView) findViewById(R.id.tvMoneyRange)).setText("金额范围:" + StringUtil.rawIntStr2IntStr(companyData.get("amountlimitb"))
				+ "-" + StringUtil.rawIntStr2IntStr(companyData.get("amountlimite")) + "元");
		((TextView) findViewById(R.id.tvTerm)).setText("借款期限:" + companyData.get("borrowtermb") + "-"
				+ companyData.get("borrowterme") + termUnit);
		((TextView) findViewById(R.id.tvInterestRange)).setText("年利率范围:" + CommonUtil.getTwoPoint(companyData.get("interestrateb"))
				+ "%-" + CommonUtil.getTwoPoint(companyData.get("interestratee")) + "%");
		((TextView) findViewById(R.id.tvPayType)).setText("还款方式:" + repayType);
	}

	@Override
	protected void initListener() {
	}
}
