/*
 * Runs the launch screen. When no cached version info exists, it shows a four-page swipeable
 * guide; otherwise it shows a welcome layout with the app version. It always asks the server for
 * version info, saves the answer, and clears cached data when the server's cache version is
 * higher. It moves on to MainActivity once two things have happened: the version response has
 * arrived, and either this is not a first start or the user has tapped the open button. The flags
 * loadDataComplete and isClickGo let whichever event comes second trigger the move. The screen
 * also starts the share, push and location SDKs, fetches the module map and clears local tables in
 * the background.
 */
package com.norsaro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;

import com.fasterxml.jackson.core.type.TypeReference;
import com.igexin.sdk.PushManager;
import com.norsaro.config.BaseConfig;
import com.norsaro.dao.CitysHelper;
import com.norsaro.dao.EndCityHelper;
import com.norsaro.dao.LineEndCityHelper;
import com.norsaro.dao.QueryHistoryHelper;
import com.norsaro.dao.ScheduleInfoHelper;
import com.norsaro.dao.StartCityHelper;
import com.norsaro.model.VersionInfo;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CacheUtils;
import com.norsaro.utils.Log;
import com.norsaro.utils.ManifestMetaData;
import com.sz12308.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Of the gesture callbacks only onFling does any work; the others return false or do nothing.
 */
