/*
 * Looks up the server address stored under the key "urlHost" through CommonUtil.
 */
package com.dorrobex.A6988478760380.control.http.url;

import com.dorrobex.A6988478760380.util.CommonUtil;

/**
 * 服务器地址（以"/"结尾，后接接口名）
 */
public class DataHostUtils {

    public static String getUrlHost() {
        return CommonUtil.getValue("urlHost");
    }
}
