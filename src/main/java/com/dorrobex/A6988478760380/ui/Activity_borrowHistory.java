/*
 * Shows the user's loans in a pull-to-refresh list with four tabs, one per searchtype. A tab
 * switch or a pull-down resends the list request for the current type. A pull-up enlarges pageSize
 * and resends, so each request fetches page 1 with everything loaded so far instead of appending a
 * next page.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_borrowHistory;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.zkbc.p2p.fep.message.protocol.SearchMyLoanListRequest;

/**
 * 我的借款记录：1 还款中，2 投标中，3 申请中，4 已还清
 */
public class Activity_borrowHistory extends Activity_base implements PullToRefreshBase.OnRefreshListener2<ListView> {
	PullToRefreshListView lv_borrow_history;
	Adapter_borrowHistory mBorrowHistoryAdapter;
	/**
	 * Grows by 10 on each pull-up and is shared by all four tabs: starting at 15, two pull-ups
	 * request 35 rows.
	 */
	int pageSize = 15;
	/**
	 * Starts at "1", so the header and the first request made in onCreate are for type 1.
	 */
	String searchtype = "1";
	RadioGroup rgGroup;
	TextView tvBefore, tvMiddle, tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_new_borrow_history);
		setTitleText("借款记录");
		setTitleBack();
		initView();
		initListener();
		showTitleOfTab();
		startRequestBorrowRecord();
	}

	@Override
	protected void initView() {
		rgGroup = (RadioGroup) findViewById(R.id.rg_top_fragment);
		tvBefore = (TextView) findViewById(R.id.tvBefore);
		tvMiddle = (TextView) findViewById(R.id.tvMiddle);
		tvBack = (TextView) findViewById(R.id.tvBack);
		lv_borrow_history = (PullToRefreshListView) findViewById(R.id.lv_borrow_history);
		mBorrowHistoryAdapter = new Adapter_borrowHistory(this);
		mBorrowHistoryAdapter.setSearchType(searchtype);
		lv_borrow_history.setAdapter(mBorrowHistoryAdapter);
		// BOTH enables pull-down refresh and pull-up loading, which are handled by the two
		// callbacks at the end of the class.
		lv_borrow_history.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initListener() {
		lv_borrow_history.setOnRefreshListener(this);
		// The type is updated before the header is redrawn and the request resent, because both
		// read the field.
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_top1) {
					searchtype = "1";
				} else if (checkedId == R.id.rb_top2) {
					searchtype = "2";
				} else if (checkedId == R.id.rb_top3) {
					searchtype = "3";
				} else if (checkedId == R.id.rb_top4) {
					searchtype = "4";
				}
				showTitleOfTab();
				startRequestBorrowRecord();
			}
		});
	}

	/** 表头随页签变化 */
	private void showTitleOfTab() {
		if (searchtype.equals("1")) {
			tvBefore.setText("项目名称/下一还款日");
			tvMiddle.setText("下期还款额");
			tvBack.setText("");
		} else {
			tvBefore.setText("项目名称");
			// Only types 2, 3 and 4 reach this branch: type 2 shows bid progress in the middle
			// column, while 3 and 4 show the annual rate.
			tvMiddle.setText(searchtype.equals("2") ? "投标进度" : "年利率");
			tvBack.setText("借款金额");
		}
	}

	/** 列表请求：sessionId，searchtype（1-4），pageno 固定为 1，pagesize 随上拉增加 */
	private void startRequestBorrowRecord() {
		// Copied for the callback so the adapter receives the type this request was sent with,
		// even if the user switches tabs before the reply arrives.
		final String type = searchtype;
		SearchMyLoanListRequest request = new SearchMyLoanListRequest();
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());
		request.setSearchtype(type);
		request.setPageno(1);
		request.setPagesize(pageSize);
		DialogUtil.showLoading(this);
		RequestManagerZK requestManager = new RequestManagerZK();
		requestManager.setListFlag("loanList");
		requestManager.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// onRefreshComplete is called in all three callbacks, so a pull gesture always
				// completes.
				lv_borrow_history.onRefreshComplete();
				mBorrowHistoryAdapter.setSearchType(type);
				mBorrowHistoryAdapter.setListMap(response.responseListMap);
				mBorrowHistoryAdapter.notifyDataSetChanged();
				// The reply's list goes to the adapter even when it is empty; the toast only adds
				// a notice.
				if (response.responseListMap == null || response.responseListMap.size() == 0) {
					Toast.makeText(Activity_borrowHistory.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				lv_borrow_history.onRefreshComplete();
			}

			@Override
			public void failure() {
				lv_borrow_history.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startRequestBorrowRecord();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: from 15, one pull-up requests page 1 with 25 rows, reloading the first 15 along
		// with up to 10 more.
		pageSize += 10;
		startRequestBorrowRecord();
	}
}
