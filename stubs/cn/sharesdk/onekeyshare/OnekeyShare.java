// Stand-in for ShareSDK's OnekeyShare: the share panel, which has no platform to share to here.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * No platform can be shared to, so show() opens nothing and the share's contents are not kept.
 */
public class OnekeyShare {

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    /**
     * Opens nothing, unlike ShareSDK, which shows the share panel.
     */
    public void show(Context context) {
    }
}
