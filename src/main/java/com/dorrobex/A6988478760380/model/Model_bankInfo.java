/*
 * Immutable pair of a bank number and a bank name, both fixed at construction.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 银行编号与名称
 */
public class Model_bankInfo {

	private String bankNo;
	private String bankName;

	public Model_bankInfo(String bankNo, String bankName) {
		this.bankNo = bankNo;
		this.bankName = bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBankName() {
		return bankName;
	}
}
