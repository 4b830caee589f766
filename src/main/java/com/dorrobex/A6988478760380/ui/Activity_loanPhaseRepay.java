/*
 * Shows the repayment schedule of one loan, whose id arrives as the "loanId" intent extra, and
 * lets the user repay the earliest unpaid phase. requestData fetches the phase rows into listMap
 * and attaches a LoanPhaseRepayAdapter, which reads listMap for every row. AppConstants.PAYTYPE
 * decides how a repay tap is handled: the tap either posts a RepayRequest directly or opens a
 * payment web page. The web page reports back through onActivityResult, which reloads the list on
 * success.
 */
package com.dorrobex.A6988478760380.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.ZUtils;
import com.equwei.quweilicai.R;
import com.huifupay.huifu_ServiceUrl;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.RepayRequest;
import net.zkbc.p2p.fep.message.protocol.SearchLoanphaseListRequest;

/**
 * 还款明细
 */
public class Activity_loanPhaseRepay extends Activity_base {
	/**
	 * Request code for the payment web page; onActivityResult acts only on results carrying it.
	 */
	protected static final int REQUEST_CODE_PAY = 0;
	TextView tv_title;
	
	ListView lvListView;
	/**
	 * Phase rows from the last non-empty list response, read by key ("phasenumber",
	 * "plannedtermamount", "repaydate", "stattext"); null until the first such response, which is
	 * why the adapter is attached only after it is set.
	 */
	List<HashMap<String, String>> listMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loanpahse_repay);
		setTitleText("还款明细");
		setTitleBack();
		lvListView = ((ListView) findViewById(R.id.lv_loanphase_repay_showdetail));
		
		requestData();
	}
	/**
	 * Fetches the phase list for the intent's loan id, with "phaseList" set as the list flag
	 * before the call; runs from onCreate and again after a successful web payment.
	 */
	private void requestData() {
		SearchLoanphaseListRequest request = new SearchLoanphaseListRequest();
		request.setLoanid(getIntent().getStringExtra("loanId"));
		DialogUtil.showLoading(this);
		RequestManagerZK rm = new RequestManagerZK();
		rm.setListFlag("phaseList");
		rm.startHttpRequest(getApplicationContext(), request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onFailure(Model_responseResult response) {
				// The request layer shows no message for a refused list.
				ZUtils.customToast(Activity_loanPhaseRepay.this, "暂无数据");
			}

			@Override
			public void failure() {
				
			}

			@Override
			public void onSuccess(Model_responseResult response) {
				List<HashMap<String, String>> responseListMap = response.responseListMap;
				DialogUtil.dismisLoading();
				// A null or empty list keeps whatever adapter is already attached, so the screen
				// keeps its earlier rows or stays blank.
				if (responseListMap != null && responseListMap.size() > 0) {
					listMap = responseListMap;
					lvListView.setAdapter(new LoanPhaseRepayAdapter());
				}
			}
		});
	}
	
	@Override
	protected void initView() {
		
	}
	@Override
	protected void initListener() {

	}
	
	class LoanPhaseRepayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listMap.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> hashMap = listMap.get(position);
			// Each row is inflated fresh instead of reusing convertView, so a click listener or
			// blue background from another row never carries over.
			View view = View.inflate(getApplicationContext(), R.layout.lv_item_loanphaserepay, null);
			TextView tv_lvitem_phasenumber = (TextView) view.findViewById(R.id.tv_lvitem_pahsenumber);
			TextView tv_lvitem_plannedtermamount = (TextView) view.findViewById(R.id.tv_lvitem_plannedtermamount);
			TextView tv_lvitem_repaydate = (TextView) view.findViewById(R.id.tv_lvitem_repaydate);
			TextView tv_lvitem_statetext = (TextView) view.findViewById(R.id.tv_lvitem_statetext);
			
			// The row number is the 1-based list position, not the server's phase number; position
			// 0 shows "1".
			tv_lvitem_phasenumber.setText(position+1+"");
			tv_lvitem_plannedtermamount.setText(hashMap.get("plannedtermamount") + "元");
			tv_lvitem_repaydate.setText(hashMap.get("repaydate"));
			String statetext = hashMap.get("stattext");
			// Example: for states paid, "未还", "未还", the scan stops at index 1 for rows 1 and 2, so
			// only row 1 is a button. Rows before the first unpaid one leave firstUnpaid below
			// their own position.
			int firstUnpaid = 0;
			while (firstUnpaid < position && !"未还".equals(listMap.get(firstUnpaid).get("stattext"))) {
				firstUnpaid++;
			}
			// only the first unpaid phase becomes a clickable repay button, each time its row is drawn
			if (statetext.equals("未还") && position == firstUnpaid) {
				statetext = "还款";
				tv_lvitem_statetext.setBackgroundColor(getResources().getColor(R.color.light_blue));
				tv_lvitem_statetext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;
						// Any PAYTYPE other than the two checked values makes the tap do nothing.
						if (AppConstants.PAYTYPE.equals("llzf")){				
							requestPayMoney(sessionId, position);
						}else if (AppConstants.PAYTYPE.equals("hftx")) {
							String exPayUrl = huifu_ServiceUrl.PAYMONEY;
							// Parameters are appended directly to the configured URL without
							// encoding, so that URL must already end where the first parameter may
							// start.
							StringBuilder sBuilder = new StringBuilder(exPayUrl);
							sBuilder.append("sessionId=").append(sessionId);
							sBuilder.append("&loanId=").append(getIntent().getStringExtra("loanId"));
							sBuilder.append("&parseNumber=").append(listMap.get(position).get("phasenumber"));
							Intent intent = new Intent(Activity_loanPhaseRepay.this,TopUpTiXian_WebActivity.class);
							intent.putExtra("url", sBuilder.toString());
							intent.putExtra("title","还款");
							startActivityForResult(intent, REQUEST_CODE_PAY);
						}
					}
				});
			}
			tv_lvitem_statetext.setText(statetext);
			return view;
		}

		/**
		 * Repays the phase at position: the loan id extra is parsed as an integer, and the phase
		 * number comes from that row. On success the activity finishes instead of reloading the
		 * list.
		 */
		protected void requestPayMoney(String sessionId, final int position) {
			RepayRequest repayRequest = new RepayRequest();
			repayRequest.setLoanid(Integer.valueOf(getIntent().getStringExtra("loanId")));
			repayRequest.setSessionId(sessionId);
			repayRequest.setPhasenumber(listMap.get(position).get("phasenumber"));
			DialogUtil.showLoading(Activity_loanPhaseRepay.this);
			RequestManagerZK zk = new RequestManagerZK();
			zk.startHttpRequest(Activity_loanPhaseRepay.this, repayRequest, new RequestManagerZK.IResponseCallBack(){

				@Override
				public void onFailure(Model_responseResult response) {
					ZUtils.customToast(Activity_loanPhaseRepay.this, response.statusMessage);
				}

				@Override
				public void onSuccess(Model_responseResult response) {
					DialogUtil.dismisLoading();
					ZUtils.customToast(Activity_loanPhaseRepay.this, "还款成功");
					finish();
				}
				@Override
				public void failure() {
					
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK, for example after a back press, is ignored.
		if (requestCode == REQUEST_CODE_PAY) {
			switch (resultCode) {
			case RESULT_OK:
				String status = data.getStringExtra("status");
				String message = data.getStringExtra("message");
				// A "status" of "1" reloads the list so the paid phase shows its new state;
				// anything else displays the URL-decoded "message", and a decode failure is only
				// logged.
				if("1".equals(status)){
					Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_LONG).show();
					requestData();
				} else{
					try {
						Toast.makeText(getApplicationContext(), URLDecoder.decode(message), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} 
				break;
	
			default:
				break;
			}
		}
		
	}

}
