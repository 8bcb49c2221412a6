// Stand-in for ShareSDK's Platform: never signed in; asking for the user always ends cancelled.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * No platform app or web service stands behind this. The platform holds no account, its client app
 * counts as not installed, and asking for the user's details answers onCancel on the main looper.
 */
public abstract class Platform {
    /** The action reported for a request of the user's details. */
    public static final int ACTION_USER_INFO = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthValid() {
        return false;
    }

    public boolean isClientValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        // Always answers onCancel, posted to the main looper; real ShareSDK fetches the user and
        // answers onComplete or onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel(Platform.this, ACTION_USER_INFO);
                }
            }
        });
    }

    /** There is no account to remove. */
    public void removeAccount(boolean removeCookie) {
    }

    /** What a share sends to one platform. Nothing is sent here, so the text is not kept. */
    public static class ShareParams {

        public void setText(String text) {
        }
    }
}
