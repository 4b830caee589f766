/*
 * Queries the collection account balance for the signed-in user; with no session id nothing is
 * sent, no loading dialog appears and the callback is never invoked.
 */
package com.dorrobex.A6988478760380.util;

import android.app.Activity;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.system.AppConstants;
import com.dorrobex.A6988478760380.system.ZKBCApplication;

import net.zkbc.p2p.fep.message.protocol.GetBalamountRequest;

/**
 * 获取代收账户余额
 */

public class PayUtil {

	// 获取账户余额，连连支付(llzf)时查询类型为0，否则为1
	public static void getAccountAmount(Activity activity,
			RequestManagerZK.IResponseCallBack callBack) {
		String sessionId = ZKBCApplication.getInstance().getP2pUser().sessionId;
		if (StringUtil.isNotBlank(sessionId)) {
			GetBalamountRequest request = new GetBalamountRequest();
			// The loading dialog is shown before the request starts, and nothing in this method
			// dismisses it.
			DialogUtil.showLoading(activity);
			request.setSessionId(sessionId);

			request.setType("1");
			if (AppConstants.PAYTYPE.equals("llzf")) {
				request.setType("0");
			}

			RequestManagerZK zk = new RequestManagerZK();
			zk.startHttpRequest(activity,request, callBack);
		}
	}

}
