// Stand-in for ShareSDK's one-key share panel: there is no share service, so show() only toasts the site and text it would share.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

    private String text, site;

    public void setText(String text) {
        this.text = text;
    }

    public void show(Context context) {
        Toast.makeText(context, site + " 分享：" + text, Toast.LENGTH_SHORT).show();
    }

    // The other details would only matter to a share service.
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
    }
}
