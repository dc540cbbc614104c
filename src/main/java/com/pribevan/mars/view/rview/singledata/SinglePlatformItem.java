/*
 * Holds one login platform id and maps it to drawable names, a display name and a linked flag.
 * Three static lookups take an id directly, and the instance overloads pass platformID to them, so
 * each call reads the field's current value. The linked and not-linked images are the same two
 * names for every platform. isLinked asks LoginMgr on every call rather than storing a result.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

public class SinglePlatformItem {
    // Platform ids: 1 Facebook, 3 Google, 6 Twitter, 9 Guest, 18 phone verification,
    // 21 Game Center, 22 DMM, 23 Apple
    public int platformID;
    public SinglePlatformItem(int id){
        platformID = id;
    }
    /**
     * Covers ids 1, 3, 6, 9, 18, 21, 22 and 23; any other id returns "".
     */
    public static String getPlatformIconName(int id){
        String iconName = "";
        switch (id){
            case 1:
                iconName = "butn_08_03";
                break;
            case 3:
                iconName = "butn_08_01";
                break;
            case 6:
                iconName = "butn_08_04";
                break;
            case 9:
                iconName = "butn_08_06";
                break;
            case 18:
                iconName = "butn_08_05";
                break;
            case 23:
                iconName = "butn_08_07";
                break;
            case 21:
                iconName = "butn_08_02";
                break;
            case 22:
                iconName = "butn_08_08";
                break;
            default:
                break;
        }
        return iconName;
    }
    /**
     * Uses the same id set as getPlatformIconName, with "" for unknown ids.
     */
    public static String getPlatformSignInWithImgName(int id){
        String iconName = "";
        switch (id){
            case 1:
                iconName = "butn_26_03";
                break;
            case 3:
                iconName = "butn_26_02";
                break;
            case 6:
                iconName = "butn_26_04";
                break;
            case 9:
                iconName = "butn_07_2_2_font";
                break;
            case 18:
                iconName = "butn_26_07";
                break;
            case 23:
                iconName = "butn_26_01";
                break;
            case 21:
                iconName = "butn_26_05";
                break;
            case 22:
                iconName = "butn_26_06";
                break;
            default:
                break;
        }
        return iconName;
    }
    /**
     * Unlike the other lookups, it never returns "". Id 9 has no case, so it and any unknown id
     * fall through to "butn_27_01".
     */
    public static String getPlatformSmallIconName(int id){
        switch (id){
            case 1:
                return "butn_27_04";
            case 3:
                return "butn_27_02";
            case 6:
                return "butn_27_05";
            case 21:
                return "butn_27_03";
            case 22:
                return "butn_27_08";
            case 23:
                return  "butn_27_07";
            case 18:
                return  "butn_27_06";
            default:
                return "butn_27_01";
        }
    }
    public String getPlatformIconName(){
        return getPlatformIconName(platformID);
    }
    public String getPlatformSignInWithImgName(){
        return getPlatformSignInWithImgName(platformID);
    }
    public String getPlatformSmallIconName(){
        return getPlatformSmallIconName(platformID);
    }
    public String getPlatformLinkedImage(){
        return "butn_25_17";
    }
    public String getPlatformNotLinkedImage(){
        return "butn_25_19";
    }
    public boolean isLinked(){
        return LoginMgr.Instance().IsBindPlatform(platformID);
    }
    /**
     * Ids 9 and 23 return fixed literal text and the other known ids read string resources.
     * Unknown ids return the initial "".
     */
    public String getPlatformName(){
        String name ="";

        switch (platformID){
            case 1:
                return UjTools.GetStringResource("platform_text_fb");
            case 3:
                return UjTools.GetStringResource("platform_text_google");
            case 6:
                return UjTools.GetStringResource("platform_text_twitter");
            case 9:
                return "Guest";
            case 18:
                // Id 18 shares the title_phone_vertify string with the phone-verify menu rows.
                return UjTools.GetStringResource("title_phone_vertify");
            case 23:
                return "Apple";
            case 21:
                return UjTools.GetStringResource("platform_text_gamecenter");
            case 22:
                return UjTools.GetStringResource("platform_text_dmm");
            default:
                break;
        }
        return name;
    }


}
