/*
 * Callback taking a URL string and a boolean result flag.
 */
package com.dorrobex.A6988478760380.control.http;

public interface IHandleUpLoad {
	
	public abstract void isReturnSuccess(String url , final boolean result);
	
}
