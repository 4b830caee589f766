/*
 * Lists investment records in three forms chosen by searchtype: "1", "2" or "3". Every form shows
 * the title through CommonUtil.getTitleSub. Type "1" shows the invest amount and invest date. Type
 * "2" shows the next repay date and next amount. Type "3" adds a middle column for the invest
 * amount and shows net income on the right. Dates are formatted by CommonUtil.getDate, with mode 2
 * for invest dates and mode 1 for the repay date.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrobex.A6988478760380.util.CommonUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_disperseRecord extends BaseAdapter{

	public Context context;
	List<HashMap<String, String>> listMap;
	TextView tvTitle;
	TextView tvTime;
	TextView tvAmount;
	TextView tvMiddle;
	String searchtype;
	public List<HashMap<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<HashMap<String, String>> listMap) {
		this.listMap = listMap;
	}
	
	public String getSearchtype() {
		return searchtype;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public Adapter_disperseRecord(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return listMap!=null?listMap.size():0;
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
		// A new row is inflated on every call, so visibility and text always start from the layout
		// defaults.
		View view=View.inflate(context, R.layout.item_disterse_record, null);
		tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		tvTime=(TextView) view.findViewById(R.id.tvTime);
		tvAmount=(TextView) view.findViewById(R.id.tvAmount);
		tvMiddle=(TextView) view.findViewById(R.id.tvMiddle);
		if (listMap.size()>0) {
			tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
			if (searchtype.equals("1")) {
				// Types "1" and "2" hide the middle column. Type "3" sets it visible explicitly.
				tvMiddle.setVisibility(View.GONE);
				// Amounts get the currency sign appended, so "1000" shows as "1000元".
				tvAmount.setText(listMap.get(position).get("investamount")+"元");
				String str=listMap.get(position).get("investdate");
				tvTime.setText(CommonUtil.getDate(str, 2));
			}else if (searchtype.equals("2")) {
				tvMiddle.setVisibility(View.GONE);
				String str=listMap.get(position).get("nextrepaydate");
				// The next repay date uses getDate mode 1, while both invest-date branches use
				// mode 2.
				tvTime.setText(CommonUtil.getDate(str, 1));
				tvAmount.setText(listMap.get(position).get("nextamount")+"元");
			}else if (searchtype.equals("3")) {
				tvMiddle.setVisibility(View.VISIBLE);
				tvMiddle.setText(listMap.get(position).get("investamount")+"元");
				String str=listMap.get(position).get("investdate");
				tvTime.setText(CommonUtil.getDate(str, 2));
				// In type "3" the invest amount moves to the middle column and the right column
				// shows netincome.
				tvAmount.setText(listMap.get(position).get("netincome")+"元");
			}
		}else {
			// Every text is blanked when the list is empty.
			tvTitle.setText("");
			tvTime.setText("");
			tvAmount.setText("");
			tvMiddle.setText("");
		}
		return view;
	}

}
