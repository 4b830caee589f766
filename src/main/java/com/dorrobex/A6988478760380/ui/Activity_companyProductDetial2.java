/*
 * Shows one loan's details and lets a logged-in user start an investment in it. The loan data
 * comes either from a map passed in the Intent (FLAG 1) or from a SearchLoanDetailRequest fetched
 * by id (FLAG 2). showDetailView fills the views and then fetches the user's balance. An
 * investment passes startInvest's local checks, then a server check in requestCanInvest, then the
 * amount rules in judge(), and only then opens InvestRightNowActivity. A Timer started in onResume
 * turns the shared deadline field time into countdown text each second and posts it through
 * timeHandler; afterTextChanged refreshes the expected income as the amount is typed.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_loanType;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.view.View_myCirclePbView;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.jalrevio.llzf_Activity_addBandCard;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.CheckCanInvestRequest;
import net.zkbc.p2p.fep.message.protocol.GetBalamountRequest;
import net.zkbc.p2p.fep.message.protocol.SearchLoanDetailRequest;

/**
 * 企业的标
 */
public class Activity_companyProductDetial2 extends Activity_base implements View.OnClickListener, TextWatcher {

	/**
	 * Holds the countdown Timer of the current visit; onResume replaces it and onPause cancels it.
	 */
	private Timer timer;
	private TextView tv_status;
	private TextView tvCanInvestMoney;
	private TextView tvTotalMoney;
	private TextView tvInstrest;
	private TextView tvTitle;
	private TextView tvRemainTime;
	private TextView tvTerm;
	private TextView tvPayType;
	private TextView tvEndTime;
	private TextView tvProgress;
	/**
	 * 开始时间
	 */
	private TextView tvOpenTime;

	/**
	 * etInvestAmount feeds both the income preview in afterTextChanged and the checks in
	 * startInvest and judge(); et_pre_intrest shows the computed income with a 元 suffix.
	 */
	private EditText etInvestAmount, et_pre_intrest;
	/**
	 * onActivityResult pairs this request code with result code 100 to mark the user's pay account
	 * as 已注册.
	 */
	private static final int REQUEST_CODE_OPENCHARGE = 3;
	/**
	 * Filled only when the screen is opened from the list. When the screen is opened by id it
	 * stays null, so the income preview keeps showing 0.00元.
	 */
	private HashMap<String, String> loanMap;
	private View_myCirclePbView mcpv;
	private ProgressBar horizontal_pb;
	private TextView tv_time, tv_remain, tv_recharge;

	private TableRow tRowUseRow;
	private ImageView iv_com;
	private ImageView iv_per;
	private Button btn_investButton;
	String loanId = "";
	String borrowId = "";
	private String beginAmountStr;
	private String increaseamountStr;
	/**
	 * Taken from limitmoney; startInvest parses it as a BigDecimal and rejects any amount above
	 * it.
	 */
	private String moreCanInvestStr;

	private LinearLayout ll_status;
	private LinearLayout ll_bottomContainer;
	private LinearLayout ll_remain;

	/**
	 * The detail response map; it is the loan source when FLAG is 2 and stays null until that
	 * request succeeds.
	 */
	private HashMap<String, String> mapRequest;
	private TextView tv_invest_history;
	private TextView tv_loan_detail;

	/* 界面的 标记。 1为从列表页 穿过来的数据；2 为从其他界面穿过来的数据。需要重新请求 */
	private int FLAG = 0;

