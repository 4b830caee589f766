/*
 * Holds one document image: id, category, server address and local path. The category is fixed at
 * construction, and the other three can be changed through setters.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 资料图片：编号、类别、服务器地址、本地路径
 */
public class Model_img {

	private String id;
	private String type;
	private String url;
	private String sdUrl;

	/**
	 * For images known only by their server address; the local path stays null until setSdUrl is
	 * called.
	 */
	public Model_img(String id, String type, String url) {
		this(id, type, url, null);
	}

	public Model_img(String id, String type, String url, String sdUrl) {
		this.id = id;
		this.type = type;
		this.url = url;
		this.sdUrl = sdUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSdUrl() {
		return sdUrl;
	}

	public void setSdUrl(String sdUrl) {
		this.sdUrl = sdUrl;
	}
}
