/*
 * Shows the user's debt-transfer records in four tabs, whose searchtype codes are "0", "1", "20"
 * and "21". showTitleOfTab is the single entry point for a tab: it stores the code, relabels the
 * two right-hand header columns, and requests page 1 with pageSize rows. A pull-down repeats that
 * request, and a pull-up first enlarges pageSize by 10.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_debtTransfer;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.zkbc.p2p.fep.message.protocol.SearchMyDebtListRequest;

/**
 * 我的债权转让
 */
public class Activity_debtTransfer extends Activity_base implements PullToRefreshBase.OnRefreshListener2<ListView> {

	PullToRefreshListView lv_debt_transfer;

	Adapter_debtTransfer mDebtTransferAdapter;

	int pageSize = 15;

	/**
	 * Set by showTitleOfTab; onCreate calls it with "0", which also makes the first request.
	 */
	String searchtype = "0";

	private RadioGroup rgGroup;

	TextView tvMiddle, tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_debt_transfer);
		setTitleText("债权转让");
		setTitleBack();
		initView();
		initListener();
		showTitleOfTab("0");
	}

	@Override
	protected void initView() {
		rgGroup = (RadioGroup) findViewById(R.id.rg_top_fragment);
		tvMiddle = (TextView) findViewById(R.id.tvMiddle);
		tvBack = (TextView) findViewById(R.id.tvBack);
		lv_debt_transfer = (PullToRefreshListView) findViewById(R.id.lv_debt_transfer);
		mDebtTransferAdapter = new Adapter_debtTransfer(this);
		lv_debt_transfer.setAdapter(mDebtTransferAdapter);
		lv_debt_transfer.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initListener() {
		lv_debt_transfer.setOnRefreshListener(this);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_top1:
					showTitleOfTab("0");
					break;
				case R.id.rb_top2:
					showTitleOfTab("1");
					break;
				case R.id.rb_top3:
					showTitleOfTab("20");
					break;
				case R.id.rb_top4:
					showTitleOfTab("21");
					break;
				// A check change on any other id is ignored, so the current tab's data stays.
				default:
					break;
				}
			}
		});
	}

	/** 切换列表表头并请求该类数据 **/
	private void showTitleOfTab(String type) {
		searchtype = type;
		if (type.equals("0")) {
			tvMiddle.setText("待收本息");
			tvBack.setText("剩余期数");
		} else if (type.equals("1")) {
			tvMiddle.setText("转让价格");
			tvBack.setText("手续费");
		} else if (type.equals("20")) {
			tvMiddle.setText("成交价格");
			tvBack.setText("成交时间");
		} else {
			// Reached by "21" and by any other code; it swaps the two columns used for "20".
			tvMiddle.setText("成交时间");
			tvBack.setText("成交价格");
		}
		startRequestDebt(searchtype, pageSize);
	}

	/**
	 * The parameter shadows the field and is final, so the callback hands the adapter the type
	 * this request was made for, even if the tab changes before the reply.
	 */
	private void startRequestDebt(final String searchtype, int pageSize2) {
		SearchMyDebtListRequest request = new SearchMyDebtListRequest();
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		request.setSearchtype(searchtype);
		request.setPageno(1);
		request.setPagesize(pageSize2);

		DialogUtil.showLoading(this);

		RequestManagerZK requestManager = new RequestManagerZK();
		requestManager.setListFlag("debtList");
		requestManager.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				lv_debt_transfer.onRefreshComplete();
				mDebtTransferAdapter.setSearchtype(searchtype);
				mDebtTransferAdapter.setListMap(response.responseListMap);
				mDebtTransferAdapter.notifyDataSetChanged();
				// Empty replies still go to the adapter; the toast only reports them.
				if (response.responseListMap == null || response.responseListMap.size() == 0) {
					Toast.makeText(Activity_debtTransfer.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				lv_debt_transfer.onRefreshComplete();
			}

			@Override
			public void failure() {
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startRequestDebt(searchtype, pageSize);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after two pull-ups the request asks for 35 rows of page 1. pageSize is shared
		// by all tabs, so switching tabs then also requests 35.
		pageSize += 10;
		startRequestDebt(searchtype, pageSize);
	}
}
