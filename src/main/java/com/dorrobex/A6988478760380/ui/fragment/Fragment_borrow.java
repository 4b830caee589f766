/*
 * Shows the borrowing screen: a pull-to-refresh list of loan products fetched from the server in
 * two requests, personal products (type "0") first and then company products (type "1"). Both
 * results go into one shared list, datas, with an empty map as a header row in front of each
 * group, and personaProductsCount records where the second group starts. MBorrowAdapter uses that
 * count to pick header, right-hand or left-hand rows, and the item click handler uses it to send
 * company rows to Activity_invest. Personal rows first pass login, payment-account and
 * profile-completion checks before Activity_inputInfo opens. A pull-down reruns the whole
 * two-request chain.
 */
package com.dorrobex.A6988478760380.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.ToastUtils;
import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_inputInfo;
import com.dorrobex.A6988478760380.ui.Activity_invest;
import com.dorrobex.A6988478760380.ui.Activity_personalData;
import com.dorrobex.A6988478760380.ui.Activity_product;
import com.dorrobex.A6988478760380.ui.TabHostActivity;
import com.dorrobex.A6988478760380.util.CommonUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.StringUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetPersonDataRequest;
import net.zkbc.p2p.fep.message.protocol.SearchProductListRequest;

/**
 * 借款Fragment
 */
