/*
 * Screen helpers for status bar height, date pickers wired to text views, and money formatting.
 * The three date helpers share one pattern: fill the text view with today's date as yyyy-MM-dd,
 * then on each click open showDatePickerDialog set to today and write the picked date back in the
 * same format.
 */
package com.dorrobex.A6988478760380.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 页面UI工具类，主要用于加载页面布局等操作
 */
public class ViewUtil {
	
	/**错误码*/
	public final static int APP_ERROR=400;

	/**请求识别码*/
	public static final int REQUEST_CODE=7;
	/**响应识别码*/
	public static final  int RESULT_CODE=8;
	


	
	
	/**
	 * 获取状态栏高度，如果获取不到，默认返回0
	 * @param activity
	 * @return int
	 */
	public static int getStatusBarHeight(Activity activity){
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top equals the status bar height once the window is laid out; before
		// that it can be 0, which triggers the fallback.
		int statusBarHeight = frame.top;
		//如果状态栏高度不能获取，启用其他方法
		if(statusBarHeight==0){
			try{		
				// Reads the status_bar_height resource id by reflection from the platform's
				// internal dimen class; if any step fails the method returns 0.
				Class<?> dimenClass=Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	
	
	/**
	 * 显示日期控件
	 * @param context
	 * @param dateSetListener
	 */
	public static void showDatePickerDialog(Context context,DatePickerDialog.OnDateSetListener dateSetListener){
		Calendar c=Calendar.getInstance();
		// The dialog always opens on today, not on the date already shown in the text view.
		DatePickerDialog datePicker=new DatePickerDialog(context, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePicker.setTitle("选择日期");
		datePicker.show();
	}
	
	/**
	 * 给按钮设置点击事件，点击按钮弹出日期选择控件，并且把选中的日期置为已选日期的值
	 * @param context 上下文
	 * @param textView 文本框控件
	 * @param button 按钮控件
	 */
	public static void setDatePickerButton(final Context context,final TextView textView,View button){
		button.requestFocus();
		textView.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewUtil.showDatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						GregorianCalendar gc=new GregorianCalendar();
						// Months are zero-based in both DatePickerDialog and GregorianCalendar, so
						// monthOfYear passes through unchanged: picking March gives 2, formatted
						// as 03.
						gc.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						textView.setText(sdf.format(gc.getTime()));
					}
				});
				
			}
		});
	}
	
	/**
	 * 给按钮设置点击事件，点击按钮弹出日期选择控件，并且把选中的日期置为已选日期的值
	 * @param context 上下文
	 * @param tv_date 文本框控件
	 * @param btn_date 按钮控件
	 */
	public static void setDatePickerButton(final Context context,final TextView tv_date,Button btn_date){
		// A Button argument selects this overload at compile time, so unlike the View overload it
		// does not request focus for the button.
		tv_date.setText(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
		btn_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewUtil.showDatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						GregorianCalendar gc=new GregorianCalendar();
						gc.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						tv_date.setText(sdf.format(gc.getTime()));
					}
				});
				
			}
		});
	}
	
	/**
	 * 给textView设置点击事件，点击textView弹出日期选择控件，并且把选中的日期置为已选日期的值
	 * @param context 上下文
	 * @param tv 文本框控件
	 */
	public static void setDatePickerTextView(final Context context,final TextView tv){
		tv.setText(DateUtil.formatDate(new Date(),"yyyy-MM-dd"));
		tv.requestFocus();
		tv.setCursorVisible(false);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewUtil.showDatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						GregorianCalendar gc=new GregorianCalendar();
						gc.set(year, monthOfYear, dayOfMonth);
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						tv.setText(sdf.format(gc.getTime()));
					}
				});
				
			}
		});
	}
	
	/**
	 * 选项卡按钮选中状态枚举
	 */
	public enum tabButtonSelectSide {
		BTN_TAB_LEFT_SELECT, BTN_TAB_MIDDLE_SELECT1, BTN_TAB_MIDDLE_SELECT2, BTN_TAB_RIGHT_SELECT
	}
	

	public static String getMoneyFormat(String money) {
		// Throws NumberFormatException for text that is not a decimal number, such as an empty
		// string. DecimalFormat rounds half-even to two places: "1234567.5" gives "1,234,567.50"
		// and "2.345" gives "2.34".
		BigDecimal in = new BigDecimal(money);
		DecimalFormat out= new DecimalFormat("#,###,###,###,###,###,##0.00");
		return out.format(in);
	}
}
