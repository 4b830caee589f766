/*
 * Lists debt-transfer records whose two main columns mean different things depending on
 * searchtype, which is "0", "1", "20" or "21". Each branch hides the sold-price and sold-fee
 * columns, fills the title through CommonUtil.getTitleSub, and puts different keys into tvNeedBack
 * and tvDo. Both setListMap and setSearchtype must be called before drawing. A null list yields
 * zero rows.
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

public class Adapter_debtTransfer extends BaseAdapter {
	public Context context;
	List<HashMap<String, String>> listMap;
	private TextView tvTitle;
	private TextView tvNeedBack;
	private TextView tvSoldPrice;
	private TextView tvSoldFee;
	private TextView tvDo;
	String searchtype;
	public Adapter_debtTransfer(Context context) {
		super();
		this.context = context;
	}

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
		View view=View.inflate(context, R.layout.item_debt_transfer, null);
		tvTitle=(TextView) view.findViewById(R.id.tvTitle);
		tvNeedBack=(TextView) view.findViewById(R.id.tvNeedBack);
		tvSoldPrice=(TextView) view.findViewById(R.id.tvSoldPrice);
		tvSoldFee=(TextView) view.findViewById(R.id.tvSoldFee);
		tvDo=(TextView) view.findViewById(R.id.tvDo);

		if (listMap!=null) {
			// Once a non-null list is drawn, a null searchtype throws NullPointerException. Any
			// unlisted value leaves every column at its layout default.
			if (searchtype.equals("0")) {
				tvSoldFee.setVisibility(View.GONE);
				tvSoldPrice.setVisibility(View.GONE);
				tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
				// Type "0" shows principal plus interest and the remaining term count.
				tvNeedBack.setText(listMap.get(position).get("principalinterest"));
				tvDo.setText(listMap.get(position).get("lefttermcount"));
			}else if (searchtype.equals("1")) {
				tvSoldFee.setVisibility(View.GONE);
				tvSoldPrice.setVisibility(View.GONE);
				tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
				// Type "1" shows the sold price and the fee.
				tvNeedBack.setText(listMap.get(position).get("soldprice"));
				tvDo.setText(listMap.get(position).get("fee"));
			}else if (searchtype.equals("20")) {
				tvSoldFee.setVisibility(View.GONE);
				tvSoldPrice.setVisibility(View.GONE);
				tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
				// Types "20" and "21" use the same two keys in swapped columns. "20" puts
				// soldprice in tvNeedBack and tradeTime in tvDo, and "21" does the reverse.
				tvNeedBack.setText(listMap.get(position).get("soldprice"));
				tvDo.setText(listMap.get(position).get("tradeTime"));
			}else if (searchtype.equals("21")) {
				tvSoldPrice.setVisibility(View.GONE);
				tvSoldFee.setVisibility(View.GONE);
				tvTitle.setText(CommonUtil.getTitleSub(listMap.get(position).get("title")));
				tvNeedBack.setText(listMap.get(position).get("tradeTime"));
				tvDo.setText(listMap.get(position).get("soldprice"));
			}
		}
		return view;
	}

}
