/*
 * Shows the details of one loan listing and lets a logged-in user begin an investment in it. The
 * data comes either from a map passed in the launching intent or, when no map is passed, from a
 * detail request keyed by a loan id. Both paths store the ids and amount rules in fields and hand
 * the map to showDetailView. The static FLAG records which source was used, so judge and the
 * invest click read the same map. Clicks open the loan or borrower detail, the investment history,
 * an expected-interest estimate or the invest screen, and an OK result from the invest screen
 * closes this activity.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_loanType;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.view.View_myCirclePbView;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.SearchLoanDetailRequest;

public class Activity_companyProductDetial extends Activity_base implements View.OnClickListener{
	private EditText etInvestAmount;	//投资金额
	private Button btn_investButton;	//立即投资
	private LinearLayout ll_bottomContainer;	//底部的linearlayout,里面是立即投资按钮,标状态为投标中时显示
	private View_myCirclePbView mcpv;
	public static String intrestLast="0.00";
	private EditText et_pre_intrest;
	private TableRow tRowUseRow;
	private HashMap<String, String> loanMap;		//接收跳转传递过来的数据
	private HashMap<String,String> mapRequest;		//主动请求的子标详情
	/**
	 * Empty until a map or a response supplies "loanid". It is passed as an extra to the detail
	 * and history screens.
	 */
	String loanId = ""; //借款人详情需要的id
	/**用于判断两个按钮的请求方式----1：跳转过来的，2：本界面请求的数据*/
	private static int FLAG = 0;
	/**
	 * Filled from whichever source supplied the data. judge parses it together with
	 * increaseamountStr as the minimum amount and the step.
	 */
	private String beginAmountStr;  //起投金额
	private String increaseamountStr; //递增金额
	private TextView tv_loan_detail;
	private TextView tv_invest_history;
	private ImageView iv_com;
	private ImageView iv_per;
	String borrowId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_company_productdetial);
		setTitleText("散标详情");
		setTitleBack();
		
		btn_investButton = (Button)findViewById(R.id.btn_investnow);
		btn_investButton.setOnClickListener(this);
		
		et_pre_intrest = (EditText)findViewById(R.id.et_pre_intrest);
		tRowUseRow = (TableRow)findViewById(R.id.tr_use);
		etInvestAmount = (EditText)findViewById(R.id.etInvestAmount);
		etInvestAmount.setOnClickListener(this);
		tv_loan_detail = (TextView)findViewById(R.id.tv_loan_detail);
		// Defaults to true when the extra is absent. When false, only the invest button is hidden,
		// and tv_loan_detail keeps the visibility set by the layout.
		boolean showBorrow = getIntent().getBooleanExtra("showBorrowPersonInfo",true);
		if(showBorrow){
			tv_loan_detail.setVisibility(View.VISIBLE);
		}else{
			btn_investButton.setVisibility(View.GONE);
		}
		tv_invest_history = (TextView)findViewById(R.id.tv_invest_history);
		tv_invest_history.setOnClickListener(this);
		tv_loan_detail.setOnClickListener(this);
		ll_bottomContainer = (LinearLayout)findViewById(R.id.ll_bottomContainer);
		mcpv = (View_myCirclePbView)findViewById(R.id.mcpv);
		
		// A null result means no map was passed, and the else branch fetches the data instead.
		loanMap= (HashMap<String, String>) getIntent().getSerializableExtra("loanMap");
		if(loanMap!= null){
			/**
			 * 跳转过来时带有数据，此时把子标号放到全局变量里，供借款详情按钮使用
			 */
			loanId = loanMap.get("loanid");
			borrowId = loanMap.get("borrowid");
			showDetailView(loanMap);	//显示数据
			// FLAG is static, so its value is shared by every instance of this activity and
			// persists after this one closes.
			FLAG = 1;
			beginAmountStr = loanMap.get("beginamount");
			increaseamountStr = loanMap.get("increaseamount");
			// For example, beginamount "100" and increaseamount "50" give the hint 起投100元,递增50元.
			etInvestAmount.setHint("起投"+beginAmountStr+"元"+",递增"+increaseamountStr+"元");
		}else{
			// On this path the intent must carry "loanId" as a string holding an integer, because
			// startRequestDetials parses it with Integer.parseInt.
			String loanIdRequest = getIntent().getExtras().getString("loanId");
			//请求成功后把子标号放到全局变量里，供借款详情按钮使用
			startRequestDetials(loanIdRequest);
			// FLAG is set before the response arrives, so mapRequest stays null until onSuccess
			// runs.
			FLAG = 2;
		}
	}
	
	/**
	 * 主动请求子标单数据
	 * @discription  
	 */
	private void startRequestDetials(String requestLoanId) {
		DialogUtil.showLoading(this);
		SearchLoanDetailRequest sldr = new SearchLoanDetailRequest();
		// A non-numeric id throws NumberFormatException here, before any request is sent, and
		// nothing in this method catches it.
		sldr.setLoanid(Integer.parseInt(requestLoanId));
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getApplicationContext(), sldr, new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
					// The response map is kept so that judge and the invest click can read it
					// while FLAG is 2. The loading dialog is dismissed only in this callback.
					mapRequest = response.responseMap;
					DialogUtil.dismisLoading();
					loanId = mapRequest.get("loanid");
					borrowId = mapRequest.get("borrowid");
					beginAmountStr = mapRequest.get("beginamount");
					increaseamountStr = mapRequest.get("increaseamount");
					showDetailView(mapRequest);
				
			}
			@Override
			public void onFailure(Model_responseResult errorResponse) {
			}
			@Override
			public void failure() {
			
			}
		});
	}

	@Override
	 public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.tv_loan_detail://借款详情按钮
				// The target screen is chosen by the label that showDetailView set. Type "1" sets
				// the borrower-detail label and type "2" the loan-detail label. Any other text
				// does nothing.
				String text = tv_loan_detail.getText().toString();
				if(text.equals("借款详情")){//借款详情
					Intent intent = new Intent(getApplicationContext(),Activity_comLoanDetail.class);
					intent.putExtra("loanId",loanId);
					intent.putExtra("borrowId", borrowId);
					startActivity(intent);
				}else if(text.equals("借款人详情")){//借款人详情
					Intent intent = new Intent(getApplicationContext(),Activity_loanDetail.class);
					intent.putExtra("loanId",loanId);
					intent.putExtra("borrowId",borrowId);
					startActivity(intent);
				}
				break;
			case R.id.tv_invest_history://投资历史
				Intent historyIntent = new Intent(getApplicationContext(),Activity_investRecord.class);
				historyIntent.putExtra("loanId",loanId);
				startActivity(historyIntent);
				break;
			case R.id.etInvestAmount: //投资金额
				try {
					// Takes the text before the first "元" in loanMap's subjectamount, so
					// "5000.00元" becomes "5000.00". The estimate uses this remaining amount, not
					// the amount the user typed. A value with no "元" makes substring throw, and
					// the catch below handles it.
					String sAmount = loanMap.get("subjectamount").substring(0,loanMap.get("subjectamount").indexOf("元"));
					//默认设置为0.00
					String intrestLast = "0.00";
					if (StringUtils.isNotBlank(sAmount)&&loanMap != null) {
						intrestLast = ZUtils.countWithInvestmentDetail(sAmount,"",loanMap.get("interest"),loanMap.get("term"),loanMap.get("repaytype"));
					}
					// The catch below leaves the field unchanged if anything before this line
					// throws.
					et_pre_intrest.setText(intrestLast+"元");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.btn_investnow	://立即投资
				String amountText = etInvestAmount.getText().toString().trim();
				// Login is checked before the amount or any rule, and a logged-out user is sent to
				// the login screen.
				UserP2P user = ZKBCApplication.getInstance().getP2pUser();
				if(user == null){
					Toast.makeText(getApplicationContext(), "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(this,Activity_login.class));
				}else{
					if(StringUtils.isBlank(amountText)){
						ZUtils.customToast(this, "请输入投资金额");
						break;
					}else{
						boolean flag = judge();
						if (flag) {
							// Real-name status is checked only when PAYTYPE is "llzf". Status 0
							// opens the verification screen, status 2 blocks the investment, and
							// any other value falls through to the invest screen.
							if(AppConstants.PAYTYPE.equals("llzf")){
								Integer isrealname = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
								switch (isrealname) {
								case 0:	// 0未认证
									ZUtils.customToast(getContext(), "您还未完成认证,请您先到我的账户进行认证!");
									startActivity(new Intent(this, Activity_gztCheck.class));
									return;
								case 2:	// 2认证审核中
									ZUtils.customToast(getContext(), "您的身份认证审核中,无法认购");
									return;
								}
							}
							// Sends the map that matches FLAG along with the raw typed amount.
							// Request code 1000 is the one onActivityResult checks.
							Intent intent = new Intent(this,InvestRightNowActivity.class);
							if (FLAG == 1) {
								intent.putExtra("loanMap_detial", loanMap);
							} else if (FLAG==2) {
								intent.putExtra("loanMap_detial", mapRequest);
							}
							intent.putExtra("tvInvestAmount", amountText);
							startActivityForResult(intent, 1000);
						}
					}
				}
				break;
				case R.id.et_pre_intrest:	//预计收益
					et_pre_intrest.getText();
					break;
		}
	}
	
	/**
	 * @discription  投资成功后finish本界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity closes only when the invest screen it started returns RESULT_OK.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	
	/**
	 * Views are set up in onCreate and showDetailView, so these two hooks are empty.
	 */
	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
	}
	
	/**
	 * @discription  判定投资的金额是否符合规定
	 * @return
	 */
	public boolean judge(){
		// Worked case with a remaining amount of 10000, a start of 100 and a step of 50. 250
		// passes because (250-100)%50 is 0. 260 fails with a remainder of 10. 100 reaches the
		// final else and passes. 10000 passes because it equals the remaining amount. If the start
		// were 1000 and the remaining amount 600, only exactly 600 would pass.
		String money = etInvestAmount.getText().toString().trim();
		double i_money = CommonUtil.changeToDouble(money); //投资金额
		// map stays null if FLAG is neither 1 nor 2.
		HashMap<String,String> map = null;
		if (FLAG == 1) {
			map = loanMap;
		} else if(FLAG == 2 ){
			map = mapRequest;
		}
		double i_subjectamount = CommonUtil.changeToDouble(map.get("subjectamount"));  //可投金额
		double i_beginamount = CommonUtil.changeToDouble( beginAmountStr);
		double i_increaseamount = CommonUtil.changeToDouble( increaseamountStr);
		
		boolean isLegalInputAmount = false;
		if(i_money > i_subjectamount){
			ZUtils.customToast(this, "投资金额不能大于可投金额，请重新输入");
		}else if(i_beginamount > i_subjectamount){
			if(i_money != i_subjectamount){
				ZUtils.customToast(this, "投资金额只能为" + map.get("subjectamount") +"元");
			}else{
				isLegalInputAmount = true;
			}
		}else if(i_money < i_beginamount){
			if(i_beginamount <= i_subjectamount){
				ZUtils.customToast(this, "您输入的金额不能小于起投金额，请重新输入");
			}else{
				isLegalInputAmount = true;
			}
		}else if(i_money > i_beginamount){
			// These are doubles, so a step of 0 gives NaN, which is never equal to 0. The amount
			// is then rejected unless it equals the remaining amount.
			if((i_money != i_subjectamount) && (i_money-i_beginamount)%i_increaseamount != 0){
				ZUtils.customToast(this, "您输入的金额不符合规定，请重新输入");
			}else{
				isLegalInputAmount = true;
			}
		}else{
			isLegalInputAmount = true;
		}
		return isLegalInputAmount;
	}
	
	
	private void showDetailView(HashMap<String,String> map) {
		// Everything is inside one try block. A missing "type" or "status" key, or a non-numeric
		// amount, stops the method at that point, and later fields are left as they are.
		try {
			iv_com = (ImageView)findViewById(R.id.borrowdetail_com_icon);
			iv_per = (ImageView)findViewById(R.id.borrowdetail_per_icon);
			String type = map.get("type");
			//从列表中传过来的type为2代表是请求信用的
			if(type.equals("1")){
				iv_com.setVisibility(View.INVISIBLE);  //企业借款
				tv_loan_detail.setText("借款人详情");
			}else if(type.equals("2")){
				tRowUseRow.setVisibility(View.INVISIBLE);
				iv_per.setVisibility(View.INVISIBLE);//信用借款
				tv_loan_detail.setText("借款详情");
			}
			// Whatever getNumFromStr returns is cut at its first "." so Integer.valueOf gets only
			// the whole part, for example "5000.50" becomes "5000".
			String subjectAmount = CommonUtil.getNumFromStr(map.get("subjectamount"));
			if (subjectAmount.contains(".")) {
				subjectAmount = subjectAmount.substring(0,subjectAmount.indexOf("."));
			}
			// The invest container is made visible only when the status is 投标中 and the remaining
			// amount is above 0. Otherwise it keeps the visibility set by the layout.
			if (map.get("status").equals("投标中") && Integer.valueOf(subjectAmount) > 0) {//判断是否显示‘立即投资’按钮
				ll_bottomContainer.setVisibility(View.VISIBLE);
			}
			String s =  map.get("progress");
			tvTitle = (TextView)findViewById(R.id.tvTitle);
			tvProgress = (TextView)findViewById(R.id.tvProgress);
			tvInstrest = (TextView)findViewById(R.id.tvInstrest);
			tvTotalMoney = (TextView)findViewById(R.id.tvTotalMoney);
			tvCanInvestMoney = (TextView)findViewById(R.id.tvCanInvestMoney);
			tvTerm = (TextView)findViewById(R.id.tvTerm);
			tvPayType = (TextView)findViewById(R.id.tvPayType);
			tvEndTime = (TextView)findViewById(R.id.tvEndTime);
			
			tvTitle.setText(map.get("title") == null ? "" : map.get("title"));
			tvInstrest.setText(map.get("interest"));
			tvTotalMoney.setText(map.get("amount"));
			tvCanInvestMoney.setText(map.get("subjectamount"));
			String s1 = map.get("subjectamount");
			String strTerm = map.get("term");
			tvTerm.setText(strTerm);
			tvPayType.setText(map.get("repaytype"));
			String id = map.get("use");
				// Looks up the "use" id in the loan types and writes the matching type name into
				// tvEndTime. If several entries match, the last one wins. If none match, the text
				// is left as it is.
				for (Model_loanType temp : AppConstants.loanTypeMaps) {
					if (temp.getId().equals(id)) {
						tvEndTime.setText(temp.getType());
					}
				}
			String pbstr = map.get("progress");
				if (pbstr != null) {
					if (pbstr.contains(".")) {
						// Keeps the integer part, so "45.00" becomes "45". Progress without a "."
						// is never drawn.
						pbstr = pbstr.substring(0, pbstr.indexOf("."));
						mcpv.postSetProgress(Integer.parseInt(pbstr));
						tvProgress.setText(pbstr+"%");
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These views are looked up again on every call to showDetailView rather than in onCreate.
	 */
	private TextView tvTitle;
	private TextView tvProgress;
	private TextView tvInstrest;
	private TextView tvTotalMoney;
	private TextView tvCanInvestMoney;
	private TextView tvTerm;
	private TextView tvPayType;
	private TextView tvEndTime;
	
}
