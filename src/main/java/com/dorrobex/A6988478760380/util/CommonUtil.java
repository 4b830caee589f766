package com.dorrobex.A6988478760380.util;

import android.content.Context;

import com.dorrobex.A6988478760380.control.http.RequestManagerZK;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Properties;

import net.zkbc.p2p.fep.message.protocol.GetMyAccountRequest;

public class CommonUtil {

	/** settings.properties on the class path, read once when the class loads */
	private static final Properties settings = new Properties();

	static {
		try {
			settings.load(new InputStreamReader(CommonUtil.class.getClassLoader().getResourceAsStream("settings.properties"), "UTF-8"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** 读取配置项 */
	public static String getValue(String key) {
		return settings.getProperty(key);
	}

	/** 只保留数字和小数点："1000元" → "1000"，"3个月" → "3" */
	public static String getNumFromStr(String str) {
		return str == null ? "" : str.replaceAll("[^0-9.]", "");
	}

	/** 文字中的数字，空或没有数字时为0 */
	public static double changeToDouble(String str) {
		String num = getNumFromStr(str);
		return num.replace(".", "").length() == 0 ? 0 : Double.parseDouble(num);
	}

	/** 保留两位小数（四舍五入） */
	public static String getTwoPoint(String str) {
		return BigDecimal.valueOf(changeToDouble(str)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** value不在[begin,end]之间时为true */
	public static boolean noBetweenTwo(String begin, String end, String value) {
		double v = changeToDouble(value);
		return v < changeToDouble(begin) || v > changeToDouble(end);
	}

	/** 标题超过12个字时截取并加"..." */
	public static String getTitleSub(String title) {
		return title != null && title.length() > 12 ? title.substring(0, 12) + "..." : title;
	}

	/** "yyyy-MM-dd HH:mm:ss"形式的时间：mode 1只显示日期，mode 2显示到分钟 */
	public static String getDate(String time, int mode) {
		int len = mode == 1 ? 10 : 16;
		return time != null && time.length() > len ? time.substring(0, len) : time;
	}

	/** 重新获取当前用户的账户信息，成功后回调 */
	public static void refreshAccount(Context context, final RefreshSuccess refreshSuccess) {
		final UserP2P user = ZKBCApplication.getInstance().getP2pUser();
		GetMyAccountRequest request = new GetMyAccountRequest();
		request.setSessionId(user.sessionId);
		new RequestManagerZK().startHttpRequest(context, request, new RequestManagerZK.IResponseCallBack() {

			@Override
			public void onSuccess(Model_responseResult response) {
				HashMap<String, String> map = response.responseMap;
				user.setActualBorrowamount(map.get("actualloanamount"));
				user.setAuthstat(map.get("authstat"));
				user.setBalamount(map.get("balamount"));
				user.setBorrowamount(map.get("borrowamount"));
				user.setEmail(map.get("email"));
				user.setFrozenamount(map.get("frozenamount"));
				user.setInterest(map.get("interest"));
				user.setInvestamount(map.get("investamount"));
				user.setAccountbankname(map.get("accountbankname"));
				user.setCardno(map.get("cardno"));
				user.setIsrealname(map.get("isrealname"));
				user.setPayaccountstat(map.get("payaccountstat"));
				user.setPhonenumber(map.get("phonenumber"));
				user.setPrincipal(map.get("principal"));
				user.setRepayamount(map.get("repayamount"));
				user.setBankid(map.get("bankid"));
				user.setRealname(map.get("realname"));
				user.setIdcardnumber(map.get("idcardnumber"));
				user.setPayaccountname(map.get("payaccountname"));
				user.setWebsitename(map.get("websitename"));
				user.setToCollectRedmoneyInterest(map.get("tocollectredmoneyinterest"));
				user.setTotalmoney(map.get("totalmoney"));
				user.setTotalearn(map.get("totalearn"));
				user.setTotalneed(map.get("totalneed"));
				user.setUserid(map.get("userid"));
				user.setIsnewinvestor(map.get("isnewinvestor"));
				user.setBankName(map.get("bankname"));
				refreshSuccess.onSuccess();
			}

			@Override
			public void onFailure(Model_responseResult rrs) {
			}

			@Override
			public void failure() {
			}
		});
	}

	public interface RefreshSuccess {
		void onSuccess();
	}
}
