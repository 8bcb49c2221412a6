/*
 * Abstract base for a wrap-content popup centered over an anchor's window. Subclasses must assign
 * view before calling initPopMenu, which hands it to setContentView, and must supply onClick,
 * since the class declares View.OnClickListener without implementing it.
 */
package com.norsaro.wedgets.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sz12308.R;

public abstract class BasePopWindow extends PopupWindow implements View.OnClickListener {
    protected View view;
    protected Activity activity;
    public BasePopWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @SuppressLint("InlinedApi")
    protected void initPopMenu() {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
        ColorDrawable dw = new ColorDrawable(Color.argb(0x00, 0, 0, 0));
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }
    /**
     * Centered in the window that holds v, with no offset.
     */
    public void showPop(View v) {
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }

}
