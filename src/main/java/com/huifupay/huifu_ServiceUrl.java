package com.huifupay;

import com.dorrobex.A6988478760380.util.CommonUtil;

/**
 * 汇付天下的网页地址：websiteUrl + "/huifu/<名称>?"，以"?"结尾，后接参数
 */
public class huifu_ServiceUrl {

	private static final String BASE = CommonUtil.getValue("websiteUrl") + "/huifu/";

	// 绑定银行卡
	public static final String BINDBANKCARD = BASE + "bindbankcard?";
	// 债权转让
	public static final String TRANFERNOW = BASE + "tranfernow?";
	// 充值
	public static final String TOPUP = BASE + "topup?";
	// 投资
	public static final String INVESTNOW = BASE + "investnow?";
	// 开户
	public static final String OPENCHARGE = BASE + "opencharge?";
	// 提现
	public static final String TIXIAN = BASE + "tixian?";
	// 还款
	public static final String PAYMONEY = BASE + "paymoney?";
}
