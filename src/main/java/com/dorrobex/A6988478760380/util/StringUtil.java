package com.dorrobex.A6988478760380.util;

import com.android.sohu.sdk.common.toolbox.StringUtils;

/**
 * 字符串校验与显示用的遮盖
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isLegalPhoneNum(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isLegalMailAddress(String mail) {
		return mail != null && mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 银行卡号：16到19位数字，并通过Luhn校验 */
	public static boolean isLegalBankCardNo(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardNo.charAt(i) - '0';
			if (n % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** 138****5678 */
	public static String blurPhoneNo(String phone) {
		return blur(phone, 3, 4);
	}

	/** 1101**********1234 */
	public static String blurIdCardNo(String idCardNo) {
		return blur(idCardNo, 4, 4);
	}

	/** 6222***********1234 */
	public static String blurBankCardNo(String cardNo) {
		return blur(cardNo, 4, 4);
	}

	/** Keeps the first head and the last tail characters, each one between becomes "*". */
	private static String blur(String str, int head, int tail) {
		if (str.length() <= head + tail) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, head));
		for (int i = head; i < str.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(str.length() - tail)).toString();
	}

	/** 金额只显示整数部分："5000.00" → "5000" */
	public static String rawIntStr2IntStr(String amount) {
		return amount == null || amount.indexOf('.') < 0 ? amount : amount.substring(0, amount.indexOf('.'));
	}
}
