/*
 * A vertical letter index bar. It splits its height into equal slots, one per entry of the static
 * array b, and draws each label centred in its slot. dispatchTouchEvent maps the finger's y
 * position to a slot. It reports a new letter to the listener, highlights it, and clears the
 * highlight on release or cancel. Both drawing and touch read b on each call, so a replaced array
 * takes effect on the next redraw or touch.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norsaro.utils.CommonUtil;

/**
 * 右侧字母索引条：竖排显示b中的字母，手指按下或滑过某个字母时通知监听者
 */
public class MyLetterView extends View {

    /**
     * 触摸字母变化的监听
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Called with the label from b, not with an index.
         */
        public void onTouchingLetterChanged(String s);
    }

    /** 显示的字母（页面按分组替换它） */
    public static String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no slot is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CommonUtil.dip2px(context, 12));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (b == null || b.length == 0) {
            return;
        }
        // With 26 letters and a height of 520px, each slot is 20px.
        float singleHeight = (float) getHeight() / b.length;
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#00A1EC") : Color.parseColor("#666666"));
            // Each letter is centred in its slot.
            float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(b[i], getWidth() / 2f, y, paint);
        }
    }

    /**
     * The letter under the finger is reported once each time it changes while pressed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (b == null || b.length == 0) {
            // Touches are still consumed when there are no letters.
            return true;
        }
        // For example, y = 105 on a 520px bar with 26 letters gives 5.25, which truncates to 5,
        // the letter "F".
        int index = (int) (event.getY() / getHeight() * b.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                break;
            default:
                // The background is tinted for as long as the finger is down.
                setBackgroundColor(Color.parseColor("#33000000"));
                // Positions dragged above or below the bar fall outside the range and are ignored,
                // as are repeats of the same slot.
                if (index != choose && index >= 0 && index < b.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }
}
