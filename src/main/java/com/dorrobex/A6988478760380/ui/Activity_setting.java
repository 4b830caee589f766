/*
 * Shows the account settings screen and sends each tap to its flow: gesture password, phone and
 * e-mail verification, identity verification, login and trade passwords, and bank card binding.
 * init finds the views, reads whether a gesture password is stored, then calls initData. initData
 * calls initView for the bank card area and fills the phone, identity and e-mail labels from the
 * cached user returned by ZKBCApplication.getInstance().getP2pUser(). That cached user is read
 * again on each resume once CommonUtil.refreshAccount succeeds, and again after phone or e-mail
 * verification returns RESULT_OK. AppConstants.PAYTYPE decides how the bank card row behaves and
 * whether the trade password row shows.
 */
package com.dorrobex.A6988478760380.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;

/**
 * 账户设置页  包括手机认证，邮箱绑定,修改密码，身份认证
 */
@SuppressWarnings("deprecation")
public class Activity_setting extends Activity_base implements View.OnClickListener{

	private TextView tv_phone_number,
			tv_mail_bind,tv_title,tv_has_identify_tel,tv_bank_bind,tv_mail_hasbind,tv_mail_number,tv_business_password_set,tv_mobile_certificate,tv_identity_certificate,tv_payment_name,tv_ishas_register;
	private Button btn_back;
	private LinearLayout ll_mail_bind,ll_telephone_number,ll_login_password_reset,ll_mail_number,ll_safeset_gesturepwd,ll_safeset_personcertify,ll_set_gesture,ll_mobile_certificate,ll_safeset_loginpwd,ll_safeset_tradePwd;
	private View view_2;
	
	/**
	 * Set once in init from shared preferences; hasSetGesturePwd always ends with the same value,
	 * and it is that field onClick reads.
	 */
	private boolean isGestureSet=false;//手势标记 true:已设置手势密码  false：未设置手势密码
	boolean hasSetGesturePwd;
	
	private RelativeLayout rl_safeset_mobilecertify,rl_safeset_mailbond;//手机号认证，邮箱认证
	
