/*
 * Holds one platform's name, id and web URL, and builds an app deep link from the id for the
 * platforms it lists.
 */
package com.pribevan.mars.core.FanPageMgr;

import com.pribevan.mars.core.MarsMain;

public class SocialLink {
    public final String platform;
    public final String id;
    public final String url;

    public SocialLink(String platform, String id, String url) {
        this.platform = platform;
        this.id = id;
        this.url = url;
    }

    public String buildUrl() {
        String theUrl = "";
        if(!id.equals("")) {
            switch (this.platform) {
                case "Facebook":
                    theUrl = "fb://page/[ID]";
                    break;
                case "NaverCafe":
                    theUrl = "navercafe://cafe?cafeUrl=[ID]&appId=" + MarsMain.Instance().GetContext().getPackageName();
                    break;
                case "Twitter":
                    theUrl = "twitter://user?screen_name=[ID]";
                    break;
                default:
                    theUrl = "";
                    break;
            }
        }
        return theUrl.replace("[ID]", this.id);
    }
}
