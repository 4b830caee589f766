/*
 * Shows a two-tab investment screen: tab 0 lists loan products and tab 1 lists debt-transfer
 * offers, both drawn in one pull-to-refresh list. The top radio group swaps the adapter and sets
 * flag_tab. The lower radio group picks a sort condition code, which is sent to the server with
 * every request. Each request always asks for page 1. Pulling up grows the requested page size by
 * 5, and pulling down resets it to 10. Successful responses replace the stored list and are pushed
 * into the matching adapter.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.ui.Activity_companyProductDetial2;
import com.dorrobex.A6988478760380.ui.Activity_personalProductDetial;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_bond;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_tender;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.SearchDebtListRequest;
import net.zkbc.p2p.fep.message.protocol.SearchInvestListRequest;

public class Fragment_invest extends Fragment_base implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	private final String TAG = Fragment_invest.class.getSimpleName();
	private PullToRefreshListView lv_product;
	private Adapter_tender mTenderAdapter;// 信贷产品适配器
	private Adapter_bond mBondAdapter;// 债权转让适配器
	/**
	 * Page size for the loan tab; it grows by 5 on each pull-up and goes back to 10 on pull-down.
	 */
	private int pageSize = 10;
	private int pageSizeDebt = 10;
	private RadioGroup rGroup;
	private RadioGroup rGroupTop;
	private RadioButton rbProgressButton;
	private RadioButton rbTimeButton;

	private RadioButton rb_investMoneyAmount;

	private static final int pageNo = 1;
	/**
	 * Condition code sent as searchname: 20 amount, 30 time, 40 interest rate, 50 progress; the
	 * default selects the progress button.
	 */
	private int currentRequestCondition = 50;
	/**
	 * Maps a radio button id to its condition code; conditionsHashMap below holds the reverse
	 * mapping, and the two must stay in step.
	 */
	HashMap<Integer, Integer> radioButtonConditionsHashMap = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> conditionsHashMap = new HashMap<Integer, Integer>();

	private Context mContext;

	private List<HashMap<String, String>> listMapLoan;// 信贷产品集合
	private List<HashMap<String, String>> listMapDebt;// 债权转让集合
	/**
	 * 0 means the loan tab is active and 1 the debt tab; every request, click and refresh branches
	 * on it.
	 */
	private int flag_tab = 0;

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps flag_tab, currentRequestCondition and the page sizes across
		// configuration changes, so the view is rebuilt on the same tab and sort.
		this.setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView  ");
		return inflater.inflate(R.layout.fragment_invest, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(view, "投资");
		initView(view);
		// Adapters are built from mContext, so onAttach must have run first; it does, because
		// attach comes before view creation.
		mTenderAdapter = new Adapter_tender(mContext);
		mBondAdapter = new Adapter_bond(mContext);
		if (flag_tab == 0) {
			lv_product.setAdapter(mTenderAdapter);
			startRequestNewLoan(1, pageSize);
		} else {
			lv_product.setAdapter(mBondAdapter);
			startRequestDebt(1, pageSizeDebt);
		}
		initListener();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept so the adapters and intents do not hold on to the
		// activity.
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (flag_tab == 0) {
			startRequestNewLoan(1, pageSize);
		} else if (flag_tab == 1) {
			startRequestDebt(1, pageSizeDebt);
		}
	}

	public void initView(View v) {
		radioButtonConditionsHashMap.put(R.id.rb_investMoneyAmount, 20);
		radioButtonConditionsHashMap.put(R.id.rb_investTime, 30);
		radioButtonConditionsHashMap.put(R.id.rb_investInterestRate, 40);
		radioButtonConditionsHashMap.put(R.id.rb_investProgress, 50);

		conditionsHashMap.put(20, R.id.rb_investMoneyAmount);
		conditionsHashMap.put(30, R.id.rb_investTime);
		conditionsHashMap.put(40, R.id.rb_investInterestRate);
		conditionsHashMap.put(50, R.id.rb_investProgress);
		lv_product = (PullToRefreshListView) v.findViewById(R.id.lv_product);
		rGroup = (RadioGroup) v.findViewById(R.id.rg_content_fragment);
		rbProgressButton = (RadioButton) v.findViewById(R.id.rb_investProgress);
		rb_investMoneyAmount = (RadioButton) v
				.findViewById(R.id.rb_investMoneyAmount);
		rbTimeButton = (RadioButton) v.findViewById(R.id.rb_investTime);
		rGroupTop = (RadioGroup) v.findViewById(R.id.rg_top_fragment);

		// The saved condition is turned back into a button id, so the restored selection matches
		// the stored state. Checking before the listener is registered keeps this from firing a
		// request.
		rGroup.check(conditionsHashMap.get(currentRequestCondition));
		rGroupTop.check(flag_tab == 0 ? R.id.rb_top1 : R.id.rb_top2);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A new sort choice reloads the active tab from page 1 with a loading dialog.
				currentRequestCondition = radioButtonConditionsHashMap
						.get(checkedId);
				if (flag_tab == 0) {
					startRequestNewLoan(1, pageSize);
				} else if (flag_tab == 1) {
					startRequestDebt(1, pageSizeDebt);
				}
			}
		});
		rGroupTop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_top1:
					rbProgressButton.setVisibility(View.VISIBLE);
					rbTimeButton.setVisibility(View.VISIBLE);
					lv_product.setAdapter(mTenderAdapter);
					rb_investMoneyAmount.setText("金额");
					flag_tab = 0;
					startRequestNewLoan(1, pageSize);
					break;
				case R.id.rb_top2:
					// The debt tab hides the progress and time sort buttons and relabels the
					// amount button.
					rbProgressButton.setVisibility(View.GONE);
					rbTimeButton.setVisibility(View.GONE);
					lv_product.setAdapter(mBondAdapter);
					rb_investMoneyAmount.setText("待收本息");
					flag_tab = 1;
					startRequestDebt(1, pageSizeDebt);
					break;
				}
			}
		});
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		lv_product.setOnRefreshListener(this);
		lv_product.setOnItemClickListener(this);
	}

	/**
	 * Notifies only the adapter of the active tab, after setData has replaced its rows.
	 */
	private void initData() {
		if (flag_tab == 0) {
			mTenderAdapter.notifyDataSetChanged();
		} else if (flag_tab == 1) {
			mBondAdapter.notifyDataSetChanged();
		}

	}

	public void initListener() {

	}

	/**
	 * 信贷产品列表
	 * 
	 * @param flag 为1时显示加载对话框
	 */
	private void startRequestNewLoan(final int flag, int pageSize) {
		SearchInvestListRequest silr = new SearchInvestListRequest();
		// For loans, condition 40 (interest rate) sends searchtype "1", and every other condition
		// sends "0". For example, progress sends searchname "50" with searchtype "0".
		silr.setSearchtype("0");
		if (currentRequestCondition == 40)
			silr.setSearchtype("1");
		silr.setSearchname(currentRequestCondition + "");
		// Page number is fixed at 1, so paging works by enlarging the page. After two pull-ups the
		// loan request asks for the first 20 rows again.
		silr.setPageno(pageNo);
		silr.setIsindex("1");
		silr.setPagesize(pageSize);
		silr.setSessionId("");

		if (flag == 1) {
			System.out.println(getActivity());
			DialogUtil.showLoading(getActivity());
		}
		RequestManagerZK rm = new RequestManagerZK();
		rm.setListFlag("investList");
		rm.startHttpRequest(getActivity(), silr,
				new RequestManagerZK.IResponseCallBack() {
					@Override
					public void onSuccess(Model_responseResult response) {
						// The response list replaces the previous one wholesale. onItemClick reads
						// from this field, so it must match what the adapter shows.
						listMapLoan = response.responseListMap;
						mTenderAdapter.setData(listMapLoan);
						initData();
						if (flag == 1) {
							DialogUtil.dismisLoading();
						}
						// Ending the refresh in every callback stops the pull-to-refresh
						// indicator, whatever the outcome.
						lv_product.onRefreshComplete();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						lv_product.onRefreshComplete();
					}

					@Override
					public void failure() {
						lv_product.onRefreshComplete();
					}

				});
	}

	/**
	 * 债权转让
	 * 
	 * @param flag 为1时显示加载对话框
	 */
	private void startRequestDebt(final int flag, int pageSize) {
		SearchDebtListRequest slr = new SearchDebtListRequest();
		slr.setSearchname(currentRequestCondition + "");
		// Debt requests use the opposite mapping to loans: condition 40 sends searchtype "0", and
		// every other condition sends "1".
		slr.setSearchtype("1");
		if (currentRequestCondition == 40)
			slr.setSearchtype("0");
		slr.setPageno(pageNo);
		slr.setPagesize(pageSize);
		slr.setSessionId("");

		if (flag == 1) {
			DialogUtil.showLoading(getActivity());
		}
		RequestManagerZK rm = new RequestManagerZK();
		rm.setListFlag("debtList");
		rm.startHttpRequest(getActivity(), slr,
				new RequestManagerZK.IResponseCallBack() {
					@Override
					public void onSuccess(Model_responseResult response) {
						listMapDebt = response.responseListMap;
						mBondAdapter.setData(listMapDebt);
						mBondAdapter.getCount();
						initData();
						if (flag == 1) {
							DialogUtil.dismisLoading();
						}
						lv_product.onRefreshComplete();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						lv_product.onRefreshComplete();
					}

					@Override
					public void failure() {
						lv_product.onRefreshComplete();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * listview条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions reported by the pull-to-refresh list count its header row, so the row for
		// position n is list entry n-1. The row map is passed to the detail screen for the active
		// tab.
		Intent intent = new Intent();
		if (flag_tab == 0) {
			intent.setClass(mContext, Activity_companyProductDetial2.class);
			intent.putExtra("loanMap", listMapLoan.get(position-1));
		}else if (flag_tab == 1){
			intent.setClass(mContext, Activity_personalProductDetial.class);
			intent.putExtra("debtMap", listMapDebt.get(position-1));
		}
		
		
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (flag_tab == 0) {
			// A pull-down shrinks the page back to 10 and reloads with a loading dialog.
			pageSize = 10;
			startRequestNewLoan(1, pageSize);
		} else if (flag_tab == 1) {
			pageSizeDebt = 10;
			startRequestDebt(1, pageSizeDebt);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A flag other than 1 skips the loading dialog, because the list's own footer already
		// shows progress during a pull-up.
		int flag = 2;
		if (flag_tab == 0) {
			pageSize += 5;
			startRequestNewLoan(flag, pageSize);
		} else if (flag_tab == 1) {
			pageSizeDebt += 5;
			startRequestDebt(flag, pageSizeDebt);
		}

	}

}
