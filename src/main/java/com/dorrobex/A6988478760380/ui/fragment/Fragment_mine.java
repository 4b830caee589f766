/*
 * Shows the account tab: with no session it presents a username/password form plus QQ and Weibo
 * sign-in, and once signed in it shows balances, a grid of amount tiles and links to record
 * screens. Both login paths end in startHttpAccount, which fetches the account, copies the reply
 * into a UserP2P, stores it as the application session and then calls initAccountView.
 * initAccountView either raises the in-page certification overlay through showCertifyDialog or
 * queries the live balance through PayUtil. The models list filled by initModels is shared with
 * MGvAdapter and must exist before showInvestAccountView writes amounts into it. onActivityResult,
 * onResume and pull-to-refresh re-run the account fetch with flag 1 to refresh the stored user.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.android.sohu.sdk.common.toolbox.DeviceUtils;
import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_adapterFragmentMine;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_borrowHistory;
import com.dorrobex.A6988478760380.ui.Activity_debtTransfer;
import com.dorrobex.A6988478760380.ui.Activity_disperseRecord;
import com.dorrobex.A6988478760380.ui.Activity_findPassWord;
import com.dorrobex.A6988478760380.ui.Activity_gesture;
import com.dorrobex.A6988478760380.ui.Activity_gztCheck;
import com.dorrobex.A6988478760380.ui.Activity_mailAndPhoneCertify;
import com.dorrobex.A6988478760380.ui.Activity_moneyFlow;
import com.dorrobex.A6988478760380.ui.Activity_personalData;
import com.dorrobex.A6988478760380.ui.Activity_register;
import com.dorrobex.A6988478760380.ui.Activity_setting;
import com.dorrobex.A6988478760380.ui.Activity_thirdLoginOrRegister;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.TopUpTiXian_WebActivity;
import com.dorrobex.A6988478760380.ui.TopupAndTiXianActivity;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.PayUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.huifupay.huifu_ServiceUrl;
import com.jalrevio.llzf_Activity_addBandCard;
import com.jalrevio.llzf_Activity_tixian;

import java.util.ArrayList;
import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;
import net.zkbc.p2p.fep.message.protocol.LoginRequest;

/**
 * The fragment is its own click, text-watcher and refresh listener, so every view registered with
 * setOnClickListener(this) is routed through the single onClick switch below.
 */
public class Fragment_mine extends Fragment_base implements View.OnClickListener,TextWatcher,PullToRefreshBase.OnRefreshListener<ScrollView>{
	private final String TAG = Fragment_mine.class.getSimpleName();
	
	private View mView;
	
	private LinearLayout llMainContainer;
	private RelativeLayout rlUnCertifyDialogContainer;
	private Button btn_withdrawMoney;
	private Button btn_saveMoney;
	private LinearLayout login_layout;
	private LinearLayout account_layout;
	
	private EditText et_username;
	private EditText et_pass;
	private Button btnLogin;
	private ImageView ivEye;
	private TextView tv_register;
	private TextView tv_forget;
	private ImageView iv_qq;
	private ImageView iv_sinaweibo;
	private GridView gView;
	ArrayList<Model_adapterFragmentMine> models;
	private TextView tv_username_invester;
	private TextView tv_fragment_mine_account_money;
	private TextView tv_fragment_mine_account_totalmoney;
	private TextView tv_personalData;
	private TextView tv_investor_record;
	private TextView tv_investor_debt_transferRecord;
	private TextView tv_borrower_historyRecord;
	private TextView tv_money_flow;
	private PullToRefreshScrollView ptr_refresh_invester;
	private MGvAdapter adapter;
	
	private TextView dialogTitle;
	private TextView dialogMessage;
	private Button dialogBtn;
	
	private String loginName,loginPwd;
	/**
	 * Request code whose result code 100 makes onActivityResult reload the account and set
	 * payaccountstat on the session user.
	 */
	private static final int REQUEST_CODE_OPENCHARGE = 3;
	/**汇付绑卡后返回时需刷新账户信息的标识*/
	private boolean isTiXianRequest = false;
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	boolean isFirst = true;
	
