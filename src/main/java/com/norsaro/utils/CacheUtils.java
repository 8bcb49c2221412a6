/*
 * Reads, checks and deletes cached data, one file per key in a data folder inside the
 * application's cache directory. Files hold Java-serialized objects, so callers cast what
 * readObject returns; freshness is judged from each file's modification time.
 */
package com.norsaro.utils;

import com.norsaro.activity.LJFApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Description: 接口数据的本地缓存，每个 key 一个文件，放在本应用的缓存目录 cache/data 下
 */
public class CacheUtils {

    // 缓存有效时间：1 小时
    private static final long CACHE_TIME = 60 * 60 * 1000L;

    private static File getCacheFile(String key) {
        return new File(new File(LJFApplication.getInstance().getCacheDir(), "data"), key);
    }

    /**
     * 读出缓存的对象，没有缓存或读取失败时返回 null
     */
    public static Object readObject(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any read or class-resolution failure becomes null, the same answer as a missing
            // file, so callers cannot tell the two apart.
            return in.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 缓存是否已失效（没有缓存或已超过有效时间）
     */
    public static boolean isCacheDataFailure(String key) {
        File file = getCacheFile(key);
        // A file changed 61 minutes ago counts as expired, one changed 59 minutes ago as still
        // valid.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
    }

    /**
     * 删除这些 key 的缓存
     */
    public static void clearCacheData(List<String> keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            getCacheFile(key).delete();
        }
    }
}
