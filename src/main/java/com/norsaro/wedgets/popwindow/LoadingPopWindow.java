/*
 * Full-screen, lightly dimmed popup that holds a loading message, whose text can be changed
 * through setText. The constructor inflates the layout before initPopMenu installs it, so setText
 * works any time after construction.
 */
package com.norsaro.wedgets.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sz12308.R;

public class LoadingPopWindow extends PopupWindow {
	
	private View view;
	private Activity activity;
	private TextView dialog_message;
	
	public LoadingPopWindow(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        bindViews();
        initPopMenu();
    }

    private void bindViews() {
        view = activity.getLayoutInflater().inflate(R.layout.pop_loading, null);
        dialog_message = (TextView) view.findViewById(R.id.dialog_message);
    }
    
    /**
     * resId must name a string resource, because TextView.setText(int) looks it up.
     */
    public void setText(int resId){
    	dialog_message.setText(resId);
    }

    @SuppressLint("InlinedApi")
    private void initPopMenu() {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives key events while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimationPreview);
        ColorDrawable dw = new ColorDrawable(Color.argb(0x27, 0, 0, 0));
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }
    
    public void showPop(View v) {
    	// Any exception from showAtLocation is swallowed, so the popup then simply does not appear
    	// and the caller gets no signal.
    	try {
    		 showAtLocation(v, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			
		}
       
    }

}