	/**
	 * The deadline in epoch milliseconds that the countdown reads; while it is 0 the countdown
	 * shows 已截止.
	 */
	private long time;
	/**
	 * Lets initLoanView store a past deadline only once, while a future deadline always overwrites
	 * time.
	 */
	private boolean hasTimeSet;
	/**
	 * Built during construction on the main thread, so it sets tvRemainTime there with the text
	 * that the Timer thread computes.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			String remainText = (String) msg.obj;
			tvRemainTime.setText(remainText);
		}
	};

	/**
	 * Binds the views and listeners, then picks the data source. Any exception while loading is
	 * printed and the screen stays partly filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_company_productdetial2);
		setTitleText("散标详情");
		setTitleBack();

		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		tv_status = (TextView) findViewById(R.id.tv_invest_status);
		tvRemainTime = (TextView) findViewById(R.id.tvRemainTime);
		et_pre_intrest = (EditText) findViewById(R.id.et_pre_intrest);
		horizontal_pb = (ProgressBar) findViewById(R.id.horizontal_pb);
		tv_time = (TextView) findViewById(R.id.fragment_home_time);
		btn_investButton = (Button) findViewById(R.id.btn_investnow);
		btn_investButton.setOnClickListener(this);
		etInvestAmount = (EditText) findViewById(R.id.etInvestAmount);
		etInvestAmount.addTextChangedListener(this);
		tv_loan_detail = (TextView) findViewById(R.id.tv_loan_detail);
		// The extra defaults to true. When it is false the invest button is hidden and
		// tv_loan_detail keeps its layout visibility.
		if (getIntent().getBooleanExtra("showBorrowPersonInfo", true)) {
			tv_loan_detail.setVisibility(View.VISIBLE);
		} else {
			btn_investButton.setVisibility(View.GONE);
		}

		tv_invest_history = (TextView) findViewById(R.id.tv_invest_history);
		tv_invest_history.setOnClickListener(this);
		tv_loan_detail.setOnClickListener(this);

		ll_bottomContainer = (LinearLayout) findViewById(R.id.ll_bottomContainer);

		tv_remain = (TextView) findViewById(R.id.tv_remain);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		tv_recharge.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvInstrest = (TextView) findViewById(R.id.tvInstrest);
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvCanInvestMoney = (TextView) findViewById(R.id.tvCanInvestMoney);
		tvTerm = (TextView) findViewById(R.id.tvTerm);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);

		ll_remain = (LinearLayout) findViewById(R.id.ll_remain);
		mcpv = (View_myCirclePbView) findViewById(R.id.mcpv);

		/*
		 * 来源于列表的数据
		 */
		try {

			loanMap = (HashMap<String, String>) getIntent().getSerializableExtra("loanMap");
			if (loanMap != null) {
				loanId = loanMap.get("loanid");
				borrowId = loanMap.get("borrowid");
				showDetailView(loanMap);

				FLAG = 1;
				beginAmountStr = loanMap.get("beginamount");
				increaseamountStr = loanMap.get("increaseamount");
				moreCanInvestStr = loanMap.get("limitmoney");

				// Keeps only the whole-yuan part, e.g. "5000.00" becomes "5000", for both the hint
				// and the limit used in startInvest.
				if (moreCanInvestStr.contains(".")) {
					moreCanInvestStr = moreCanInvestStr.substring(0, moreCanInvestStr.indexOf("."));
				}
				etInvestAmount.setHint("起投" + beginAmountStr + "元,递增" + increaseamountStr + "元,最高" + moreCanInvestStr + "元");

			} else {

				// A missing extras bundle, or a loanId that Integer.parseInt cannot read, throws
				// an exception that lands in the catch below.
				String loanIdRequest = getIntent().getExtras().getString("loanId");

				startRequestDetials(loanIdRequest);

				// Set as soon as the request starts; mapRequest is still null until onSuccess
				// runs.
				FLAG = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求 标的详情
	 * 
	 * @param loanIdRequest
	 */
	private void startRequestDetials(String loanIdRequest) {
		// The loading dialog stays up until one of the three callbacks dismisses it. View updates
		// are posted with runOnUiThread so they run on the main thread, whichever thread delivers
		// the callback.
		DialogUtil.showLoading(this);
		SearchLoanDetailRequest sldr = new SearchLoanDetailRequest();
		sldr.setLoanid(Integer.parseInt(loanIdRequest));

		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(getApplicationContext(), sldr, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// A response without a map closes the screen, while a failure only dismisses the
				// dialog and leaves the screen empty.
				if (response.responseMap != null) {
					mapRequest = response.responseMap;

					loanId = mapRequest.get("loanid");
					borrowId = mapRequest.get("borrowid");
					beginAmountStr = mapRequest.get("beginamount");
					increaseamountStr = mapRequest.get("increaseamount");
					// Kept exactly as received: the decimal trimming and hint that the list path
					// applies are not done here.
					moreCanInvestStr = mapRequest.get("limitmoney");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showDetailView(mapRequest);
						}
					});

				} else {
					finish();
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
			}

			@Override
			public void failure() {
				DialogUtil.dismisLoading();
			}

		});
	}

	/**
	 * Routes clicks from the loan-detail link, the investment history, the invest button and the
	 * recharge link.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loan_detail:// 借款详情

			// The text is set by showDetailView from the loan type: 借款详情 (type 2) opens
			// Activity_comLoanDetail and 借款人详情 (type 1) opens Activity_loanDetail. Any other text
			// does nothing.
			String text = tv_loan_detail.getText().toString();

			if (text.equals("借款详情")) {
				Intent intent = new Intent(getApplicationContext(), Activity_comLoanDetail.class);
				intent.putExtra("loanId", loanId);// 标的id
				intent.putExtra("borrowId", borrowId);// 借款人id
				startActivity(intent);
			} else if (text.equals("借款人详情")) {
				Intent intent1 = new Intent(getApplicationContext(), Activity_loanDetail.class);
				intent1.putExtra("loanId", loanId);// 标的id
				intent1.putExtra("borrowId", borrowId);// 借款人id
				startActivity(intent1);
			}

			break;
		case R.id.tv_invest_history:// 查看投资记录
			/**
			 * 跳转至查看投资记录界面
			 */
			Intent intent2 = new Intent(this.getApplicationContext(), Activity_investRecord.class);
			intent2.putExtra("loanId", loanId);
			this.startActivity(intent2);

			break;
		case R.id.btn_investnow: // 立即投资
			startInvest();
			break;
		case R.id.tv_recharge:

			/**
			 * 跳转至充值界面
			 */
			if (AppConstants.PAYTYPE.equals("llzf")) {
				// Only for PAYTYPE llzf: isrealname 0 sends the user to Activity_gztCheck, 2
				// blocks recharging, and any other value goes on. Text that is not a number makes
				// Integer.valueOf throw.
				Integer isrealname = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
				switch (isrealname) {
				case 0:
					// 未通过认证
					ZUtils.customToast(getContext(), "您还未完成认证,请您上传身份认证图片!");
					this.startActivity(new Intent(this, Activity_gztCheck.class));
					return;
				case 2:
					ZUtils.customToast(getContext(), "您的身份认证审核中,无法充值!");
					return;
				default:
					break;
				}
			}

			// Without a bound card the user goes to the bind-card screen and the recharge screen
			// is not opened.
			if (StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getCardno())) {
				ZUtils.customToast(getContext(), "您未绑卡，请先绑定银行卡!");
				this.startActivity(new Intent(this, llzf_Activity_addBandCard.class));

				break;
			}

			/**
			 * 用于区分充值和提现：1 为充值页面
			 */
			Intent intent = new Intent();
			intent.setClass(getContext(), TopupAndTiXianActivity.class);
			// The marker is carried in the Intent's flags field, not in an extra.
			intent.setFlags(1);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 开始投资
	 */
	public void startInvest() {
		// 如果没有登录 ，先登录 再进入相应界面
		String investAmountStr = etInvestAmount.getText().toString().trim();
		// The checks run in order: login, identity (llzf only), bound card, blank amount,
		// novice-only loan, and limit. The first check that fails shows a toast and stops. The
		// start and step rules are checked later, in judge(), after the server check.
		UserP2P user = ZKBCApplication.getInstance().getP2pUser();
		HashMap<String, String> loanDetailMap = new HashMap<String, String>();

		// A copy of whichever map is the current source; when FLAG is 0 it stays empty.
		if (FLAG == 1) {
			loanDetailMap.putAll(loanMap);
		} else if (FLAG == 2) {
			loanDetailMap.putAll(mapRequest);
		}
		if (user != null) {
			if (AppConstants.PAYTYPE.equals("llzf")) {
				Integer isrealname = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
				switch (isrealname) {
				case 0:
					// 未通过认证
					ZUtils.customToast(getContext(), "您还未完成认证,请您上传身份认证图片!");
					this.startActivity(new Intent(this, Activity_gztCheck.class));
					return;
				case 2:
					ZUtils.customToast(getContext(), "您的身份认证审核中,无法认购");
					return;
				default:
					break;
				}

			}

			if (StringUtil.isBlank(user.getCardno())) {
				ZUtils.customToast(getContext(), "您未绑卡，请先绑定银行卡!");
				this.startActivity(new Intent(this, llzf_Activity_addBandCard.class));
			} else if (StringUtils.isBlank(investAmountStr)) {
				ZUtils.customToast(this, "请输入投资金额");
			} else if ("0".equals(user.getIsnewinvestor()) && "1".equals(// isnewinvestor = 新手理财的判断。
					loanDetailMap.get("loanclassify"))) {
				// 标类型：1-新手标
				ZUtils.customToast(this, "该标为新手专享，您无法投资");
				// A user who is not a new investor and tries a loan with loanclassify 1 has the
				// screen closed, instead of being asked for another amount.
				finish();
			} else {
				// 可投
				BigDecimal investAmount = new BigDecimal(investAmountStr);
				// Thousands separators are stripped, e.g. "12,345.67" becomes 12345.67. Input that
				// BigDecimal cannot parse, such as "12a", throws NumberFormatException here.
				BigDecimal balamount = new BigDecimal(user.getBalamount().replace(",", ""));
				BigDecimal limitMoney = new BigDecimal(moreCanInvestStr);

				// Example: an input of 6000 against a limit of "5000" gives compareTo > 0, so a
				// toast is shown and no request is sent.
				if (investAmount.compareTo(limitMoney) > 0) {
					ZUtils.customToast(this, "您输入的金额超过投资限额");
				} else {
					requestCanInvest(investAmountStr, loanId, investAmount, balamount, loanDetailMap);
				}

			}

		} else {
			Toast.makeText(getApplicationContext(), "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, Activity_login.class);
			// onActivityResult reads loginFlag back only for request 1001 with result 1003.
			intent.putExtra("loginFlag", FLAG);
			startActivityForResult(intent, 1001);
		}
	}

	/**
	 * 请求是否可投资
	 * 
	 * @param balamount
	 * @param investAmount
	 * @param loanDetailMap
	 */
	private void requestCanInvest(String investAmountStr, String loanid, final BigDecimal investAmount, final BigDecimal balamount,
			final HashMap<String, String> loanDetailMap) {

		// The server answer only has to come back with a map. After that the balance is checked
		// first, then that the user is not the loan's own borrower, then judge(); only after all
		// three pass does the confirmation page open.
		final UserP2P user = ZKBCApplication.getInstance().getP2pUser();
		CheckCanInvestRequest ccir = new CheckCanInvestRequest();
		ccir.setInvestamount(investAmountStr);
		ccir.setLoanid(loanid);
		ccir.setSessionId(user.getSessionId());

		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, ccir, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				if (response.responseMap != null) {
					// Example: a balance of 800 against an amount of 1000 gives -1, so the
					// recharge screen opens with flag 1.
					if (balamount.compareTo(investAmount) < 0) {
						// 可用余额 小于 投资金额 跳转充值
						ZUtils.customToast(Activity_companyProductDetial2.this, "可用余额不足，请充值");
						Intent intent = new Intent();
						intent.setClass(Activity_companyProductDetial2.this, TopupAndTiXianActivity.class);
						intent.setFlags(1);
						startActivity(intent);
					} else if (StringUtils.isNotBlank(user.getUserid()) && user.getUserid().equals(borrowId)) {
						ZUtils.customToast(Activity_companyProductDetial2.this, "不能投自己发布的标");
					} else {
						// 可以投资且余额够时
						if (judge()) {
							// 跳转至投资确认页
							Intent intent = new Intent(Activity_companyProductDetial2.this, InvestRightNowActivity.class);
							intent.putExtra("loanMap_detial", loanDetailMap);
							intent.putExtra("tvInvestAmount", investAmount.toString());
							// Request code 1000 pairs with result 1200 in onActivityResult, which
							// then closes this screen too.
							startActivityForResult(intent, 1000);
						}
					}
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
				// Shows the server's statusMessage as it is.
				ZUtils.customToast(getContext(), response.statusMessage);

			}

			@Override
			public void failure() {
				DialogUtil.dismisLoading();
				ZUtils.customToast(getContext(), "请求异常");
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the confirmation page returns 1200, this detail page closes as well.
		if (requestCode == 1000 && resultCode == 1200) {
			finish();
		}

		if (requestCode == REQUEST_CODE_OPENCHARGE && resultCode == 100) {

			@SuppressWarnings("unused")
			String sessionId = ZKBCApplication.getInstance().getP2pUser().getSessionId();
			// Updates the application's user object directly; nothing is requested from the
			// server.
			ZKBCApplication.getInstance().getP2pUser().setPayaccountstat("已注册");

			System.out.println("投资页中，开通第三方认证成功---");
		}

		if (requestCode == 1001 && resultCode == 1003) {

			// 从借款详情->登录界面-><-投资立即回来的
			Object object = data.getExtras().get("loginFlag");
			System.out.println("-------" + object + "-------");
		}
	}

	/**
	 * 进行判空，判断金额
	 */
	public boolean judge() {

		// Applies the amount rules in order and toasts on the first one that fails. Example: start
		// 100, step 50, remaining 10000: 250 passes because (250-100)%50 is 0, and 260 fails
		// because 160%50 is 10. With remaining 80 and start 100, only exactly 80 passes. An amount
		// equal to the start skips the step rule. A step of 0 makes the remainder NaN, which is
		// not 0, so only the start amount or the exact remaining sum pass. Any exception, for
		// example a null map, returns false.
		boolean isLegalInputAmount = false;
		String money = etInvestAmount.getText().toString().trim();

		double i_subjectamount;

		double i_beginamount;
		double i_increaseamount;

		double i_money = CommonUtil.changeToDouble(money);

		HashMap<String, String> map = null;

		if (FLAG == 1) {

			map = loanMap;
		} else if (FLAG == 2) {
			map = mapRequest;
		}

		try {
			i_subjectamount = CommonUtil.changeToDouble(map.get("subjectamount"));

			i_beginamount = CommonUtil.changeToDouble(beginAmountStr);
			i_increaseamount = CommonUtil.changeToDouble(increaseamountStr);

			if (i_money > i_subjectamount) {
				// 输入的金额 大于 该标可投资金额
				ZUtils.customToast(this, "投资金额不能大于可投金额，请重新输入");
			} else if (i_beginamount > i_subjectamount && i_money != i_subjectamount) {
				// 该标起投金额已经过大，以至于投资不能大于起投，也不能小于可投金额
				ZUtils.customToast(this, "投资金额只能为" + CommonUtil.getNumFromStr(map.get("subjectamount")) + "元");
			} else if (i_money < i_beginamount && i_beginamount <= i_subjectamount) {
				// 输入的金额 小于 起投金额
				ZUtils.customToast(this, "您输入的金额不能小于起投金额，请重新输入");
			} else if (i_money > i_beginamount && i_money != i_subjectamount && (i_money - i_beginamount) % i_increaseamount != 0) {
				// 不能整除递增金额
				ZUtils.customToast(this, "您输入的金额不符合规定，请重新输入");
			} else {
				isLegalInputAmount = true;// 投资金额合理
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLegalInputAmount;
	}

	/**
	 * 显示标的详情
	 * 
	 * @param map
	 */
	private void showDetailView(HashMap<String, String> map) {

		// Needs the keys type, subjectamount, status and endtime; a missing one throws. The method
		// ends by requesting the balance when a user is logged in.
		initLoanView(map);

		iv_com = (ImageView) findViewById(R.id.borrowdetail_com_icon);
		iv_per = (ImageView) findViewById(R.id.borrowdetail_per_icon);

		String type = map.get("type");
		// Any type other than 1 or 2 leaves both icons visible and the link text unchanged, so
		// onClick does nothing for that link.
		if (type.equals("1")) {// 个人
			iv_com.setVisibility(View.INVISIBLE);
			tv_loan_detail.setText("借款人详情");
		} else if (type.equals("2")) {// 企业
			iv_per.setVisibility(View.INVISIBLE);
			tv_loan_detail.setText("借款详情");
		}

		// The text is cut at the decimal point, e.g. "5000.00" becomes "5000", because
		// Integer.valueOf only reads whole numbers.
		String subjectAmount = CommonUtil.getNumFromStr(map.get("subjectamount"));
		if (subjectAmount.contains(".")) {
			subjectAmount = subjectAmount.substring(0, subjectAmount.indexOf("."));
		}

		// The invest area replaces the status row only for exactly 投标中 with money left; otherwise
		// the layout's defaults stay.
		if (map.get("status").equals("投标中") && Integer.valueOf(subjectAmount) > 0) {
			ll_bottomContainer.setVisibility(View.VISIBLE);
			ll_status.setVisibility(View.GONE);
		}
		String s = map.get("progress");

		tvOpenTime.setText(map.get("opentime"));

		// A deadline already past shows 已截止 right away, before the timer's first tick, and leaves
		// time alone. An unparseable endtime gives 0 and counts as past.
		long tempTime = getMills(map.get("endtime"), "yyyy-MM-dd HH:mm:ss");
		if (tempTime <= System.currentTimeMillis()) {
			tvRemainTime.setText("已截止");
		} else {
			time = tempTime;
		}

		String status = map.get("status");

		if (status.contains("满标")) {// 该满标状态较多（如自动满标、后台满标等）统一显示为已满标。
			status = "已满标";
		}
		tv_status.setText(status);

		tvTitle.setText(map.get("title") == null ? "" : map.get("title"));
		tvInstrest.setText(map.get("interest"));

		tvTotalMoney.setText(map.get("amount"));
		tvCanInvestMoney.setText(map.get("subjectamount"));
		String s1 = map.get("subjectamount");
		String strTerm = map.get("term");

		tvTerm.setText(strTerm);

		tvPayType.setText(map.get("repaytype"));
		String id = map.get("use");

		ArrayList<Model_loanType> loanTypeMaps = AppConstants.loanTypeMaps;
		// The label of the matching use id is written to tvEndTime; if nothing matches, the view
		// is unchanged.
		for (Model_loanType model : loanTypeMaps) {
			if (model.getId().equals(id)) {
				tvEndTime.setText(model.getType());
			}
		}
		String pbstr = map.get("progress");

		// Progress is applied only when the text has a decimal point: "45.50" sets 45 on the
		// circle, the text and the bar, while "45" leaves them untouched.
		if (pbstr != null && pbstr.contains(".")) {
			pbstr = pbstr.substring(0, pbstr.indexOf("."));
			mcpv.postSetProgress(Integer.parseInt(pbstr));
			tvProgress.setText(pbstr + "%");
			System.out.println("进度=499row=" + pbstr);
			horizontal_pb.setProgress(Integer.valueOf(pbstr));
		}

		// Without a logged-in user no balance is requested and ll_remain stays hidden.
		UserP2P user = ZKBCApplication.getInstance().getP2pUser();
		if (user != null) {
			startHttpAccount(user);
		}

	}

	/**
	 * 请求余额。
	 */
	private void startHttpAccount(final UserP2P user) {

		// On success the balance is stored on the user object, where startInvest later parses it,
		// and is shown in ll_remain. Failures leave the balance row hidden.
		GetBalamountRequest rmr = new GetBalamountRequest();
		rmr.setType("0");
		rmr.setSessionId(user.getSessionId());

		RequestManagerZK rm = new RequestManagerZK();
		rm.startHttpRequest(this, rmr, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				DialogUtil.dismisLoading();
				if (response.responseMap != null) {

					user.setBalamount(response.responseMap.get("balamount"));
					tv_remain.setText(user.getBalamount());
					ll_remain.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Model_responseResult response) {
				DialogUtil.dismisLoading();
			}

			@Override
			public void failure() {
				DialogUtil.dismisLoading();
			}

		});
	}

	/**
	 * Empty: the views are bound in onCreate instead.
	 */
	@Override
	protected void initView() {

	}

	/**
	 * Empty: the listeners are set in onCreate instead.
	 */
	@Override
	protected void initListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on the Timer's thread, so it only builds the text and hands it to timeHandler.
		// Example: 3725 s left gives 3725/3600 = 1, 125/60 = 2, 125%60 = 5, so the text is
		// 1小时2分5秒后截止.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 每秒刷新一次剩余时间
				int leftTime = (int) ((time - System.currentTimeMillis()) / 1000);
				// A past or unset deadline becomes 0, so every part is 0 and the text becomes 已截止.
				if (leftTime < 0) {
					leftTime = 0;
				}
				int hourTime = leftTime / 3600;
				int minTime = (leftTime % 3600) / 60;
				int secondTime = (leftTime % 3600) % 60;

				Message m = timeHandler.obtainMessage();
				if (leftTime > 0) {
				} else {
					leftTime = 0;
				}
				if (hourTime > 0) {
				} else {
					hourTime = 0;
				}
				if (minTime > 0) {
				} else {
					minTime = 0;
				}
				if (secondTime > 0) {
				} else {
					secondTime = 0;
				}

				// True exactly when leftTime is 0; one second left still shows 0小时0分1秒后截止.
				if (leftTime == 0 && hourTime == 0 && minTime == 0 && secondTime == 0) {
					m.obj = "已截止";
				} else {
					m.obj = hourTime + "小时" + minTime + "分" + secondTime + "秒后截止";
				}

				m.sendToTarget();
			}
		};

		// The true argument makes the Timer thread a daemon. The first run is immediate, then it
		// repeats every 1000 ms.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);

		System.out.println("=============回来了！=============");
		UserP2P user = ZKBCApplication.getInstance().getP2pUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume makes a new timer each time, so the one of this visit stops here.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initLoanView(HashMap<String, String> map) {
		// A blank endtime leaves time untouched. A future deadline always replaces time, while a
		// past one is stored only on the first call.
		String endtime = map.get("endtime");
		if (StringUtils.isNotBlank(endtime)) {
			long tempTime = getMills(endtime, "yyyy-MM-dd HH:mm:ss");
			if (tempTime <= System.currentTimeMillis()) {
				if (!hasTimeSet) {
					hasTimeSet = true;
					time = tempTime;
				}
			} else {
				time = tempTime;
			}
		}
	}

	/**
	 * 获取时间的毫秒数
	 * 
	 * @param str
	 * @param format
	 *            : 如 "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static long getMills(String str, String format) {
		// A new formatter per call keeps this static method free of shared SimpleDateFormat state,
		// which is not thread-safe. Parsing uses the device's default time zone, and a null str
		// throws NullPointerException, which this method does not catch.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// An unparseable string gives 0, a time long past.
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after every edit. The income comes from ZUtils.countWithInvestmentDetail with the
	 * amount, an empty second argument and the loan's interest, term and repaytype. Blank input, a
	 * null loanMap or an exception all leave 0.00元.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		String sAmount = etInvestAmount.getText().toString();
		String intrestLast = "0.00";
		if (StringUtils.isNotBlank(sAmount)) {
			// 计算收益
			if (loanMap != null) {
				try {

					intrestLast = ZUtils.countWithInvestmentDetail(sAmount, "", loanMap.get("interest"), loanMap.get("term"), loanMap.get("repaytype"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (loanMap != null) {
			System.out.println("计算收益---参数-" + sAmount + loanMap.get("interest") + loanMap.get("term") + loanMap.get("repaytype") + "结果=" + intrestLast);
		}
		et_pre_intrest.setText(intrestLast + "元");
	}

}
