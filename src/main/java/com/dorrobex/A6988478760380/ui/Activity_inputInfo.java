/*
 * Collects a borrow application from five text fields and a loan-type spinner, checks each value
 * in a fixed order, and submits it as a SubmitBorrowRequest. The limits for amount, term and
 * interest rate come from a HashMap passed in the launching Intent under "map". They are shown as
 * field hints and used again in validation. Loan-type labels and ids are built from
 * AppConstants.loanTypeMaps before the spinner adapter is created. The activity watches all five
 * fields, so the Next button is enabled only while each holds non-blank text; a click then walks
 * the checks and stops at the first failure with a hint dialog.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_loanType;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.SearchInputBorrowInfoRequest;
import net.zkbc.p2p.fep.message.protocol.SearchInputBorrowInfoResponse;
import net.zkbc.p2p.fep.message.protocol.SubmitBorrowRequest;

public class Activity_inputInfo extends Activity_base implements TextWatcher{
	EditText etTitle;
	EditText etAmount;
	EditText etTerm;
	EditText etInterest;
	EditText etDiscript;
	Spinner sp1;
	Spinner sp2;
	Button btnNext;
	/**
	 * Labels shown in sp1: only the entries whose isShow() is true, in the same order and length
	 * as loanTypeIds.
	 */
	String loanTypeNames[];
	String loanTypeIds[];
	/**
	 * Null until the input-info request started in onCreate succeeds and its callback stores the
	 * response here.
	 */
	SearchInputBorrowInfoResponse searchInputBorrowInfoResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_info);
		setTitleText("借款信息填写");
		setTitleBack();
		// Must run before the adapter is built below, because it fills loanTypeNames and loanTypeIds. If
		// AppConstants.loanTypeMaps is null, both arrays stay null.
		initLoanTypeDatas();
		@SuppressWarnings("unchecked")
		final HashMap<String,String> map=(HashMap<String, String>) getIntent().getSerializableExtra("map");
		// Starts the input-info request behind a loading dialog; the views below are set up
		// without waiting for its answer.
		startRequestBorrowInputInfo();
		etTitle=(EditText) findViewById(R.id.etTitle);
		etTerm=(EditText) findViewById(R.id.etTerm);
		etInterest=(EditText) findViewById(R.id.etInterest);
		etDiscript=(EditText) findViewById(R.id.etDiscript);
		etAmount=(EditText) findViewById(R.id.etAmount);
		//添加一眼就看见对象的监听器
		etTitle.addTextChangedListener(this);
		etTerm.addTextChangedListener(this);
		etInterest.addTextChangedListener(this);
		etDiscript.addTextChangedListener(this);
		etAmount.addTextChangedListener(this);
		sp1=(Spinner) findViewById(R.id.sp1);
		btnNext=(Button) findViewById(R.id.btnNext);
		//初始化
		btnNext.setBackgroundResource(R.drawable.dengdai);
		// Starts disabled; the TextWatcher callbacks turn it on once all five fields hold text.
		btnNext.setEnabled(false);
		
		// Each hint shows the allowed range, e.g. amountlimitb "1000" and amountlimite "50000"
		// give the hint "1000元~50000元".
		etAmount.setHint(map.get("amountlimitb")+"元~"+map.get("amountlimite")+"元");
		etTerm.setHint(map.get("borrowtermb")+"~"+map.get("borrowterme")+""+map.get("termunit"));
		etInterest.setHint(CommonUtil.getTwoPoint(map.get("interestrateb"))+"%~"+CommonUtil.getTwoPoint(map.get("interestratee"))+"%");
		// One request object is shared by the spinner listener and the click handler. Each field
		// that passes is set on it as validation proceeds, so its borrow type is whatever the
		// spinner last selected.
		final SubmitBorrowRequest rbr=new SubmitBorrowRequest();
		//设置适配器：借款类型
		final ArrayAdapter<String> loanTypeAdapter=new ArrayAdapter<String>(this,R.layout.spinner,loanTypeNames);
		loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(loanTypeAdapter);
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// loanTypeIds holds the ids parallel to the labels in loanTypeNames, so the same position picks
				// the matching id.
				rbr.setBorrowtype(loanTypeIds[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		/*
		 * 确认填写的信息是否无误的代码
		 */
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks are nested so each runs only after every earlier field passes; the
				// first failure shows its message and nothing is sent.
				if(StringUtil.isBlank(etTitle.getText().toString())){
					DialogUtil.showHintDialog(Activity_inputInfo.this, "请输入标题");
				}else{
					String title=etTitle.getText().toString();
					if(title.length()>20||title.length()<4){
						DialogUtil.showHintDialog(Activity_inputInfo.this, "借款标题必须为4~20个字符");
					}else if(title.charAt(0)>='0'&&title.charAt(0)<='9'){
						DialogUtil.showHintDialog(Activity_inputInfo.this, "借款标题不能以数字开头");
					}else{
						rbr.setTitle(etTitle.getText().toString());
						if(StringUtil.isBlank(etAmount.getText().toString())){
							DialogUtil.showHintDialog(Activity_inputInfo.this, "请输入借款金额");
						}else{
							String amountStr=etAmount.getText().toString();
							// The int value is used only for the multiple-of-1000 test; the range
							// test passes the raw string to CommonUtil.noBetweenTwo.
							int amount=Integer.parseInt(amountStr);
							String beginAmount=map.get("amountlimitb");
							String endAmount=map.get("amountlimite");
							if(CommonUtil.noBetweenTwo(beginAmount, endAmount, amountStr)) {
								DialogUtil.showHintDialog(Activity_inputInfo.this, "借款金额在"+beginAmount+"~"+endAmount+"之间");
							}else if(amount%1000!=0) {
								DialogUtil.showHintDialog(Activity_inputInfo.this, "借款金额必须是1000的整数倍");
							}else {
								rbr.setAmount(Double.valueOf(amountStr));
//								借款期限
								if(StringUtils.isBlank(etTerm.getText().toString())) {
									DialogUtil.showHintDialog(Activity_inputInfo.this, "请输入借款期限");
								}else {
									String term=etTerm.getText().toString();
									String beginTerm=map.get("borrowtermb");
									String endTerm=map.get("borrowterme");
									if(CommonUtil.noBetweenTwo(beginTerm, endTerm, term)) {
										String termunit=map.get("termunit");
										// Changes only the wording of the message, so a 3~12 range
										// in "月" reads "借款期限在3~12个月之间".
										if(termunit.equals("月")) termunit="个月";
										DialogUtil.showHintDialog(Activity_inputInfo.this, "借款期限在"+beginTerm+"~"+endTerm+termunit+"之间");
									}else {
										int termUnitCode=1;
										String termUnit=map.get("termunit");
										// Any unit without "天" is sent as code 3, so "天" maps to 1
										// and "月" to 3.
										if(!termUnit.contains("天")) termUnitCode=3;
										rbr.setTermcount(term);
										rbr.setTermunit(termUnitCode+"");//1是天，3是月
										if(StringUtils.isBlank(etInterest.getText().toString())) {
											DialogUtil.showHintDialog(Activity_inputInfo.this, "请输入借款利率");
										}else {
											String interest=etInterest.getText().toString();
											// The bounds get the same getTwoPoint formatting as
											// the interest hint, so the message shows the range
											// the user saw.
											String beginInterest=CommonUtil.getTwoPoint(map.get("interestrateb"));
											String endInterest=CommonUtil.getTwoPoint(map.get("interestratee"));
											if(CommonUtil.noBetweenTwo(beginInterest, endInterest, interest)) {
												DialogUtil.showHintDialog(Activity_inputInfo.this, "借款利率在"+beginInterest+"%~"+endInterest+"%之间");
											}else {
												rbr.setAnnualinterestrate(Double.valueOf(interest));
												//借款描述
												if(StringUtils.isBlank(etDiscript.getText().toString())) {
													DialogUtil.showHintDialog(Activity_inputInfo.this, "请输入借款描述");
												}else {
													String discript=etDiscript.getText().toString();
													// The description length is turned into a string so
													// it can go through the same range helper as the
													// numeric fields, with bounds 10 and 200.
													if(CommonUtil.noBetweenTwo("10", "200", discript.length()+"")) {
														DialogUtil.showHintDialog(Activity_inputInfo.this, "借款描述必须为10~200之间的字符");
													}else {
														rbr.setProducttype(map.get("id"));
														rbr.setDescription(etDiscript.getText().toString());
														DialogUtil.showLoading(Activity_inputInfo.this);
														RequestManagerZK zk=new RequestManagerZK();
														// The session id comes from the logged-in user held
														// by the application singleton and is set just
														// before sending.
														rbr.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
														zk.startHttpRequest(Activity_inputInfo.this, rbr, new RequestManagerZK.IResponseCallBack() {
															@Override
															public void onSuccess(Model_responseResult response) {
																DialogUtil.dismisLoading();
																DialogUtil.showHintDialog(Activity_inputInfo.this, "提交申请成功,等待后台审核");
																// After a successful submit the activity closes and
																// the user returns to the previous screen.
																finish();
															}
															@Override
															public void onFailure(	Model_responseResult response) {
																DialogUtil.dismisLoading();
																// The activity stays open with the entered values,
																// so the user can press Next again.
																DialogUtil.showHintDialog(Activity_inputInfo.this, "提交申请失败,请重试!");
															}
															@Override
															public void failure() {
															}
														});
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 初始化借款类型的数据
	 */
	private void initLoanTypeDatas(){
		// Reads the shared loan-type list directly; the labels and ids are rebuilt from it each
		// time the activity is created.
		ArrayList<Model_loanType> loanTypeMaps=AppConstants.loanTypeMaps;
		if(loanTypeMaps!=null){
			ArrayList<String> names=new ArrayList<String>();
			ArrayList<String> ids=new ArrayList<String>();
			// A hidden type is skipped in both lists at once, which keeps names and ids aligned by
			// index for the spinner listener.
			for(Model_loanType model:loanTypeMaps){
				if(model.isShow()){
					names.add(model.getType());
					ids.add(model.getId());
				}
			}
			loanTypeNames=new String[names.size()];
			loanTypeIds=new String[ids.size()];
			names.toArray(loanTypeNames);
			ids.toArray(loanTypeIds);
		}
		
	}
	
	//开始加载借款信息的输入界面
	private void startRequestBorrowInputInfo() {
		SearchInputBorrowInfoRequest sibir=new SearchInputBorrowInfoRequest();
		sibir.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		DialogUtil.showLoading(this);
		RequestManagerZK rm=new RequestManagerZK();
		rm.setListFlag("picList");
		rm.startHttpRequest(this, sibir,new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				// Stores the parsed response for this screen before closing the loading dialog
				// shown when the request started.
				searchInputBorrowInfoResponse=response.searchInputBorrowInfoResponse;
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
	
	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Any edit first disables the button; onTextChanged and afterTextChanged turn it back on
		// if every field still has text.
		btnNext.setBackgroundResource(R.drawable.dengdai);
		btnNext.setEnabled(false);
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// If any field is blank, the button is turned off. For example, clearing the title while
		// the other fields stay filled disables it.
		if(StringUtils.isBlank(etTitle.getText().toString()) || StringUtils.isBlank(etAmount.getText().toString()) ||
				StringUtils.isBlank(etTerm.getText().toString()) || StringUtils.isBlank(etInterest.getText().toString()) ||
				StringUtils.isBlank(etInterest.getText().toString()) || StringUtils.isBlank(etDiscript.getText().toString())) {
			btnNext.setBackgroundResource(R.drawable.dengdai);
			btnNext.setEnabled(false);
		}
		// The non-short-circuit & reads every field, but the result matches && because reading
		// text has no side effect; the button is enabled only when all five are non-blank.
		if(StringUtils.isNotBlank(etTitle.getText().toString()) & StringUtils.isNotBlank(etAmount.getText().toString()) &
				StringUtils.isNotBlank(etTerm.getText().toString()) & StringUtils.isNotBlank(etInterest.getText().toString()) &
				StringUtils.isNotBlank(etInterest.getText().toString()) & StringUtils.isNotBlank(etDiscript.getText().toString())) {
			btnNext.setBackgroundResource(R.drawable.btn_bottom_selector);
			btnNext.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The same enable check is repeated after the edit is applied, so the button's final state
		// matches the field contents after each keystroke.
		if(StringUtils.isNotBlank(etTitle.getText().toString()) & StringUtils.isNotBlank(etAmount.getText().toString()) &
				StringUtils.isNotBlank(etTerm.getText().toString()) & StringUtils.isNotBlank(etInterest.getText().toString()) &
				StringUtils.isNotBlank(etInterest.getText().toString()) & StringUtils.isNotBlank(etDiscript.getText().toString())) {
			btnNext.setBackgroundResource(R.drawable.btn_bottom_selector);
			btnNext.setEnabled(true);
		}
	}
}
