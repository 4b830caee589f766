/*
 * Binds each listing row's HashMap (keys title, type, loanclassify, interest, term, amount,
 * progress, status) to a freshly inflated row layout. setData keeps the caller's list by
 * reference, and getCount reports 0 until it is set. getView looks up every child view into the
 * shared fields, then formats each value: it shortens the title, splits the term into a number and
 * a unit, cuts the amount and progress at the decimal point, and shows the status inside the round
 * progress bar.
 */
package com.dorrobex.A6988478760380.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6988478760380.ui.view.View_roundProgressBar;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.equwei.quweilicai.R;

import java.util.HashMap;
import java.util.List;

public class Adapter_tender extends BaseAdapter {
	
	public Context context;
	
	public Adapter_tender(Context context){
		this.context = context;
	}
	
	/**
	 * getView looks up the row views again on every call, so between calls these fields only hold
	 * the most recent row's views.
	 */
	private List<HashMap<String, String>> listMap;
	private TextView tv_title;
	private TextView tv_interest;
	private TextView tv_term;
	private TextView tv_amount;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private TextView termUnit;
	private View_roundProgressBar roundProgressBar;
	
	public void setData(List<HashMap<String, String>> list) {
		listMap = list;
	}
	
	public List<HashMap<String, String>> getData(){
		return listMap;
	}

	@Override
	public int getCount() {
		return listMap!=null?listMap.size():0;
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast: 2 dp at density 1.5 gives 3.5,
	 * which casts to 3.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("getview");
		
		 convertView = View.inflate(context, R.layout.item_tenderadapter, null);
		
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_interest = (TextView) convertView.findViewById(R.id.tv_interest);
		tv_term = (TextView) convertView.findViewById(R.id.tv_term);
		tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
		icon1 = (ImageView) convertView.findViewById(R.id.iv1);
		icon2 = (ImageView) convertView.findViewById(R.id.iv2);
		icon3 = (ImageView) convertView.findViewById(R.id.iv3);
		termUnit = (TextView) convertView.findViewById(R.id.termUnit);
		roundProgressBar = (View_roundProgressBar) convertView.findViewById(R.id.roundProgressBar);
		
		if(this.listMap != null){
			String title = "";
			try {
				title = listMap.get(position).get("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String type = listMap.get(position).get("type");
			String loanclassify = listMap.get(position).get("loanclassify");
			// Category "1" shows only icon3. For any other value, icon3 is removed and icon1 and
			// icon2 start invisible but still take space. Type "2" then reveals icon1 and type "1"
			// reveals icon2, while other types leave both hidden.
			if(StringUtil.isNotBlank(loanclassify) && loanclassify.equals("1")){
				icon3.setVisibility(View.VISIBLE);
				icon1.setVisibility(View.GONE);
				icon2.setVisibility(View.GONE);
			}else{
				icon3.setVisibility(View.GONE);
				icon1.setVisibility(View.INVISIBLE);//占用空间但是不可见,覆盖
				icon2.setVisibility(View.INVISIBLE);
		
				if(type.equals("2")){
					icon1.setVisibility(View.VISIBLE);
					icon2.setVisibility(View.GONE);
				}else if(type.equals("1")){
					icon1.setVisibility(View.GONE);
					icon2.setVisibility(View.VISIBLE);
				}
			}
			// A title longer than 12 characters keeps its first 12 plus "...", so a 15-character
			// title is still shown as 15 characters.
			if(title.length() > 12){
				title = title.substring(0, 12)+"...";
			}
			tv_title.setText(title);
			tv_interest.setText(listMap.get(position).get("interest"));
			String strTerm = listMap.get(position).get("term");
			// A term containing 天 is in days, and every other term is shown as months;
			// getNumFromStr supplies the number alone.
			if(strTerm.contains("天")){
				termUnit.setText("天");
			}else{
				termUnit.setText("个月");
			}
			tv_term.setText(CommonUtil.getNumFromStr(strTerm));
			String strAmount = listMap.get(position).get("amount");
			// With a ".", only the final character is removed before rawIntStr2IntStr, so "5000.0"
			// is passed on as "5000.".
			if(strAmount.contains(".")){
				strAmount = strAmount.substring(0, strAmount.length()-1);
				strAmount = StringUtil.rawIntStr2IntStr(strAmount);
			}
			tv_amount.setText(strAmount);
			
			String progressStr = listMap.get(position).get("progress");
			// "45.67" becomes "45", which parseInt accepts; a value without "." must already be a
			// plain integer.
			if (progressStr.contains(".")) {
				progressStr = progressStr.substring(0, progressStr.indexOf("."));//去掉小数位
			}
			int progress = Integer.parseInt(progressStr);
			String status = listMap.get(position).get("status");
			// A missing status shows the placeholder text in the ring instead of null.
			if(status == null){
				status = "暂无数据";
			}
			roundProgressBar.setText(status);
			roundProgressBar.setProgress(progress);
		}
		
		return convertView;
	}

}
