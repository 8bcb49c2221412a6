/*
 * On construction the view inflates its pager and dot strip and requests the ad list at once. A
 * successful reply replaces mAdvertises, sorts it, builds one ImageView and one dot per ad, and
 * starts the timer. mPlayTask moves the pager one page every PLAY_INTERVAL and posts itself again,
 * wrapping from the last page to the first. Every page change, whether from the timer or a swipe,
 * repaints the dots. stopPlay cancels the pending step; within this class only a new reply starts
 * the timer again.
 */
package com.norsaro.wedgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.activity.Html5Activity;
import com.norsaro.model.Advertise;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页广告轮播：自己从服务器取首页广告（getAD），按序号排序后逐张显示，
 * 每隔几秒自动翻到下一张，点击有链接的广告在网页中打开。
 */
public class SlideShowView extends FrameLayout {
    /** 首页广告的模块号 */
    private static final String AD_MODULE = "0";
    /** 自动翻页的间隔 */
    private static final int PLAY_INTERVAL = 4000;

    private ViewPager mViewPager;
    private LinearLayout mLayoutDots;
    private List<Advertise> mAdvertises = new ArrayList<Advertise>();
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private List<View> mDots = new ArrayList<View>();
    /**
     * Bound to the looper of the thread that constructs the view, so the play task runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page the task neither moves nor posts itself again, so the timer
            // stops by itself. With 3 pages on page 2, (2 + 1) % 3 = 0 returns to the first page.
            if (mImageViews.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
                mHandler.postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.slide_show_view, this, true);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mLayoutDots = (LinearLayout) findViewById(R.id.layout_dots);
        // Repaints the dots for swipes as well as for timer steps.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        loadData();
    }

    private void loadData() {
        new WebAPI().getAD(AD_MODULE, new ResponseFactory<List<Advertise>>(
                new TypeReference<WebResult<List<Advertise>>>() {
                }) {
            @Override
            public void parseResponse(WebResult<List<Advertise>> response) {
                // Only a reply with this result code and a non-null list rebuilds the show. Any
                // other reply leaves the current pages and timer as they were.
                if ("0000".equals(response.getResultCode()) && response.getObject() != null) {
                    mAdvertises.clear();
                    mAdvertises.addAll(response.getObject());
                    // Pages follow Advertise's own ordering, not the order of the reply.
                    Collections.sort(mAdvertises);
                    initViews();
                    startPlay();
                }
            }
        });
    }

    private void initViews() {
        // Clearing first keeps a later reply from adding pages and dots after the old ones.
        mImageViews.clear();
        mDots.clear();
        mLayoutDots.removeAllViews();
        // Each dot is dotSize square with dotSize / 2 margin on each side, so neighbouring dots
        // sit one dotSize apart.
        int dotSize = CommonUtil.dip2px(getContext(), 6);
        for (final Advertise advertise : mAdvertises) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(advertise.getPic(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ads with a null or empty URL ignore clicks.
                    if (!StringUtils.isNullOrEmpty(advertise.getUrl())) {
                        Intent intent = new Intent(getContext(), Html5Activity.class);
                        intent.putExtra("URL", advertise.getUrl());
                        getContext().startActivity(intent);
                    }
                }
            });
            mImageViews.add(imageView);

            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.slide_show_view_dot);
            // Each dot gets its own drawable state, so its alpha can differ from the others.
            dot.getBackground().mutate();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            mLayoutDots.addView(dot, lp);
            mDots.add(dot);
        }
        // A new adapter is set because the page list was rebuilt.
        mViewPager.setAdapter(new SlideAdapter());
        // The page listener only reacts to page changes, so the first dot is lit directly here.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // The current dot is fully opaque (255) and the rest are dimmed to 100.
            mDots.get(i).getBackground().setAlpha(i == position ? 255 : 100);
        }
    }

    private void startPlay() {
        // Removing before posting means a repeat call restarts the countdown instead of running
        // two tasks at double speed.
        mHandler.removeCallbacks(mPlayTask);
        mHandler.postDelayed(mPlayTask, PLAY_INTERVAL);
    }

    /**
     * 停止自动翻页
     */
    public void stopPlay() {
        mHandler.removeCallbacks(mPlayTask);
    }

    /**
     * Serves the prebuilt ImageViews by position. Each view is also the key object returned for
     * its page, which is why isViewFromObject compares identity. Pages are added to the container
     * when instantiated and removed when destroyed.
     */
    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
