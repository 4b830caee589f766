/*
 * The 更多 tab: four rows open about-us, invite friends, red packets and the points mall. Every row
 * except about-us checks login first and sends a logged-out user to the login screen instead. The
 * points mall opens only after an account request returns the points balance, which is passed to
 * it.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_aboutUs;
import com.dorrobex.A6988478760380.ui.Activity_integrateShopMall;
import com.dorrobex.A6988478760380.ui.Activity_inviteFriends;
import com.dorrobex.A6988478760380.ui.Activity_login;
import com.dorrobex.A6988478760380.ui.Activity_redBag;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;

import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;

/**
 * 更多
 */
public class Fragment_more extends Fragment_base implements View.OnClickListener {
	/**
	 * The simple class name serves as this fragment's tag.
	 */
	private final String TAG = Fragment_more.class.getSimpleName();

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot set to false, so the container attaches it.
		return inflater.inflate(R.layout.fragment_more, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(view, "更多");
		view.findViewById(R.id.tv_more_aboutus).setOnClickListener(this);
		view.findViewById(R.id.tv_more_invite).setOnClickListener(this);
		view.findViewById(R.id.tv_more_redbag).setOnClickListener(this);
		view.findViewById(R.id.tv_more_shopmall).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// 邀请好友、红包、积分商城需要登录
		if (v.getId() != R.id.tv_more_aboutus && !ZKBCApplication.getInstance().isHasLogin()) {
			ZUtils.customToast(getActivity(), "您尚未登录，请登录");
			intent.setClass(getActivity(), Activity_login.class);
			startActivity(intent);
			// Returning here skips the switch, so none of the login-only screens starts.
			return;
		}
		switch (v.getId()) {
		case R.id.tv_more_aboutus://关于我们
			intent.setClass(getActivity(), Activity_aboutUs.class);
			break;
		case R.id.tv_more_invite://邀请好友
			intent.setClass(getActivity(), Activity_inviteFriends.class);
			break;
		case R.id.tv_more_redbag://我的红包
			intent.setClass(getActivity(), Activity_redBag.class);
			break;
		case R.id.tv_more_shopmall://积分商城：先取可用积分
			startShopMall();
			// This returns instead of breaking because the intent has no class set here;
			// startShopMall starts the screen itself once the request succeeds.
			return;
		}
		startActivity(intent);
	}

	private void startShopMall() {
		GetMyAccountRequest request = new GetMyAccountRequest();
		// This is reached only after the login check in onClick, so a user object is expected.
		request.setSessionId(ZKBCApplication.getInstance().getP2pUser().sessionId);
		DialogUtil.showLoading(getActivity());
		new RequestManagerZK().startHttpRequest(getActivity(), request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				Intent intent = new Intent(getActivity(), Activity_integrateShopMall.class);
				// points must be a whole-number string, because Integer.parseInt throws on null or
				// on a value such as 10.5.
				intent.putExtra("useIntegrateCount", Integer.parseInt(response.responseMap.get("points")));
				startActivity(intent);
			}

			@Override
			public void onFailure(Model_responseResult response) {
			}

			@Override
			public void failure() {
			}
		});
	}
}
