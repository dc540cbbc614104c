package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.FanPageMgr.SocialLink;

/**
 * Wraps a SocialLink. The icon is chosen by an exact, case-sensitive match on platform.
 */
public class SingleSocialMediaItem {
    public final SocialLink socialMediaData;

    public SingleSocialMediaItem(SocialLink mLink) {
        socialMediaData = mLink;
    }
    /**
     * Twitter maps to the "_x" drawable, and other names return "". A null platform makes the
     * string switch throw NullPointerException.
     */
    public String getIconName() {
        switch (socialMediaData.platform) {
            case "Facebook":
                return "msdk_platform_circle_facebook";
            case "Twitter":
                return "msdk_platform_circle_x";
            case "NaverCafe":
                return "msdk_platform_circle_navercafe";
            default:
                break;
        }
        return "";
    }
}
