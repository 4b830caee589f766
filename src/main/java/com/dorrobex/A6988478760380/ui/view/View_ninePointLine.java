/*
 * A 3x3 gesture pad that records the points the finger passes over. When the finger lifts, it
 * hands the sequence to check as a digit string. check picks a mode from flags in two preference
 * files: login matches the gesture against every stored user, unlock matches the current user's
 * stored gesture, and otherwise the gesture is being set, which needs two equal drawings. The host
 * must be an Activity_gesture, which is finished on success and told through getSetPwd in every
 * other case.
 */
package com.dorrobex.A6988478760380.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dorrobex.A6988478760380.model.UserP2P;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.ui.Activity_gesture;
import com.dorrobex.A6988478760380.ui.TabHostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 九宫格手势密码：设置（画两次一致）、登录、解锁
 * 手势记为经过的点的序号（0~8，逐行从左到右）
 */
public class View_ninePointLine extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The indexes of the points in the order they were hit, each at most once; this is the gesture
	 * in progress.
	 */
	private List<Integer> chosen = new ArrayList<Integer>();
	private float moveX, moveY;
	/**
	 * saved_PWD holds the stored gestures and the mode flags. shareDate holds only the unfinished
	 * setup (the first drawing and the mismatch flag) and is cleared once setup succeeds.
	 */
	private SharedPreferences saved_PWD;
	private SharedPreferences shareDate;

	public View_ninePointLine(Context context) {
		super(context);
		saved_PWD = context.getSharedPreferences("saved_PWD", Context.MODE_PRIVATE);
		shareDate = context.getSharedPreferences("GUE_PWD", Context.MODE_PRIVATE);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Height is capped at the width, and an unbounded height takes the width, so the pad is
		// square unless the parent allows less height.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h > w) {
			h = w;
		}
		setMeasuredDimension(w, h);
	}

	private float side() {
		return Math.min(getWidth(), getHeight());
	}

	private float pointX(int i) {
		// Points sit at 1/6, 3/6 and 5/6 of a centred square of side side(). On a 600x600 view,
		// point 4 is at 300,300 and point 8 is at 500,500.
		return (getWidth() - side()) / 2 + side() * (2 * (i % 3) + 1) / 6;
	}

	private float pointY(int i) {
		return (getHeight() - side()) / 2 + side() * (2 * (i / 3) + 1) / 6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 9; i++) {
			boolean on = chosen.contains(i);
			paint.setColor(on ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(pointX(i), pointY(i), side() / 12, paint);
		}
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		for (int k = 0; k < chosen.size(); k++) {
			int i = chosen.get(k);
			if (k + 1 < chosen.size()) {
				int j = chosen.get(k + 1);
				canvas.drawLine(pointX(i), pointY(i), pointX(j), pointY(j), paint);
			} else {
				// The last chosen point gets a line to the finger's current position, so the line
				// follows the drag.
				canvas.drawLine(pointX(i), pointY(i), moveX, moveY, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			chosen.clear();
			addPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint();
			break;
		case MotionEvent.ACTION_UP:
			StringBuilder pwd = new StringBuilder();
			for (int i : chosen) {
				pwd.append(i);
			}
			// The gesture is cleared before checking, so the pad is empty when it redraws,
			// whatever check does.
			chosen.clear();
			if (pwd.length() > 0) {
				check(pwd.toString());
			}
			break;
		}
		invalidate();
		return true;
	}

	private void addPoint() {
		for (int i = 0; i < 9; i++) {
			// A point counts as hit when the finger is within side/8 of its centre, which is 75 px
			// on a 600 px pad. That is wider than the drawn radius of side/12. Points already in
			// the gesture are skipped.
			if (Math.hypot(moveX - pointX(i), moveY - pointY(i)) < side() / 8 && !chosen.contains(i)) {
				chosen.add(i);
			}
		}
	}

	private void check(String pwd) {
		// The context must be an Activity_gesture; with any other host this cast fails.
		Activity_gesture aty = (Activity_gesture) getContext();
		UserP2P user = ZKBCApplication.getInstance().getP2pUser();
		if (saved_PWD.getBoolean("isLogining", false)) {// 手势登录：找出手势相同的用户
			for (Map.Entry<String, ?> entry : saved_PWD.getAll().entrySet()) {
				int comma = entry.getKey().indexOf(",");
				// Only keys with a comma after their first character are name,password pairs.
				// Other keys, such as the flags and the bare login-name entries written during
				// setup, are skipped. The first pair whose value equals the gesture logs that user
				// in.
				if (comma > 0 && pwd.equals(entry.getValue())) {
					// Success clears the login mode, marks the user as logged in and resets the
					// failure count.
					saved_PWD.edit().putBoolean("isLogining", false).putBoolean("hasLogin", true)
							.putInt("LoginCount", 0).commit();
					Intent intent = new Intent(aty, TabHostActivity.class);
					intent.putExtra("loginName", entry.getKey().substring(0, comma));
					intent.putExtra("loginPwd", entry.getKey().substring(comma + 1));
					aty.startActivity(intent);
					aty.finish();
					return;
				}
			}
			// This is reached only when no entry matched, because a match returns.
			addLoginCount();
		} else if (saved_PWD.getBoolean("isSafeEnter", false)) {// 解锁
			// The gesture is compared with the one stored under the current user's name,password
			// key.
			if (pwd.equals(saved_PWD.getString(user.loginname + "," + user.loginPwd, null))) {
				saved_PWD.edit().putBoolean("isSafeEnter", false).putInt("LoginCount", 0).commit();
				aty.finish();
				return;
			}
			addLoginCount();
		} else if (!shareDate.getBoolean("IS_SET_FIRST", false)) {// 设置：第一次
			// The first drawing is only stored; the second one must repeat it.
			shareDate.edit().putString("FIRST_PWD", pwd).putBoolean("IS_SET_FIRST", true).commit();
		} else if (!pwd.equals(shareDate.getString("FIRST_PWD", null))) {// 设置：两次不一致
			// After a mismatch the first drawing is kept, so the next attempt is compared with it
			// again.
			shareDate.edit().putBoolean("SECOND_ERROR", true).commit();
		} else {// 设置成功
			// The gesture is stored both under the name,password key that login and unlock read
			// and under the bare login name.
			saved_PWD.edit().putString(user.loginname + "," + user.loginPwd, pwd)
					.putString(user.loginname, pwd).putBoolean("SetSuccess", true).commit();
			shareDate.edit().clear().commit();
			// registorLogin marks a setup that follows registration. In that case TabHostActivity
			// is also opened with the user's credentials, and the flag is removed so this happens
			// only once.
			if (saved_PWD.getBoolean("registorLogin", false)) {
				Intent intent = new Intent(aty, TabHostActivity.class);
				intent.putExtra("loginName", user.loginname);
				intent.putExtra("loginPwd", user.loginPwd);
				saved_PWD.edit().remove("registorLogin").commit();
				aty.startActivity(intent);
			}
			aty.finish();
			return;
		}
		// This is reached after a failed login or unlock, and after a setup drawing that does not
		// complete setup.
		aty.getSetPwd();
	}

	private void addLoginCount() {
		// The count starts from 0 when it is absent, and a successful login or unlock resets it to
		// 0.
		saved_PWD.edit().putInt("LoginCount", saved_PWD.getInt("LoginCount", 0) + 1).commit();
	}
}
