/*
 * Loads the region tree from the region.json asset on first use and keeps it in static fields for
 * the rest of the process. While parsing, getRegions also fills one code-to-name map per level.
 * Each name lookup calls getRegions first, so the maps exist before they are read.
 */
package com.dorrobex.A6988478760380.model;

import com.dorrobex.A6988478760380.system.ZKBCApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 省市县编码表，读自 assets/region.json：省、市、县三级，每级 code、name，下级在 children 中
 */
public class Model_proviceCityConfig {
	/**
	 * Assigned only after all three maps are filled, so a failed load leaves it null and the next
	 * call tries again.
	 */
	private static JSONArray regions;
	private static HashMap<String, String> provinces, cities, countries;

	/** 省级列表，第一次调用时读入整张表 */
	public static JSONArray getRegions() {
		if (regions == null) {
			try {
				InputStream in = ZKBCApplication.getInstance().getAssets().open("region.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > -1) {
					out.write(buf, 0, len);
				}
				in.close();
				// Decoding waits until the whole file is read, so multi-byte characters split
				// across 4096-byte chunks come out intact.
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				provinces = new HashMap<String, String>();
				cities = new HashMap<String, String>();
				countries = new HashMap<String, String>();
				putNames(array, 0);
				regions = array;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return regions;
	}

	private static void putNames(JSONArray array, int level) {
		if (array == null) {
			return;
		}
		// Depth 0 fills provinces, depth 1 fills cities, and any deeper level fills countries; a
		// code repeated within a level keeps the last name read.
		HashMap<String, String> names = level == 0 ? provinces : level == 1 ? cities : countries;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			names.put(item.optString("code"), item.optString("name"));
			putNames(item.optJSONArray("children"), level + 1);
		}
	}

	private static String getValue(HashMap<String, String> names, String code) {
		String name = names.get(code);
		// An unknown code gives an empty string, never null.
		return name == null ? "" : name;
	}

	public static String getProvinceValue(String code) {
		getRegions();
		return getValue(provinces, code);
	}

	public static String getCityValue(String code) {
		getRegions();
		return getValue(cities, code);
	}

	public static String getCountryValue(String code) {
		getRegions();
		return getValue(countries, code);
	}
}
