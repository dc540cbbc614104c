/*
 * Describes one user-center menu row by menu type and derives its title and linked state when
 * asked. The title comes from a string resource chosen by menuType. getLinkStatus picks a bind
 * source by menu type and, for the verify types, by LoginMgr's login state. UserCenterItemDelegate
 * reads menuType, enableLinkedStatus and getLinkStatus to choose the end icon and the enabled
 * state.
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

public class SingleUserCenterItem {
    public int menuType;
    /**
     * Left null by the single-argument constructor.
     */
    public String sRightMsg;
    /**
     * False unless a caller sets it. UserCenterItemDelegate shows a status icon only when this is
     * true and menuType is 10, 11 or 12.
     */
    public boolean enableLinkedStatus = false;
    public SingleUserCenterItem(int pMenuType, String pRightMsg){
        menuType = pMenuType;
        sRightMsg = pRightMsg;
    }
    public SingleUserCenterItem(int pMenuType){
        menuType = pMenuType;
    }
    /**
     * Every type from 0 to 13 has a title string; other values return "".
     */
    public String getMenuTitle(){
        String titleName = "";
        switch (menuType){
            case 1:
                titleName = UjTools.GetStringResource("title_acc_profile");
                break;
            case 11:
                titleName = UjTools.GetStringResource("title_email_verify");
                break;
            case 10:
                titleName = UjTools.GetStringResource("title_phone_vertify");
                break;
            case 12:
                titleName = UjTools.GetStringResource("text_mojoyverify");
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
            case 7:
                titleName = UjTools.GetStringResource("provisiontext");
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
            case 6:
                titleName = UjTools.GetStringResource("privacyPolicy");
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
     * Each call queries its source again and nothing is stored. Only types 0, 10, 11 and 12 are
     * checked, and all others return false.
     */
    public boolean getLinkStatus(){
        boolean linked = false;
        switch (menuType){
            case 0:
                // True when LoginMgr reports that any platform is bound, not a specific one.
                linked = LoginMgr.Instance().IsBindAnyPlatform();
                break;
            case 11:
                // When LoginMgr reports NOT_LOGIN, the status comes from MailVerify; otherwise it
                // comes from MailVerifyPlatform. Types 10 and 12 follow the same split with their
                // own sources.
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    linked = MailVerify.Instance().GetBindStatus();
                }
                else{
                    linked = MailVerifyPlatform.Instance().IsBind();
                }
                break;
            case 10:
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    // Before login, type 10 reads the TelephoneVerifyStoreBindStatus preference
                    // and passes false as the default.
                    linked = DictionaryPrefs.getInstance().getBoolean("TelephoneVerifyStoreBindStatus",false);
                }
                else{
                    linked = TelephoneVerifyPlatform.Instance().IsBind();
                }
                break;
            case 12:
                if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    linked = MoJoyMailVerify.Instance().GetBindStatus();
                }
                else{
                    linked = MoJoyPlatform.Instance().IsBind();
                }
                break;
        }
        return linked;
    }

}
