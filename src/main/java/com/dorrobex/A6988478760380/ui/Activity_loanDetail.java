/*
 * Shows a borrower's profile for one loan. onCreate reads loanId and borrowId from the intent
 * extras, binds every TextView, then sends one borrower request. On success, initData copies the
 * response fields into the views, turning education codes into labels and province and city codes
 * into names through Model_proviceCityConfig. A loading dialog covers the request and is closed
 * once the fields are filled.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_proviceCityConfig;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.GetBorrowerRequest;

public class Activity_loanDetail extends Activity_base implements View.OnClickListener {
	
	 /**
	  * Both ids come from the intent extras and are sent with the borrower request. borrowId must
	  * parse as an int.
	  */
	 private String loanId;
	 private String borrowId;
	 
	 private TextView tv_userid;
	 private TextView tv_sex;//性别
	 private TextView tv_age;//年龄
	 private TextView tv_edu;//学历
	 private TextView tv_mar;//婚姻状况
	 private TextView tv_son;//子女状况
	 
	 private TextView tv_na;
	 private TextView tv_hometown;//单位所在城市
	 private TextView tv_add;//户口所在地
	 private TextView tv_add_city;//居住地
	 private TextView tv_income;//月收入
	 private TextView tv_mortgage;//房屋状况
	 private TextView tv_mortgage_car;//车辆状况
	 
	 private TextView tv_bmaterial;
	 private TextView tv_cmaterial;
	 private TextView tv_dmaterial;
	 private TextView tv_ematerial;
	 private TextView tv_fmaterial;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_detail_activty);
		Bundle extras = getIntent().getExtras();
		loanId = extras.getString("loanId");
		borrowId = extras.getString("borrowId");
		setTitleText("借款人详情");
		setTitleBack();
		// showDetail binds the views and starts the request, so it must run before anything writes
		// to the TextViews.
		showDetail();
		initView();
		initListener();
	}
	
	private void startRequest(){
		GetBorrowerRequest mGetBorrowerRequest = new GetBorrowerRequest();
		mGetBorrowerRequest.setLoanid(loanId);
		// Integer.parseInt throws NumberFormatException when borrowId is null or not a base-10
		// integer. That happens before the loading dialog is shown.
		mGetBorrowerRequest.setBorrowid(Integer.parseInt(borrowId));
		DialogUtil.showLoading(Activity_loanDetail.this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getApplicationContext(), mGetBorrowerRequest,
				new RequestManagerZK.IResponseCallBack() {
					
					// Holds the last response map received by this callback.
					private HashMap<String, String> hashMap;

					@Override
					public void onSuccess(Model_responseResult response) {
						hashMap = response.responseMap;
						initData(hashMap);
						// The dialog is dismissed after initData, so it stays up while the fields
						// are written.
						DialogUtil.dismisLoading();
					}

					@Override
					public void onFailure(Model_responseResult response) {
					}
					
					@Override
					public void failure() {
					}
				});
	
	}
	
	/**
	 * Each value is read by key and passed to setText. A missing key yields null, which a TextView
	 * shows as empty text.
	 */
	protected void initData(HashMap<String, String> hashMap) {
		String id = hashMap.get("id");
		tv_userid.setText(id);
		String gender = hashMap.get("gender");
		tv_sex.setText(gender);
		String age = hashMap.get("age");
		tv_age.setText(age);
		String edu = hashMap.get("education");
		//教育背景
		if("10".equals(edu)){
			edu = "小学";
		}else if("20".equals(edu)){
			edu = "初中";
		}else if("30".equals(edu)){
			edu = "中专";
		}else if("40".equals(edu)){
			edu = "高中";
		}else if("50".equals(edu)){
			edu = "大专";
		}else if("60".equals(edu)){
			edu = "本科";
		}else if("70".equals(edu)){
			edu = "硕士";
		}else if("80".equals(edu)){
			edu = "博士";
		}else if("90".equals(edu)){
			edu = "其他";
		}
		tv_edu.setText(edu);
		//婚姻状况
		String marr = hashMap.get("maritalstatus");
		tv_mar.setText(marr);
		
		String child = hashMap.get("childstatus");
		tv_son.setText(child);
		
		String corpCity = hashMap.get("corpcity");
		// The employer city code is shown as a name looked up through getCityValue. The hometown
		// value below goes through getProvinceValue instead.
		String cityValue = Model_proviceCityConfig.getCityValue(corpCity);
		tv_hometown.setText(cityValue);
		
		String hometown = hashMap.get("hometown");
		String provinceValue = Model_proviceCityConfig.getProvinceValue(hometown);
		tv_add.setText(provinceValue);
		
		String city = hashMap.get("nowcity");
		// The current city is applied only when not blank; otherwise the view keeps its layout
		// text.
		if(StringUtil.isNotBlank(city)){
			String cityValue2 = Model_proviceCityConfig.getCityValue(city);
			tv_add_city.setText(cityValue2);
		}
		
		String income = hashMap.get("monthlyincome");
		// The unit "元" is appended to whatever value arrives.
		tv_income.setText(income+"元");
		
		String house = hashMap.get("housestatus");
		String monthlyHouseLoan = hashMap.get("monthlyhouseloan");
		tv_mortgage.setText(house);
		
		String car = hashMap.get("carstatus");
		String monthlyCarLoan = hashMap.get("monthlycarloan");
		tv_mortgage_car.setText(car);
		
		String bmaterial = hashMap.get("bmaterial");
		tv_bmaterial.setText(bmaterial);
		String cmaterial = hashMap.get("cmaterial");
		tv_cmaterial.setText(cmaterial);
		String dmaterial = hashMap.get("dmaterial");
		tv_dmaterial.setText(dmaterial);
		String ematerial = hashMap.get("ematerial");
		tv_ematerial.setText(ematerial);
		String fmaterial = hashMap.get("fmaterial");
		tv_fmaterial.setText(fmaterial);
		
	}

	/**
	 * Binds each TextView first and then starts the request, because initData writes into these
	 * fields when the response arrives.
	 */
	private void showDetail() {
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		tv_mar = (TextView) findViewById(R.id.tv_mar);
		tv_son = (TextView) findViewById(R.id.tv_son);
		
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add_city = (TextView) findViewById(R.id.tv_add_city);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_mortgage = (TextView) findViewById(R.id.tv_mortgage);
		tv_mortgage_car = (TextView) findViewById(R.id.tv_mortgage_car);

		tv_bmaterial = (TextView) findViewById(R.id.tv_bmaterial);
		tv_cmaterial = (TextView) findViewById(R.id.tv_cmaterial);
		tv_dmaterial = (TextView) findViewById(R.id.tv_dmaterial);
		tv_ematerial = (TextView) findViewById(R.id.tv_ematerial);
		tv_fmaterial = (TextView) findViewById(R.id.tv_fmaterial);
		
		startRequest();
	}
	
	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