	//统一登陆handler
	private Handler mThirdLoginHandler = new Handler(){
	
		// Receives the message posted by PlatformAction.onComplete: arg1 holds the platform code,
		// which is also sent as the token type string, and obj holds the platform user id, which
		// becomes the union id of the login request.
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final LoginRequest request = new LoginRequest();
			//0 qq   1微博
			request.setTokentype(msg.arg1+"");
			final String userId = (String) msg.obj;
			final int type = msg.arg1;
			DialogUtil.showLoading(Fragment_mine.this.getContext());
			request.setUnionid(userId);
			RequestManagerZK rm = new RequestManagerZK();
			rm.startHttpRequest(getContext(), request, new RequestManagerZK.IResponseCallBack() {
				
				// The server accepted the third-party id, so a fresh UserP2P holding only the
				// session id is passed on, and startHttpAccount with flag 0 fills in the rest from
				// the account reply.
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					final UserP2P model = new UserP2P();
					model.setSessionId(response.sessionId);
					startHttpAccount(response.sessionId, model, mView, 0);
				}
				// The id and numeric platform type go to Activity_thirdLoginOrRegister on
				// onFailure, while failure() sends the same two extras to Activity_register
				// instead.
				public void onFailure(Model_responseResult response) {
					DialogUtil.dismisLoading();
					Intent intent = new Intent(getContext(),Activity_thirdLoginOrRegister.class);
					intent.putExtra("accessToken", userId);
					intent.putExtra("tokenType", type);
					startActivity(intent);
				}
				public void failure() {
					DialogUtil.dismisLoading();
					Intent intent = new Intent(getContext(),Activity_register.class);
					intent.putExtra("accessToken", userId);
					intent.putExtra("tokenType", type);
					startActivity(intent);				
				}
			});
		}
		
		
	};

	/**
	 * Used by the certification overlay button and by the llzf card-binding screen; a RESULT_OK
	 * for it reloads the account with flag 1. Its value 100 matches the result code tested in
	 * later branches of onActivityResult, but those compare resultCode, and this one is checked
	 * first against requestCode.
	 */
	private int REQUEST_CODE_CERTIFY = 100;
	
	/**
	 * Shared Intent whose target is set by showCertifyDialog and launched by the overlay button,
	 * so the button opens whichever screen the latest check chose.
	 */
	Intent intent = new Intent();

	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreate:"+savedInstanceState);
		super.onCreate(savedInstanceState);
		// The share SDK is set up here, before the QQ and Weibo icons wired in onViewCreated look
		// up their platforms.
		ShareSDK.initSDK(getContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView ");
		return inflater.inflate(R.layout.fragment_mine, container, false );
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
		// The overlay views are bound first because any branch below that reaches initAccountView
		// calls showCertifyDialog, which uses them.
		initUnCertifyDialogViews(view);
		
		gView = (GridView)mView.findViewById(R.id.gv_fragment_mine);
		tv_fragment_mine_account_money = (TextView) mView.findViewById(R.id.tv_fragment_mine_account_money);
		tv_fragment_mine_account_totalmoney = (TextView) mView.findViewById(R.id.tv_fragment_mine_account_totalmoney);
		// initModels must run before the adapter is built, because MGvAdapter reads models for its
		// count and its cells.
		initModels();
		adapter = new MGvAdapter();
		gView.setAdapter(adapter);
		
		//表现层的跳转
		//充值
		btn_saveMoney = (Button) mView.findViewById(R.id.btn_saveMoney);
		btn_saveMoney.setOnClickListener(this);
		//提现
		btn_withdrawMoney = (Button) mView.findViewById(R.id.btn_withdrawMoney);
		btn_withdrawMoney.setOnClickListener(this);
		login_layout = (LinearLayout) mView.findViewById(R.id.login_layout);
		account_layout = (LinearLayout) mView.findViewById(R.id.account_layout);
		
		TextView tvSetAccount = (TextView) mView.findViewById(R.id.tvSetAccount);
		tvSetAccount.setOnClickListener(this);
		
		//获取qq,微博登陆图标
		iv_qq = (ImageView) mView.findViewById(R.id.iv_login_qq);
		iv_sinaweibo = (ImageView) mView.findViewById(R.id.iv_login_sinaweibo);
		iv_qq.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				// authorize() is called before the listener is attached; showUser(null) requests
				// the current user's data, and PlatformAction.onComplete then reads the user id
				// from the platform's stored data.
				qq.authorize();
				qq.setPlatformActionListener(new PlatformAction(QQ.NAME));
				qq.showUser(null);
			}
		});
		iv_sinaweibo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Unlike the QQ icon, only authorize() is called for Weibo before its listener is
				// attached.
				Platform weibo = ShareSDK.getPlatform(Fragment_mine.this.getContext(), SinaWeibo.NAME);
				weibo.authorize();
				weibo.setPlatformActionListener(new PlatformAction(SinaWeibo.NAME));
			}
		});
		tv_personalData = (TextView) mView.findViewById(R.id.tv_fragment_mine_personalData);
		tv_investor_record = (TextView) mView.findViewById(R.id.tv_fragment_mine_investRecord);
		tv_investor_debt_transferRecord = (TextView) mView.findViewById(R.id.tv_fragment_mine_investor_debt_transfer);
		tv_borrower_historyRecord = (TextView) mView.findViewById(R.id.tv_fragment_mine_borrowRecord);
		// A config value of "0" hides the borrow history link, while initModels tests for "1" to
		// build the nine-tile grid; any other value therefore gives the four-tile grid and still
		// shows this link.
		if(CommonUtil.getValue("isShowBorrow").equals("0")){
			tv_borrower_historyRecord.setVisibility(View.GONE);
		}
		tv_money_flow = (TextView) mView.findViewById(R.id.tv_fragment_mine_money_flow);
	    ptr_refresh_invester = (PullToRefreshScrollView) mView.findViewById(R.id.ptr_refresh_invester);
	    // Only a pull from the top of the scroll view triggers onRefresh.
	    ptr_refresh_invester.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    ptr_refresh_invester.setOnRefreshListener(this);
	    ptr_refresh_invester.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
	    ptr_refresh_invester.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
	    ptr_refresh_invester.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		
		tv_personalData.setOnClickListener(this);
		tv_investor_record.setOnClickListener(this);
		tv_investor_debt_transferRecord.setOnClickListener(this);
		tv_borrower_historyRecord.setOnClickListener(this);
		tv_money_flow.setOnClickListener(this);
		
		// The cast expects the host to be TabHostActivity, which can carry credentials for an
		// automatic login.
		TabHostActivity activity = (TabHostActivity)getActivity();
		// Three start states: an existing session shows the account at once; credentials left on
		// the host activity start a silent login without building the form; otherwise the login
		// form is shown and wired.
		if (ZKBCApplication.getInstance().isHasLogin()) {
			int userType = ZKBCApplication.getInstance().getP2pUser().getRoles();		
			setTitleText(mView, "我的账户");
			
			initAccountView(mView, userType);
		} else if (activity.getLoginName()!=null && activity.getLoginPwd()!=null){
			// On this path btnLogin and the text fields stay null, which startHttpDoLogin checks
			// for before using them.
			loginName = activity.getLoginName();
			loginPwd = activity.getLoginPwd();
			startHttpDoLogin(mView);			
		}else{// 如果活动中无用户信息，则手动登陆
			setTitleText(mView, "登录");
			login_layout.setVisibility(View.VISIBLE);
			account_layout.setVisibility(View.GONE);
			initLoginView(mView);
		}
	}
	
	
	
	private void initUnCertifyDialogViews(View view) {
		llMainContainer = (LinearLayout) view.findViewById(R.id.llMainContainer);
		rlUnCertifyDialogContainer = (RelativeLayout) view.findViewById(R.id.rlUnCertifyDialogContainer);
		// Returning true consumes every touch on the overlay, so taps do not reach the account
		// views beneath it.
		rlUnCertifyDialogContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
		dialogBtn = (Button) view.findViewById(R.id.dialogBtn);
	}



	/**
	 * Pairs each label with an icon by index. With isShowBorrow "1" all nine labels and icons are
	 * used; otherwise four labels remain and the icon array is cut to indexes 0, 1, 5 and 8 so
	 * each icon still matches its label. showInvestAccountView relies on these same positions.
	 */
	private void initModels(){
		int[] ints = new int[]{
				R.drawable.fragment_mine_gv_1,
				R.drawable.fragment_mine_gv_2,
				R.drawable.my_account_yue,
				R.drawable.fragment_mine_gv_3,
				R.drawable.fragment_mine_gv_4,
				R.drawable.my_account_moneytotal,
				R.drawable.fragment_mine_gv_5,
				R.drawable.fragment_mine_gv_6,
				R.drawable.hadreceive
		};
		String[] strs;
		if(CommonUtil.getValue("isShowBorrow").equals("1")){
			strs = new String[]{"待收本金","待收收益","待收总额","红包待收收益","累计净收益","冻结资金","申请借款总额","实到借款资金","待还资金"};
		}else{
			strs = new String[]{"待收本金","待收收益","冻结资金","待还资金"};
			ints = new int[]{ints[0],ints[1],ints[5],ints[8]};
		}
		models = new ArrayList<Model_adapterFragmentMine>();
		for (int i = 0; i < strs.length; i++) {
			Model_adapterFragmentMine model = new Model_adapterFragmentMine();
			model.setImageId(ints[i]);
			// A blank label would be replaced by "0.00元".
			if(StringUtil.isBlank(strs[i])){
				model.setLeftString("0.00元");
			}else{
				model.setLeftString(strs[i]);
			}
			models.add(model);
		}
	}
	
	/**
	 * 初始化登录界面的布局等
	 */
	public void initLoginView(View view){
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_pass = (EditText) view.findViewById(R.id.et_pass);
		ivEye = (ImageView) view.findViewById(R.id.ivEye);
		ivEye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The eye icon's tag holds the toggle state. Null or 0 means the password is
				// masked, so the first tap reveals it and stores 1; the next tap masks it again
				// and stores 0.
				if (ivEye.getTag() == null || (Integer)ivEye.getTag() == 0) {
					et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ivEye.setImageResource(R.drawable.pwd_eye_s);
					ivEye.setTag(1);
				} else {
					et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ivEye.setImageResource(R.drawable.login_pwd_right);
					ivEye.setTag(0);
				}
			}
		});
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_forget = (TextView) view.findViewById(R.id.tv_forget);
		// Listeners are attached only after btnLogin and the text views are found, because
		// initListener and initRegister dereference them.
		initListener(view);
		initRegister(view);
	}
	
	private void initRegister(View view){
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Fragment_mine.this.getActivity(), Activity_register.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化投资者账户界面
	 */
	
	public void initAccountView(View view, int type){
		// Switches from the form to the account layout and fills it from the stored user. It then
		// either shows the certification overlay or, when none is needed, asks PayUtil for the
		// live balance.
		setTitleText(view, "我的账户");
		login_layout.setVisibility(View.GONE);
		account_layout.setVisibility(View.VISIBLE);
		showInvestAccountView(view);
		
		if(!showCertifyDialog()){
			PayUtil.getAccountAmount((Activity)getContext(), new RequestManagerZK.IResponseCallBack() {
				@Override
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					HashMap<String, String> map = response.responseMap;
					if(map != null && map.size() > 0) {
						// Only the balance view is replaced, and commas are removed, so "1,234.50"
						// shows as "1234.50"; the other keys of the reply are ignored.
						tv_fragment_mine_account_money.setText(map.get("balamount").replace(",", ""));
					}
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
	
	/**
	 * Checks apply only when PAYTYPE is "llzf". A blank phone number leads to phone certification
	 * with certifyFlag 0; otherwise an isrealname of "0" leads to identity checking, so the phone
	 * check wins when both apply. The return value is true while the overlay is shown, and callers
	 * then skip the balance query.
	 */
	public boolean showCertifyDialog(){
		UserP2P p2pUser = ZKBCApplication.getInstance().getP2pUser();
		boolean shouldShowCertifyDialog = false;
		String msg = "";
		if (AppConstants.PAYTYPE.equals("llzf")) {
			if (StringUtil.isBlank(p2pUser.getPhonenumber())) {
				intent.setClass(getContext(), Activity_mailAndPhoneCertify.class);
				intent.putExtra("certifyFlag", 0);
				msg = "手机认证";
				shouldShowCertifyDialog = true;
			} else if (p2pUser.getIsrealname().equals("0")) {
				msg = "身份认证";
				intent.setClass(getContext(), Activity_gztCheck.class);
				shouldShowCertifyDialog = true;
			}
		}
		if (shouldShowCertifyDialog) {
			rlUnCertifyDialogContainer.setVisibility(View.VISIBLE);
			llMainContainer.setEnabled(false);
			
			dialogTitle.setText("提示");
 			dialogMessage.setText("您还没有"+msg+"，请先认证您的信息");
 			dialogBtn.setText("立即认证");
 			// The click listener is set again on each call and launches the shared intent field,
 			// so it opens the screen chosen by this call.
 			dialogBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(intent, REQUEST_CODE_CERTIFY);
				}
			});
		} else {
			rlUnCertifyDialogContainer.setVisibility(View.INVISIBLE);
			llMainContainer.setEnabled(true);
		}
		return shouldShowCertifyDialog;
	}
	
	private void showInvestAccountView(View view){
		// Builds nine two-decimal amount strings in the same order as initModels' full label list.
		// When the grid holds fewer models, indexes 0, 1, 5 and 8 are kept, giving the four-tile
		// grid principal, interest, frozen amount and repayment amount, each aligned with its
		// label. The values are written into the shared models and the adapter is told to redraw.
		tv_username_invester = (TextView) view.findViewById(R.id.tv_username_invester);
		UserP2P investUser = ZKBCApplication.getInstance().getP2pUser();
		tv_username_invester.setText(investUser.getLoginname());
		tv_fragment_mine_account_money.setText(investUser.getBalamount());
		tv_fragment_mine_account_totalmoney.setText(investUser.getTotalmoney());
		
		String[] strs = {CommonUtil.getTwoPoint(investUser.getPrincipal())+"元",
				CommonUtil.getTwoPoint(investUser.getInterest())+"元",
				CommonUtil.getTwoPoint(investUser.getTotalneed())+"元",
				CommonUtil.getTwoPoint(investUser.getToCollectRedmoneyInterest())+"元",
				CommonUtil.getTwoPoint(investUser.getTotalearn())+"元",
				CommonUtil.getTwoPoint(investUser.getFrozenamount())+"元",
				CommonUtil.getTwoPoint(investUser.getBorrowamount())+"元",
				CommonUtil.getTwoPoint(investUser.getActualBorrowamount())+"元",
				CommonUtil.getTwoPoint(investUser.getRepayamount())+"元"};
		if(models.size()<strs.length){
			strs = new String[]{strs[0],strs[1],strs[5],strs[8]};
		}
		for(int i = 0;i<models.size();i++){
			Model_adapterFragmentMine model = models.get(i);
			model.setRightString(strs[i]);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 登录界面添加监听事件
	 */
	public void initListener(View view) {
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						//检查用户名和密码
						String stringName = et_username.getText().toString();
						String stringPwd = et_pass.getText().toString();
						// The username is rejected when blank or when it contains a space. The
						// password is rejected when it is longer than 18 or shorter than 4
						// characters or contains a space, so a 3-character password fails and a
						// 17-character one passes.
						if (StringUtils.isBlank(stringName)
								|| (stringName!=null&&stringName.contains(" "))) {
							DialogUtil.showHintDialog(getActivity(), "请输入正确格式的用户名(不含空格)");
						} else if(stringPwd.length() >18||stringPwd.length()<4 ||(stringPwd!=null&&stringPwd.contains(" "))){
							DialogUtil.showHintDialog(getActivity(), "请输入6-16位正确格式的密码(不含空格)");
						} else {
							// The button is disabled here, and startHttpDoLogin enables it again
							// right before sending the request.
							btnLogin.setEnabled(false);
							InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// getCurrentFocus returns null when nothing has focus, so the keyboard
							// is hidden only when a focused view can supply the window token.
							if(im!=null && getActivity().getCurrentFocus()!=null){
								im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
							startHttpDoLogin(view);
						}
						
						
					}
				});
		
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),Activity_findPassWord.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 执行登录用户名密码的操作
	 */
	private void startHttpDoLogin(final View view) {
		// http请求
		LoginRequest request = new LoginRequest();
		// Credentials come from one of three sources in priority order: the existing session's
		// user, both form fields when neither is blank, or the loginName and loginPwd fields
		// copied from the host activity.
		if (ZKBCApplication.getInstance().isHasLogin()) {
			loginName = ZKBCApplication.getInstance().getP2pUser().getLoginname();
			loginPwd = ZKBCApplication.getInstance().getP2pUser().getLoginPwd();
		} else if (et_username!=null&&et_pass!=null&&StringUtil.isNotBlank(et_username.getText().toString()) && StringUtil.isNotBlank(et_pass.getText().toString())) {
			request.setLoginname(et_username.getText().toString());
			request.setPassword(et_pass.getText().toString());
		} else {
			if (loginName != null && loginPwd != null) {
				request.setLoginname(loginName);
				request.setPassword(loginPwd);
			}
		}
		
		// 自动登录时登录界面尚未初始化
		if (btnLogin != null) {
			btnLogin.setEnabled(true);
		}
		// The device IMEI is sent with each login request.
		request.setDeviceid(DeviceUtils.getImei(getActivity()));
		DialogUtil.showLoading(getActivity());
		final RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getActivity(), request, new RequestManagerZK.IResponseCallBack() {
			@Override
			public void onSuccess(final Model_responseResult response) {
				DialogUtil.dismisLoading();
				final UserP2P model = new UserP2P();
				// The credentials stored in the new UserP2P come from the fragment fields first;
				// when those are still null, as on a first form login, the form text is used. This
				// pair later forms the gesture lookup key in startHttpAccount.
				if (loginName != null && loginPwd != null) {
					model.setLoginname(loginName);
					model.setLoginPwd(loginPwd);
				} else {
					model.setLoginname(et_username.getText().toString());
					model.setLoginPwd(et_pass.getText().toString());
				}
				model.setSessionId(response.sessionId);
				//获取资产自动
				startHttpAccount(response.sessionId,model,view,0);
			}
	
			@Override
			public void onFailure(final Model_responseResult response) {
				ZUtils.customToast(getActivity(), "登录用户名或者密码错误");
				DialogUtil.dismisLoading();
			}

			@Override
			public void failure() {
				ZUtils.customToast(getContext(), "登录用户名或者密码错误");
				DialogUtil.dismisLoading();
				
			}
		});
	}
	
	/**
	 * 请求资产接口
	 */
	private void startHttpAccount(final String sessionId, final UserP2P model, final View view, final int flag) {
		GetMyAccountRequest rmr = new GetMyAccountRequest();
		rmr.setSessionId(sessionId);
		// Flag 1 is the refresh path: the model is the current session user, so a loading dialog
		// is shown and the credentials are re-read from the session into both the fragment fields
		// and the model. Flag 0, used after a login, shows no dialog here.
		if (flag == 1) {
			DialogUtil.showLoading(getActivity());
			loginName = ZKBCApplication.getInstance().getP2pUser().getLoginname();
			loginPwd = ZKBCApplication.getInstance().getP2pUser().getLoginPwd();
			model.setLoginname(loginName);
			model.setLoginPwd(loginPwd);
		}
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getActivity(),rmr,new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> map = response.responseMap;
				// The model is handed to setSession before the account fields below are copied
				// into it.
				ZKBCApplication.getInstance().setSession(model);
				// 查询密码是否设置过
				SharedPreferences sPreferences = getActivity().getSharedPreferences("saved_PWD", Context.MODE_PRIVATE);
				// A gesture entry is looked up under the key "loginname,password", and when one
				// exists the SetSuccess flag is written to the same preferences file. The later
				// lookup after a successful login uses the plain login name as key instead.
				String savedGesture = sPreferences.getString(model.getLoginname()+","+model.getLoginPwd(), null);
				if (savedGesture != null) {
					sPreferences.edit().putBoolean("SetSuccess", true).commit();
				}
				model.setActualBorrowamount(map.get("actualloanamount"));
				model.setAuthstat(map.get("authstat"));
				model.setBalamount(map.get("balamount"));
				model.setBorrowamount(map.get("borrowamount"));
				model.setEmail(map.get("email"));
				model.setFrozenamount(map.get("frozenamount"));
				model.setInterest(map.get("interest"));
				model.setInvestamount(map.get("investamount"));
				model.setAccountbankname(map.get("accountbankname"));
				model.setCardno(map.get("cardno"));
				model.setIsrealname(map.get("isrealname"));
				model.setPayaccountstat(map.get("payaccountstat"));
				model.setPhonenumber(map.get("phonenumber"));
				model.setPrincipal(map.get("principal"));
				model.setRepayamount(map.get("repayamount"));
				model.setLoginname(map.get("loginname"));
				model.setBankid(map.get("bankid"));
				model.setRealname(map.get("realname"));
				model.setIdcardnumber(map.get("idcardnumber"));
				model.setPayaccountname(map.get("payaccountname"));
				model.setWebsitename(map.get("websitename"));
				model.setToCollectRedmoneyInterest(map.get("tocollectredmoneyinterest"));
				model.setTotalmoney(map.get("totalmoney"));
				model.setTotalearn(map.get("totalearn"));
				model.setTotalneed(map.get("totalneed"));
				model.setUserid(map.get("userid"));
				model.setIsnewinvestor(map.get("isnewinvestor"));
				model.setBankName(map.get("bankname"));
				// roles is parsed only when present and not the literal text "null"; otherwise the
				// model keeps whatever role value it already had. Integer.valueOf throws if the
				// text is not numeric.
				if(StringUtil.isNotBlank(map.get("roles")) && !map.get("roles").equals("null")) {
					model.setRoles(Integer.valueOf(map.get("roles")));
				}
				// Role 3 ends the login: a hint is shown and the session is cleared, so the
				// account view is not built.
				if(model.getRoles()==3){
					DialogUtil.showHintDialog(getContext(), "暂不支持企业用户登陆");
					ZKBCApplication.getInstance().clearSession();
				}else{
					DialogUtil.dismisLoading();
					int userType = model.getRoles();
					initAccountView(view,userType);	
					
					//登陆之后判断是否有缓存的手势密码,
					SharedPreferences saved_PWD = getContext().getSharedPreferences("saved_PWD", Context.MODE_PRIVATE);
					// The key is the login name from the account reply, since setLoginname above
					// replaced the credential value. A blank stored value means no gesture
					// password exists and the gesture setup screen opens; otherwise the form
					// fields, if they were built, are cleared.
					if(StringUtils.isBlank(saved_PWD.getString(model.getLoginname(), ""))){
						//未设置手势密码就跳转设置页面
						startActivity(new Intent(getContext(), Activity_gesture.class));
					}else{
						if(et_pass!=null){
							et_pass.setText("");
						}
						if(et_username!=null){
							et_username.setText("");
						}
					}
				}
			}
				
				
			@Override
			public void onFailure(Model_responseResult response) {
			}
			
			@Override
			public void failure() {
			}
		});
	}
	/**
	 * Request code for most screens opened from this page. It has no branch of its own in
	 * onActivityResult, so those results go through the resultCode checks.
	 */
	private int REQUEST_CODE_BIND = 1001;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//准备资料
		case R.id.tv_fragment_mine_personalData:
			Intent intent1 = new Intent();
			intent1.setClass(getContext(), Activity_personalData.class);
			startActivityForResult(intent1, REQUEST_CODE_BIND);
			break;
		//充值
		case R.id.btn_saveMoney:
			// Under PAYTYPE "llzf", an isrealname of "2" blocks top-up with a notice. Otherwise
			// TopupAndTiXianActivity opens with intent flags 1; the hftx withdrawal below opens
			// the same activity with flags 0, so the flags value is what tells the two modes
			// apart.
			if(AppConstants.PAYTYPE.equals("llzf")&&ZKBCApplication.getInstance().getP2pUser().isrealname.equals("2")){
				ZUtils.customToast(getContext(), "您的实名认证还未通过审核，请耐心等待后台审核通过");
			}else{
				Intent intent6 = new Intent();
				intent6.setClass(getContext(), TopupAndTiXianActivity.class);
				intent6.setFlags(1);
				startActivityForResult(intent6, REQUEST_CODE_BIND);
			}
			break;
		case R.id.btn_withdrawMoney:
			// Withdrawal depends on PAYTYPE. "llzf" needs a reviewed identity and a bound card,
			// and opens card binding with REQUEST_CODE_CERTIFY when cardno is blank, so a
			// successful bind reloads the account. "hftx" opens the web binding page when no card
			// is bound. Any other PAYTYPE does nothing.
			if(AppConstants.PAYTYPE.equals("llzf")){
				if(ZKBCApplication.getInstance().getP2pUser().isrealname.equals("2")){
					ZUtils.customToast(getContext(), "您的实名认证还未通过审核，请耐心等待后台审核通过");
				}else{
					if(StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getCardno())){
						ZUtils.customToast(getContext(), "您还未绑定银行卡，请您先绑定银行卡");
						startActivityForResult(new Intent(getContext(), llzf_Activity_addBandCard.class),REQUEST_CODE_CERTIFY);
					}else{
						startActivity(new Intent(getContext(), llzf_Activity_tixian.class));
					}
				}
				
			}else if(AppConstants.PAYTYPE.equals("hftx")){
				if(StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getCardno())){
					ZUtils.customToast(getContext(), "您还未绑定银行卡，请您先绑定银行卡");
					hftxBindCard();
				}else{
					Intent intent7 = new Intent();
					intent7.setClass(getContext(), TopupAndTiXianActivity.class);
					intent7.setFlags(0);
					startActivityForResult(intent7, REQUEST_CODE_BIND);
				}
			}
			break;
		case R.id.tv_fragment_mine_investRecord:
			Intent intent2 = new Intent();
			intent2.setClass(getContext(), Activity_disperseRecord.class);
			startActivityForResult(intent2, REQUEST_CODE_BIND);
			break;
		case R.id.tv_fragment_mine_investor_debt_transfer:
			Intent intent3 = new Intent();
			intent3.setClass(getContext(), Activity_debtTransfer.class);
			startActivityForResult(intent3, REQUEST_CODE_BIND);
			break;
		case R.id.tv_fragment_mine_borrowRecord:
			Intent intent4 = new Intent();
			intent4.setClass(getContext(), Activity_borrowHistory.class);
			startActivityForResult(intent4, REQUEST_CODE_BIND);
			break;
		case R.id.tv_fragment_mine_money_flow:
			Intent intent5 = new Intent();
			intent5.setClass(getContext(), Activity_moneyFlow.class);
			startActivityForResult(intent5, REQUEST_CODE_BIND);
			break;
			
		case R.id.tvSetAccount:
			Intent intent9 = new Intent();
			intent9.setClass(getContext(), Activity_setting.class);
			startActivityForResult(intent9, REQUEST_CODE_BIND);
			break;
		default:
			break;
		}
		
	}
	
	public void hftxBindCard() {
		// The session id is appended to the binding service URL. isTiXianRequest is set so that
		// onResume, after the page returns, reloads the full account once the balance query
		// succeeds.
		String url = huifu_ServiceUrl.BINDBANKCARD + "sessionId=" + ZKBCApplication.getInstance().getP2pUser().sessionId;
		Intent intent = new Intent(getContext(),TopUpTiXian_WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "绑定提现银行卡");
		isTiXianRequest = true;
		startActivityForResult(intent,REQUEST_CODE_BIND);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branch order matters: request codes 100 and 3 are checked first. After that, RESULT_OK
		// for any other request redraws balance and total from the stored user, and result code
		// 100 or 200 reloads the account. For example, a REQUEST_CODE_BIND return with result code
		// 200 reaches the last branch.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_CERTIFY) {
			if(resultCode == Activity.RESULT_OK) {
				String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
				startHttpAccount(sessionId, ZKBCApplication.getInstance().getP2pUser(), mView, 1);
			}
		} else if(requestCode == REQUEST_CODE_OPENCHARGE) {
			if(resultCode == 100) {
				String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
				startHttpAccount(sessionId, ZKBCApplication.getInstance().getP2pUser(), mView, 1);
				ZKBCApplication.getInstance().getP2pUser().setPayaccountstat("已注册");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			//成功充值或者绑定银行卡
    		UserP2P investUser = ZKBCApplication.getInstance().getP2pUser();
    		// Unlike the balance query path, these views show two decimals with the yuan suffix.
    		tv_fragment_mine_account_money.setText(CommonUtil.getTwoPoint(investUser.getBalamount())+"元");
			tv_fragment_mine_account_totalmoney.setText(CommonUtil.getTwoPoint(investUser.getTotalmoney())+"元");
		} else if(resultCode==100||resultCode==200){
			//充值成功的跳转
			String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
			startHttpAccount(sessionId, ZKBCApplication.getInstance().getP2pUser(), mView, 1);
		}
	}

	@Override
    public void onResume() {
		// A session that appeared while the form was visible, for instance after login on another
		// screen, swaps in the account view. Otherwise a signed-in user with no pending
		// certification gets a fresh balance; showCertifyDialog runs only when logged in, because
		// of the short-circuit order.
		super.onResume();
		//在别的页面登录后回到此页时显示账户
		if(ZKBCApplication.getInstance().isHasLogin() && login_layout.getVisibility() == View.VISIBLE) {
			initAccountView(mView, ZKBCApplication.getInstance().getP2pUser().getRoles());
		} else if(ZKBCApplication.getInstance().isHasLogin() && !showCertifyDialog()) {
			//已登录且无需认证时查询资产
			PayUtil.getAccountAmount((Activity)getContext(), new RequestManagerZK.IResponseCallBack() {
				@Override
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					// After the web binding page returns under "hftx", the full account is
					// reloaded once and the flag is cleared, so later resumes only query the
					// balance.
					if(isTiXianRequest&&AppConstants.PAYTYPE.equals("hftx")){
						String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
						startHttpAccount(sessionId, ZKBCApplication.getInstance().getP2pUser(), mView, 1);
						isTiXianRequest = false;
					}
					HashMap<String, String> map = response.responseMap;
					if(map != null && map.size() > 0) {
						tv_fragment_mine_account_money.setText(map.get("balamount").replace(",", ""));
					}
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
	
	/**
	 * Grid adapter over the shared models list. getItem and getItemId return fixed values, so item
	 * lookups through the grid carry no data.
	 */
	class MGvAdapter extends BaseAdapter{

		public int getCount() {
			return models.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Model_adapterFragmentMine model = models.get(position);
			// Recycled cells are reused, and every view in them is overwritten below, so no value
			// from an earlier position remains.
			if(convertView==null){
				convertView = View.inflate(getContext(), R.layout.adapter_fragment_mine_gv, null);
			}
			ImageView iView = (ImageView) convertView.findViewById(R.id.iv_top);
			TextView tViewLeft = (TextView) convertView.findViewById(R.id.tv_bottomLeft);
			TextView tViewRight = (TextView) convertView.findViewById(R.id.tv_bottomRight);
			iView.setImageResource(model.getImageId());
			tViewLeft.setText(model.getLeftString());
			// A null right value, as before showInvestAccountView runs, shows "暂无数据" instead.
			if(model.getRightString()==null){
				tViewRight.setText("暂无数据");
			}else{
				tViewRight.setText(model.getRightString());
			}
			return convertView;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// The three TextWatcher methods gate the login button on both fields: every edit first
		// disables it, and it is enabled again once username and password are both non-blank. They
		// read et_username, et_pass and btnLogin, so they depend on initLoginView having bound
		// those views.
		btnLogin.setBackgroundResource(R.drawable.dengdai);
		btnLogin.setEnabled(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(StringUtils.isBlank(et_username.getText().toString())||StringUtils.isBlank(et_pass.getText().toString())){
			btnLogin.setBackgroundResource(R.drawable.dengdai);
			btnLogin.setEnabled(false);
		}
		if(StringUtils.isNotBlank(et_username.getText().toString())&&StringUtils.isNotBlank(et_pass.getText().toString())){
			btnLogin.setBackgroundResource(R.drawable.btn_bottom_selector);
			btnLogin.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(StringUtils.isNotBlank(et_username.getText().toString())&&StringUtils.isNotBlank(et_pass.getText().toString())){
			btnLogin.setBackgroundResource(R.drawable.btn_bottom_selector);
			btnLogin.setEnabled(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Reloads through startHttpAccount with flag 1 and ends the pull animation at once rather
		// than when the reply arrives; the loading dialog shown for flag 1 covers the wait.
		String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
		startHttpAccount(sessionId, ZKBCApplication.getInstance().getP2pUser(), mView, 1);
		ptr_refresh_invester.onRefreshComplete();
	}
	
	/**
	 * GridView that measures its height with AT_MOST and a very large limit, so it reports the
	 * full height of all its rows and can sit inside a scroll view without scrolling on its own.
	 */
	class MyGridView extends GridView{

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyGridView(Context context) {
			super(context);
		}

	    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	    @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Shifting right by 2 keeps the size within the bits a MeasureSpec allows, because the
	        // top two bits hold the mode.
	        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }
		
	}
	/**
	 * Listener for a third-party sign-in. On completion it posts the platform user id and a
	 * platform code to mThirdLoginHandler, which performs the server login on the thread that
	 * created the handler.
	 */
	class PlatformAction implements PlatformActionListener {

		String platformName;

		public PlatformAction(String platformName) {
			this.platformName = platformName;
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> arg2) {
			Message message = Message.obtain();
			final String userId = platform.getDb().getUserId();
			if (platformName.equals(QQ.NAME)) {
				// Any other platform name leaves arg1 at 0, the QQ code.
				message.arg1 = 0;
			} else if (platformName.equals(SinaWeibo.NAME)) {
				message.arg1 = 1;
			}
			// The bundle stays empty; the handler reads only arg1 and obj.
			Bundle bundle = new Bundle();
			message.obj = userId;
			message.setData(bundle);
			mThirdLoginHandler.sendMessage(message);
		}

		@Override
		public void onError(Platform platform, int action, Throwable arg2) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	}

}
