/*
 * Shows the confirmation screen for investing a fixed amount in one loan, then either submits the
 * investment directly or hands off to a payment screen. onCreate first requests the coupon list
 * for the amount passed in the intent. On success, that request builds the spinner entries,
 * attaches the confirm handler through initPopuWindow, and then fetches the account balance into
 * i_balamount. The confirm handler checks the amount against the loan's limit, the balance, the
 * remaining amount, the starting amount and the step, then the agreement toggle and the trade
 * password, and finally branches on AppConstants.PAYTYPE. Results from the payment screen are
 * passed back to the caller through setResult.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.PayUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;
import net.zkbc.p2p.fep.message.protocol.SearchInvestRedMoneyListRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitInvestRequest;

/**
 * 确认投标信息
 * 
 */
public class InvestRightNowActivity extends Activity_base {

	private PopupWindow popupWindow, popupWindow1;
	BigDecimal chooseMoney;
	BigDecimal realMoney;
	private TextView tv_protocol, tvInstrest, tv_term,tv_realMoney,tvInvestAmount;
	TextView tv_protocol_privacy;
	private LinearLayout ll_canNotUseMoney,ll_canUseMoney;
	private Button btn_checkButton;
	Spinner sp2;
	List<HashMap<String, String>> listMap,listMap1;
	/** 请求得到的红包列表 */
	List<HashMap<String, String>> mapsList;
	/** 投的标的 */
	private HashMap<String, String> loanMap;
	/** 红包spinner集合 */
	List<SPModel> spModelList;
	private String beginamount, increaseamount, subjectamount, limitmoney,payPass;
	/** 选的红包id */
	String cuoponId = "", couponsJxId = "";
	/** 投标红包列表查询类型 */
	String TYPE = "0";
	// 查询到的投标账户
	private UserP2P investUser;
	private double i_balamount;
	private int investAmount;
	private EditText et_jyPwd;
	private TextView tv_jyPwd, tv_invest_remain, tv_forgetPayPass, btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_invest_rightnow);
         // investAmount is set inside this call, and synchronously, before initView writes it into
         // tvInvestAmount and tv_realMoney, so this call must stay ahead of initView.
         requestInvestRedBasList();
        loanMap = (HashMap<String, String>) getIntent().getExtras().get("loanMap_detial");
        investUser=ZKBCApplication.getInstance().getP2pUser();
        listMap = new ArrayList<HashMap<String, String>>();
        listMap1 = new ArrayList<HashMap<String, String>>();
        chooseMoney = new BigDecimal(0);
        realMoney = new BigDecimal(0);
        
        ll_canNotUseMoney=(LinearLayout) findViewById(R.id.ll_canNotUseMoney);
        ll_canUseMoney=(LinearLayout)findViewById(R.id.ll_canUseMoney);
        String loanclassify = loanMap.get("loanclassify");
        // Only the value "1" hides the coupon area and shows ll_canNotUseMoney; a blank, missing
        // or any other value shows the coupon area.
        if(StringUtil.isNotBlank(loanclassify)&&loanclassify.equals("1")){
            //表示不可使用代金券
            ll_canNotUseMoney.setVisibility(View.VISIBLE);
            ll_canUseMoney.setVisibility(View.GONE);
        }else{
            ll_canNotUseMoney.setVisibility(View.GONE);
            ll_canUseMoney.setVisibility(View.VISIBLE);
        }
        initView();
		initListener();		
		
    }
	private void requestInvestRedBasList(){
		SearchInvestRedMoneyListRequest request=new SearchInvestRedMoneyListRequest();
		// The extra must be a whole-number string such as "1000"; a decimal like "1000.50" or a
		// missing extra makes Integer.valueOf throw NumberFormatException.
		investAmount=Integer.valueOf(getIntent().getStringExtra("tvInvestAmount"));
		request.setAmount(new StringBuilder(String.valueOf(investAmount)).toString());
		request.setSearchtype("20");
		request.setType(TYPE);
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		// The loading dialog stays up through both the coupon request and the nested balance
		// request, and each onSuccess dismisses it.
		DialogUtil.showLoading(this);
		RequestManagerZK zk=new RequestManagerZK();
		zk.setListFlag("investRedMoneyList");
		zk.startHttpRequest(this,request ,new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// The list is rebuilt on each success with the "no coupon" entry at index 0, so
				// spinner positions map directly to spModelList indexes and position 0 means no
				// coupon.
				spModelList = new ArrayList<SPModel>();
				SPModel model0=new SPModel("","不使用红包","","");
				spModelList.add(model0);
				mapsList=response.responseListMap;
				if (mapsList != null && mapsList.size() > 0) {
					for (HashMap<String, String> map : mapsList) {
						SPModel model = new SPModel(map.get("id"),
								map.get("userange"), map.get("amount"),
								map.get("way"));
						spModelList.add(model);
					}
				}
				// initPopuWindow is the only place the confirm listener is attached, so the
				// confirm button does nothing until the coupon list has arrived.
				initPopuWindow();
				PayUtil.getAccountAmount(InvestRightNowActivity.this, new RequestManagerZK.IResponseCallBack(){
					@Override
					public void onSuccess(Model_responseResult response) {
						DialogUtil.dismisLoading();
						// Thousands separators are removed before parsing, so "1,234.56" becomes
						// "1234.56" before CommonUtil converts it to a double.
						i_balamount = CommonUtil.changeToDouble(CommonUtil.getTwoPoint(response.responseMap.get("balamount").replace(",", "")));

					}
					// Without the balance every confirm would read 0 and open the top-up page, so the
					// screen closes; the request layer has shown why.
					@Override
					public void onFailure(Model_responseResult response) {
						finish();
					}
					@Override
					public void failure() {
						finish();
					}
				});
			}
			
			// Without the list the confirm button gets no listener, so the screen closes; the
			// request layer has shown why.
			@Override
			public void onFailure(Model_responseResult response) {
				finish();
			}
			
			@Override
			public void failure() {
				finish();
			}
		});
	}
	
	@Override
    protected void initView() {

		setTitleText("确认投标信息");
		setTitleBack();		
		sp2 = (Spinner) findViewById(R.id.sp2);
		btn_checkButton= (Button)findViewById(R.id.cb);
		// Tag 1 means the agreement is accepted, and the screen starts accepted; the confirm
		// handler treats tag 0 as not accepted.
		btn_checkButton.setTag(1);
		 btn_checkButton.setOnClickListener(new View.OnClickListener() {  
			   
	            @Override  
	            public void onClick(View v) {  
	            	// Each click flips the tag between 1 and 0 and swaps the background to match.
	            	if (Integer.parseInt(v.getTag().toString()) == 0) {  
	                    ((Button)v).setBackgroundResource(R.drawable.btn_checked);  
	                    v.setTag(1);  
	                } else {  
	                    ((Button)v).setBackgroundResource(R.drawable.btn_unchecked);  
	                    v.setTag(0);  
	                } 	                
	            }  
	        }); 
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_protocol_privacy=(TextView)findViewById(R.id.tv_protocol_privacy);
		tv_protocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvestRightNowActivity.this,
						Activity_useTerm.class);
				startActivity(intent);
			}
		});
		tv_protocol_privacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvestRightNowActivity.this,
						Activity_privacyTerm.class);
				startActivity(intent);
			}
		});
		TextView tvBorrowAmount = (TextView) findViewById(R.id.tvBorrowAmount);
		tvBorrowAmount.setText(loanMap.get("amount"));
		TextView tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvPayType.setText(loanMap.get("repaytype"));
		TextView tvGuaranteeRange = (TextView) findViewById(R.id.tvGuaranteeRange);
		tvGuaranteeRange.setText("本金保障");
		// 取得可投金额
		TextView tvLeftAmount = (TextView) findViewById(R.id.tvLeftAmount);
		tvLeftAmount.setText(loanMap.get("subjectamount"));
		// 投标的金额
		tvInvestAmount = (TextView) findViewById(R.id.tvInvestAmount);
		tvInvestAmount.setText(new StringBuilder(String.valueOf(investAmount)).toString());
		tv_realMoney = (TextView) findViewById(R.id.tv_realMoney);
		tv_realMoney.setText(new StringBuilder(String.valueOf(investAmount)).toString());
		tvInstrest = (TextView) findViewById(R.id.tvInstrest);
		btn_ok = (TextView) findViewById(R.id.btn_ok);
		tv_term = (TextView) findViewById(R.id.tv_term);
		tvInstrest.setText(new StringBuilder(String.valueOf(loanMap.get("interest"))).append("%").toString());
		subjectamount = loanMap.get("subjectamount");
		// The literal "0.00元" becomes "0.00"; any other value goes through CommonUtil's number
		// extraction, and the confirm handler later parses the result as a double.
		subjectamount = "0.00元".equals(subjectamount) ? "0.00"
				: CommonUtil.getTwoPoint(CommonUtil
						.getNumFromStr(subjectamount));
		tv_term.setText(loanMap.get("term"));
		beginamount = loanMap.get("beginamount");
		increaseamount = loanMap.get("increaseamount");
		// These three stay as raw strings and are parsed on every confirm; limitmoney goes into
		// new BigDecimal, which throws on null or non-numeric text.
		limitmoney = loanMap.get("limitmoney");		
		tv_jyPwd = (TextView) findViewById(R.id.tv_jyPwd);
		et_jyPwd = (EditText) findViewById(R.id.et_jyPwd);
		tv_forgetPayPass = (TextView) findViewById(R.id.tv_forgetPayPass);
		tv_forgetPayPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InvestRightNowActivity.this, Activity_forgetPassword.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initListener() {

	}
	
	private void initPopuWindow() {
		if (spModelList != null) {
			ArrayAdapter<SPModel> spinnerAdapter = new ArrayAdapter<SPModel>(this,R.layout.spinner_text, spModelList);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_loan);
			sp2.setAdapter(spinnerAdapter);
			sp2.setSelection(0, true);
			sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A non-zero position records the coupon id and rewrites the amount text
					// according to its way. A way value other than "0" or "2" sets the id but
					// leaves the text unchanged. Position 0 restores the plain amount and clears
					// the id.
					if(position>0){
						cuoponId = spModelList.get(position).getId();
						if("0".equals(spModelList.get(position).getWay())){
							tv_realMoney.setText(new StringBuilder(String.valueOf(investAmount)).append
									("元，").append(spModelList.get(position).getAmount())
									.append("元投资成功后返还.").toString());						
						}else if("2".equals(spModelList.get(position).getWay())){
							tv_realMoney.setText(new StringBuilder(String.valueOf(investAmount)).append
									("元，体验金只产生收益.").toString());
						}
						
					}else{
						tv_realMoney.setText(new StringBuilder(String.valueOf(investAmount)).append("元").toString());
						cuoponId = "";
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});				
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checks run in order and the first match wins. Failing the limit,
					// remaining-amount or starting-amount checks closes the screen. Failing the
					// step, agreement or password checks only shows a hint. Example: start 100,
					// step 50, remaining 1000 and amount 175 passes the first checks and then
					// fails the step check.
					double i_subjectamount = CommonUtil.changeToDouble(subjectamount);
					double i_beginamount = CommonUtil.changeToDouble(beginamount);
					double i_increaseamount = CommonUtil.changeToDouble(increaseamount);
					// 获得焦点
					et_jyPwd.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_jyPwd, InputMethodManager.SHOW_IMPLICIT);					
					BigDecimal investAmountB = new BigDecimal(investAmount);
					BigDecimal limitMoneyB = new BigDecimal(limitmoney);

					if(investAmount<0){
						ZUtils.customToast(InvestRightNowActivity.this, "输入金额不能小于红包金额");
						finish();												
					}else if(investAmountB.compareTo(limitMoneyB)>0){
						ZUtils.customToast(InvestRightNowActivity.this, "您输入的金额超过投资限额");
						finish();
					}else if(investAmount>i_balamount){
						ZUtils.customToast(InvestRightNowActivity.this, "可用余额不足，请充值");
						Intent intent=new Intent();
						intent.setClass(InvestRightNowActivity.this, TopupAndTiXianActivity.class);
						intent.setFlags(1);
						startActivity(intent);
					}else if (investAmount > i_subjectamount) {
						ZUtils.customToast(InvestRightNowActivity.this, "投资金额不能大于可投金额，请重新输入");
						finish();
					} else if (i_beginamount > i_subjectamount&&investAmount!=i_subjectamount) {
						ZUtils.customToast(InvestRightNowActivity.this, "投资金额只能为" + subjectamount
								+ "元");
						finish();
					} else if (investAmount < i_beginamount
							&& i_beginamount <= i_subjectamount) {
						ZUtils.customToast(InvestRightNowActivity.this, "您输入的金额不能小于起投金额，请重新输入");
						finish();
					} else if (investAmount > i_beginamount && investAmount!=i_subjectamount
							&& (investAmount - i_beginamount) % i_increaseamount != 0) {
						DialogUtil.showHintDialog(InvestRightNowActivity.this,
								"您输入的金额不符合规定，请重新输入");						
						// Only the displayed text is cleared; the investAmount field keeps its
						// value.
						tvInvestAmount.setText("");
						tvInvestAmount.requestFocus();
					} else if (Integer.parseInt(btn_checkButton.getTag().toString()) == 0) {
						DialogUtil.showHintDialog(InvestRightNowActivity.this, "请选中我们的协议");
					}else if(et_jyPwd.getText().toString().length()==0||et_jyPwd.getText().toString().equals("")){
						DialogUtil.showHintDialog(InvestRightNowActivity.this, "请输入交易密码");
					} 
					else {
						// "llzf" submits here with the typed password, and "hftx" opens the
						// external payment screen; any other PAYTYPE does nothing on confirm.
						if (AppConstants.PAYTYPE.equals("llzf")) {
							payPass=et_jyPwd.getText().toString();
							doNextLLZF();
						} else if (AppConstants.PAYTYPE.equals("hftx")) {					
							doNextHF();
						}
					}				
				}
			});			
		}
	}

	/** 汇付支付下一步跳转 */
	protected void doNextHF() {
		Intent intent = new Intent();
		intent.setClass(this, InvestOperationActivity.class);
		// The coupon ids travel to the next screen inside loanMap; an empty cuoponId means no
		// coupon was chosen.
		loanMap.put("couponsId", cuoponId);
		loanMap.put("couponsJxId", couponsJxId);
		intent.putExtra("loanmap", loanMap);
		intent.putExtra("money", investAmount);
		// onActivityResult switches on the result code only, so request code 1000 is not checked
		// there.
		startActivityForResult(intent, 1000);
	}

	/** 连连支付下一步跳转 */
	protected void doNextLLZF() {
		requestDoInvest();
	}

	/** 第三方支付交易密码验证是否正确,成功后投资 */
	private void requestDoInvest() {		
		SubmitInvestRequest request=new SubmitInvestRequest();
		// The coupon id is sent as an empty string when spinner position 0 is selected.
		request.setInvestamount(investAmount);
		request.setLoanid(loanMap.get("loanid"));
		request.setRedmoneyid(cuoponId);
		request.setPaypassword(payPass);
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		DialogUtil.showLoading(this);
		RequestManagerZK zk=new RequestManagerZK();
		zk.startHttpRequest(this,request ,new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				ZUtils.customToast(InvestRightNowActivity.this, "投资成功");
				Intent intent=new Intent();
				intent.putExtra("investAmount",new StringBuilder(String.valueOf(investAmount)).toString());
				// On success the caller receives result code 1200, with the invested amount as a
				// string extra.
				setResult(1200,intent);
				finish();				
			}
			
			@Override
			public void onFailure(Model_responseResult response) {
				// A rejected submit shows the server's message and leaves the screen open so the
				// password can be retyped.
				ZUtils.customToast(InvestRightNowActivity.this, response.statusMessage);
				
			}
			
			@Override
			public void failure() {				
			}
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 first refreshes the stored balance and then returns 100; code 200 is returned
		// as it is; any other code leaves the screen open.
		switch (resultCode) {
		case 100:
			startHttpAccount();
			break;
		case 200:
			setResult(200);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**重新请求我的账户信息*/
	private void startHttpAccount() {
		GetMyAccountRequest rmr=new GetMyAccountRequest();
		final UserP2P user=ZKBCApplication.getInstance().getP2pUser();
		rmr.setSessionId(user.getSessionId());
		RequestManagerZK rm=new RequestManagerZK();
		rm.startHttpRequest(this,rmr, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				if(response.responseMap!=null){
					// The fresh balance is written into the shared user object from
					// ZKBCApplication, so other screens reading that user see it.
					user.setBalamount(response.responseMap.get("balamount"));
				}
				// Result 100 is returned even when responseMap is null; a failed request leaves
				// the screen open without a result.
				setResult(100);
				finish();
			}
			@Override
			public void onFailure(Model_responseResult response) {
			}
			@Override
			public void failure() {
			}
		});					
	}

	/** 红包实体类 */
	class SPModel {
		/**
		 * value is the label the spinner shows through toString, and amount appears in the
		 * cash-back text when a coupon with way "0" is chosen.
		 */
		String id, value, amount;
		/** 0表示投资返现红包，2表示体验金 */
		String way;

		SPModel(String id, String value, String amount, String way) {
			super();
			this.id = id;
			this.value = value;
			this.amount = amount;
			this.way = way;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getWay() {
			return way;
		}

		public void setWay(String way) {
			this.way = way;
		}

		@Override
		public String toString() {
			return value;
		}

	}

}
