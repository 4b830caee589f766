/*
 * Renders account fund-flow entries, one row per map, showing the record type name, creation time,
 * loan title and amount. setListMap supplies the data, and a null list yields zero rows. getView
 * inflates a new row each time and shortens long loan titles.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_moneyFlow extends BaseAdapter {
	public Context context;
	List<HashMap<String, String>> listMap;
	TextView tvTitle;
	TextView tvTime;
	TextView tvProject;
	TextView tvAmount;
	String recordtype;

	public List<HashMap<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<HashMap<String, String>> listMap) {
		this.listMap = listMap;
	}
	
	

	public String getRecordtype() {
		return recordtype;
	}

	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}

	public Adapter_moneyFlow(Context context) {
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view = View.inflate(context, R.layout.item_money_flow, null);
		if (listMap != null) {
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvProject = (TextView) view.findViewById(R.id.tvProject);
			tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			String type = listMap.get(position).get("recordtype");
			
			// The title shows recordtypename as given.
			tvTitle.setText(listMap.get(position).get("recordtypename"));
			
			tvTime.setText(listMap.get(position).get("createtime"));
			String loantitle = listMap.get(position).get("loantitle");
			// Titles under 8 characters are shown whole. Anything of 8 or more characters is cut
			// to 8 and gets "...", so an exactly 8-character title is shown as those 8 characters
			// followed by "...". A missing loantitle throws NullPointerException.
			if(loantitle.length() < 8)
			{
				tvProject.setText(listMap.get(position).get("loantitle"));
			}
			else
			{
				tvProject.setText(listMap.get(position).get("loantitle").substring(0,8)+"...");
			}
			// The amount is shown as the raw string, with no currency sign added.
			tvAmount.setText(listMap.get(position).get("amount"));
			
		}
		return view;
	}

}