	/**
	 * Copies of the cached user's ID card number, e-mail and phone, refreshed by each initData;
	 * onClick reads phonenumber and email to decide whether a verification screen opens.
	 */
	private String idcardnumber,email,phonenumber;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including the first show after onCreate, so
		// initData runs once from init and again each time the account refresh reports success.
		CommonUtil.refreshAccount(this, new CommonUtil.RefreshSuccess() {
			
			@Override
			public void onSuccess() {
				initData();
			}
		});
	}

	/**
	 * Bound in initView rather than init, so it is looked up again on every initData call.
	 */
	private RelativeLayout rlMyBankCard;
	private TextView tvModifyBankCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_set);
		setTitleText("账户设置");
		setTitleBack();
		init();
		initListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		ll_safeset_gesturepwd=(LinearLayout) findViewById(R.id.ll_safeset_gesturepwd);
		ll_safeset_gesturepwd.setOnClickListener(this);
		rl_safeset_mobilecertify=(RelativeLayout) findViewById(R.id.rl_safeset_mobilecertify);
		ll_safeset_personcertify=(LinearLayout) findViewById(R.id.ll_safeset_personcertify);
		rl_safeset_mailbond=(RelativeLayout) findViewById(R.id.rl_safeset_mailbond);
		ll_safeset_loginpwd=(LinearLayout) findViewById(R.id.ll_safeset_loginpwd);
		rl_safeset_mobilecertify.setOnClickListener(this);
		ll_safeset_personcertify.setOnClickListener(this);
		rl_safeset_mailbond.setOnClickListener(this);
		ll_safeset_loginpwd.setOnClickListener(this);
		ll_set_gesture=(LinearLayout) findViewById(R.id.ll_set_gesture);
		tv_mobile_certificate=(TextView) findViewById(R.id.tv_mobile_certificate);
		ll_mobile_certificate=(LinearLayout) findViewById(R.id.ll_mobile_certificate);
		tv_identity_certificate=(TextView) findViewById(R.id.tv_identity_certificate);
		tv_ishas_register=(TextView) findViewById(R.id.tv_ishas_register);
		tv_mail_bind=(TextView) findViewById(R.id.tv_mail_bind);
		ll_mail_bind=(LinearLayout) findViewById(R.id.ll_mail_bind);
		ll_safeset_tradePwd=(LinearLayout) findViewById(R.id.ll_safeset_tradePwd);
		// With PAYTYPE "hftx" the trade password row is made INVISIBLE rather than GONE, so it
		// still takes its space; its click listener is attached either way.
		if (AppConstants.PAYTYPE.equals("hftx")) {
			ll_safeset_tradePwd.setVisibility(View.INVISIBLE);
		}
		ll_safeset_tradePwd.setOnClickListener(this);
		ll_login_password_reset=(LinearLayout) findViewById(R.id.ll_login_password_reset);
		ll_mail_number=(LinearLayout) findViewById(R.id.ll_mail_number);
		view_2=findViewById(R.id.view_2);
		tv_mail_hasbind=(TextView) findViewById(R.id.tv_mail_hasbind);
		tv_phone_number=(TextView) findViewById(R.id.tv_phone_number);
		tv_mail_number=(TextView) findViewById(R.id.tv_mail_number);
		//支付名字
		tv_payment_name=(TextView) findViewById(R.id.tv_payment_name);
		tv_has_identify_tel=(TextView) findViewById(R.id.tv_has_identify_tel);
		ll_telephone_number=(LinearLayout) findViewById(R.id.ll_telephone_number);

        tvModifyBankCardNo= (TextView) findViewById(R.id.tvModifyBankCardNo);

		UserP2P user=ZKBCApplication.getInstance().getP2pUser();
		// The gesture is stored under a key made of login name and login password joined by a
		// comma, e.g. name "u1" and password "p" give key "u1,p"; any non-null stored value counts
		// as set.
		String savedGesture=getSharedPreferences("saved_PWD", MODE_PRIVATE).getString(user.getLoginname()+","+user.getLoginPwd(), null);
		if (savedGesture!=null) {
			isGestureSet=true;
		}else{
			isGestureSet=false;
		}

		if(isGestureSet == false){
			hasSetGesturePwd = false;
		}else{
			hasSetGesturePwd = true;
		}
		initData();
	}

	/**
	 * Each label is first reset to its prompt text and only then replaced, so a value that became
	 * blank since the last call does not leave old text on screen.
	 */
	private void initData(){
		initView();
		UserP2P user=ZKBCApplication.getInstance().getP2pUser();
		idcardnumber=user.getIdcardnumber();
		email = user.getEmail();
		phonenumber=user.getPhonenumber();

		tv_mobile_certificate.setText("立即认证");
		if (StringUtils.isNotBlank(phonenumber)) {
			tv_mobile_certificate.setText(StringUtil.blurPhoneNo(phonenumber));
		}

		tv_identity_certificate.setText("立即认证");
		if (StringUtils.isNotBlank(idcardnumber)) {
			tv_identity_certificate.setText(StringUtil.blurIdCardNo(idcardnumber));
		}else if (user.getIsrealname().equals("2")) {
			tv_identity_certificate.setText("审核中");
		}

		tv_mail_bind.setText("立即绑定");
		if (StringUtils.isNotBlank(email)) {
			tv_mail_bind.setText(email);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// A fresh Intent per click; the cases that need extras or another constructor replace it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_safeset_gesturepwd:
			// Only when a gesture password is stored does the tap open the gesture screen, and
			// this screen is finished so Back does not return to it; otherwise the tap does
			// nothing.
			if (hasSetGesturePwd) {
				Intent intent1=new Intent(getApplicationContext(),Activity_gesture.class);
				startActivity(intent1);
				finish();
			}
			break;
		case R.id.rl_safeset_mobilecertify:
			// Opens the shared certify screen only when no phone is bound; certifyFlag 0 selects
			// phone and 1, in the mail case, selects e-mail, and the request code lets
			// onActivityResult refresh the labels.
			if(StringUtils.isBlank(phonenumber)){
				intent=new Intent(Activity_setting.this,Activity_mailAndPhoneCertify.class);
				intent.putExtra("certifyFlag", 0);
				startActivityForResult(intent, REQUEST_CODE_PHONE);
			}
			break;
		case R.id.ll_safeset_personcertify://实名认证
			//已认证则不能重复认证
			Integer islrealname = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
			switch (islrealname) {
			case 0:
				Intent intent1=new Intent(Activity_setting.this,Activity_gztCheck.class);
				startActivity(intent1);
				break;

			case 1:
				break;

			case 2:
				ZUtils.customToast(getContext(), "您的身份认证审核中");
				break;

			default:
				break;
			}
			break;
		case R.id.rlMyBankCard://我的银行卡
			// For "llzf" the tap only shows a toast when identity is unverified (0) or under
			// review (2); for 1 or any other value nothing happens here.
			if (AppConstants.PAYTYPE.equals("llzf")) {
				Integer isrealname = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
				switch (isrealname) {
				case 0:
					ZUtils.customToast(getContext(), "您还未身份认证，请先进行身份认证");
					break;

				case 2:
					ZUtils.customToast(getContext(), "您的身份认证还未通过审核,无法绑卡");
					break;

				default:
					break;
				}
			}else if(AppConstants.PAYTYPE.equals("hftx")){
				// For "hftx" an existing bank id means a card is already bound, so the user
				// confirms before rebinding; without one, binding starts at once.
				String bankid = ZKBCApplication.getInstance().getP2pUser().getBankid();
				if (StringUtil.isNotBlank(bankid)) {

					new AlertDialog.Builder(Activity_setting.this)
							.setTitle("温馨提示")
							.setMessage("是否修改您已经绑定提现的银行卡")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											hftxBindCard();
										}
									}).setNegativeButton("否", null).show();
				}else {
					hftxBindCard();
				}
			}
			
			break;
		case R.id.ll_safeset_loginpwd://登录密码
			intent.setClass(getApplicationContext(), Activity_resetPassword2.class);
			startActivity(intent);
			break;
		case R.id.rl_safeset_mailbond://邮箱绑定
			if(StringUtils.isBlank(email)){
				intent=new Intent(Activity_setting.this,Activity_mailAndPhoneCertify.class);
				intent.putExtra("certifyFlag", 1);
				startActivityForResult(intent, REQUEST_CODE_MAIL);
			}
			break;
		case R.id.ll_safeset_tradePwd://交易密码绑定
			intent=new Intent(Activity_setting.this,Activity_changeBusinessPwdFirst.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定汇付提现银行卡
	 */
	public void hftxBindCard() {
		// The session id is appended straight after BINDBANKCARD with no separator added, so that
		// constant must already end where a query parameter can follow.
		String url = huifu_ServiceUrl.BINDBANKCARD+"sessionId="+ ZKBCApplication.getInstance().getP2pUser().sessionId;
		Intent intent = new Intent(getContext(),TopUpTiXian_WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "绑定提现银行卡");
		// The web page's result comes back to onActivityResult under REQUEST_CODE_BIND.
		startActivityForResult(intent, REQUEST_CODE_BIND);
	}

	/**
	 * The three codes 1, 0 and 2 must stay distinct, because onActivityResult tells the returning
	 * screens apart only by them.
	 */
	private int REQUEST_CODE_MAIL=1;
	private int REQUEST_CODE_PHONE=0;
	private static final int REQUEST_CODE_BIND = 2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from phone or e-mail verification refreshes the labels; any
		// other result leaves them as they were.
		if(requestCode == REQUEST_CODE_PHONE || requestCode == REQUEST_CODE_MAIL){
			if (resultCode == RESULT_OK) {
				initData();
			}
		}

		if(requestCode == REQUEST_CODE_BIND){
			switch(resultCode){  
		    case RESULT_OK:   
		        Bundle b = data.getExtras();  //data为绑卡页回传的Intent
		        String status=b.getString("status");//status即为回传的值  
		        // The bind page reports success with status "1"; any other value, or no status at
		        // all, counts as failure, and only success updates the cached user's bankstat.
		        if ("1".equals(status)) {
					Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_LONG).show();
					ZKBCApplication.getInstance().getP2pUser().setBankstat("1");
				}else {
					Toast.makeText(getContext(), "绑定失败", Toast.LENGTH_LONG).show();
				}
		        break;   
		    default:   
		        break;   
			} 
		}

	}
	
	/**
	 * 计算出展开后的高度
	 */
	@SuppressLint("NewApi")
	private int tel_contentMeasureHeight(){
		// Switches the phone row's layout height to WRAP_CONTENT, measures it at its current width
		// with a height of at most 1000 px, and returns that height; the changed layout params
		// stay on the row after the call.
		int width = ll_telephone_number.getMeasuredWidth();  
        ll_telephone_number.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT; 
        //确定子View布局参数,测试的宽度 
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY); 
        int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST); 
        ll_telephone_number.measure(widthMeasureSpec, heightMeasureSpec); 
		return ll_telephone_number.getMeasuredHeight();
	}

	@Override
	protected void initView() {
        LinearLayout llBankCardInfo = (LinearLayout) findViewById(R.id.llBankCardInfo);
        TextView tvBindBankCardNow = (TextView) findViewById(R.id.tvBindBankCardNow);
		// Looked up and given its listener on every call, since initData calls this each time.
		rlMyBankCard = (RelativeLayout) findViewById(R.id.rlMyBankCard);
		rlMyBankCard.setOnClickListener(this);
		UserP2P user = ZKBCApplication.getInstance().getP2pUser();
        //已绑定银行卡
        if (AppConstants.PAYTYPE.equals("llzf")) {
			// For "llzf" a non-blank account bank name marks a bound card; the name shown comes
			// from getBankName and the number is masked by blurBankCardNo.
			if (StringUtil.isNotBlank(user.getAccountbankname())) {
				llBankCardInfo.setVisibility(View.VISIBLE);
				tvBindBankCardNow.setVisibility(View.INVISIBLE);

				TextView tvBankCardName = (TextView) findViewById(R.id.tvBankCardName);
				tvBankCardName.setText(user.getBankName());

				TextView tvBankCardNo = (TextView) findViewById(R.id.tvBankCardNo);
				tvBankCardNo.setText(StringUtil.blurBankCardNo(user.getCardno()));
			}
		}else if (AppConstants.PAYTYPE.equals("hftx")) {
			// For "hftx" the bank id both marks a bound card and is the text shown as the card
			// name.
			if (StringUtil.isNotBlank(user.getBankid())) {
				llBankCardInfo.setVisibility(View.VISIBLE);
				tvBindBankCardNow.setVisibility(View.INVISIBLE);

				TextView tvBankCardName = (TextView) findViewById(R.id.tvBankCardName);
				tvBankCardName.setText(user.getBankid());

				TextView tvBankCardNo = (TextView) findViewById(R.id.tvBankCardNo);
				tvBankCardNo.setText(StringUtil.blurBankCardNo(user.getCardno()));
			}
		}
	}

	/**
	 * Empty because all click listeners are attached in init and initView.
	 */
	@Override
	protected void initListener() {

	}	
}
