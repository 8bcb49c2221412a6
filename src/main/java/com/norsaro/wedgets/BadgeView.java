/*
 * Turns a TextView into a badge over another view. The constructor replaces the target in its
 * parent with a FrameLayout holding both the target and the badge. Position and margin are only
 * stored by the setters. show builds new frame layout params from them and makes the badge
 * visible, so setter changes take effect on the next show.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsaro.utils.CommonUtil;

/**
 * 角标：把目标控件包进一个FrameLayout，角标浮在目标的一角，默认隐藏
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Unknown position values also fall through to top-right in show.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    /** 与目标边缘的距离，单位dp */
    private int badgeMargin;

    /**
     * The target must already sit in a parent; it is replaced there by the wrapping frame, which
     * takes over the target's layout params.
     */
    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        // The target must already have a ViewGroup parent, or this cast or the next call fails.
        ViewGroup parent = (ViewGroup) target.getParent();
        // Keeping the index preserves the target's place among its siblings.
        int index = parent.indexOfChild(target);
        // The params are captured before removal so the frame can take the target's exact size and
        // placement.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        // The target fills the frame, so the frame occupies the same space the target did.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added last, so it is drawn on top of the target.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // badgeMargin is held in dp and converted to pixels here on each show.
        int margin = CommonUtil.dip2px(getContext(), badgeMargin);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                // A centred badge ignores the margin.
                margin = 0;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Only the margins on the sides named by the gravity affect placement in a FrameLayout.
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
