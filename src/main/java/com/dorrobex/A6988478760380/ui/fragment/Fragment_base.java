/*
 * Base for tab fragments: each one reports its own tag and can set the text of a tv_title view in
 * a given layout, which does nothing if the layout has no such view.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.equwei.quweilicai.R;

/**
 * 各个tab页面的基类
 */
public abstract class Fragment_base extends Fragment {

	public abstract String getFragmentTag();

	public void setTitleText(View view, String text) {
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(text);
		}
	}
}
