/*
 * Holds one row of the account page's table: an icon resource id and two strings shown on either
 * side. All three start unset (0 and null) until the setters fill them.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 我的账户页表格中的一项：图标、名称、金额
 */
public class Model_adapterFragmentMine {

	private int imageId;
	private String leftString;
	private String rightString;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getLeftString() {
		return leftString;
	}

	public void setLeftString(String leftString) {
		this.leftString = leftString;
	}

	public String getRightString() {
		return rightString;
	}

	public void setRightString(String rightString) {
		this.rightString = rightString;
	}
}
