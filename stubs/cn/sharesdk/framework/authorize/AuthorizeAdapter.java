// Stand-in for ShareSDK's AuthorizeAdapter: hooks into the platform sign-in page, which the stand-in never shows.
package cn.sharesdk.framework.authorize;

import android.view.View;

/**
 * The stand-in has no sign-in page, so no adapter is ever made or called, and there is no title
 * bar to hand out.
 */
public class AuthorizeAdapter {

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** @return the sign-in page's title bar; null, as there is no page */
    public View getTitleLayout() {
        return null;
    }
}
