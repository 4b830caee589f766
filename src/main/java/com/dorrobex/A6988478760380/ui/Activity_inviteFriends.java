/*
 * Shows the user's invitation screen: a pull-to-refresh list whose first three rows hold the
 * invited-friend count, the total reward and a list header, followed by one row per invited
 * friend. Loading chains two requests, the invite code and then the friend list, and their results
 * fill the fields the adapter reads on each getView. The invite code and description from the
 * first request become the link and text of a ShareSDK share panel opened from the title bar. If a
 * request failed, its status message is shown in a hint dialog instead. Both pull directions rerun
 * the same request chain.
 */
package com.dorrobex.A6988478760380.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_inviteFriend;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetInviteCodeRequest;
import net.zkbc.p2p.fep.message.protocol.GetInviteFriendListRequest;

public class Activity_inviteFriends extends Activity_base implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private MyInviteFriendsAdapter adapter;
	private PullToRefreshListView lv_product;
	/**
	 * When 1, a successful friend-list load clears datas before adding rows. The shown code only
	 * ever assigns 1, so each load replaces the list rather than appending to it.
	 */
	private int refreshFlag = 1;
	/**
	 * Raw counts from the friend-list response with double quotes stripped. getView shows "0" for
	 * null or blank and writes that default back into the field.
	 */
	private String personCount = null;
	private String inviteTotalRewardCount = null;
	/**
	 * Invite link from the invite-code response. It is used as the share title link, page link and
	 * site link, and is appended to strContent to form the share text.
	 */
	private String codeUrl = null;
	private String strContent = null;
	/**
	 * Status message of the last failed request; a non-blank value makes the title button show a
	 * hint instead of sharing. Only a successful invite-code response clears it, so a friend-list
	 * failure also blocks sharing until the chain succeeds again.
	 */
	private String errorMsg;

	/**
	 * Friend rows in server order. Adapter position p of 3 or more shows datas.get(p - 3).
	 */
	private ArrayList<Model_inviteFriend> datas = new ArrayList<Model_inviteFriend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		setTitleBack();
		setTitleText("邀请好友");
		setTitleRight("立即邀请", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isNotBlank(errorMsg)) {
					// 弹出对话框提示用户
					DialogUtil.showHintDialog(Activity_inviteFriends.this,
							errorMsg);
				} else {
					showShare();
				}
			}
		});
		initView();
		initListener();
	}

	/**
	 * 调用ShareSDK自带的面板
	 * */
	private void showShare() {

		// The SDK is initialised each time before the panel is built, so sharing works on every
		// call.
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(codeUrl);
		// text是分享文本
		oks.setText(strContent+codeUrl);

		// The share image must be a local file, so the bundled share_icon is written once as a
		// JPEG into external storage. An existing non-empty file is reused as it is. If opening
		// the file fails, the trace is printed and the panel still opens with the same path.
		String pathString = Environment.getExternalStorageDirectory() + "/fycf_pic.jpg";
		File file1 = new File(pathString);
		if (!file1.exists() || file1.length() <= 0) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"fycf_pic.jpg");
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		oks.setSilent(true);
		// imagePath 是本地的图片路径
		oks.setImagePath(Environment.getExternalStorageDirectory() + "/fycf_pic.jpg");
		// url是分享的链接
		oks.setUrl(codeUrl);
		// comment是我对这条分享的评论
		oks.setComment("大赞");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(codeUrl);

		// 启动分享GUI
		oks.show(getContext());
	}

	@Override
	protected void initView() {
		lv_product = (PullToRefreshListView) findViewById(R.id.lv_product);
		adapter = new MyInviteFriendsAdapter();
		lv_product.setAdapter(adapter);

		// 设置刷新模式
		lv_product.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新事件对象
		lv_product.setOnRefreshListener(this);
		lv_product.setOnItemClickListener(this);

		// 向服务器请求数据
		startRequestDataFromNet();
	}

	/**
	 * Requests run in a chain: the invite code first, then the friend list only after it succeeds.
	 * The loading dialog opened here is dismissed in the friend list's onSuccess, or by the request
	 * layer when either request fails.
	 */
	private void startRequestDataFromNet() {

		// Both requests send the logged-in user's session id.
		String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;

		DialogUtil.showLoading(this);
		GetInviteCodeRequest request = new GetInviteCodeRequest();
		request.setSessionId(sessionId);
		RequestManagerZK zk = new RequestManagerZK();
		zk.startHttpRequest(this, request,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
						final HashMap<String, String> map = response.responseMap;
						codeUrl = map.get("code");
						strContent = map.get("desc");
						errorMsg = null;
						// The friend list is requested only after the code arrives, so a shown
						// list means codeUrl and strContent were already filled.
						startRequestFriendsList();
					}

					@Override
					public void onFailure(Model_responseResult response) {
						// Every outcome ends the pull animation so the list can be pulled again.
						lv_product.onRefreshComplete();
						errorMsg = response.statusMessage;
						Toast.makeText(Activity_inviteFriends.this, "暂无数据",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void failure() {
						lv_product.onRefreshComplete();
					}
				});

	}

	protected void startRequestFriendsList() {
		String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;

		GetInviteFriendListRequest request = new GetInviteFriendListRequest();
		request.setSessionId(sessionId);
		RequestManagerZK zk = new RequestManagerZK();
		zk.setListFlag("inviteFriendList");
		zk.startHttpRequest(this, request,
				new RequestManagerZK.IResponseCallBack() {

					@Override
					public void onSuccess(Model_responseResult response) {
						DialogUtil.dismisLoading();
						final HashMap<String, String> responseMap = response.responseMap;
						personCount = responseMap.get("invitenum");
						// Quotes inside the value are removed; for example "\"5\"" becomes "5".
						personCount = personCount.replace("\"",
								"");
						inviteTotalRewardCount = responseMap.get("invitemoney");
						inviteTotalRewardCount = inviteTotalRewardCount.replace(
								"\"", "");

						List<HashMap<String, String>> listMaps = response.responseListMap;

						lv_product.onRefreshComplete();

						// An empty or missing list returns before clearing, so earlier rows stay
						// in datas. The header counts above have still been updated, but the list
						// is not notified here.
						if (listMaps == null || listMaps.size() == 0)
							return;
						if (refreshFlag == 1) {
							datas.clear();
						}
						for (HashMap<String, String> map : listMaps) {
							String name = map.get("nickname");
							String rewardCount = map.get("redmoneyamount");
							String time = map.get("inviteeregdate");
							// Only a ".00" suffix is cut, e.g. "12.00" becomes "12"; "0.50" is
							// kept as it is.
							if(rewardCount != null && rewardCount.contains(".00")){
								rewardCount = rewardCount.substring(0, rewardCount.indexOf("."));
							}
							Model_inviteFriend model_inviteFriend = new Model_inviteFriend(
									name, rewardCount, time);
							datas.add(model_inviteFriend);
						}
						/* 通知界面改变 */
						adapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(Model_responseResult response) {
						lv_product.onRefreshComplete();
						errorMsg = response.statusMessage;
						Toast.makeText(Activity_inviteFriends.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void failure() {
						lv_product.onRefreshComplete();
					}
				});
	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshFlag = 1;
		startRequestDataFromNet();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		startRequestDataFromNet();
		Toast.makeText(getApplicationContext(), "已经到底啦", Toast.LENGTH_SHORT)
				.show();
	}

	class MyInviteFriendsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Three fixed rows come before the friends. For example, 2 friends give 5 rows, and
			// position 4 shows datas.get(1).
			return datas.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0, 1 and 2 each get their own type, and every friend row shares type 3.
			// This must agree with getViewTypeCount.
			int type;
			switch (position) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			default:
				type = 3;
				break;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns, here 0 to 3.
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused; each call inflates or builds a new row view.
			int type = getItemViewType(position);

			View view;
			switch (type) {
			case 0:
				view = View.inflate(getApplicationContext(),
						R.layout.item_lv_invitefriends_top1, null);
				TextView tv_inviteFriendsCount = (TextView) view
						.findViewById(R.id.tv_personCount);
				if (StringUtils.isBlank(personCount)) {
					personCount = "0";
				}
				tv_inviteFriendsCount.setText(personCount);
				break;
			case 1:
				view = View.inflate(getApplicationContext(),
						R.layout.item_lv_invitefriends_top, null);
				TextView tv_inviteTotalRewardCount = (TextView) view
						.findViewById(R.id.tv_inviteRewardCount);
				if (StringUtils.isBlank(inviteTotalRewardCount)) {
					inviteTotalRewardCount = "0";
				}
				tv_inviteTotalRewardCount.setText(inviteTotalRewardCount);
				break;
			case 2:
				// The header row is built in code: a white text label with a top margin inside a
				// full-width LinearLayout.
				view = new LinearLayout(getApplicationContext());
				TextView tv_view = new TextView(getApplicationContext());
				tv_view.setTextColor(Color.WHITE);
				tv_view.setText("好友列表");
				tv_view.setTextSize(18);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsTv.topMargin = 20;
				tv_view.setPadding(20, 8, 0, 8);
				tv_view.setBackgroundColor(getResources().getColor(
						R.color.light_blue));
				view.setLayoutParams(params);
				((ViewGroup) view).addView(tv_view, paramsTv);
				break;
			default:
				// Positions start at 3 for the first friend, so 3 is subtracted to index datas.
				Model_inviteFriend model_inviteFriend = datas.get(position - 3);
				view = View.inflate(getApplicationContext(),
						R.layout.item_lv_invitefriends, null);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_itemInviteReward = (TextView) view
						.findViewById(R.id.tv_inviteRewardCount);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

				tv_name.setText(model_inviteFriend.getName());
				tv_itemInviteReward.setText(model_inviteFriend.getRewardCount());
				tv_time.setText(model_inviteFriend.getTime());
				break;

			}
			return view;
		}
	}

}
