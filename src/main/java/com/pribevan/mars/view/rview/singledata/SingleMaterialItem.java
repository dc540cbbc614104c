/*
 * Describes one account-menu row by an integer item type and derives its title text and drawable
 * names from that type on each call. Title strings come from UjTools string resources. Icon names
 * are drawable names that MaterialItemDelegate resolves, and it uses the end icon name to show or
 * clear the trailing image. Every lookup is a switch over itemType, so the type fixed at
 * construction decides each result.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class SingleMaterialItem {
    /**
     * Set once by the constructor, and no setter exists, so a row's type cannot change.
     */
    private final int itemType;

    public SingleMaterialItem(int type) {
        itemType = type;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Known types are 0, 1, 2, 3, 4, 5, 8, 9, 10, 11 and 13; any other type, including 12, yields
     * an empty title.
     */
    public String getTitleName() {
        String titleName = "";
        switch (itemType) {
            case 1:
                titleName = UjTools.GetStringResource("title_acc_profile");
                break;
            case 11:
                titleName = UjTools.GetStringResource("title_email_verify");
                break;
            case 10:
                titleName = UjTools.GetStringResource("title_phone_vertify");
                break;
            case 8:
                titleName = UjTools.GetStringResource("title_change_pwd");
                break;
            case 0:
                titleName = UjTools.GetStringResource("title_bind_account");
                break;
            case 9:
                titleName = UjTools.GetStringResource("main_changeaccount");
                break;
            case 13:
                titleName = UjTools.GetStringResource("title_delete_acc");
                break;
            case 2:
                titleName = UjTools.GetStringResource("title_news");
                break;
            case 4:
                titleName = UjTools.GetStringResource("title_custom_service");
                break;
            case 3:
                titleName = UjTools.GetStringResource("title_fan_page");
                break;
            case 5:
                titleName = UjTools.GetStringResource("title_question_and_answer");
                break;
            default:
                break;
        }
        return titleName;
    }

    /**
     * Covers the same types as getTitleName; unlisted types such as 12 return "".
     */
    public String getStartIconName() {
        String iconName = "";
        switch (itemType) {
            case 1:
                iconName = "butn_16_02";
                break;
            case 11:
                iconName = "butn_25_20";
                break;
            case 13:
                iconName = "butn_25_23";
                break;
            case 8:
                iconName = "butn_16_06";
                break;
            case 0:
                iconName = "butn_16_01";
                break;
            case 9:
                iconName = "butn_16_03";
                break;
            case 5:
                iconName = "butn_16_09";
                break;
            case 2:
                iconName = "butn_16_04";
                break;
            case 10:
                iconName = "butn_16_07";
                break;
            case 3:
                iconName = "butn_25_12";
                break;
            case 4:
                iconName = "butn_16_05";
                break;
            default:
                break;
        }
        return iconName;
    }
    public void setEndIconImage(boolean isBinded) {}
    /**
     * Starts from "butn_25_00" as the default. Types 10, 11 and 12 replace it with "", and every
     * other type keeps the default.
     */
    public String getEndIconName() {
        String iconName = "butn_25_00";
        switch (itemType) {
            case 11:
                // Which bind source is touched depends on the login state, matching the split in
                // SingleUserCenterItem.getLinkStatus for type 11.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MailVerify.Instance().GetBindStatus();
                }
                else{
                    MailVerifyPlatform.Instance().IsBind();
                }
                iconName = "";
                break;
            case 10:
                // For type 10 before login, the bind status is read from DictionaryPrefs under
                // TelephoneVerifyStoreBindStatus.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    DictionaryPrefs.getInstance().getBoolean("TelephoneVerifyStoreBindStatus", false);
                }
                else{
                    TelephoneVerifyPlatform.Instance().IsBind();
                }
                iconName = "";
                break;
            case 12:
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MoJoyMailVerify.Instance().GetBindStatus();
                }
                else{
                    MoJoyPlatform.Instance().IsBind();
                }
                // Type 12 has no break and runs into the default case, which only breaks, so the
                // empty name stands.
                iconName = "";
            default:
                break;
        }
        return iconName;
    }
}
