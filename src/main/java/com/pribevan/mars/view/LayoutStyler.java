/*
 * Re-skins already inflated login layouts for the "up" UI variant by replacing the logo image and
 * button backgrounds with drawables found by resource name. applyLayout reads the layout name and,
 * only when the language is "up", calls the matching apply method; "uj" and any other language
 * leave the layout as inflated. Each apply method looks up views in the given layout by id name,
 * so the layout must contain every view it touches. The class holds no state besides its lazily
 * created shared instance.
 */
package com.pribevan.mars.view;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class LayoutStyler {

    private static LayoutStyler instance;
    /**
     * Returns the shared instance, creating it on first use; since the class has no per-instance
     * state, an instance made with the public constructor behaves the same.
     */
    public static LayoutStyler getInstance(){
        if(instance == null){
            instance = new LayoutStyler();
        }
        return instance;
    }
    public LayoutStyler(){

    }

    /**
     * Used for login_input_quick_modifypassword under "up"; replaces the logo and the send-confirm
     * button's background.
     */
    public void applyModifyPasswordLayout(FrameLayout layout){
        // findViewById returns null when the layout has no view with this id, and the next call
        // then throws NullPointerException; a view that is not an ImageView throws
        // ClassCastException at this assignment.
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        // The logo gets a new image source, while the buttons below only get a new background, so
        // any source image a button already has stays in place.
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView send_confirm = layout.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));
        send_confirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * Same logo, start-game and change-account swaps as applyQuickLoginLayout, without the
     * modify-password button.
     */
    public void applyBindFacebookLayout(FrameLayout layout){
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView start_game_button = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        start_game_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        ImageView change_acc_button = layout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        change_acc_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }

    public void applyLayout(FrameLayout layout, String ui_language, String layout_name) {
        // A null layout_name throws NullPointerException in this string switch, and for a matched
        // name a null ui_language throws at equals.
        switch(layout_name){
            case "login_bind_facebook":
                // Under "uj" the inflated layout is kept as is; a language that is neither "uj"
                // nor "up" also falls through silently, without logging.
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyBindFacebookLayout(layout);
                }
                break;
            case "login_change_account":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyChangeAccountLayout(layout);
                }
                break;
            case "login_clearinfo_alert":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyClearInfoAlertLayout(layout);
                }
                break;
            case "login_input":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyLoginInputLayout(layout);
                }
                break;
            case "login_main":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyLoginMainLayout(layout);
                }
                break;
            case "login_quick":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyQuickLoginLayout(layout);
                }
                break;
            case "login_success":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyLoginSuccessLayout(layout);
                }
                break;
            case "login_input_quick_modifypassword":
                if (ui_language.equals("uj")) {
                    //Default UJ Flow;
                }
                else if(ui_language.equals("up")) {
                    applyModifyPasswordLayout(layout);
                }
                break;
            default:
                // Only unknown layout names are logged; the language is not checked before
                // reaching here.
                UjLog.LogInfo("layout name:"+layout_name+" , not define for Switch UI Language");
                break;
        }
    }

    /**
     * Used for login_input; swaps the logo and the login button background.
     */
    public void applyLoginInputLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView login_button = layout.findViewById(UjTools.GetResourceId("id", "btn_login"));
        login_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    /**
     * Used for login_clearinfo_alert; the confirm and cancel buttons both get up variants.
     */
    public void applyClearInfoAlertLayout(FrameLayout layout){
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView confirm_button = layout.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        confirm_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));
        ImageView cancel_button = layout.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        cancel_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * Used for login_main; four buttons are restyled after the logo.
     */
    public void applyLoginMainLayout(FrameLayout layout){
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView btn_login_oc = layout.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        btn_login_oc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));
        ImageView btn_login_fb = layout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        ImageView btn_login_pwd = layout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        // The btn_login_uj view takes the up_btn_login_email drawable, so view id and drawable
        // name differ here, as in applyChangeAccountLayout.
        ImageView btn_login_uj = layout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Used for login_quick; as applyBindFacebookLayout plus the quick modify-password button.
     */
    public void applyQuickLoginLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView start_game_button = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        start_game_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
        ImageView change_acc_button = layout.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        change_acc_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
        ImageView modifypwd_button = layout.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));
        modifypwd_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    /**
     * Used for login_success; only the logo and start-game button change.
     */
    public void applyLoginSuccessLayout(FrameLayout layout) {
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView start_game_button = layout.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        start_game_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * Used for login_change_account; after the logo it restyles btn_login_fb, btn_login_pwd,
     * btn_new_quick_login and btn_login_uj, in that order.
     */
    public void applyChangeAccountLayout(FrameLayout layout){
        ImageView logo = layout.findViewById(UjTools.GetResourceId("id", "logo"));
        logo.setImageResource(UjTools.GetResourceId("drawable", "up_logo"));
        ImageView btn_login_fb = layout.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));
        ImageView btn_login_pwd = layout.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));
        ImageView new_quick_login_button = layout.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        new_quick_login_button.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));
        ImageView btn_login_uj = layout.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }


}
