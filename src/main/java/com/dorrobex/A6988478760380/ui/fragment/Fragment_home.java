/*
 * Runs the home tab: a three-banner carousel with page dots, one featured investment listing with
 * a deadline countdown, and one featured debt-transfer listing. Data arrives through a chain of
 * requests started from onViewCreated. Loan types fill AppConstants.loanTypeMaps, then the newest
 * investment is fetched, then the newest debt; each step moves on after a server-side failure but
 * stops after a network failure. The listings are merged into loanMap and debtMap, which onClick
 * hands to the detail screens. onResume starts the banner autoplay and a one-second countdown
 * toward time, and onPause stops both.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_loanType;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.ui.Activity_companyProductDetial2;
import com.dorrobex.A6988478760380.ui.Activity_personalProductDetial;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.ui.adapter.Adapter_homeAdvert;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zkbc.p2p.fep.message.protocol.GetLoanUseListRequest;
import net.zkbc.p2p.fep.message.protocol.SearchDebtListRequest;
import net.zkbc.p2p.fep.message.protocol.SearchInvestListRequest;

public class Fragment_home extends Fragment_base
implements View.OnClickListener, ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<ScrollView>{
	private final String TAG = Fragment_home.class.getSimpleName();
	private Context mContext;
	
	private int title_h;
	private ViewPager vp_advert;
	private LinearLayout ll_vp;
	int count = 0;
	private TextView tv_time;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private PullToRefreshScrollView ptr_refresh;
	private TextView tv_loan_title;
	private TextView tv_interest;
	private TextView tv_term;
	private TextView investTimeUnit;
	private TextView tv_amount;
	private ProgressBar horizontal_pb;
	private TextView tv_title_bond;
	private TextView tv_interest_bond;
	private TextView tv_term_bond;
	private TextView tv_amount_bond;
	private LinearLayout ll_inverstLayout;
	private LinearLayout ll_transferLayout;
	private RelativeLayout title_height;
	/**
	 * Filled by putAll from the latest listing, so keys from an earlier listing stay unless the
	 * new one overwrites them. It stays empty until the first successful response.
	 */
	HashMap<String, String> loanMap = new HashMap<String, String>();
	HashMap<String, String> debtMap = new HashMap<String, String>();
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreate:" + savedInstanceState);
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so fields such as loanMap, time
		// and hasTimeSet outlive the recreated view.
		setRetainInstance(true);
	}

	private void requestLoanType() {
        // Dismissed only in onSuccess. After onFailure it stays up while startRequestNewLoan shows
        // it again, and the debt request's success closes it at the end of the chain.
        DialogUtil.showLoading(getContext());
        GetLoanUseListRequest request = new GetLoanUseListRequest();
        RequestManagerZK manager = new RequestManagerZK();
        manager.setListFlag("loanUseList");
        manager.startHttpRequest(getContext(), request, new RequestManagerZK.IResponseCallBack() {
            @Override
            public void failure() {
            	// 网络失败已提示，后面的请求同样会失败；下拉刷新时再请求
            }

            @Override
            public void onSuccess(Model_responseResult result) {
            	DialogUtil.dismisLoading();
        		List<HashMap<String, String>> mapLists = result.responseListMap;
        		// Each success replaces the whole list, so types never pile up across requests;
        		// the list stays empty when the response carries none.
        		AppConstants.loanTypeMaps = new ArrayList<Model_loanType>();
        		if(mapLists != null ){
        			for (HashMap<String, String> hashMap : mapLists) {
        				String id = hashMap.get("id");
        				String name = hashMap.get("name");
        				boolean isShow = false;
        				String valstring = hashMap.get("valstring");
        				// Only a valstring of exactly "1" marks the type as shown.
        				if(StringUtils.isNotBlank(valstring) && valstring.equals("1")){
        					isShow = true;
        				}
        				Model_loanType loanType = new Model_loanType(id, name, isShow);
        				AppConstants.loanTypeMaps.add(loanType);
        			}
        			for(int i = 0; i < AppConstants.loanTypeMaps.size(); i++){
        				System.out.println(AppConstants.loanTypeMaps.get(i));
        			}
        		}
        		startRequestNewLoan();
                
            }

            @Override
            public void onFailure(Model_responseResult errorMessage) {
            	// 借款类型取不到时照样请求最新的标
            	startRequestNewLoan();
            }
        });
	}	
	
	private Handler handler;
	private Timer timer;
	/**
	 * The countdown TimerTask runs on the Timer's own thread, so it hands the text to this handler
	 * instead of setting tv_time itself.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			tv_time.setText(obj);
		}
	};
	/**
	 * Deadline in epoch milliseconds, set by initLoanView, that the countdown counts toward. While
	 * it is 0 the countdown shows 已截止.
	 */
	private long time;
	/**
	 * Set once the two-hour fallback deadline has been chosen, so later refreshes that bring a
	 * past end time keep that deadline instead of pushing it forward.
	 */
	private boolean hasTimeSet;
	
	@Override
	public void onResume() {
		super.onResume();
		//广告栏自动轮播
		handler = new Handler(){
			// Each message advances the pager one page and schedules the next one 3000 ms later,
			// so one message keeps the carousel cycling until onPause removes it. The page index
			// keeps growing, and onPageSelected maps it back onto a dot.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				vp_advert.setCurrentItem(vp_advert.getCurrentItem()+1);//吧viewpage,下标+1
				sendEmptyMessageDelayed(0, 3000);
			}
		};
		handler.sendEmptyMessageDelayed(0, 3000);//延迟3秒后,发送一个消息
		//倒计时显示
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Seconds left. For example, 3725 gives h = 1, a remainder of 125, m = 2 and s =
				// 5, shown as "1小时2分5秒后截止". Once the deadline has passed, every part clamps to 0
				// and the text becomes 已截止.
				int dateDiff = (int) ((time - System.currentTimeMillis())/1000);
				int h = dateDiff/3600;
				int secondsInHour = dateDiff % 3600;
				int m = secondsInHour/60;
				int s = (secondsInHour % 60)%60;
				Message message = timeHandler.obtainMessage();
				if (dateDiff<=0) {
					dateDiff=0;
				}
				if (h<=0) {
					h = 0;
				}
				if (m<=0) {
					m=0;
				}
				if(s<=0){
					s=0;
				}
				if (dateDiff==0&&h==0&&m==0&&s==0) {
					message.obj = "已截止";
				}else {
					message.obj = h+"小时"+m+"分"+s+"秒后截止";
				}
				message.sendToTarget();
			}
		};
		// A daemon timer that fires at once and then every 1000 ms. A cancelled Timer can't be
		// scheduled again, so onResume creates a new one each time.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both loops must stop here because onResume starts fresh ones; otherwise every resume
		// would add another autoplay loop and another timer.
		if (timer!=null) {
			timer.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView  ");
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(view, "首页");
		initView(view,savedInstanceState);
		initListener(view);
		
	}
	
	//可以获取上下文了Context
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getheight and initData use the application context, and both run from onViewCreated,
		// which comes after attachment.
		this.mContext = activity.getApplicationContext();
	}
	
	public void initView(View view,Bundle savedInstanceState){
		getheight(view);
		
		tv_time = (TextView) view.findViewById(R.id.fragment_home_time);
		tv_loan_title = (TextView) view.findViewById(R.id.tv_loan_title);
		tv_interest = (TextView) view.findViewById(R.id.tv_interest);
		tv_term = (TextView) view.findViewById(R.id.tv_term);
		tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		investTimeUnit = (TextView) view.findViewById(R.id.investTimeUnit);
		horizontal_pb = (ProgressBar) view.findViewById(R.id.horizontal_pb);
		tv_title_bond = (TextView) view.findViewById(R.id.tv_title_bond);
		tv_interest_bond = (TextView) view.findViewById(R.id.tv_interest_bond);
		tv_term_bond = (TextView) view.findViewById(R.id.tv_term_bond);
		tv_amount_bond = (TextView) view.findViewById(R.id.tv_amount_bond);
		vp_advert = (ViewPager) view.findViewById(R.id.vp_advert);
		ll_vp = (LinearLayout) view.findViewById(R.id.ll_vp);
		RelativeLayout rl_height = (RelativeLayout) view.findViewById(R.id.rl_height);
		ptr_refresh = (PullToRefreshScrollView) view.findViewById(R.id.ptr_refresh);
		// Only a pull down from the top triggers onRefresh.
		ptr_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ScrollView refreshableView = ptr_refresh.getRefreshableView();
		ptr_refresh.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		ptr_refresh.getLoadingLayoutProxy(true, false).setReleaseLabel("释放刷新...");
		ptr_refresh.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		ptr_refresh.setOnRefreshListener(this);
		
		ll_inverstLayout = (LinearLayout) view.findViewById(R.id.ll_invest_container);
		ll_transferLayout = (LinearLayout) view.findViewById(R.id.ll_transfer_container);
		ll_inverstLayout.setOnClickListener(this);
		ll_transferLayout.setOnClickListener(this);
		// Runs after all views are found, because it fills ll_vp and vp_advert.
		initData();
	}

	private int getheight(View view) {
		title_height = (RelativeLayout)view.findViewById(R.id.title_height);
		// measure(0, 0) passes unspecified size specs, so the measured height is the title bar's
		// natural height before layout.
		title_height.measure(0, 0);
		title_h = title_height.getMeasuredHeight();
		
		
		WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
		    
		    Display display = wm.getDefaultDisplay();
		   
		    int height = display.getHeight();
		    int statusBarHeight = TabHostActivity.statusBarHeight;
		    int mTabHost_height = TabHostActivity.mTabHost_height;
		    //测量高度
		    int view_height = (height - title_h - mTabHost_height - statusBarHeight)/3;
		    
		    return view_height;
	}
	public void initData(){
		///动态添加advert图标
		int [] imageResIDs = {R.drawable.banner1,R.drawable.banner2,R.drawable.banner3};
		// Creates one ImageView and one dot per banner. Only the first dot is enabled, which
		// matches count = 0 and page 0. The three banners here must match the modulus in
		// onPageSelected.
		for(int i=0;i<imageResIDs.length;i++){
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(imageResIDs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);//平铺整个屏幕
			imageViews.add(iv);//添加到集合
			ImageView point = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
			params.leftMargin = 5;
			point.setLayoutParams(params);
			point.setImageResource(R.drawable.selectot_points);
			if (i == 0) {
				point.setEnabled(true);
			}else {
				point.setEnabled(false);
			}
			ll_vp.addView(point);//添加到线性布局里边
		}
		vp_advert.setAdapter(new Adapter_homeAdvert(imageViews));
		vp_advert.setOnPageChangeListener(this);
	}
	
	/**
	 * Starts the request chain. The loan-type step runs only from here, while pull-to-refresh
	 * starts at the investment request.
	 */
	public void initListener(View view) {
		//获取借款类型列表
		requestLoanType();
	}
	private void startRequestNewLoan(){
		// Page 1 with page size 1, so at most one listing, the first, is shown.
		SearchInvestListRequest silr = new SearchInvestListRequest();
		silr.setSearchtype("1");
		silr.setSearchname("50");
		silr.setIsindex("0");
		silr.setPageno(1);
		silr.setPagesize(1);
		System.out.println(getActivity());
		DialogUtil.showLoading(getActivity());
		RequestManagerZK manager = new RequestManagerZK();
		manager.setListFlag("investList");
		manager.startHttpRequest(getActivity(), silr, new RequestManagerZK.IResponseCallBack() {
			
			@Override
			public void onSuccess(Model_responseResult result) {
				List<HashMap<String, String>> listMap = result.responseListMap;
				// An empty response hides the investment block with GONE, so it takes no space,
				// and shows a toast. Either way the debt request follows, so investment and
				// transfer refresh together.
				if (listMap!=null && listMap.size()>0) {
					//有数据显示
					ll_inverstLayout.setVisibility(View.VISIBLE);
					HashMap<String, String> map = listMap.get(0);
					initLoanView(map);
					loanMap.putAll(map);
				}else {
					ll_inverstLayout.setVisibility(View.GONE);
					ZUtils.customToast(getContext(), "暂无推荐理财");
				}
				//首页刷新 投资与转让一起刷新
				startRequestDebt();
			}
			
			@Override
			public void onFailure(Model_responseResult result) {
				// A server-side failure still moves on to the debt request and leaves the previous
				// listing on screen.
				startRequestDebt();
			}
			
			@Override
			public void failure() {
				// 网络失败已提示，转让请求同样会失败；下拉刷新时再请求
			}
		});
	}
	
	private void initLoanView(HashMap<String, String> map){
		String type = map.get("type");
		// Types "1" and "2" set the same title; any other type leaves the previous title in place.
		if (type.equals("1")) {
			tv_loan_title.setText(map.get("title"));
		}else if (type.equals("2")) {
			tv_loan_title.setText(map.get("title"));
		}
		
		// Keeps the digits before the first "." of the interest, or all of them when it has none.
		tv_interest.setText(CommonUtil.getNumFromStr(map.get("interest")).split("\\.")[0]);
		String strTerm = map.get("term");
		if(strTerm.contains("天")){
			//投资期限 天
			investTimeUnit.setText("天");
		}else{
			//投资期限 月
			investTimeUnit.setText("个月");
		}
		tv_term.setText(CommonUtil.getNumFromStr(strTerm));
		
		// 元 is stripped before rawIntStr2IntStr formats the amount.
		String amount = map.get("amount").replace("元", "");
		tv_amount.setText(StringUtil.rawIntStr2IntStr(amount));
		String pbstr = map.get("progress");
		if(pbstr !=null && pbstr.contains(".")){
			// Keeps the integer part, so "45.00" becomes "45". Without a "." the bar keeps its
			// previous progress.
			pbstr = pbstr.substring(0, pbstr.indexOf("."));
			horizontal_pb.setProgress(Integer.valueOf(pbstr));
		}
		
		// An end time already past, or one for which getMills returns 0, sets a deadline two hours
		// (7,200,000 ms) from now, and only once per instance. A future end time always replaces
		// time.
		long tempTime = getMills(map.get("endtime"), "yyyy-MM-dd HH:mm:ss");
		if (tempTime<=System.currentTimeMillis()) {
			if (!hasTimeSet) {
				hasTimeSet = true;
				time = System.currentTimeMillis()+7200000L;
			}
		}else {
			time = tempTime;
		}
		
	}
	
	/**
	 * Parses str with the given pattern into epoch milliseconds in the default time zone. A time
	 * that does not parse (another format, or empty) gives 0, which callers take as past.
	 */
	public static long getMills(String str,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// The Calendar only carries the parsed Date through, so the result equals that Date's
		// epoch milliseconds.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}
	
	private void startRequestDebt() {
        SearchDebtListRequest request = new SearchDebtListRequest();
        // Page 1 with size 1 fetches one transfer listing, sent with an empty session id.
        request.setSearchtype("0");
        request.setPageno(1);
        request.setPagesize(1);
        request.setSessionId("");
        RequestManagerZK manager = new RequestManagerZK();
        manager.setListFlag("debtList");
        manager.startHttpRequest(getActivity(), request, new RequestManagerZK.IResponseCallBack() {
            @Override
            public void onSuccess(Model_responseResult result) {
                List<HashMap<String, String>> listMap = result.responseListMap;
                // Unlike the investment block, an empty result hides this block with INVISIBLE, so
                // it keeps its space. The loading dialog closes here, at the end of the chain.
                if(listMap != null && listMap.size() > 0){
                	ll_transferLayout.setVisibility(View.VISIBLE);
                	initDebtView(listMap.get(0));
                	debtMap.putAll(listMap.get(0));
                }else{
                	ll_transferLayout.setVisibility(View.INVISIBLE);
                }
            	DialogUtil.dismisLoading();
            }

            @Override
            public void onFailure(Model_responseResult errorMessage) {
            	//推不出来也不显示
            	ll_transferLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void failure() {
            }
        });
    }
	
	private void initDebtView(HashMap<String, String> map){
		String type = map.get("type");
		if (type.equals("1")) {
			tv_title_bond.setText(map.get("title"));
		}else if (type.equals("2")) {
			tv_title_bond.setText(map.get("title"));
		}
		
		// Integer part of the rate: "8.50" gives "8", and "12" stays "12".
		tv_interest_bond.setText(map.get("annualinterestrate").split("\\.")[0]);
		// The remaining term count is shown as received, with no number-and-unit split like the
		// investment term.
		String strTerm = map.get("lefttermcount");
		tv_term_bond.setText(strTerm);
		
		// The sold price is shown with 元 removed and no further formatting.
		String soldPrice = map.get("soldprice").replace("元", "");
		tv_amount_bond.setText(soldPrice);
	}

	@Override
	public void onClick(View v) {
		// Each block opens its detail screen with its merged map passed as a Serializable extra;
		// before any data loads, that map is empty.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_invest_container://点击进入理财信息详情
			//跳转到公司理财
			intent.setClass(mContext, Activity_companyProductDetial2.class);
			//将loan Map 传递给理财详情界面
			intent.putExtra("loanMap", loanMap);
			startActivity(intent);
			break;
		case R.id.ll_transfer_container://点击进入转让信息详情
			//跳转到个人理财
			intent.setClass(mContext, Activity_personalProductDetial.class);
			intent.putExtra("debtMap", debtMap);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {//position从0~无穷大
		// Maps the ever-growing page index onto the three dots, e.g. position 7 gives dot 1. count
		// holds the last enabled dot, so it can be turned off first.
		int newPosition = position%3;
		//取消之前的点
		ImageView imageView = (ImageView) ll_vp.getChildAt(count);
		imageView.setEnabled(false);
		//显示现在新位置下点
		ImageView currentImageView = (ImageView) ll_vp.getChildAt(newPosition);
		currentImageView.setEnabled(true);
		
		count = newPosition;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		System.out.println("刷新一下吧");
		// Restarts at the investment request, not at the loan types. onRefreshComplete runs right
		// away, so the indicator closes before the responses arrive.
		startRequestNewLoan();
		ptr_refresh.onRefreshComplete();
	}
}
