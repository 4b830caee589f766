package com.dorrobex.A6988478760380.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络检测：轮询网络状态，记在isNotConnetion中
 */
public class CheckNetWorkUtil {

	private static final long INTERVAL = 3000;

	public static boolean isNotConnetion = false;

	private static CheckNetWorkUtil instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ConnectivityManager cm;

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			NetworkInfo info = cm.getActiveNetworkInfo();
			isNotConnetion = info == null || !info.isConnected();
			handler.postDelayed(this, INTERVAL);
		}
	};

	public static CheckNetWorkUtil getInstance() {
		if (instance == null) {
			instance = new CheckNetWorkUtil();
		}
		return instance;
	}

	public void checkNetWork(Context context) {
		cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		handler.removeCallbacks(check);
		check.run();
	}

	/** 停止轮询 */
	public void notRun() {
		handler.removeCallbacks(check);
	}
}