public class WelcomeActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**
     * 成员变量
     */

    private LinearLayout layoutWelcome;
    private FrameLayout layout_nav;
    private ImageView imgOpen;
    private LinearLayout layoutNext;
    /**
     * Page indicator dots, one for each guide page, indexed 0 to 3 like pageIndex.
     */
    private ImageView[] iamges = new ImageView[4];
    private TextView tvVersion;
    private GestureDetector detector;
    private ViewFlipper flipper;
    /**
     * Current guide page, which onFling keeps in the range 0 to 3.
     */
    private int pageIndex = 0;
    /**
     * Decides in bindView whether the guide or the welcome layout is shown, and in the version
     * callback whether to move on without a tap.
     */
    private boolean firstStart = true;
    private BaseConfig<VersionInfo> mBaseConfig;
    /**
     * Set on any version response, error codes included, so a later tap on imgOpen goes straight
     * to MainActivity.
     */
    private boolean loadDataComplete = false;
    /**
     * Records a tap on imgOpen that came before the version response, so the response callback can
     * do the navigation instead.
     */
    private boolean isClickGo = false;
    /**
     * Posts message 0 (open MainActivity) and message 1 (reveal the open button); created before
     * getVersionFromWeb because the response callback uses it.
     */
    InnerHandler mHandler;
    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        netErrorLisenterTag = "WELCOMEACTIVITY";
        mHandler = new InnerHandler(this);
        bindLoadingViews();
        layout_loading.setVisibility(View.GONE);
        // The version answer is saved under this key by updateObject when the server responds.
        mBaseConfig = new BaseConfig<VersionInfo>(this, "VERSIONINFO");
        getVersionInfo();
        // With cached version info present this is not a first start; with none, the guide shows.
        if (mVersionInfo != null) {
            firstStart = false;
        }
        // Must run after firstStart is settled, because it chooses between the guide and the
        // welcome layout from that flag.
        bindView();
        getVersionFromWeb();

        // 回调ShareSdk
        ShareSDK.initSDK(this);
        //回调个推
        PushManager.getInstance().initialize(this);
        //加载百度地图定位
        mLocationClient.start();
        //检查模块
        getModuls();

        String out = ManifestMetaData.getString(getApplicationContext(), "UMENG_CHANNEL");
        String mapkey = ManifestMetaData.getString(getApplicationContext(), "com.baidu.lbsapi.API_KEY");
        String apihost = "http://api.example";
        int versionCode = ManifestMetaData.getVersionCode(getApplicationContext());
        String versionName = ManifestMetaData.getVersionName(getApplicationContext());
        Log.d(out+","+versionCode+","+versionName+","+mapkey+","+apihost);
        //AD广告重新
        new BaseConfig<>(this, "AD").updateObject(null);

        //清数据库
        new ClearDbAsyncTask().execute();
    }

    /**
     * 设置首次启动还是广告轮播
     */
    private void bindView() {
        layoutWelcome = (LinearLayout) this.findViewById(R.id.layoutWelcome);
        tvVersion = (TextView) this.findViewById(R.id.tvVersion);
        layout_nav = (FrameLayout) this.findViewById(R.id.layout_nav);
        imgOpen = (ImageView) this.findViewById(R.id.imgOpen);
        layoutNext = (LinearLayout) this.findViewById(R.id.layoutNext);
        iamges[0] = (ImageView) this.findViewById(R.id.imageview1);
        iamges[1] = (ImageView) this.findViewById(R.id.imageview2);
        iamges[2] = (ImageView) this.findViewById(R.id.imageview3);
        iamges[3] = (ImageView) this.findViewById(R.id.imageview4);
        // The activity is its own gesture listener, and onTouchEvent feeds touches to this
        // detector.
        detector = new GestureDetector(this);//滑动切换图片！
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
        //添加要循环播放的View
        flipper.addView(addImageView(R.drawable.welcome1));
        flipper.addView(addImageView(R.drawable.welcome2));
        flipper.addView(addImageView(R.drawable.welcome3));
        flipper.addView(addImageView(R.drawable.welcome4));
        imgOpen.setOnClickListener(this);
        //如果是首次安装就显示导航页，否则就是加载页面
        if (firstStart) {
            layoutWelcome.setVisibility(View.GONE);
            layout_nav.setVisibility(View.VISIBLE);
        } else {
            layout_nav.setVisibility(View.GONE);
            layoutWelcome.setVisibility(View.VISIBLE);
        }
        //版本号
        tvVersion.setText("V" + ManifestMetaData.getVersionName(getApplicationContext()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgOpen:
                isClickGo = true;
                // Before the version response arrives, the tap only sets isClickGo, and the
                // response callback then opens MainActivity after its one-second delay.
                if (loadDataComplete) {
                    startActivityWithAnim(MainActivity.class);
                    finish();
                }
                break;
        }
    }

    //显示图片ImageView
    private View addImageView(int id) {
        ImageView iv = new ImageView(this);
        try {
            iv.setBackgroundResource(id);
        } catch (OutOfMemoryError e) {
        }
        return iv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is null until bindView runs, so early touches fall back to the default
        // handling.
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * 获取版本信息
     */
    protected void getVersionFromWeb() {
        layout_loading.setVisibility(View.GONE);
        int versionCode = ManifestMetaData.getVersionCode(this);
        mWebAPI.getVersion(versionCode, netErrorLisenterTag,
                new ResponseFactory<VersionInfo>(new TypeReference<WebResult<VersionInfo>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<VersionInfo> response) {
                        // Set before the result code is checked, so a failed response also allows
                        // a tap to proceed.
                        loadDataComplete = true;
                        layout_loading.setVisibility(View.GONE);
                        if ("0000".equals(response.getResultCode())) {
                            VersionInfo temp = response.getObject();
                            if (temp == null) {
                                showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                            } else {
                                //检查当前缓存
                                if (mVersionInfo != null && Integer.parseInt(temp.getCacheVersion()) > Integer.parseInt(mVersionInfo.getCacheVersion())) {
                                    new ClearAsyncTask().execute();
                                }
                                // Saved before navigating, so the next launch finds cached info
                                // and skips the guide.
                                mBaseConfig.updateObject(temp);
                                // A returning user moves on automatically after 1000 ms. On a
                                // first start this waits for the tap, and a tap that came later
                                // navigates in onClick instead.
                                if (!firstStart || isClickGo) {
                                    mHandler.sendEmptyMessageDelayed(0, 1000);
                                }
                            }
                        } else {
                            showErrorOrNoData(R.string.loaddata_fail, R.string.click_reload, R.drawable.tip1);
                        }

                    }
                }
        );
    }

    @Override
    protected void clickReload() {
        super.clickReload();
        // Reissues the same version request after the base class handles the reload click.
        getVersionFromWeb();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //向右滑动
        boolean result = false;
        // Either event can be null, and then the fling is ignored and false is returned.
        if (e1 != null && e2 != null)
            if (e1.getX() - e2.getX() > 120) {
                if (pageIndex < 3) {
                    pageIndex++;
                    setImage(pageIndex);
                    flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_right_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_left_out));
                    flipper.showNext();
                    // Reaching the last page posts message 1, which swaps the next hint for the
                    // open button.
                    if (pageIndex == 3) {
                        mHandler.sendEmptyMessage(1);
                    }
                }

                // The fling is consumed even at the last page, where the page does not change.
                result = true;
            }//向左滑动
            else if (e1.getX() - e2.getX() < -120) {
                if (pageIndex > 0) {
                    pageIndex--;
                    setImage(pageIndex);
                    flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_left_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_right_out));
                    flipper.showPrevious();
                    // Leaving the last page hides the open button again and restores the next
                    // hint.
                    imgOpen.setVisibility(View.GONE);
                    layoutNext.setVisibility(View.VISIBLE);
                }
                result = true;
            }
        return result;
    }

    private void setImage(int i) {
        // Marks dot i as on and the other three as off.
        for (int j = 0; j < 4; j++) {
            if (j != i) {
                iamges[j].setImageResource(R.drawable.off);
            } else {
                iamges[j].setImageResource(R.drawable.on);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops a delayed message 0 from opening MainActivity after this
        // activity is destroyed.
        mWebAPI.cancelAllRequest();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    //检查模块
    private void getModuls() {
        WebAPI webAPI = new WebAPI();
        webAPI.getModules(new ResponseFactory<HashMap<String, String>>(new TypeReference<WebResult<HashMap<String, String>>>() {
        }) {
            @Override
            public void parseResponse(WebResult<HashMap<String, String>> response) {
                if ("0000".equals(response.getResultCode())) {
                    // The module map is stored under "MODULES" only for result code "0000"; other
                    // answers leave the stored map unchanged.
                    new BaseConfig<HashMap<String, String>>(WelcomeActivity.this.getApplicationContext(), "MODULES").updateObject(response.getObject());
                }
            }
        });
    }

    /**
     * 清除缓存数据库（StartCity，EndCity，QueryHistory，ScheduleInfo）
     */
    class ClearAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * All clears share one try block, so an exception in an earlier step skips the steps after
         * it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                StartCityHelper.getInstance().clear();
                EndCityHelper.getInstance().clear();
                QueryHistoryHelper.getInstance().clear();
                ScheduleInfoHelper.getInstance().clear();
                // Reads the list of cache keys saved under "CACHEKEYS" and hands it to CacheUtils
                // to clear those entries.
                List<String> keyList = new BaseConfig<List<String>>(WelcomeActivity.this, "CACHEKEYS")
                        .getObject(new TypeReference<List<String>>() {
                        });
                CacheUtils.clearCacheData(keyList);
            } catch (Exception ex) {

            }
            return null;
        }
    }

    /**
     * 清除Client端存的数据库
     */
    class ClearDbAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CitysHelper.getInstance().clear();
                LineEndCityHelper.getInstance().clear();
                // Stores null under "CityLineQueryCondition", then clears query history for the
                // arguments 1 to 4.
                new BaseConfig<String>(WelcomeActivity.this, "CityLineQueryCondition").updateObject(null);
                QueryHistoryHelper.getInstance().clear(1);
                QueryHistoryHelper.getInstance().clear(2);
                QueryHistoryHelper.getInstance().clear(3);
                QueryHistoryHelper.getInstance().clear(4);
            } catch (Exception ex) {

            }
            return null;
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a delayed message does not
     * keep a finished activity alive.
     */
    static class InnerHandler extends Handler {
        boolean isRefresh = false;
        WeakReference<WelcomeActivity> activityWeakReference;

        public InnerHandler(WelcomeActivity welcomeActivity) {
            activityWeakReference = new WeakReference<>(welcomeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity welcomeActivity = activityWeakReference.get();
            // If the activity has already been collected, the message is dropped.
            if (welcomeActivity != null) {
                switch (msg.what) {
                    // 0 leaves for MainActivity; 1 shows the open button on the last guide page.
                    case 0:
                        welcomeActivity.startActivityWithAnim(MainActivity.class);
                        welcomeActivity.finish();
                        break;
                    case 1:
                        welcomeActivity.imgOpen.setVisibility(View.VISIBLE);
                        welcomeActivity.layoutNext.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
