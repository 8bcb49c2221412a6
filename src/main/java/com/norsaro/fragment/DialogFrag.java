/*
 * Builds either an indeterminate progress dialog or a custom-layout dialog from the arguments
 * stored by newInstance, which the framework keeps when it re-creates the fragment. onCreateDialog
 * reads the layout id first: zero gives a ProgressDialog that shows only the message. Any other id
 * must be a layout containing tv_title, dialog_message and btn_positive, while btn_negative is
 * optional. Button clicks remove the fragment before invoking the listener set through
 * setCallBackListerner, a cancel is reported as a negative click, and every dismissal is passed on
 * to the optional dismiss listener.
 */
package com.norsaro.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norsaro.utils.StringUtils;
import com.sz12308.R;

/**
 * 对话框Fragment：按传入的布局显示标题、内容和按钮，或者显示加载框
 * 布局为0时显示加载框；按钮的点击先关闭对话框，再回调。
 */
public class DialogFrag extends DialogFragment {

    /**
     * 对话框按钮回调
     */
    public interface DialogCallBackListerner {
        /** 点击确定 */
        public void doPositiveClick();

        /** 点击确定并带回输入的文字 */
        public void doPositiveClick(String string);

        /** 点击取消，或者对话框被取消 */
        public void doNegativeClick();
    }

    /**
     * Keys into the arguments Bundle; newInstance writes and onCreateDialog reads with the same
     * four keys.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String LAYOUT = "layout";
    private static final String POSITIVE = "positive";

    /**
     * Set through setters rather than through arguments, so they are held only by this instance;
     * either may be null, and every use checks for that.
     */
    private DialogCallBackListerner mCallBackListerner;
    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * @param layoutId 对话框布局，0表示加载框
     * @param positive 确定按钮的文字，为空时用布局里的文字
     */
    public static DialogFrag newInstance(String title, String message, int layoutId, String positive) {
        DialogFrag frag = new DialogFrag();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(LAYOUT, layoutId);
        args.putString(POSITIVE, positive);
        frag.setArguments(args);
        return frag;
    }

    public void setCallBackListerner(DialogCallBackListerner callBackListerner) {
        mCallBackListerner = callBackListerner;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args.getInt(LAYOUT);
        String message = args.getString(MESSAGE);
        // A layout id of 0 selects the progress dialog; the title, buttons and positive label are
        // then ignored, and only the message is shown.
        if (layoutId == 0) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            return progressDialog;
        }
        // FEATURE_NO_TITLE has to be requested before setContentView, because requesting a window
        // feature after the content is set throws, so these two lines must stay in this order.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
        String title = args.getString(TITLE);
        // An empty or null title hides the title view, so the dialog shows no blank header line.
        if (StringUtils.isNullOrEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        String positive = args.getString(POSITIVE);
        // Without a positive label the button keeps the text defined in the layout.
        if (!StringUtils.isNullOrEmpty(positive)) {
            btnPositive.setText(positive);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is removed first, so the dialog is already closing when the
                // callback runs.
                dismissAllowingLoss();
                if (mCallBackListerner != null) {
                    mCallBackListerner.doPositiveClick();
                }
            }
        });
        // btn_negative is optional: in a single-button layout findViewById returns null and no
        // listener is set.
        if (btnNegative != null) {
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingLoss();
                    if (mCallBackListerner != null) {
                        mCallBackListerner.doNegativeClick();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * 移除本Fragment，对话框随之关闭；界面状态已保存时也可调用
     */
    public void dismissAllowingLoss() {
        // getFragmentManager is null once the fragment is detached, and then nothing is removed;
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel counts as a negative choice. Button clicks remove the fragment, which dismisses
        // the dialog without cancelling it, so they never reach this method and the negative
        // callback fires once per click.
        super.onCancel(dialog);
        if (mCallBackListerner != null) {
            mCallBackListerner.doNegativeClick();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including button clicks and cancels, after
        // DialogFragment's own handling.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
