/*
 * Shows one loan product's details from a string map passed in the launching intent's "map" extra,
 * and gates the borrow button on login state, account role and custody-account registration. Login
 * state lives in SESSIONID, seeded from the application's current user and refreshed when the
 * login screen returns under request code 1003. When every check passes, the same map goes on to
 * Activity_inputInfo under request code 1002. Leaving by the title back button or the back key
 * sets result code 1003 for the caller.
 */
package com.dorrobex.A6988478760380.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

/**
 * 产品详情
 * 
 */
public class Activity_product extends Activity_base {

	/**
	 * View ids in the same order as the tv array, so tv[i] is bound to RSID[i]; both hold seven
	 * entries.
	 */
	private static final int[] RSID = new int[] { R.id.tv1, R.id.tv2, 
		R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7};
	TextView tv[] = new TextView[7];
	Button btnConfirm;
	/**
	 * An empty string means not logged in; the confirm handler tests it with isBlank.
	 */
	public String SESSIONID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_product);

		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) getIntent()
				.getSerializableExtra("map");
		
		// The caller must supply the map extra; without it map is null and this line throws.
		String title = map.get("name");
		// Resets the shared static name maps on Model_SaveUploadPic, so each product visit starts
		// with empty upload records.
		Model_SaveUploadPic.arrMapName = new HashMap<String, String>();
		Model_SaveUploadPic.arrPicName = new HashMap<String, String>();
		setTitleText(title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(1003,
						intent);
				finish();
			}
		});
		getMapView(map);
	}
	
	@SuppressWarnings("static-access")
	private void getMapView(final HashMap<String, String> map) {
		for (int i = 0; i < tv.length; i++) {
			this.tv[i] = ((TextView) this.findViewById(this.RSID[i]));
		}
		
		this.tv[0].setText(map.get("appreq"));
		this.tv[1].setText(map.get("appfile"));
		this.tv[2].setText(map.get("productmerit"));
		// Ranges join a begin and an end key, e.g. amountlimitb 1000 and amountlimite 5000 give
		// "金额范围:1000元-5000元".
		this.tv[3].setText("金额范围:" + map.get("amountlimitb") + "元-"
				+ map.get("amountlimite") + "元");
		this.tv[4].setText("借款期限:" + map.get("borrowtermb")
				+ map.get("termunit") + "-" + map.get("borrowterme")
				+ map.get("termunit"));
		this.tv[5].setText("年利率范围:" + CommonUtil.getTwoPoint(map.get("interestrateb"))
				+ "%-" + CommonUtil.getTwoPoint(map.get("interestratee")) + "%");
		// Codes 1, 2 and 3 map to repayment labels; any other code leaves the label empty, while a
		// missing key throws on equals.
		String repayTypeStr = map.get("repaytype");
		String repayType = "";
		if (repayTypeStr.equals("1")) {
			repayType = "按月付息，到期还本";
		} else if (repayTypeStr.equals("2")) {
			repayType = "一次性还本付息";
		} else if (repayTypeStr.equals("3")) {
			repayType = "等额本息";
		}
		this.tv[6].setText("还款方式:" + repayType);

		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		UserP2P user= ZKBCApplication.getInstance().getP2pUser();
		if (user!=null) {
			SESSIONID=ZKBCApplication.getInstance().getP2pUser()
					.getSessionId();
		}
			
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							if (StringUtils.isBlank(SESSIONID)) {
								new AlertDialog.Builder(Activity_product.this)
								.setTitle("温馨提示")
								.setMessage("请登录")
								.setNegativeButton("否",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
								}).setPositiveButton("是",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.cancel();
												Intent intent = new Intent();
												intent.setClass(Activity_product.this,Activity_login.class);
												startActivityForResult(intent,1003);
											}
								}).show();
							}else {
								// Role 1 is refused with a hint, because the hint text treats that
								// role as an investor account.
								if(ZKBCApplication.getInstance().getP2pUser().getRoles()==1){
									DialogUtil.showHintDialog(Activity_product.this, "投资人账户无法借款", false);
								}else {
									// Other roles continue only when the pay account status reads
									// "已注册"; otherwise the hint names the user's website for
									// registering on a PC.
									if (ZKBCApplication.getInstance().getP2pUser().getPayaccountstat().equals("已注册")) {
										// 如果存管账户注册
										Intent intent = new Intent();
										intent.putExtra("map", map);
										intent.setClass(Activity_product.this, Activity_inputInfo.class);
										startActivityForResult(intent,
												1002);

									}else {
										String webSite=ZKBCApplication.getInstance().getP2pUser().getWebsitename();
										DialogUtil.showHintDialog(Activity_product.this, "您还没有注册第三方支付账号，不能借款，请您在PC端登录"+webSite+"进行操作", false);
									}
								}
							}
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the login request (1003) updates SESSIONID, and only when the application now holds
		// a user, taking the sessionId extra from the returned intent.
		if (requestCode == 1003) {
				UserP2P user= ZKBCApplication.getInstance().getP2pUser();
				if (user!=null) {
					SESSIONID=data.getStringExtra("sessionId");
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets the same 1003 result as the title back button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1003, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
