/*
 * Static callback slots; RequestManager writes iHandle before building each task.
 */
package com.dorrobex.A6988478760380.control.http;

public class InterfaceManager {
	public static IHandleResponse iHandle;
	public static IHandleUpLoad iHandlPic;
	public static IHandleProgress iHandPro;
}
