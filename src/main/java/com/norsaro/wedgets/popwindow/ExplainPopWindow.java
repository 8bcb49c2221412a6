/*
 * Shows the explain string resource in a scrollable text view inside a full-screen, lightly dimmed
 * popup, with four section headings colored. Tapping the title dismisses it. The constructor
 * builds and styles the view in bindViews before initPopMenu installs it as content.
 */
package com.norsaro.wedgets.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sz12308.R;

/**
 * The Class ExplainPopWindow.
 * 
 */
public class ExplainPopWindow extends PopupWindow {
	/** The view. */
	protected View view;
	Activity activity;

	/**
	 * Instantiates a new explain pop window.
	 * 
	 * @param activity
	 *            the activity
	 */
	public ExplainPopWindow(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		bindViews();
		initPopMenu();
	}

	/**
	 * Bind views.
	 */
	private void bindViews() {

		view = activity.getLayoutInflater().inflate(R.layout.pop_explain, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		// Lets the message text scroll by touch within its own bounds.
		dialog_message.setMovementMethod(ScrollingMovementMethod.getInstance());
		String str = activity.getString(R.string.explain);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		String content1 = "声明：";
		// Only the first occurrence of each heading is colored, and the string must contain it, or
		// indexOf returns -1 and setSpan gets a negative start.
		int bstart1 = str.indexOf(content1);
		int bend1 = bstart1 + content1.length();
		// Example: a heading found at index 0 with length 3 is colored over [0, 3);
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.c_46abef)), bstart1, bend1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String content2 = "取票说明：";
		int bstart2 = str.indexOf(content2);
		int bend2 = bstart2 + content2.length();
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.c_46abef)), bstart2, bend2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String content3 = "退票,改签：";
		int bstart3 = str.indexOf(content3);
		int bend3 = bstart3 + content3.length();
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.c_46abef)), bstart3, bend3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String content4 = "退票费用：";
		int bstart4 = str.indexOf(content4);
		int bend4 = bstart4 + content4.length();
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.c_46abef)), bstart4, bend4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		dialog_message.setText(style);
		// The title also serves as the close control.
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Inits the pop menu.
	 */
	@SuppressLint("InlinedApi")
	private void initPopMenu() {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
		// Alpha 0x27 (39 of 255, about 15 percent) dims the screen behind the popup slightly.
		ColorDrawable dw = new ColorDrawable(Color.argb(0x27, 0, 0, 0));
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	/**
	 * Show pop.
	 * 
	 * @param v
	 *            the v
	 */
	public void showPop(View v) {
		// Centered in the window that holds v, with no offset.
		showAtLocation(v, Gravity.CENTER, 0, 0);

	}
}
