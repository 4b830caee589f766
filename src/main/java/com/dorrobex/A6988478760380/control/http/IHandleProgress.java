/*
 * Callback that receives a progress value as an Integer.
 */
package com.dorrobex.A6988478760380.control.http;

public interface IHandleProgress {
	
	public abstract void updateProgress(Integer integer);
	
}
