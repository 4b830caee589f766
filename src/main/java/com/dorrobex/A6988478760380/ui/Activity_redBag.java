/*
 * Lists the user's red packets in two tabs, current and history, each with its own data list, page
 * counter and adapter over one shared pull-to-refresh list. Switching tabs swaps the adapter and
 * requests data when that tab is empty; pulling down resets the tab to page 1 and replaces its
 * rows, pulling up advances the page and appends. Each request captures the tab and refresh mode
 * at send time, so its answer lands in the list it was made for. Server rows become Model_redBag
 * objects, with dates trimmed and the way text stacked one char per line.
 */
package com.dorrobex.A6988478760380.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_redBag;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetRedMoneyListRequest;

/**
 * 我的红包
 * 
 */
public class Activity_redBag extends Activity_base implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView lv_product;

	// 导航部分
	private RadioGroup rGroupTop;// 标题按钮组

	private MyRedAdapter nowAdapter;
	private MyRedAdapter historyAdapter;

	public static final int FLAG_NOW = 0;
	public static final int FLAG_HISTORY = 1;
	/**
	 * Selects the tab that startRequestData and the pull handlers act on; the radio group listener
	 * sets it.
	 */
	private int flag; // 0现有 1历史

	private ArrayList<Model_redBag> datasNow = new ArrayList<Model_redBag>();
	private ArrayList<Model_redBag> datasHistory = new ArrayList<Model_redBag>();

	/**
	 * 1-based page numbers, one per tab, sent as pageno; pull-down resets to 1 and pull-up
	 * increments.
	 */
	private int pageNoNow = 1;
	private int pageNoHistory = 1;
	private int pageSize = 10;

	/**
	 * Only index 1 (20) for the current tab and index 4 (50) for history are sent as redtype.
	 */
	private int[] redBagTypes = new int[] { 0,20,30,40,50 };
	/**
	 * 1 means pull-down, so the tab's list is cleared before new rows are added; 0 means a first
	 * load or pull-up, so rows are appended.
	 */
	private int refreshFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag);
		setTitleBack();
		setTitleText("我的红包");
		initView();
		initListener();
	}

	@Override
	protected void initView() {
		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);

		// 设置拉刷新方式---上拉下拉
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		lv_product.setOnRefreshListener(this);
		lv_product.setOnItemClickListener(this);

		rGroupTop = (RadioGroup) findViewById(R.id.rg_top_fragment);

		nowAdapter = new MyRedAdapter(FLAG_NOW);
		historyAdapter = new MyRedAdapter(FLAG_HISTORY);

		rGroupTop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_top1:
					lv_product.setAdapter(nowAdapter);
					flag = FLAG_NOW;
					// Requests only when the tab has no rows, so returning to a filled tab shows
					// its kept data without a new request.
					if (nowAdapter.getCount() == 0) {
						refreshFlag = 0;
						startRequestData();
					}
					break;
				case R.id.rb_top2:
					lv_product.setAdapter(historyAdapter);
					flag = FLAG_HISTORY;
					if (historyAdapter.getCount() == 0) {
						refreshFlag = 0;
						startRequestData();
					}
					break;
				default:
					break;
				}
			}
		});
		((RadioButton) rGroupTop.findViewById(R.id.rb_top1)).setChecked(true);
	}

	/**
	 * 请求数据
	 */
	protected void startRequestData() {
		// The tab and the pull this request is for: the user may switch tabs before it answers.
		final int flag = this.flag;
		final int refreshFlag = this.refreshFlag;
		DialogUtil.showLoading(this);
		GetRedMoneyListRequest request = new GetRedMoneyListRequest();
		// Reads the session from the application's current user, so a user must be logged in
		// before this screen sends requests.
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);

		if (flag == FLAG_NOW) {
			request.setRedtype(redBagTypes[1] + "");
			request.setPageno(pageNoNow);
		} else {
			request.setRedtype(redBagTypes[4] + "");
			request.setPageno(pageNoHistory);
		}
		request.setPagesize(pageSize);

		RequestManagerZK manager = new RequestManagerZK();
		manager.setListFlag("redMoneyList");

		manager.startHttpRequest(this, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				List<HashMap<String, String>> list = response.responseListMap;
				// An empty or missing list leaves the shown rows unchanged and only ends the
				// refresh animation.
				if (list == null || list.size() == 0) {
					ZUtils.customToast(Activity_redBag.this, "暂无数据");
					lv_product.onRefreshComplete();
					return;
				}
				if (flag == FLAG_NOW) {
					// Clearing only on pull-down lets pull-up pages build up after the rows
					// already shown.
					if (refreshFlag == 1) {
						datasNow.clear();
					}
				} else {
					if (refreshFlag == 1) {
						datasHistory.clear();
					}
				}

				for (HashMap<String, String> map : list) {
					try {
						String amount = map.get("amount");
						String recievedate = map.get("recievedate");
						String startdate = map.get("startdate");
						// Keeps only the text before the first space, dropping a time part that
						// follows the date.
						if (startdate.contains(" ")) {
							startdate = startdate.substring(0, startdate.indexOf(" "));
						}
						String enddate = map.get("enddate");
						if (enddate.contains(" ")) {
							enddate = enddate.substring(0, enddate.indexOf(" "));
						}
						String requirement = map.get("requirement");
						String valid = "";
						String way = map.get("way");
						// 每个字之间换行，竖排显示
						StringBuffer sb = new StringBuffer();
						// Puts a newline between chars so the label reads vertically, e.g. "ABC"
						// becomes "A\nB\nC"; an empty way gives an empty label.
						for (int i = 0; i < way.length(); i++) {
							sb.append(way.substring(i, i + 1));
							if (i!=way.length()-1) {
								sb.append("\n");
							}
						}

						
						String userange=map.get("userange");
						String name=map.get("name");
						Model_redBag model = new Model_redBag(recievedate, userange, requirement, name, userange, valid, amount, startdate, enddate, sb.toString());
						if (flag == FLAG_NOW) {
							datasNow.add(model);
						} else {
							datasHistory.add(model);
						}
					} catch (Exception e) {
						
						// A row that throws, such as one missing startdate, enddate or way, is
						// skipped while the rest are still added.
						e.printStackTrace();
					}
				}

				// Only the adapter of the tab that made the request is refreshed.
				if (flag == FLAG_NOW) {
					nowAdapter.notifyDataSetChanged();
				} else {
					historyAdapter.notifyDataSetChanged();
				}
				lv_product.onRefreshComplete();
			}

			@Override
			public void onFailure(Model_responseResult response) {
				lv_product.onRefreshComplete();
				// A failed pull-up asks for the same page again next time.
				if (refreshFlag == 0 && flag == FLAG_NOW && pageNoNow > 1) {
					pageNoNow--;
				} else if (refreshFlag == 0 && flag == FLAG_HISTORY && pageNoHistory > 1) {
					pageNoHistory--;
				}
			}

			// Routes to onFailure with a null response, which onFailure never reads.
			public void failure() {
				onFailure(null);
			}
		});

	}

	@Override
	protected void initListener() {

	}

	/**
	 * Adapter tied to one tab by adapterFlag: 0 reads datasNow, any other value reads
	 * datasHistory.
	 */
	class MyRedAdapter extends BaseAdapter {

		int adapterFlag = 0;

		public MyRedAdapter(int flag) {
			adapterFlag = flag;
		}

		@Override
		public int getCount() {
			if (adapterFlag == 0) {
				return datasNow.size();

			} else {
				return datasHistory.size();
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView.
			convertView = View.inflate(getApplicationContext(), R.layout.item_lv_myredbag, null);
			ImageView iv_startImageView = (ImageView) convertView.findViewById(R.id.iv_start);
			RelativeLayout rl_rightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_right);
			TextView tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			TextView tv_redMoney_type = (TextView) convertView.findViewById(R.id.tv_redMoney_type);
			TextView tv_moneyAmout = (TextView) convertView.findViewById(R.id.money_amount);
			TextView tv_danwei=(TextView)convertView.findViewById(R.id.tv_danwei);
			TextView tv_danwei1=(TextView)convertView.findViewById(R.id.tv_danwei1);
			TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			TextView tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			TextView tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
			TextView tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);

			// Current rows keep the left label, right block and icon enabled, while history rows
			// show them disabled.
			if (adapterFlag == 0) {
				tv_left.setEnabled(true);
				rl_rightLayout.setEnabled(true);
				iv_startImageView.setEnabled(true);
			} else {
				tv_left.setEnabled(false);
				rl_rightLayout.setEnabled(false);
				iv_startImageView.setEnabled(false);

			}

			Model_redBag model;
			if (adapterFlag == 0) {
				model = datasNow.get(position);
			} else {
				model = datasHistory.get(position);
			}
			tv_type.setText(model.getName());// 红包名称

			tv_des.setText("使用范围:");
			tv_use.setText(model.getDescription());
			tv_startTime.setText(model.getStartTime());
			tv_endTime.setText(model.getEndTime());
			// Matches the stacked form built in startRequestData, so a way of "加息券" shows a
			// percentage rate and any other way shows a ￥ amount.
			if (model.getWay().equals("加\n息\n券")) {
				tv_redMoney_type.setText("利率:");
				tv_danwei.setText("");
				tv_moneyAmout.setText(model.getAmount());
				tv_danwei1.setText("%");
			} else {
				tv_redMoney_type.setText("金额:");
				tv_danwei.setText("￥");
				tv_moneyAmout.setText(model.getAmount());
			}
			tv_left.setText(model.getWay());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts the active tab at page 1 and sets refreshFlag to 1 so the answer
		// replaces its rows.
		if (flag == FLAG_NOW) {
			pageNoNow = 1;
		} else {
			pageNoHistory = 1;
		}
		refreshFlag = 1;
		startRequestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up moves to the next page before requesting; onFailure steps it back if the request
		// fails.
		refreshFlag = 0;
		if (flag == FLAG_NOW) {
			pageNoNow++;
		} else {
			pageNoHistory++;
		}
		startRequestData();
	}
}
