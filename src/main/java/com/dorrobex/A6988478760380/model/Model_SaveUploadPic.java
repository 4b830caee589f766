/*
 * Keeps two process-wide maps keyed by document category, one for selected image paths and one for
 * uploaded image names. Each getter creates its map on first call, so the getters never return
 * null, though direct field reads can.
 */
package com.dorrobex.A6988478760380.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 借款资料上传：每个资料类别已选图片的路径与上传后的图片名
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Model_SaveUploadPic {

	// Raw, because Activity_product resets them with a HashMap<String, String>.
	public static HashMap arrMapName;
	public static HashMap arrPicName;

	public static HashMap<String, ArrayList<String>> getArrMapName() {
		if (arrMapName == null) {
			arrMapName = new HashMap<String, ArrayList<String>>();
		}
		return arrMapName;
	}

	public static HashMap<String, ArrayList<String>> getArrPicName() {
		if (arrPicName == null) {
			arrPicName = new HashMap<String, ArrayList<String>>();
		}
		return arrPicName;
	}
}
