/*
 * Runs each POST on an AsyncTask and hands the body back on the main thread. Callers set lastUrl
 * to the path and then call a request method. That method stores the handler in
 * InterfaceManager.iHandle and builds a task, which copies both values when it is constructed. In
 * the background the task calls HTTPSManager.connect with the host plus the path, then delivers
 * the body. currentTask holds only the latest task, and killTask cancels it.
 */
package com.dorrobex.A6988478760380.control.http;

import android.os.AsyncTask;

import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.control.http.url.DataHostUtils;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.DialogUtil;

import java.util.Calendar;
import java.util.Date;

public class RequestManager {
	
	private final String TAG = "RequestManager";

	private static RequestManager instance;

	/**
	 * Holds only the most recently started task; an earlier task that is still running is no
	 * longer reachable here.
	 */
	public AsyncTask currentTask;

	/**
	 * Path appended to the host; each task takes it when it is created.
	 */
	public String lastUrl = "";

	private RequestManager() {

	}

	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/**
	 * cancel(true) also interrupts the background thread, and a cancelled AsyncTask skips
	 * onPostExecute, so its handler is not called. Returns false only if cancel throws.
	 */
	public final boolean killTask() {
		boolean result = true;

		try {
			if (currentTask != null) {
				currentTask.cancel(true);
				currentTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public final void requestBase(final String jsonObj,
			final IHandleResponse iHandler) {

		// Must be assigned before the task is constructed, because the task's handler field copies
		// this static during construction.
		InterfaceManager.iHandle = iHandler;

		currentTask = new AsyncTaskBase(false).execute(jsonObj);
	}

	public final void requestUpdate(final String jsonObj,
			final IHandleResponse iHandler) {

		InterfaceManager.iHandle = iHandler;

		currentTask = new AsyncTaskUpdate(false).execute(jsonObj);
	}

	/**
	 * With isResponseFailBack true, a blank or null body still reaches the handler after the hint
	 * dialog instead of ending at the dialog.
	 */
	public final void requestBase(final String jsonObj,
			final IHandleResponse iHandler, boolean isResponseFailBack) {

		InterfaceManager.iHandle = iHandler;

		currentTask = new AsyncTaskBase(isResponseFailBack).execute(jsonObj);
	}

	class AsyncTaskBase extends AsyncTask<String, String, String> {
		// 服务端失败是否回调HandleResponse
		boolean isResponseFailBack = false;
		// 发起请求时的路径与回调，后发的请求不会改变它们
		final String url = lastUrl;
		final IHandleResponse handler = InterfaceManager.iHandle;

		public AsyncTaskBase(boolean isResponseFailBack) {
			this.isResponseFailBack = isResponseFailBack;
		}

		@Override
		protected String doInBackground(String... jsonObj) {
			String responseStr = HTTPSManager.getInstance().connect(
					DataHostUtils.getUrlHost() + url, jsonObj[0]);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String responseStr) {
			super.onPostExecute(responseStr);
			// The first text is the hint shown when the body is blank.
			onResponse(false, "请确认网络已连接", "服务器错误，请重新尝试操作",
					responseStr, isResponseFailBack, handler);
		}
	}

	class AsyncTaskUpdate extends AsyncTask<String, String, String> {

		boolean isResponseFailBack = false;
		// 发起请求时的路径与回调，后发的请求不会改变它们
		final String url = lastUrl;
		final IHandleResponse handler = InterfaceManager.iHandle;

		public AsyncTaskUpdate(boolean isResponseFailBack) {
			this.isResponseFailBack = isResponseFailBack;
		}

		@Override
		protected String doInBackground(String... upload) {

			String responseStr = HTTPSManager.getInstance().connect(
					DataHostUtils.getUrlHost() + url, upload[0]);
			return responseStr;
		}

		@Override
		protected void onPostExecute(String responseStr) {
			super.onPostExecute(responseStr);
			LogUtils.d(TAG, "responseStr=" + responseStr);

			// Unlike AsyncTaskBase, the body goes straight to the handler with no dialog, so the
			// handler receives null after a failed request.
			handler.handleResponse(responseStr);
		}
	}

	/**
	 * onResponse 处理网络回调结果
	 * 
	 * @param isEncrypt
	 *            是否加密
	 * @param responsNullStr
	 *            返回结果为空时提示语
	 * @param serverFailStr
	 *            服务端失败提示语
	 * @param responseStr
	 *            请求响应json字符串
	 * @param isResponseFailBack
	 *            服务端返回失败是否需要回调handleResponse
	 */
	private void onResponse(boolean isEncrypt, String responsNullStr,
			String serverFailStr, String responseStr, boolean isResponseFailBack, IHandleResponse handler) {
		LogUtils.d(TAG, "checkResponse function");
		// Blank includes null, which connect returns on any failure. In that case a hint dialog is
		// shown, and the handler is called only when isResponseFailBack is set.
		if (StringUtils.isBlank(responseStr)) {
			DialogUtil.dismisLoading();
			DialogUtil.showHintDialog(
					ZKBCApplication.getInstance(), responsNullStr,
					isResponseFailBack);
			if (isResponseFailBack) {
				handler.handleResponse(responseStr);
			}
		} else {

			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MINUTE, 10);

			LogUtils.d(TAG, "responseStr=" + responseStr);
			// A non-blank body goes to the handler unparsed; the handler checks the status codes
			// inside it.
			handler.handleResponse(responseStr);
		}
	}
}
