package com.norsaro.impl;

import android.content.DialogInterface;

import com.norsaro.fragment.DialogFrag;

/**
 * Dialog operations for a host screen, so callers can show messages, progress and retry prompts
 * without knowing the dialog class.
 */
public interface IDialog {

	/**
	 * 显示对话框
	 * @param resId
	 */
	public void showDialog(int resId);
	/**
	 * 显示对话框 
	 * @param resId
	 * @param titleId
	 */
	public void showDialog(int resId, int titleId);
	/**
	 * 显示默认对话框
	 */
	public void showDialog(String message);
	/**
	 * 显示{有取消}的对话框
	 * @param message
	 * @param mCallBackListerner
	 */
	public void showDialog(String message, DialogFrag.DialogCallBackListerner mCallBackListerner);

	/**
	 * Shows a dialog with an optional title, a button setting in mButton, a choose-later flag, a
	 * click callback and a dismiss listener; values for mButton are defined by DialogFrag.
	 */
	public void showDialog(String title, String message, int mButton, boolean isChoiceLater, DialogFrag.DialogCallBackListerner mCallBackListerner, DialogInterface.OnDismissListener dismissListener);

	/**
	 * Shows a message with a caller-given text for the negative button and a click callback.
	 */
	public void showDialog(String message, String negative,DialogFrag.DialogCallBackListerner mCallBackListerner);

	/**
	 * Same as the two-argument negative-button form, with the button setting in mButton as well.
	 */
	public void showDialog(String message, String negative, int mButton,DialogFrag.DialogCallBackListerner mCallBackListerner);
	/**
	 * 显示加载(永久)
	 * @param message
	 */
	public void showProgressDialog(int message);
	/**
	 * 显示加载(永久)
	 * @param message
	 * @param mCallBackListerner
	 */
	public void showProgressDialog(String message,DialogFrag.DialogCallBackListerner mCallBackListerner);
	/**
	 * 显示是否重试的对话框
	 * @param tip 提示语
	 * @param mCallBackListerner 点击回调
	 */
	public void showRetryDialog(int tip,DialogFrag.DialogCallBackListerner mCallBackListerner);
	
	/**
	 * 对话框是否显示
	 */
	public boolean isShow();
	/**
	 * 关闭对话框
	 */
	public void dissmissDialog();
}
