package com.dorrobex.A6988478760380.util;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ZUtils {

	public static void customToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 预期收益（两位小数）。interest为年利率（%），term如"3个月"或"30天"，repaytype为还款方式的名称：
	 * 等额本息按月复利计算；按月付息到期还本、一次性还本付息按单利计算（天标按一年365天）。第二个参数不用（调用处都传""）。
	 */
	public static String countWithInvestmentDetail(String amount, String unused, String interest, String term,
			String repaytype) {
		double principal = CommonUtil.changeToDouble(amount);
		double rate = CommonUtil.changeToDouble(interest) / 100;
		double count = CommonUtil.changeToDouble(term);
		double income;
		if (term.contains("天")) {
			income = principal * rate * count / 365;
		} else if (repaytype.contains("等额本息")) {
			double r = rate / 12;
			double pow = Math.pow(1 + r, count);
			income = principal * r * pow / (pow - 1) * count - principal;
		} else {
			income = principal * rate * count / 12;
		}
		return BigDecimal.valueOf(income).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
