package com.dorrobex.A6988478760380.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 加载框（每个进程一个）与提示框
 */
public class DialogUtil {

	private static Dialog loading;

	public static void showLoading(Context context) {
		dismisLoading();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		loading = dialog;
	}

	/** 没有加载框时什么也不做 */
	public static void dismisLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		loading = null;
	}

	public static void showHintDialog(Context context, String msg) {
		showHintDialog(context, msg, true);
	}

	/** Outside an Activity (e.g. the Application context) there is no window for a dialog, so the hint is a toast. */
	public static void showHintDialog(Context context, String msg, boolean cancelable) {
		if (!(context instanceof Activity)) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).setCancelable(cancelable).show();
	}
}
