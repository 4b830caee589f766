/*
 * Lists the investor records of one loan, whose id arrives as the loanId extra, in a
 * pull-to-refresh list that can be pulled at both ends. Every load asks for page 1 and changes
 * only the page size. Pulling down reloads with the current size, and pulling up adds 10 to the
 * size and reloads, so more of the first rows appear instead of a new page being appended. Each
 * result replaces the adapter's whole list.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_record;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.zkbc.p2p.fep.message.protocol.SearchLoanInvestorListRequest;

/**
 * 标的投资记录
 */
public class Activity_investRecord extends Activity_base implements PullToRefreshBase.OnRefreshListener2<ListView> {

	PullToRefreshListView lv_invest_record;

	Adapter_record mRecordAdapter;

	/**
	 * Starts at 15 and only grows; after two pull-ups the request asks for 35 records.
	 */
	int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_invest_record);
		setTitleText("投资记录");
		setTitleBack();
		initView();
		initListener();
		startRequestInvestor(pageSize);
	}

	@Override
	protected void initView() {
		lv_invest_record = (PullToRefreshListView) findViewById(R.id.lv_invest_record);
		mRecordAdapter = new Adapter_record(this);
		lv_invest_record.setAdapter(mRecordAdapter);
		lv_invest_record.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initListener() {
		lv_invest_record.setOnRefreshListener(this);
	}

	private void startRequestInvestor(int pageSize2) {
		SearchLoanInvestorListRequest request = new SearchLoanInvestorListRequest();
		request.setSessionId("");
		request.setLoanid(getIntent().getStringExtra("loanId"));
		request.setPageno(1);
		request.setPagesize(pageSize2);

		DialogUtil.showLoading(this);

		RequestManagerZK requestManager = new RequestManagerZK();
		requestManager.setListFlag("investorList");
		requestManager.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// This ends the refresh indicator for either pull direction, and it is also called
				// after the first load, when no pull took place.
				lv_invest_record.onRefreshComplete();
				mRecordAdapter.setListMap(response.responseListMap);
				mRecordAdapter.notifyDataSetChanged();
				// The adapter receives the list even when it is null or empty, and the notice is
				// shown afterwards.
				if (response.responseListMap == null || response.responseListMap.size() == 0) {
					Toast.makeText(Activity_investRecord.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				lv_invest_record.onRefreshComplete();
			}

			@Override
			public void failure() {
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startRequestInvestor(pageSize);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// This widens the window instead of moving to the next page number, so each pull-up
		// fetches all earlier rows again as well.
		pageSize += 10;
		startRequestInvestor(pageSize);
	}
}
