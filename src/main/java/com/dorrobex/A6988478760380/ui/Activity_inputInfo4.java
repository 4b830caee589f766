/*
 * Fourth step of a loan application: five rows each open Activity_upLoanPic for one category of
 * pictures, and the next button sends everything. The SubmitBorrowRequest arrives from the
 * previous step, goes to each upload screen and comes back, and is sent last. Submission runs in a
 * fixed order: first the picture names gathered in Model_SaveUploadPic's shared map, then the
 * borrow request, but only after the first call succeeds. When there are no pictures the first
 * call is skipped.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_SaveUploadPic;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;

import java.util.ArrayList;

import net.zkbc.p2p.fep.message.protocol.SubmitBorrowRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitUploadPicRequest;
import net.zkbc.p2p.fep.message.protocol.SubmitUploadPicRequest.ElementPicList;

/**
 * 借款申请第四步：上传五类资料图片（Activity_upLoanPic），提交图片与借款申请
 */
public class Activity_inputInfo4 extends Activity_base implements View.OnClickListener {
	/** 五类资料，依次对应 Activity_upLoanPic 的 tr "0".."4" */
	int[] uploadIds = new int[]{R.id.tv_upload0, R.id.tv_upload1, R.id.tv_upload2, R.id.tv_upload3, R.id.tv_upload4};
	Button btnNext;
	/**
	 * This is the borrow request built by earlier steps. It is read from the Intent, handed to
	 * each upload screen, replaced when one returns it, and sent by submitBorrow.
	 */
	SubmitBorrowRequest sbr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_input_info4);
		setTitleText("上传资料");
		setTitleBack();
		sbr = (SubmitBorrowRequest) getIntent().getSerializableExtra("SubmitBorrowRequest");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		btnNext = (Button) findViewById(R.id.btnNext);
	}

	@Override
	protected void initListener() {
		for (int id : uploadIds) {
			findViewById(id).setOnClickListener(this);
		}
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPics();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Activity_upLoanPic.class);
		// The index of the tapped view in uploadIds becomes the category string tr, so tv_upload2
		// sends "2". When nothing matches, the extra is left out.
		for (int i = 0; i < uploadIds.length; i++) {
			if (uploadIds[i] == v.getId()) {
				intent.putExtra("tr", i + "");
			}
		}
		intent.putExtra("SubmitBorrowRequest", sbr);
		// The request is sent with code 1002, and onActivityResult compares the result code, not
		// the request code, with that same number.
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1002 brings an updated request back; any other result keeps the
		// current sbr.
		if (resultCode == 1002) {
			sbr = (SubmitBorrowRequest) data.getSerializableExtra("SubmitBorrowRequest");
		}
	}

	/** 先提交已上传图片的名称（类别为 tr），再提交借款申请 */
	private void submitPics() {
		ArrayList<ElementPicList> lists = new ArrayList<ElementPicList>();
		// Each key is a category tr and its value is the list of picture names uploaded for it.
		// Every name becomes one entry typed with its key, so two names under "0" give two entries
		// of type "0".
		for (String tr : Model_SaveUploadPic.getArrPicName().keySet()) {
			for (String picName : Model_SaveUploadPic.getArrPicName().get(tr)) {
				ElementPicList list = new ElementPicList();
				list.setPicname(picName);
				list.setPictype(tr);
				lists.add(list);
			}
		}
		// With nothing to register, the borrow request is sent at once and no picture request is
		// made.
		if (lists.size() == 0) {
			submitBorrow();
			return;
		}
		SubmitUploadPicRequest request = new SubmitUploadPicRequest();
		request.setPicList(lists);
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		DialogUtil.showLoading(this);
		new RequestManagerZK().startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				// The loading dialog is not dismissed here; submitBorrow shows it again and its
				// own callbacks dismiss it.
				submitBorrow();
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

	private void submitBorrow() {
		// The session id is set just before sending, taken from the user object held by the
		// application.
		sbr.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		DialogUtil.showLoading(this);
		new RequestManagerZK().startHttpRequest(this, sbr, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				DialogUtil.showHintDialog(Activity_inputInfo4.this, "提交申请成功,等待后台审核");
				finish();
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				DialogUtil.showHintDialog(Activity_inputInfo4.this, "提交申请失败,请重试!");
			}

			@Override
			public void failure() {
			}
		});
	}
}
