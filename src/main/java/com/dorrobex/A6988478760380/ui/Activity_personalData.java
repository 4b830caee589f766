/*
 * Shows whether each part of the user's profile is complete and opens the screens that fill it in.
 * The statuses are fetched in onResume, so they refresh whenever the user comes back from a child
 * screen. The work-info row opens Activity_inputInfo2, and the five upload rows open
 * Activity_upLoadPic with the row's index as the category tr.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.GetPersonDataRequest;

/**
 * 准备资料：显示各项资料是否完成，进入工作信息填写和各类资料上传
 */
public class Activity_personalData extends Activity_base implements View.OnClickListener {
	/**
	 * Each of these views shows 未完成 or 已完成 for one flag in the server's reply.
	 */
	TextView tv_perinfo, tv_workinfo, tv_moneyinfo, tv_conectinfo, tv_uploadinfo;
	/** 上传资料的五类，依次对应 Activity_upLoadPic 的 tr "0".."4" */
	int[] uploadIds = new int[]{R.id.tv_upload0, R.id.tv_upload1, R.id.tv_upload2, R.id.tv_upload3, R.id.tv_upload4};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_personal_data);
		setTitleText("准备资料");
		setTitleBack();
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		tv_perinfo = (TextView) findViewById(R.id.tv_perinfo);
		tv_workinfo = (TextView) findViewById(R.id.tv_workinfo);
		tv_moneyinfo = (TextView) findViewById(R.id.tv_moneyinfo);
		tv_conectinfo = (TextView) findViewById(R.id.tv_conectinfo);
		tv_uploadinfo = (TextView) findViewById(R.id.tv_uploadinfo);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.ll_workinfo).setOnClickListener(this);
		for (int id : uploadIds) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate makes a flag changed on a child screen show up as
		// soon as that screen closes.
		requestPersonData();
	}

	private void requestPersonData() {
		DialogUtil.showLoading(this);
		GetPersonDataRequest request = new GetPersonDataRequest();
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		RequestManagerZK requestManager = new RequestManagerZK();
		requestManager.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// The five flags are read by fixed keys. A missing key gives null, which showFlag
				// displays as complete.
				HashMap<String, String> map = response.responseMap;
				showFlag(tv_perinfo, map.get("ishaveperinfo"));
				showFlag(tv_workinfo, map.get("ishaveworkinfo"));
				showFlag(tv_moneyinfo, map.get("ishavemoneyinfo"));
				showFlag(tv_conectinfo, map.get("ishaveconectinfo"));
				showFlag(tv_uploadinfo, map.get("isuploadinfo"));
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

	/** "0" 为未完成 */
	private void showFlag(TextView tv, String flag) {
		// Only the exact string "0" shows as incomplete; null, "1" or any other value shows as
		// complete.
		tv.setText("0".equals(flag) ? "未完成" : "已完成");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Any click that is not the work-info row comes from one of the upload rows, because only
		// those rows have this listener.
		if (v.getId() == R.id.ll_workinfo) {
			intent = new Intent(this, Activity_inputInfo2.class);
		} else {
			intent = new Intent(this, Activity_upLoadPic.class);
			// tr is the tapped row's index in uploadIds, so tv_upload3 gives "3".
			for (int i = 0; i < uploadIds.length; i++) {
				if (uploadIds[i] == v.getId()) {
					intent.putExtra("tr", i + "");
				}
			}
		}
		startActivity(intent);
	}
}