public class Fragment_borrow extends Fragment_base implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private final String TAG = Fragment_borrow.class.getSimpleName();
    private ViewPager vp_advert;
    private LinearLayout ll_vp;
    /**
     * Filled by initData with one ImageView per banner drawable; each call appends three more.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Rebuilt on every onResume; it reposts its own message every 3000 ms while the fragment is
     * resumed.
     */
    private Handler handler;
    /**
     * The application context taken in onAttach, so it outlives the activity; the name-list
     * adapter and the banner views are built with it.
     */
    private Context mContext;
    private boolean isPersonalLoanOpened;
    int count = 0;

    LinearLayout ll_borrow_company;
    LinearLayout ll_borrow_personal_money;
    LinearLayout ll_borrow_personal_student;

    private ImageView btn_back;
    private PullToRefreshListView lv_product;
    private MBorrowAdapter mBorrowAdapter;
    private int refreshFlag;
    /**
     * Number of type-"0" products in datas. Index 0 is the first header, indexes
     * 1..personaProductsCount are personal products, and index personaProductsCount + 1 is the
     * second header.
     */
    private int personaProductsCount;
    LinearLayout companyLayout, studentLayout, layout03;
    /**
     * Plain list of product names filled by startHttpBorrow; the back button hides it again.
     */
    ListView nameList;

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate:" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a configuration change builds a new instance and
        // reloads the lists.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each message handled schedules the next one, so one message stays pending every 3 s
        // until onPause clears the queue.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        };
        // Starts the cycle; without this first post, handleMessage would never run.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // A null token removes every pending message and callback, which stops the 3-second
            // cycle.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Maps each repayment label to its code "1"-"3"; repeated onCreateView calls put the same
        // keys again, so the map keeps three entries. The adapter turns codes into labels by
        // itself and does not read this map.
        payTypeMap.put("按月付息，到期还本", "1");
        payTypeMap.put("一次性还本付息", "2");
        payTypeMap.put("等额本息", "3");
        LogUtils.d(TAG, "onCreateView  ");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_borrow, viewGroup, false);
        btn_back = (ImageView) view.findViewById(R.id.btn_back);
        companyLayout = (LinearLayout) view.findViewById(R.id.ll_borrow_company);
        studentLayout = (LinearLayout) view.findViewById(R.id.ll_borrow_personal_student);
        nameList = (ListView) view.findViewById(R.id.lv_borrow_name);

        // Back restores the first screen: it hides the product-name list, shows companyLayout again,
        // re-enables studentLayout and hides itself.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameList.setVisibility(View.GONE);
                companyLayout.setVisibility(View.VISIBLE);
                studentLayout.setEnabled(true);
                btn_back.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    /**
     * Flips the back button between visible and invisible on each call.
     */
    public void setTitleBarBack() {
        if (btn_back.getVisibility() != View.VISIBLE) {
            btn_back.setVisibility(View.VISIBLE);
        } else {
            btn_back.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(view, "借款");
        lv_product = (PullToRefreshListView) view.findViewById(R.id.lv_product);
        // First load of the product lists; lv_product must be found first, because the request
        // callbacks call onRefreshComplete on it.
        startHttpBorrowFirst0();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the application context is kept, not the activity.
        mContext = activity.getApplicationContext();
    }

    public void initView(View view) {
        ll_borrow_company = (LinearLayout) view.findViewById(R.id.ll_borrow_company);
        ll_borrow_personal_student = (LinearLayout) view.findViewById(R.id.ll_borrow_personal_student);


        // Every one of these layouts sends its clicks to onClick below, which maps each view id to
        // a fixed list index.
        ll_borrow_company.setOnClickListener(this);
        ll_borrow_personal_money.setOnClickListener(this);
        ll_borrow_personal_student.setOnClickListener(this);
    }

    /**
     * Delegates to initData; no listeners are attached here.
     */
    public void initListener() {
        initData();
    }

    private TextView tv_borrowTime_personalMoneyTextView;
    private TextView tv_interestRate_personalMoneyTextView;
    private TextView tv_payType_personalMoneyTextView;
    private TextView tv_moneyRange_personalMoneyTextView;
    /**
     * Row data for MBorrowAdapter in the layout [header, personal..., header, company...]; each
     * header is an empty map. A refresh replaces it with a new list.
     */
    List<HashMap<String, String>> datas;

    private TextView tv_borrowTime_personalStudentTextView;
    private TextView tv_interestRate_personalStudentTextView;
    private TextView tv_payType_personalStudentTextView;
    private TextView tv_moneyRange_personalStudentTextView;

    private TextView tv_interestRate_CompanyMoneyTextView;
    private TextView tv_borrowTime_CompanyMoneyTextView;
    private TextView tv_payType_CompanyTextView;
    private TextView tv_moneyRange_CompanyTextView;
    private HashMap<String, String> payTypeMap = new HashMap<String, String>();

    /**
     * Called after both product lists have loaded. Each refresh installs a new adapter; until
     * then the one shown is told when startHttpBorrowFirst0 replaces datas.
     */
    private void initListView() {
        mBorrowAdapter = new MBorrowAdapter();
        lv_product.setAdapter(mBorrowAdapter);
        lv_product.setOnRefreshListener(this);
        lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is taken as one above the adapter index, so 1 is subtracted
                // before the row type is looked up.
                int itemViewType = mBorrowAdapter.getItemViewType(position - 1);
                switch (itemViewType) {
                    // Header rows (type 1) ignore clicks; product rows of either layout (2 or 3)
                    // go to jump with the same shifted index.
                    case 1:
                        break;
                    case 2:
                    case 3:
                        jump(position - 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends a product row to the right screen. Company rows open Activity_invest straight away.
     * Personal rows first need a login, then a payment check that depends on AppConstants.PAYTYPE,
     * then the profile check in requestInfoIsHaveFinish.
     */
    private void jump(int position) {
        // Index greater than personaProductsCount + 1 means a company product. Example: with 2
        // personal products, index 4 gives 4 - 2 = 2 > 1 (company); index 2 gives 0 (personal).
        if (position - personaProductsCount > 1) {
            //跳转到企业投资页面
            Intent intent = new Intent();
            // The whole product map for this row is passed as the "companyData" extra.
            intent.putExtra("companyData", datas.get(position));
            intent.setClass(getActivity(), Activity_invest.class);
            startActivity(intent);

        } else {
            // A user who is not logged in gets a yes/no prompt instead of the personal-loan flow.
            if (!ZKBCApplication.getInstance().isHasLogin()) {
                new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage("请登录").setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    // The positive answer closes the dialog and switches the host TabHostActivity
                    // to tab index 3.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ((TabHostActivity) getActivity()).setCurrentTab(3);
                    }
                }).show();
            } else {
                // In the "llzf" payment mode the identity-verification state decides. 0 (not
                // verified) and 2 (pending review) stop here with a toast; 1 and any other value
                // continue.
                if (AppConstants.PAYTYPE.equals("llzf")) {
                    // Integer.valueOf throws NumberFormatException if getIsrealname is not a
                    // decimal string.
                    Integer isRealName = Integer.valueOf(ZKBCApplication.getInstance().getP2pUser().getIsrealname());
                    switch (isRealName) {
                        case 0:
                            ZUtils.customToast(getContext(),"您还未身份认证，请先进行身份认证");
                            return;
                        case 1:
                            break;
                        case 2:
                            ZUtils.customToast(getContext(),"您的身份认证还未通过审核,无法借款");
                            return;

                        default:
                            break;
                    }
                } else {
                    // In other payment modes, a blank status or any status other than "已注册"
                    // (registered) stops the flow with the same hint dialog.
                    if (StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getPayaccountstat())) {
                        DialogUtil.showHintDialog(getContext(), "您还没有注册第三方支付账号，不能借款", false);
                        return;
                    } else if (!ZKBCApplication.getInstance().getP2pUser().getPayaccountstat().equals("已注册")) {
                        DialogUtil.showHintDialog(getContext(), "您还没有注册第三方支付账号，不能借款", false);
                        return;
                    }
                }

                // Reached only when every check above has passed.
                requestInfoIsHaveFinish(position);
            }
        }
    }

    /**
     * Asks the server which profile sections are filled in, then opens either the personal-data
     * screen or the loan-input screen for the product at position.
     */
    private void requestInfoIsHaveFinish(final int position) {
        // The loading dialog is dismissed only in onSuccess.
        DialogUtil.showLoading(getContext());
        GetPersonDataRequest request = new GetPersonDataRequest();
        request.setSessionId(ZKBCApplication.getInstance().getP2pUser().getSessionId());

        RequestManagerZK requestManager = new RequestManagerZK();
        requestManager.startHttpRequest(getContext(), request, new RequestManagerZK.IResponseCallBack() {
            @Override
            public void onSuccess(Model_responseResult model_responseResult) {
                DialogUtil.dismisLoading();
                HashMap<String, String> responseMap = model_responseResult.responseMap;
                String ishaveperinfo = responseMap.get("ishaveperinfo");//是否填写个人信息

                String ishaveworkinfo = responseMap.get("ishaveworkinfo");//是否填写工作信息
                String ishavemoneyinfo = responseMap.get("ishavemoneyinfo");//是否填写财务信息
                String ishaveconectinfo = responseMap.get("ishaveconectinfo");//是否填写联系人信息
                String isuploadinfo = responseMap.get("isuploadinfo");//是否上传信息

                Intent intent = new Intent();
                // The response is expected to carry all five flags. If any one of them is "0", the
                // user is sent to Activity_personalData instead of the loan form.
                if (ishaveperinfo.equals("0") || ishaveworkinfo.equals("0") || ishavemoneyinfo.equals("0") || ishaveconectinfo.equals("0")
                        || isuploadinfo.equals("0")) {
                    Toast.makeText(getContext(), "您的基本资料未完成,请完善", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getContext(), Activity_personalData.class));
                } else {
                    // Even with a complete profile, a blank email on the cached user blocks the
                    // loan form.
                    if (StringUtil.isBlank(ZKBCApplication.getInstance().getP2pUser().getEmail())) {
                        DialogUtil.showHintDialog(getContext(), "您还未进行邮箱绑定，不能借款，请先到pc端进行邮箱绑定");
                    } else {
                        intent.setClass(getContext(), Activity_inputInfo.class);
                        // position indexes datas directly, so datas must still hold the list the
                        // click came from.
                        intent.putExtra("map", datas.get(position));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Model_responseResult model_responseResult) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * First step of the load chain. It rebuilds datas with the personal products and then calls
     * startHttpBorrowFirst1, which adds the company products and installs the adapter.
     */
    public void startHttpBorrowFirst0() {
        SearchProductListRequest slr = new SearchProductListRequest();
        // Type "0" results form the first group in datas, the one counted by personaProductsCount.
        slr.setType("0");
        DialogUtil.showLoading(getActivity());
        RequestManagerZK rm = new RequestManagerZK();
        // The same list flag is used by the other product requests, and the results are read from
        // responseListMap.
        rm.setListFlag("productList");
        rm.startHttpRequest(getActivity(), slr, new RequestManagerZK.IResponseCallBack() {

            @Override
            public void onSuccess(Model_responseResult model_responseResult) {
                DialogUtil.dismisLoading();
                if (model_responseResult != null && model_responseResult.responseListMap != null) {
                    // A new list is built instead of clearing the old one. Example: 2 products
                    // give [header, p1, p2], and personaProductsCount = 3 - 1 = 2.
                    datas = new ArrayList<HashMap<String, String>>();
                    datas.add(new HashMap<String, String>());
                    datas.addAll(model_responseResult.responseListMap);
                    personaProductsCount = datas.size() - 1;
                    // The adapter already shown reads datas, so it is told that datas was replaced.
                    if (mBorrowAdapter != null) mBorrowAdapter.notifyDataSetChanged();
                    // The company request starts only after the personal list is in place, so the
                    // second header always lands at personaProductsCount + 1.
                    startHttpBorrowFirst1();
                } else {
                    ToastUtils.ToastLong(getContext(), "暂时没有借款产品");
                }
            }

            @Override
            public void onFailure(Model_responseResult model_responseResult) {
                // Ends a pull-to-refresh that is still running when the request fails.
                lv_product.onRefreshComplete();
            }

            @Override
            public void failure() {
                lv_product.onRefreshComplete();
            }
        });
    }

    /**
     * Second step of the chain. It appends the company group to datas and then installs a new
     * adapter.
     */
    public void startHttpBorrowFirst1() {
        SearchProductListRequest slr = new SearchProductListRequest();
        slr.setType("1");
        DialogUtil.showLoading(getActivity());
        RequestManagerZK rm = new RequestManagerZK();
        rm.setListFlag("productList");
        rm.startHttpRequest(getActivity(), slr, new RequestManagerZK.IResponseCallBack() {

            @Override
            public void onSuccess(Model_responseResult model_responseResult) {
                DialogUtil.dismisLoading();
                if (model_responseResult.responseListMap != null) {
                    // Second header row, at index personaProductsCount + 1. It is added only when
                    // company products arrived, so a null list leaves datas ending after the
                    // personal group.
                    datas.add(new HashMap<String, String>());
                    datas.addAll(model_responseResult.responseListMap);
                } else {
                    ZUtils.customToast(getContext(),"暂时无借款产品发布");
                }
                // Ends the pull-to-refresh indicator before the new adapter replaces the old
                // one; the personal products show even when there is no company product.
                lv_product.onRefreshComplete();
                initListView();
            }

            @Override
            public void onFailure(Model_responseResult model_responseResult) {
                lv_product.onRefreshComplete();
            }

            @Override
            public void failure() {
                lv_product.onRefreshComplete();
            }
        });
    }


    /**
     * Shows the personal product names in a plain list. companyLayout is hidden while the request runs
     * and shown again on either failure path.
     */
    private void startHttpBorrow() {
        // Requests the same type "0" personal products as startHttpBorrowFirst0, but shows only
        // their names in nameList.
        SearchProductListRequest slr = new SearchProductListRequest();
        slr.setType("0");
        DialogUtil.showLoading(getActivity());
        companyLayout.setVisibility(View.GONE);
        RequestManagerZK rm = new RequestManagerZK();
        rm.setListFlag("productList");
        rm.startHttpRequest(getActivity(), slr, new RequestManagerZK.IResponseCallBack() {

            @Override
            public void onSuccess(final Model_responseResult model_responseResult) {
                // One name per product, kept in response order, so list position i matches
                // responseListMap index i in the click handler.
                List<HashMap<String, String>> listMap = model_responseResult.responseListMap;
                List<String> listStr = new ArrayList<String>();
                int i;
                for (i = 0; i < listMap.size(); i++) {
                    listStr.add(listMap.get(i).get("name"));
                }

                ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(mContext,
                        R.layout.item_view, R.id.tv_name, listStr);

                // Each row is measured with an UNSPECIFIED spec and the heights are summed, so
                // nameList gets a fixed height that fits every row. Example: three rows of 48 px
                // give 144.
                int totalHeight = 0;

                for (i = 0; i < nameAdapter.getCount(); i++) {
                    View itemView = nameAdapter.getView(i, null, nameList);
                    itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                    totalHeight += itemView.getMeasuredHeight();
                    LogUtils.i("itemHeight", "itemHeight" + totalHeight);
                }

                nameList.setAdapter(nameAdapter);
                ViewGroup.LayoutParams params = nameList.getLayoutParams();
                // Setting the height on the existing LayoutParams and passing them back applies
                // the new height.
                params.height = totalHeight;
                nameList.setLayoutParams(params);

                DialogUtil.dismisLoading();
                nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The selected product map is copied into a new HashMap and sent as the
                        // "map" extra; 1001 is the request code for onActivityResult.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.putAll(model_responseResult.responseListMap.get(position));
                        Intent intent = new Intent();
                        intent.putExtra("map", map);
                        intent.setClass(getActivity(), Activity_product.class);
                        startActivityForResult(intent, 1001);
                    }
                });

            }

            @Override
            public void onFailure(Model_responseResult model_responseResult) {
                // Both failure paths bring companyLayout back after it was hidden at the start of
                // the request.
                companyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure() {
                companyLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    public void initData() {
        // One banner view and one indicator dot per drawable, three of each.
        int[] imageResIDs = new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};

        for (int i = 0; i < imageResIDs.length; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(imageResIDs[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(iv);

            ImageView point = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin of 5 px between dots.
            params.leftMargin = 5;
            point.setLayoutParams(params);
            point.setImageResource(R.drawable.selectot_points);

            // Only the first dot is enabled, which marks the first banner as the current one
            // through the dot drawable's state.
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }

        }

    }

    /**
     * Layout clicks call jump with fixed list indexes, not with a clicked row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_borrow_personal_student:
                // 3 is read against personaProductsCount like any list index: it counts as a
                // company row only when fewer than 2 personal products are loaded.
                jump(3);
                break;
            case R.id.ll_borrow_company:
                jump(1);
                break;
            default:
                break;
        }
    }

    class LayoutOnClickListener implements View.OnClickListener {

        int id = 0;

        public LayoutOnClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

        }
    }


    /**
     * A pull-down reloads both groups and, when both requests succeed, installs a new adapter.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        startHttpBorrowFirst0();
    }

    /**
     * Pull-up is not handled; only pull-down reloads.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }


    /**
     * Shows datas as rows of three kinds: 1 for the two header rows, 2 for the right-hand product
     * layout and 3 for the left-hand one.
     */
    class MBorrowAdapter extends BaseAdapter {


        @Override
        public int getItemViewType(int position) {
            // Headers sit at 0 and personaProductsCount + 1. Other rows alternate by absolute
            // position, odd giving 2 and even giving 3. Example with 2 personal and 3 company
            // products: 1→2, 2→3, 3 header, 4→3, 5→2, 6→3.
            if (position == 0 || position == (1 + personaProductsCount)) return 1;
            if (position % 2 != 0) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Types must lie in [0, count), and the highest type returned is 3, so the count is 4.
            return 4;
        }

        @Override
        public int getCount() {
            // Includes both header rows, so it is 2 more than the number of products when both
            // groups loaded.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks and getView read datas by position directly, so no item object is returned
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row view for the row type; convertView is not reused.
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case 2:
                    HashMap<String, String> map = datas.get(position);
                    convertView = View.inflate(getContext(), R.layout.fragment_borrow_item_right, null);
                    TextView ivIcon = (TextView) convertView.findViewById(R.id.iv_borrow_iconNum);
                    TextView tvTermRight = (TextView) convertView.findViewById(R.id.tvTermRight);
                    TextView tv_titleTextView = (TextView) convertView.findViewById(R.id.tv_borrow_title);
                    TextView tv_borrow_moneyRange = (TextView) convertView.findViewById(R.id.tv_borrow_moneyRange);
                    TextView tv_borrow_time = (TextView) convertView.findViewById(R.id.tv_borrow_time);
                    TextView tv_borrow_interestRange = (TextView) convertView.findViewById(R.id.tv_borrow_interestRange);
                    TextView tv_borrow_payType = (TextView) convertView.findViewById(R.id.tv_borrow_payType);

                    // Personal rows show their own position (1, 2, ...). Company rows restart at
                    // 1: with personaProductsCount 2, position 4 shows 4 - 2 - 1 = 1.
                    if (position - 1 >= personaProductsCount) {
                        ivIcon.setText(position - personaProductsCount - 1 + "");
                    } else {
                        ivIcon.setText(position + "");
                    }
                    // Any termunit containing "天" (day) shows days; any other unit shows months
                    // ("个月"). A product map without termunit would fail here.
                    if (map.get("termunit").contains("天")) {
                        tvTermRight.setText("天");
                    } else {
                        tvTermRight.setText("个月");
                    }
                    tv_titleTextView.setText(map.get("name"));
                    tv_borrow_moneyRange.setText(StringUtil.rawIntStr2IntStr(map.get("amountlimitb")) + "-" + StringUtil.rawIntStr2IntStr(map.get("amountlimite")));
                    tv_borrow_time.setText(map.get("borrowtermb") + "-" + map.get("borrowterme"));
                    tv_borrow_interestRange.setText(CommonUtil.getTwoPoint(map.get("interestrateb")) + "%" + "-" + CommonUtil.getTwoPoint(map.get("interestratee")) + "%");
                    String repayTypeStr = map.get("repaytype");
                    String repayType = "";
                    // Repayment codes "1"-"3" get their labels; any other code leaves the field
                    // empty.
                    if (repayTypeStr.equals("1")) {
                        repayType = "按月付息，到期还本";
                    } else if (repayTypeStr.equals("2")) {
                        repayType = "一次性还本付息";
                    } else if (repayTypeStr.equals("3")) {
                        repayType = "等额本息";
                    }
                    tv_borrow_payType.setText(repayType);
                    break;
                case 3:
                    HashMap<String, String> map1 = datas.get(position);
                    convertView = View.inflate(getContext(), R.layout.fragment_borrow_item_left, null);
                    TextView tvTermUnitLeft = (TextView) convertView.findViewById(R.id.tvTermUnitLeft);
                    TextView ivIcon1 = (TextView) convertView.findViewById(R.id.iv_borrow_iconNum);
                    TextView tv_titleTextView1 = (TextView) convertView.findViewById(R.id.tv_borrow_title);
                    TextView tv_borrow_moneyRange1 = (TextView) convertView.findViewById(R.id.tv_borrow_moneyRange);
                    TextView tv_borrow_time1 = (TextView) convertView.findViewById(R.id.tv_borrow_time);
                    TextView tv_borrow_interestRange1 = (TextView) convertView.findViewById(R.id.tv_borrow_interestRange);
                    TextView tv_borrow_payType1 = (TextView) convertView.findViewById(R.id.tv_borrow_payType);

                    // Same numbering as in the right-hand layout, so the count runs on across both
                    // layouts.
                    if (position - 1 >= personaProductsCount) {
                        ivIcon1.setText(position - personaProductsCount - 1 + "");
                    } else {
                        ivIcon1.setText(position + "");
                    }

                    tv_titleTextView1.setText(map1.get("name"));
                    // Same day/month choice as in the right-hand layout.
                    if (map1.get("termunit").contains("天")) {
                        tvTermUnitLeft.setText("天");
                    } else {
                        tvTermUnitLeft.setText("个月");
                    }

                    tv_borrow_moneyRange1.setText(StringUtil.rawIntStr2IntStr((map1.get("amountlimitb"))) + "-" + StringUtil.rawIntStr2IntStr((map1.get("amountlimite"))));
                    tv_borrow_time1.setText(map1.get("borrowtermb") + "-" + map1.get("borrowterme"));
                    tv_borrow_interestRange1.setText(CommonUtil.getTwoPoint(map1.get("interestrateb")) + "%" + "-" + CommonUtil.getTwoPoint(map1.get("interestratee")) + "%");
                    String repayTypeStr1 = map1.get("repaytype");
                    String repayType1 = "";
                    if (repayTypeStr1.equals("1")) {
                        repayType1 = "按月付息，到期还本";
                    } else if (repayTypeStr1.equals("2")) {
                        repayType1 = "一次性还本付息";
                    } else if (repayTypeStr1.equals("3")) {
                        repayType1 = "等额本息";
                    }
                    tv_borrow_payType1.setText(repayType1);
                    break;
                case 1:
                    // Header rows show an image and no text.
                    convertView = View.inflate(getContext(), R.layout.fragment_borrow_item_icon, null);
                    ImageView ivImageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                    // Position 0 heads the personal group; the only other header is at
                    // personaProductsCount + 1 and heads the company group.
                    if (position == 0) {
                        ivImageView.setImageResource(R.drawable.borrow_personal);
                    } else {
                        ivImageView.setImageResource(R.drawable.borrow_company);
                    }
                    break;
                default:
                    break;
            }
            // Any other type value returns convertView unchanged.
            return convertView;
        }

    }
}
