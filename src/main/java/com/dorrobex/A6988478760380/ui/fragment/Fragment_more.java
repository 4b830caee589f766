package com.dorrobex.A6988478760380.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.A6988478760380.ui.Activity_aboutUs;
import com.dorrobex.A6988478760380.ui.Activity_privacyTerm;
import com.dorrobex.A6988478760380.ui.Activity_useTerm;
import com.equwei.quweilicai.R;

/**
 * 更多
 */
public class Fragment_more extends Fragment_base implements View.OnClickListener {
	private final String TAG = Fragment_more.class.getSimpleName();

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(view, "更多");
		view.findViewById(R.id.tv_more_aboutus).setOnClickListener(this);
		view.findViewById(R.id.tv_more_useterm).setOnClickListener(this);
		view.findViewById(R.id.tv_more_privacyterm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_more_aboutus://关于我们
			intent.setClass(getActivity(), Activity_aboutUs.class);
			break;
		case R.id.tv_more_useterm://使用条款
			intent.setClass(getActivity(), Activity_useTerm.class);
			break;
		case R.id.tv_more_privacyterm://隐私条款
			intent.setClass(getActivity(), Activity_privacyTerm.class);
			break;
		}
		startActivity(intent);
	}
}
