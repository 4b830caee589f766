/*
 * Second registration step: it takes an optional RegisterRequest from the launching intent and
 * shows phone and verification-code fields. The activity is the TextWatcher for both fields, so
 * each edit first greys out the submit button and then re-checks whether both fields hold
 * non-blank text. Submit checks the field lengths and shows a hint dialog for the first check that
 * fails. The login button opens the login screen for a result, and a matching result code is
 * passed back to this screen's own caller.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.RegisterRequest;

public class Activity_registerNext extends Activity_base implements
		TextWatcher{
	private Button btn_login;
	private Button btn_submit;
	private Button btn_vfcode;
	private EditText et_vfcode;
	private EditText et_phone;  
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	/**
	 * Stays null when the activity was started without extras, because parentIntent returns before
	 * reading it.
	 */
	private RegisterRequest mRegisterRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_register_next);
		parentIntent();
		initView();
		initListener();
	}

	public void parentIntent() {
		if(getIntent()==null || getIntent().getExtras()==null){
			return ;
		}
		mRegisterRequest =  (RegisterRequest)getIntent().getSerializableExtra("RegisterRequest");
	}

	@Override
	protected void initView() {
		setTitleText("注册");
		setTitleBack();
		btn_login = (Button) findViewById(R.id.btn_menu);
		btn_login.setText("登录");
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_vfcode = (Button) findViewById(R.id.btn_vfcode);
		et_vfcode = (EditText) findViewById(R.id.et_vfcode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		et_phone.addTextChangedListener(this);
		et_vfcode.addTextChangedListener(this);
		
		// Sets the button state from whatever the fields hold before any edit, since the watchers
		// only fire on later changes.
		Enabledfalse();
	}

	@Override
	protected void initListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_registerNext.this, Activity_login.class);
				// onActivityResult checks only the result code, not the request code.
				startActivityForResult(intent, AppConstants.ACT_REQUEST_CODE);
			}
		});
		

		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The blank check runs before the length check, and the length counts characters,
				// so a 10-character phone entry is rejected with the first hint.
				if (StringUtils.isBlank(et_phone.getText().toString()) || et_phone.getText().toString().length() != 11) {
					DialogUtil.showHintDialog(Activity_registerNext.this, "请输入正确的手机号码");
				}else if(StringUtils.isBlank(et_vfcode.getText().toString()) || et_vfcode.getText().toString().length() != 6){ 
					DialogUtil.showHintDialog(Activity_registerNext.this, "请输入正确的验证码");
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The same result code and an extra are set on this activity and it finishes, so the step
		// that opened it receives the login result in turn.
		if (resultCode==AppConstants.ACT_RESULT_CODE) {
			System.out.println("关闭第二步");
			Intent intent = new Intent();
			intent.putExtra("registorLogin", "000");
			setResult(AppConstants.ACT_RESULT_CODE, intent);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		//设置提交按钮的背景是灰色的
		btn_submit.setBackgroundResource(R.drawable.dengdai);
		// The button is disabled before every change, and the onTextChanged and afterTextChanged
		// calls that follow re-enable it if both fields are still filled.
		btn_submit.setEnabled(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The two conditions are complements (either field blank versus both non-blank), so
		// exactly one of these calls changes the button.
		Enabledfalse();
		EnabledTrue();
	}

	@Override
	public void afterTextChanged(Editable s) {
		EnabledTrue();
	}

	/**
	 * Only enables the button and never disables it, so it relies on Enabledfalse or
	 * beforeTextChanged to grey it out again.
	 */
	private void EnabledTrue(){
		if (StringUtils.isNotBlank(et_phone.getText().toString()) & StringUtils.isNotBlank(et_vfcode.getText().toString())) {
			btn_submit.setBackgroundResource(R.drawable.btn_bottom_selector);
			btn_submit.setEnabled(true);
		}
	}
	/**
	 * Disables the button as soon as either field is blank, for example after the code field is
	 * cleared.
	 */
	private void Enabledfalse(){
		if(StringUtils.isBlank(et_phone.getText().toString()) ||  StringUtils.isBlank(et_vfcode.getText().toString())){
			btn_submit.setBackgroundResource(R.drawable.dengdai);
			btn_submit.setEnabled(false);
		}
	}
}
