/*
 * Loads the user's fund-flow records from the server into a pull-to-refresh list, filtered by a
 * record-type spinner and a date-range spinner. The first load, every spinner change and every
 * pull call startRequestFlowMoneyRecordList with the current recordtype and timetype fields,
 * always for page 1. Pulling up grows pageSize and reloads, so more rows arrive in one page rather
 * than as appended pages. A non-empty response replaces the adapter's rows; an empty one swaps in
 * a fresh empty adapter and shows a toast.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_moneyFlow;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.SearchMoneyRecordListRequest;

/**
 * @description 资金流水
 */
public class Activity_moneyFlow extends Activity_base implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	PullToRefreshListView lv_money_flow;
	Adapter_moneyFlow mMoneyFlowAdapter;
	List<HashMap<String, String>> listMap;
	/**
	 * Rows requested per load. It starts at 15 and only grows, by 10 on each pull-up: 15, 25, 35.
	 */
	int pageSize = 15;
	/**
	 * Type code sent to the server, taken from typeNum2 at the selected position; "0" is the 全部
	 * entry.
	 */
	String recordtype = "0";
	/**
	 * Index of the selected dateStr entry as a string, e.g. "1" for 1个月.
	 */
	String timetype = "0";
	Spinner sp1;
	String[] typeStr = { "全部", "投标", "回收本金", "回收利息", "充值", "提现", "债权转让",
			"债权转让手续费", "收到逾期罚息", "流标", "提现手续费" };
	String[] typeNum = { "0", "1350", "220", "230", "100", "1100", "600","1400", "260", "650", "1110" };
	String[] typeStr1 = { "全部", "借款成功", "平台手续费","风险保证金","偿还本息", "充值","提现", "借款逾期罚息","借款逾期滞纳金", "提现手续费" };
	String[] typeNum1 = { "0", "300", "1500", "1550", "1200", "103","1100", "1260", "1510", "1110" };
	//资金类型下拉框使用的类型名称及对应的类型编号
	String[] typeStr2 = { "全部", "回收本金", "回收利息", "投资冻结","借款成功", "偿还本息","风险保证金", "借款手续费", "充值", "提现","其他类型"};
	/**
	 * Parallel to typeStr2 by index, so position 8 (充值) maps to typeNum2[8], an entry initViews
	 * may overwrite.
	 */
	String[] typeNum2 = { "0", "220", "230", "1350", "300", "1200","1550", "1500", "103", "1100", "-1" };
	String[] dateStr = { "最近7天", "1个月", "2个月", "3个月" };
	Spinner sp2;
	/**
	 * typeSpinnerFired and dateSpinnerFired skip the first onItemSelected each spinner fires when its adapter is set, so
	 * the opening load happens once, from initViews.
	 */
	int typeSpinnerFired = 0;
	int dateSpinnerFired = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_money_flow);
		setTitleText("资金流水");
		setTitleBack();
		initViews();
	}

	private void initViews() {
		String payaccountname = ZKBCApplication.getInstance().getP2pUser()
				.getPayaccountname();
		//根据通道设置充值类型编号
		if(payaccountname.contains("汇付")){
			typeNum2[8]="100";
		}else if(payaccountname.contains("环讯")){
			typeNum2[8]="100";
		}
		
		mMoneyFlowAdapter = new Adapter_moneyFlow(this);
		lv_money_flow = (PullToRefreshListView) findViewById(R.id.lv_money_flow);
		lv_money_flow.setOnRefreshListener(this);
		lv_money_flow.setMode(PullToRefreshBase.Mode.BOTH);
		lv_money_flow.setAdapter(mMoneyFlowAdapter);
		sp1 = (Spinner) findViewById(R.id.sp1);
		sp2 = (Spinner) findViewById(R.id.sp2);
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, typeStr2);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(typeAdapter);

		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes typeNum2 because the adapter was built from typeStr2.
				recordtype = typeNum2[position];
				if (typeSpinnerFired != 0) {
					startRequestFlowMoneyRecordList(recordtype, timetype,
							pageSize, 1);
				}
				typeSpinnerFired = 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				recordtype = typeNum2[0];
			}

		});
		ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, dateStr);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(dateAdapter);
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions 0 to 3 become the strings "0" to "3".
				timetype = position + "";
				if (dateSpinnerFired != 0) {
					startRequestFlowMoneyRecordList(recordtype, timetype,
							pageSize, 1);
				}
				dateSpinnerFired = 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				timetype = 0 + "";
			}

		});
		// Starts with the defaults "0" and "0": all types, most recent 7 days.
		startRequestFlowMoneyRecordList(recordtype, timetype, pageSize, 1);

	}

	/**
	 * Sends one page-1 query with the given filters and page size, with a loading dialog shown
	 * until the response arrives.
	 */
	private void startRequestFlowMoneyRecordList(String recordtype,
			String timetype, int pageSize, int flag) {
		SearchMoneyRecordListRequest request = new SearchMoneyRecordListRequest();
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser()
				.getSessionId());
		request.setRecordtype(recordtype);
		request.setTimetype(timetype);
		// Always page 1; more data comes from a larger pageSize, not from later pages.
		request.setPageno(1);
		request.setPagesize(pageSize);
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.setListFlag("moneyRecordList");
		rm.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult responseResult) {
				listMap = responseResult.responseListMap;
				DialogUtil.dismisLoading();
				if (responseResult.responseListMap != null
						&& responseResult.responseListMap.size() > 0) {
					mMoneyFlowAdapter.setListMap(listMap);
					// The adapter is given the type code used for this query together with its
					// rows.
					mMoneyFlowAdapter.setRecordtype(recordtype);
					mMoneyFlowAdapter.notifyDataSetChanged();
					lv_money_flow.onRefreshComplete();
				} else {
					// A new empty adapter clears the previous rows, so an empty result leaves no
					// earlier records on screen.
					mMoneyFlowAdapter = new Adapter_moneyFlow(
							Activity_moneyFlow.this);
					lv_money_flow.setAdapter(mMoneyFlowAdapter);
					Toast.makeText(Activity_moneyFlow.this, "暂无数据", Toast.LENGTH_SHORT).show();
					lv_money_flow.onRefreshComplete();
				}
			}

			@Override
			public void failure() {
				// Every callback path calls onRefreshComplete, so the pull indicator stops whether
				// the load worked or not.
				lv_money_flow.onRefreshComplete();
			}

			@Override
			public void onFailure(Model_responseResult responseResult) {
				lv_money_flow.onRefreshComplete();
				// The request layer shows no message for a refused list.
				Toast.makeText(Activity_moneyFlow.this, "暂无数据", Toast.LENGTH_SHORT).show();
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps the current pageSize, so a list already grown by pull-ups reloads at that size.
		startRequestFlowMoneyRecordList(recordtype, timetype, pageSize, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// E.g. 15 becomes 25, and page 1 is fetched again with ten more rows.
		pageSize = pageSize + 10;
		startRequestFlowMoneyRecordList(recordtype, timetype, pageSize, 1);
	}
}
