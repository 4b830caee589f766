/*
 * Renders a list of bonds, one row per string map, reading the keys title, type,
 * annualinterestrate, lefttermcount, soldprice and tobetotalcollection. setData supplies the list,
 * and getCount reports zero rows while it is null. getView inflates a new row each time and trims
 * several values for display. The view fields are overwritten on every getView call, so they only
 * ever refer to the last row built.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_bond extends BaseAdapter{

	public Context context;
	List<HashMap<String, String>> listMap;
	private TextView tv_title;
	private TextView tv_interest;
	private TextView tv_term;
	private TextView tv_amount;
	private TextView tv_now;
	private ImageView icon1;
	private ImageView icon2;
	public Adapter_bond(Context context) {
		super();
		this.context = context;
	}
	
	public void setData(List<HashMap<String, String>> list){
		this.listMap=list;
	}
	
	public List<HashMap<String, String>> getData(){
		return this.listMap;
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
		View view=View.inflate(context, R.layout.item_bondadapter, null);
		tv_title= (TextView) view.findViewById(R.id.tv_title);
		tv_interest=(TextView) view.findViewById(R.id.tv_interest);
		tv_term=(TextView) view.findViewById(R.id.tv_term);
		tv_amount=(TextView) view.findViewById(R.id.tv_amount);
		tv_now=(TextView) view.findViewById(R.id.tv_now);
		icon1=(ImageView) view.findViewById(R.id.iv1);
		icon2=(ImageView) view.findViewById(R.id.iv2);
		
		if (listMap!=null) {
			String str=listMap.get(position).get("title");
			String type=listMap.get(position).get("type");
			// Both icons start hidden. Type "2" then shows iv1 and type "1" shows iv2, and any
			// other type leaves both hidden. A missing type key throws NullPointerException on
			// equals.
			icon1.setVisibility(View.INVISIBLE);
			icon2.setVisibility(View.INVISIBLE);
			if (type.equals("2")) {
				icon1.setVisibility(View.VISIBLE);
			}else {
				if (type.equals("1")) {
					icon2.setVisibility(View.VISIBLE);
				}
			}		
			
			// Titles longer than 12 characters are cut. A 15-character title becomes its first 12
			// characters plus "...", while a title of 12 or fewer characters is shown as is.
			if (str.length()>12) {
				str=str.substring(0, 12)+"...";
			}
			
			tv_title.setText(str);
			String interest=listMap.get(position).get("annualinterestrate");
			// The final character is dropped whenever a percent sign appears anywhere in the
			// value, so "8.5%" becomes "8.5".
			if (interest.contains("%")) {
				interest=interest.substring(0, interest.length()-1);
			}
			tv_interest.setText(interest);
			String leftTermCount=listMap.get(position).get("lefttermcount");
			tv_term.setText(leftTermCount);
			String soldPrice=listMap.get(position).get("soldprice");
			// The same trimming applies to the currency sign: "12000元" becomes "12000".
			if (soldPrice.contains("元")) {
				soldPrice=soldPrice.substring(0, soldPrice.length()-1);
			}
			tv_amount.setText(soldPrice);
			String nowPrice=listMap.get(position).get("tobetotalcollection");
			// If the value is blank, tv_now keeps its layout default. Otherwise the value is
			// passed through CommonUtil.getNumFromStr before display.
			if (StringUtil.isNotBlank(nowPrice)) {
				nowPrice=CommonUtil.getNumFromStr(nowPrice);
				tv_now.setText(nowPrice);
			}
		}
		return view;
	}

}
