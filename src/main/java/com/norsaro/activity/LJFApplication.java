/*
 * Sets up process-wide services once, before any activity runs. onCreate stores the application in
 * a static field, then initialises the Baidu map SDK, Universal Image Loader, the WeChat API, a
 * configured LocationClient and a greenDAO session. Other code reaches these through getInstance,
 * getDaoSession, getDb, mLocationClient and the static api.
 */
package com.norsaro.activity;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.norsaro.dao.DaoMaster;
import com.norsaro.dao.DaoSession;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class LJFApplication extends Application {
    /**
     * getInstance returns null until onCreate has run.
     */
    private static LJFApplication instance;
    public DaoMaster daoMaster;
    public DaoSession daoSession;
    public SQLiteDatabase db;
    public DaoMaster.DevOpenHelper helper;

    public LocationClient mLocationClient;
    // 定位模式为省电模式
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
    // 坐标系
    private String tempcoor = "bd09ll";
    // Scanspan: 设置定时定位的时间间隔。单位ms
    private static final int minTime = 1000 * 60 * 5; // 5分钟
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, before the other setup steps run.
        instance = this;
        SDKInitializer.initialize(this);
        initImageLoader(getApplicationContext());
        // The same app id is used to create the API and then to register it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        mLocationClient = new LocationClient(getApplicationContext());
        InitLocation();
        setupDatabase();
    }

    public static LJFApplication getInstance() {
        return instance;
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // minTime is 1000 * 60 * 5 = 300000 ms, so a started client asks for a fix every five
        // minutes. Fixes use battery-saving mode, bd09ll coordinates and include an address.
        option.setScanSpan(minTime);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }

    private void setupDatabase() {
        // greenDAO's DevOpenHelper drops and recreates all tables on a schema upgrade.
        // getWritableDatabase opens or creates the file here, on the main thread, during app
        // start.
        helper = new DaoMaster.DevOpenHelper(this, "com.sz12308.db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public static void initImageLoader(Context context) {
        // Images are cached on disk under "imageloader/Cache" inside the app's own cache
        // directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "imageloader/Cache");
        // The in-memory LRU cache gets an eighth of the heap limit, so a 256 MB maxMemory gives 32
        // MB. Decoded images for memory are capped at 800x1024, and loader threads run one step
        // below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(800, 1024)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .memoryCache(
                        new LruMemoryCache((int) (Runtime.getRuntime()
                                .maxMemory() / 8)))
                .memoryCacheSizePercentage(13)
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
                .diskCacheSize(50 * 1024 * 1024)
                .discCache(new UnlimitedDiskCache(cacheDir)).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
