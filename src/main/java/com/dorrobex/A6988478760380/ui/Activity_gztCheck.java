/*
 * Collects an ID card number and a real name and sends them for verification with the current
 * user's session id. onCreate binds the two fields and the submit button. The click handler checks
 * the ID number first, then the name, and shows one toast for the first blank field. If both are
 * filled, requestCheckGzt shows a loading dialog, and each callback branch dismisses it. On
 * success the user is marked with real-name flag "1" and the screen returns RESULT_OK to its
 * caller.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import net.zkbc.p2p.fep.message.protocol.CheckRealNameForGZTRequest;

/**
 * 身份证实名认证
 * */
public class Activity_gztCheck extends Activity_base {
	//输入身份证信息
	private EditText etIdCardNo;
	private EditText etRealName;
	//提交按钮
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gztcheck);
		setTitleText("身份证明");
		setTitleBack();
		
		etIdCardNo=(EditText)findViewById(R.id.etIdCardNo);
		etRealName=(EditText)findViewById(R.id.etRealName);
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交
				if(StringUtil.isBlank(etIdCardNo.getText().toString())){
					Toast.makeText(Activity_gztCheck.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.isBlank(etRealName.getText().toString())){
					Toast.makeText(Activity_gztCheck.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
				}else{
					// Reads the text again rather than reusing the checked values, so untrimmed
					// input is sent as typed.
					requestCheckGzt(etIdCardNo.getText().toString(),etRealName.getText().toString());
				}
			}
		});//end submit.onlick
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
		
	}

	
	/**
	 * 实名认证请求
	 * */
	private void requestCheckGzt(String idCardNo,String realName){
		CheckRealNameForGZTRequest crnfGzt=new CheckRealNameForGZTRequest();
		crnfGzt.setIdcardno(idCardNo);
		crnfGzt.setRealname(realName);
		// The session id comes from the user object held by the application, so the request is
		// tied to the logged-in account.
		crnfGzt.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		DialogUtil.showLoading(this);
		RequestManagerZK rm=new RequestManagerZK();
		rm.startHttpRequest(this, crnfGzt, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
			
				DialogUtil.dismisLoading();
				//赋值realname属性
				if(response.responseMap!=null){
					// The flag is set only when the reply carries a response map, but the screen
					// still finishes below either way.
					ZKBCApplication.getInstance().getP2pUser().setIsrealname("1");	
					ZUtils.customToast(Activity_gztCheck.this, "身份认证通过");
				}
				// RESULT_OK is returned whenever onSuccess runs, even if responseMap was null, so
				// the caller cannot tell those two cases apart.
				setResult(RESULT_OK);
				Activity_gztCheck.this.finish();
			}
			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// Shows the server's status message, and the screen stays open so the user can
				// correct the input and resubmit.
				ZUtils.customToast(Activity_gztCheck.this, response.statusMessage);
			}
			
			@Override
			public void failure() {
				// This branch has no response to show, so it only clears the loading dialog and
				// leaves the form as it was.
				DialogUtil.dismisLoading();
			}
		});
	}
	
}
