/*
 * Turns platform IDs, a connection flag and user-menu indexes into drawable resource names, then
 * resolves those names through UjTools to either a resource id or a Drawable. getPlatformImageName
 * is the single mapping both platform methods share, and every lookup goes through getResourceId
 * or getDrawable.
 */
package com.pribevan.mars.core.common.utils.image;

import android.graphics.drawable.Drawable;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.common.utils.UjTools;

public class MarsImageManager {
    /**
     * Circle picks each platform's circle variant name, and Rectangle picks the plain one.
     */
    public enum PlatformImageType{
        Circle,
        Rectangle,
    }

    /**
     * 取得平台資源 id
     *
     * @param platformID 對外平台 ID
     * @param imageType 圓形/方形
     * @return PlatformImageType 類型回傳回預設圖
     * */
    public static int getPlatformIconResId(int platformID, PlatformImageType imageType) {
        String imageName = MarsImageManager.getPlatformImageName(platformID,imageType);
        return getResourceId(imageName);
    }

    /**
     * 取得平台圖
     *
     * @param platformID 對外平台 ID
     * @param imageType 圓形/方形
     * @return PlatformImageType 類型回傳回預設圖
     * */
    public static Drawable getPlatformImage(int platformID, PlatformImageType imageType) {
        // Uses the same name as getPlatformIconResId but returns the Drawable itself rather than
        // its id.
        String imageName = MarsImageManager.getPlatformImageName(platformID,imageType);
        return getDrawable(imageName);
    }

    /** 取得線上的連線狀態圖 */
    public static int getStatusIconResId(boolean isConnect) {
        String imageName = isConnect ? "status_icon_is_connect" : "status_icon_is_not_connect";
        return getResourceId(imageName);
    }

    /**取得用戶中心的 列表 圖*/
    public static int getMenuIconResId(int index) {
        String imageName = "";
        // An index with no matching case leaves imageName empty, and that empty name is still
        // passed to getResourceId.
        switch (index){
            case MarsDefines.UserMenu.ACCOUNT_BINDING : imageName = "menu_icon_bind_platform"; break;
            case MarsDefines.UserMenu.ACCOUNT_MANAGEMENT : imageName = "menu_icon_account_manager"; break;
            case MarsDefines.UserMenu.UJ_PLATFORM_NEWS : imageName = "menu_icon_news"; break;
            case MarsDefines.UserMenu.FAN_PAGE : imageName = "menu_icon_fanpage"; break;
            case MarsDefines.UserMenu.CUSTOM_SERVICE : imageName = "menu_icon_custom_service"; break;
            case MarsDefines.UserMenu.FAQ_SERVICE : imageName = "menu_icon_qa"; break;
            case MarsDefines.UserMenu.Privacy_Policy : imageName = "menu_icon_privacy_policy"; break;
            case MarsDefines.UserMenu.TermsOfServices : imageName = "menu_icon_eula"; break;
            case MarsDefines.UserMenu.CHANGE_PASSWORD : imageName = "menu_icon_change_password"; break;
            case MarsDefines.UserMenu.CHANGE_ACCOUNT : imageName = "menu_icon_switch_account"; break;
            case MarsDefines.UserMenu.MOBILE_PHONE_VERTIFY : imageName = "menu_icon_verify_phone"; break;
            case MarsDefines.UserMenu.EMAIL_VERIFY : imageName = "menu_icon_verify_email"; break;
            case MarsDefines.UserMenu.MOJOY_EMAIL_VERIFY : imageName = "menu_icon_verify_mojoy"; break;
            case MarsDefines.UserMenu.DELETE_ACCOUNT : imageName = "menu_icon_delete_account"; break;
        }
        return getResourceId(imageName);
    }
    //-------------------------------
    // Methods - [ AboutRes ]
    //-------------------------------
    public static Drawable getDrawable(String imageName){
        return UjTools.GetImageResource(imageName);
    }
    public static int getResourceId(String name){
        // Every id lookup in this class uses the drawable resource type.
        return UjTools.GetResourceId("drawable", name);
    }
    /**
     * Maps a platform ID to a name with a fixed switch. For example, ID 6 gives
     * msdk_platform_circle_x with Circle and msdk_platform_x_twitter with Rectangle, so the two
     * variants do not always share a suffix.
     */
    public static  String getPlatformImageName(int platformID, PlatformImageType imageType) {
        String imageName = "";
        // Only IDs 1, 3, 6, 9, 18, 21, 22 and 23 have names; any other ID returns an empty name.
        switch(platformID){
            case 1:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_facebook" : "msdk_platform_facebook";
                break;
            case 3:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_google" : "msdk_platform_google";
                break;
            case 6:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_x" : "msdk_platform_x_twitter";
                break;
            case 9:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_guest" : "msdk_platform_guest";
                break;
            case 18:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_telephone" : "msdk_platform_cellphone";
                break;
            case 21:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_gamecenter" : "msdk_platform_gamecenter";
                break;
            case 22:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_dmm" : "msdk_platform_dmm";
                break;
            case 23:
                imageName = (imageType == PlatformImageType.Circle) ? "msdk_platform_circle_apple" : "msdk_platform_apple";
                break;
            default:
                break;
        }
        return imageName;
    }

}
