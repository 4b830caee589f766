/*
 * Immutable red-packet or rate-coupon entry for one list row, holding description, name, amount,
 * start time, end time and category. Every value, the amount included, is kept as the string
 * passed in, so formatting is left to the code that displays it.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 红包/加息券（列表只显示名称、说明、起止时间、金额、类别）
 */
public class Model_redBag {

	private String description;
	private String name;
	private String amount;
	private String startTime;
	private String endTime;
	private String way;

	public Model_redBag(String receiveDate, String description, String requirement, String name, String userange,
			String valid, String amount, String startTime, String endTime, String way) {
		this.description = description;
		this.name = name;
		this.amount = amount;
		this.startTime = startTime;
		this.endTime = endTime;
		this.way = way;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getWay() {
		return way;
	}
}
