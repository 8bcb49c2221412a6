package com.norsaro.wedgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.norsaro.fragment.DialogFrag;
import com.norsaro.impl.IDialog;
import com.sz12308.R;

/**
 * IDialog的实现：每次显示都用一个新的DialogFrag，同一时刻只保留一个对话框，
 * 显示新的对话框前会先关闭上一个。
 */
public class FragmentDialog implements IDialog {
    private static final String TAG = "FragmentDialog";
    private FragmentActivity activity;
    /**
     * Non-null while a dialog is shown or waiting to be added; isShow reads it.
     */
    private DialogFrag mDialogFrag;

    /**
     * The activity must be a FragmentActivity; BaseFrag passes it as a plain Activity.
     */
    public FragmentDialog(Activity activity) {
        // Any other Activity throws ClassCastException here.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void showDialog(int resId) {
        showDialog(activity.getString(resId));
    }

    @Override
    public void showDialog(int resId, int titleId) {
        // In this overload the second id is the title and the first the message.
        show(activity.getString(titleId), activity.getString(resId), R.layout.customdialog_ok, null, true, null, null);
    }

    @Override
    public void showDialog(String message) {
        show(null, message, R.layout.customdialog_ok, null, true, null, null);
    }

    @Override
    public void showDialog(String message, DialogFrag.DialogCallBackListerner mCallBackListerner) {
        show(null, message, R.layout.customdialog_ok_cancel, null, false, mCallBackListerner, null);
    }

    /**
     * mButton is the dialog layout (customdialog_ok, customdialog_ok_cancel, customdialog_pay_fail);
     * isChoiceLater lets the user close the dialog with back or an outside touch.
     */
    @Override
    public void showDialog(String title, String message, int mButton, boolean isChoiceLater,
                           DialogFrag.DialogCallBackListerner mCallBackListerner,
                           DialogInterface.OnDismissListener dismissListener) {
        show(title, message, mButton, null, isChoiceLater, mCallBackListerner, dismissListener);
    }

    /**
     * Callers pass a title and a message here (IDialog names them message and negative), shown
     * with OK and cancel buttons.
     */
    @Override
    public void showDialog(String title, String message, DialogFrag.DialogCallBackListerner mCallBackListerner) {
        show(title, message, R.layout.customdialog_ok_cancel, null, false, mCallBackListerner, null);
    }

    /**
     * Callers pass a title, a message and the dialog layout here (IDialog names the first two
     * message and negative).
     */
    @Override
    public void showDialog(String title, String message, int mButton, DialogFrag.DialogCallBackListerner mCallBackListerner) {
        show(title, message, mButton, null, false, mCallBackListerner, null);
    }

    @Override
    public void showProgressDialog(int message) {
        // The progress dialog gets layout id 0 and cannot be cancelled with back.
        show(null, activity.getString(message), 0, null, false, null, null);
    }

    /**
     * The progress can be cancelled with back; cancelling calls doNegativeClick.
     */
    @Override
    public void showProgressDialog(String message, DialogFrag.DialogCallBackListerner mCallBackListerner) {
        show(null, message, 0, null, true, mCallBackListerner, null);
    }

    @Override
    public void showRetryDialog(int tip, DialogFrag.DialogCallBackListerner mCallBackListerner) {
        // The positive button text is passed as "重试"; the other dialogs pass null.
        show(null, activity.getString(tip), R.layout.customdialog_ok_cancel, "重试", false, mCallBackListerner, null);
    }

    @Override
    public boolean isShow() {
        return mDialogFrag != null;
    }

    /**
     * Also removes a dialog whose adding is still pending, since the removal is queued after it.
     */
    @Override
    public void dissmissDialog() {
        if (mDialogFrag != null) {
            // The field is cleared before removal, so the dismiss listener, which compares against
            // it, leaves it alone.
            DialogFrag frag = mDialogFrag;
            mDialogFrag = null;
            try {
                // commitAllowingStateLoss lets the removal run after the state is saved, where
                // commit would throw.
                activity.getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // 界面已销毁
            }
        }
    }

    private void show(String title, String message, int layoutId, String positive, boolean cancelable,
                      DialogFrag.DialogCallBackListerner mCallBackListerner,
                      final DialogInterface.OnDismissListener dismissListener) {
        // Only one dialog at a time: the previous one goes before the new one is built.
        dissmissDialog();
        final DialogFrag frag = DialogFrag.newInstance(title, message, layoutId, positive);
        frag.setCancelable(cancelable);
        frag.setCallBackListerner(mCallBackListerner);
        frag.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A late dismiss from an older dialog must not clear the field for a newer one.
                if (mDialogFrag == frag) {
                    mDialogFrag = null;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        // Set before the add, so isShow is true at once even though the transaction runs later.
        mDialogFrag = frag;
        try {
            // Added with no container id, under the tag "FragmentDialog".
            activity.getSupportFragmentManager().beginTransaction().add(frag, TAG).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // 界面已销毁，不再显示
            mDialogFrag = null;
        }
    }
}
