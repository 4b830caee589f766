/*
 * Builds the recharge start URL from the configured websiteUrl when the class loads.
 */
package com.jalrevio;

import com.dorrobex.A6988478760380.util.CommonUtil;

public class llzf_ServiceUrl {

	// 充值起始路由地址
	public static final String TOPUP = CommonUtil.getValue("websiteUrl")
			+ "/start-recharge?";
}
