// Stand-in for ShareSDK's ShareSDK class: hands out sign-in/sharing platforms with no service behind them.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    static {
        PLATFORMS.put(SinaWeibo.NAME, new SinaWeibo());
        PLATFORMS.put(QZone.NAME, new QZone());
        PLATFORMS.put(Wechat.NAME, new Wechat());
    }

    public static void initSDK(Context context) {
    }

    /** @return the platform of that name, or null for a name not known here */
    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        // The context is ignored here, unlike ShareSDK.
        return getPlatform(name);
    }
}
