/*
 * An EditText whose right compound drawable acts as a clear button. The icon is shown only while
 * the field has focus and holds text. Focus and text callbacks both recompute visibility through
 * one helper that swaps just the right drawable. A touch released over that drawable's area
 * empties the text.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default keeps the normal EditText look when inflated from
        // XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * A drawableRight given in the layout is used as the icon; without one the framework's
     * clear icon is used, sized to the text.
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 of the compound drawables is the right-hand one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The icon is 1.5 times the text size; for example, 20px text gives a 30px icon.
            int size = (int) (getTextSize() * 1.5f);
            // setCompoundDrawables uses the drawable's bounds as they are, so bounds must be set
            // before it is shown.
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called by the super constructor before mClearDrawable is set.
        if (mClearDrawable != null) {
            // isFocused covers text set from code while another view has focus; the icon stays
            // hidden then.
            setClearIconVisible(isFocused() && text.length() > 0);
        }
    }

    /**
     * A touch released on the icon area clears the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area spans from the total right padding (drawable plus drawable padding)
            // back to the plain right padding.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Clearing the text fires onTextChanged, which hides the icon again.
                setText("");
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }
}
