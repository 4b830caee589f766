/*
 * Callback receiving a response body, which is null after a failed request.
 */
package com.dorrobex.A6988478760380.control.http;

public interface IHandleResponse {
	
	public abstract void handleResponse(final String str);
}
