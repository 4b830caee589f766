/*
 * Immutable points-mall product holding id, name and image address, with the point cost kept as an
 * int so it can be compared or summed without parsing.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 积分商城商品
 */
public class Model_shopMallGood {

	private String id;
	private String name;
	private int integrateCount;
	private String imgUrl;

	public Model_shopMallGood(String id, String name, int integrateCount, String time, String imgUrl) {
		this.id = id;
		this.name = name;
		this.integrateCount = integrateCount;
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIntegrateCount() {
		return integrateCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
