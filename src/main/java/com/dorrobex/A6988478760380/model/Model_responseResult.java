/*
 * Carries one interface reply: the header fields, either a flat key-value map or a list of such
 * maps, and two typed protocol replies. Every field is public and is filled by whoever parses the
 * response.
 */
package com.dorrobex.A6988478760380.model;

import java.util.HashMap;
import java.util.List;

import net.zkbc.p2p.fep.message.protocol.GetLoanForENTResponse;
import net.zkbc.p2p.fep.message.protocol.SearchInputBorrowInfoResponse;

/**
 * 接口返回结果：应答头，平铺的数据或列表数据
 */
public class Model_responseResult {

	public String messageId;
	public String sessionId;
	public int statusCode;
	public String statusMessage;
	public HashMap<String, String> responseMap;
	public List<HashMap<String, String>> responseListMap;
	public GetLoanForENTResponse getLoanForENTResponse;
	public SearchInputBorrowInfoResponse searchInputBorrowInfoResponse;
}
