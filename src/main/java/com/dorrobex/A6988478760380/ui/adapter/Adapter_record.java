/*
 * Lists the investment records for a product, one row per map. Each row shows a masked investor
 * name, the creation time and the amount. setListMap supplies the data, and a null list yields
 * zero rows.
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

public class Adapter_record extends BaseAdapter{
	
	public Context mContext;
	List<HashMap<String, String>> listMap;
	TextView tvInvestor;
	TextView tvCreatetime;
	TextView tvAmount;
    public Adapter_record(Context context) {
		super();
		this.mContext = context;
	}

	public List<HashMap<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<HashMap<String, String>> listMap) {
		this.listMap = listMap;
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
		
		
		
		// A new row is inflated on every call and convertView is not reused.
		View view=View.inflate(mContext, R.layout.item_invest_record, null);
		tvInvestor=(TextView) view.findViewById(R.id.tvInvestor);
		tvCreatetime=(TextView) view.findViewById(R.id.tvCreatetime);
		tvAmount=(TextView) view.findViewById(R.id.tvAmount);
		if (listMap.size()>=0) {
			// show only the first two characters of the investor's name (all of a shorter one)
			String investor = listMap.get(position).get("investor");
			// Six characters become their first two plus "***", and a one-character name becomes
			// that character plus "***". A missing investor key throws NullPointerException.
			tvInvestor.setText(investor.substring(0, Math.min(2, investor.length()))+"***");
			// Time and amount are shown exactly as they arrive in the map.
			tvCreatetime.setText(listMap.get(position).get("createtime"));
			tvAmount.setText(listMap.get(position).get("amount"));
		}
		return view;
	}
	

}
