/*
 * Immutable loan type with an id, a type label and a visibility flag.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 借款类型
 */
public class Model_loanType {

	private String id;
	private String type;
	private boolean isShow;

	public Model_loanType(String id, String type, boolean isShow) {
		this.id = id;
		this.type = type;
		this.isShow = isShow;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Joins the three fields with colons; for example id "2", type "A" and shown gives "2:A:true".
	 */
	@Override
	public String toString() {
		return id + ":" + type + ":" + isShow;
	}
}
