/*
 * Converts JSON response text into Gson-built maps and response objects, and catches every parse
 * error, so callers get null, a default object or a partly filled result instead of an exception.
 * getResonseDate copies a few top-level fields into responseMap as raw JSON text, then, depending
 * on listName, either maps the whole document onto GetLoanForENTResponse or turns the named array
 * into a list of string maps.
 */
package com.dorrobex.A6988478760380.util;

import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import net.zkbc.p2p.fep.message.protocol.GetLoanForENTResponse;

public class JsonUtil {

	/**
	 * 获取map对象，用于接口中的data部分
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static HashMap<String, String> getHashMap(String jsonStr) {
		// Stays null when the text is not a flat JSON object, since the exception is only printed;
		// Gson also yields null for empty text.
		HashMap<String, String> map = null;
		try {
			Gson gson = new Gson();
			map = gson.fromJson(jsonStr,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	public static GetLoanForENTResponse getResponseData(String jsonStr) {
		// This empty instance is returned if parsing throws; for empty text Gson returns null,
		// which replaces it.
		GetLoanForENTResponse getLoanForENTResponse = new GetLoanForENTResponse();
		try {
			Gson gson = new Gson();
			getLoanForENTResponse = gson.fromJson(jsonStr, GetLoanForENTResponse.class);
		} catch (Exception e) {
			
		}

		return getLoanForENTResponse;
	}

	/***
	 * 
	 * @param jsonStr
	 *            json形式的字符串
	 * @param listName
	 *            列表名称
	 * @return
	 */
	public static Model_responseResult getResonseDate(String jsonStr,
			String listName) {

		Model_responseResult responseDate = new Model_responseResult();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			responseDate.responseMap = new HashMap<String, String>();
			JsonObject jsonObject = parser.parse(jsonStr)
					.getAsJsonObject();

			// JsonElement.toString keeps JSON quoting, so a string value "7" is stored with its
			// quotes while a number 7 is stored as 7. A missing messageId or statusCode throws
			// here, and the returned result keeps only the entries put so far.
			responseDate.responseMap.put("messageId", jsonObject.get(
					"messageId").toString());
			responseDate.responseMap.put("totalrows", jsonObject
					.get("totalrows") == null ? "0" : jsonObject.get(
							"totalrows").toString());
			responseDate.responseMap.put("statusCode", jsonObject.get(
					"statusCode").toString());
			if (listName.equals("inviteFriendList")) {
				responseDate.responseMap.put("invitenum",
						jsonObject.get("invitenum").toString());
				responseDate.responseMap.put("invitemoney",
						jsonObject.get("invitemoney").toString());
			}
			// Only a numeric 0 or an absent totalrows matches, not a quoted "0"; the early return
			// leaves both list fields unset.
			if (responseDate.responseMap.get("totalrows").equals("0")
					&& StringUtil.isBlank(listName)) {
				return responseDate;
			}
			if (listName.equals("entpicList")) {
				responseDate.getLoanForENTResponse = gson.fromJson(jsonStr, GetLoanForENTResponse.class);

			} else {
				// getAsJsonArray throws ClassCastException when the member exists but is not an
				// array, which is caught and leaves responseListMap unset.
				JsonArray jsonArray = jsonObject.getAsJsonArray(listName);
				Type type = new TypeToken<HashMap<String, String>>() {
				}.getType();
				responseDate.responseListMap = new ArrayList<HashMap<String, String>>();
				// An absent array leaves an empty list, while a present but empty array sets the
				// list to null, so callers must handle both.
				if (jsonArray != null) {
					if (jsonArray.size() > 0) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JsonElement el = jsonArray.get(i);

							HashMap<String, String> tmp = gson.fromJson(el,
									type);

							responseDate.responseListMap.add(tmp);
						}
					} else {
						responseDate.responseListMap = null;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseDate;
	}

}
