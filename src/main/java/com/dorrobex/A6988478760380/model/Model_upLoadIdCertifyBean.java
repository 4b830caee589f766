/*
 * Mutable upload state for one identity-card photo: whether it is uploaded, the local image path
 * and the picture name. A new instance starts not uploaded, with both strings null.
 */
package com.dorrobex.A6988478760380.model;

/**
 * 身份证照片上传状态
 */
public class Model_upLoadIdCertifyBean {

	private boolean loaded;
	private String imgPath;
	private String picName;

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}
}
