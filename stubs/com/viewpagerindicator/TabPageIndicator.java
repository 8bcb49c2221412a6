// Stand-in for the ViewPagerIndicator library's TabPageIndicator: one tab per ViewPager page, following the pager.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs share the width equally. Each is a TextView with its page's title; tapping one turns
 * the pager to that page, and the tab of the page on show is marked selected. The indicator takes
 * the pager's page-change listener for itself.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF1E88E5;
    private static final int SELECTED_BACKGROUND = 0xFFE3F0FC;

    private ViewPager viewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter just gets no tabs in this stub, whereas the library's
        // TabPageIndicator throws IllegalStateException from setViewPager.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(newTab(i, adapter.getPageTitle(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private TextView newTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                new int[] { SELECTED_TEXT_COLOR, TEXT_COLOR }));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(SELECTED_BACKGROUND));
        tab.setBackground(background);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    /**
     * Empty here, and the stub has no setOnPageChangeListener, so scroll events reach nobody; the
     * library's indicator passes page-change events on to a listener set through that method.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
