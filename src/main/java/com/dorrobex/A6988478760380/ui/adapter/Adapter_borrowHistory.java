/*
 * Shows a borrower's loans in one of four row forms, selected by searchType. searchType must be
 * set to "1", "2", "3" or "4" before the list draws. Type "1" uses a row with the next repay date,
 * the planned term amount and a repay button. Types "2" to "4" share a simpler row that shows
 * progress or an interest rate. Every type then fills the title through CommonUtil.getTitleSub.
 * Taps start Activity_companyProductDetial2 or Activity_loanPhaseRepay, passing the row's loanid
 * as "loanId".
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.A6988478760380.ui.Activity_companyProductDetial2;
import com.dorrobex.A6988478760380.ui.Activity_loanPhaseRepay;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_borrowHistory extends BaseAdapter {
	public Context context;
	List<HashMap<String, String>> listMap;
	private Button bt_repay;
	TextView tvTitle;
	TextView tvAmount;
	TextView tvTime;
	TextView tvInterest;
	String searchType;
	LinearLayout linearlayout;
	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public Adapter_borrowHistory(Context context) {
		super();
		this.context = context;
	}

	public List<HashMap<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<HashMap<String, String>> listMap) {
		this.listMap = listMap;
	}

	@Override
	public int getCount() {
		return listMap != null ? listMap.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null searchType throws here. A value outside "1" to "4" leaves view null, and the
		// tvTitle lookup below then throws NullPointerException.
		if (searchType.equals("1")) {
			view = View.inflate(context, R.layout.item_borrowhistory_adapter,
					null);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvTime.setText(listMap.get(position).get("nextrepaydate"));
			bt_repay = (Button) view.findViewById(R.id.bt_repay);

			linearlayout = (LinearLayout) view.findViewById(R.id.ll_item_borrow_leftcontainer);
			// Tapping the left part of the row opens the loan detail with showBorrowPersonInfo set
			// to false.
			linearlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// loanid is read when the tap happens, not when the row is drawn. If listMap
					// is replaced in between, the entry at that position in the new list is used.
					String loanid=listMap.get(position).get("loanid");
					Intent intent=new Intent(context, Activity_companyProductDetial2.class);
					intent.putExtra("loanId", loanid);
					intent.putExtra("showBorrowPersonInfo", false);
					context.startActivity(intent);
				}
			});
			// The repay button opens the repayment screen for this row's loan.
			bt_repay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							Activity_loanPhaseRepay.class);
					intent.putExtra("loanId", listMap.get(position).get(
							"loanid"));
					context.startActivity(intent);
				}
			});
			tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			// Type "1" shows plannedtermamount with the currency sign appended, so "500" shows as
			// "500元".
			tvAmount.setText(listMap.get(position).get("plannedtermamount")
					+ "元");
		} else if (searchType.equals("2")) {
			view = View.inflate(context, R.layout.item_borrowhistory_adapter1,
					null);
			tvInterest = (TextView) view.findViewById(R.id.tvInterest);
			// Type "2" shows progress exactly as given.
			tvInterest.setText(listMap.get(position).get("progress"));
		} else if (searchType.equals("3")) {
			view = View.inflate(context, R.layout.item_borrowhistory_adapter1,
					null);
			tvInterest = (TextView) view.findViewById(R.id.tvInterest);
			// Types "3" and "4" render the same way: the intrest value with a percent sign
			// appended, so "9" shows as "9%".
			tvInterest.setText(listMap.get(position).get("intrest") + "%");
		} else if (searchType.equals("4")) {
			view = View.inflate(context, R.layout.item_borrowhistory_adapter1,
					null);
			tvInterest = (TextView) view.findViewById(R.id.tvInterest);
			tvInterest.setText(listMap.get(position).get("intrest") + "%");
		}
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
		// Type "1" already filled tvAmount with plannedtermamount, so only the other types take
		// the raw amount value here.
		if (!searchType.equals("1")) {
			tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			tvAmount.setText(listMap.get(position).get("amount"));
		}
		return view;
	}

}
