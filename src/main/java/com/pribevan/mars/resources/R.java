package com.pribevan.mars.resources;

/**
 * The main resources class.
 */
public final class R {

    private R() {
    }

    /**
     * Drawable resources.
     */
    public static final class drawable {

        public static final int push_notification_icon = 2131230970;

        private drawable() {
        }
    }

    /**
     * Int resources.
     */
    public static final class integer {

        public static final int EnableAskUserRule = 2131361792;

        public static final int EnableManifestPermission = 2131361793;

        private integer() {
        }
    }

    /**
     * String resources.
     */
    public static final class string {

        public static final int AskUserRuleCheckOption = 2131755021;

        public static final int Company = 2131755038;

        public static final int FB_WebLoginReceiveURL = 2131755046;

        public static final int FB_WebLoginURL = 2131755047;

        public static final int MarsVersion = 2131755098;

        public static final int PrivacyPolicyEN = 2131755129;

        public static final int PrivacyPolicyHK = 2131755130;

        public static final int PrivacyPolicyJP = 2131755131;

        public static final int PrivacyPolicyKOR = 2131755132;

        public static final int PrivacyPolicyTW = 2131755133;

        public static final int UserRuleEN = 2131755170;

        public static final int UserRuleHK = 2131755171;

        public static final int UserRuleJP = 2131755172;

        public static final int UserRuleKOR = 2131755173;

        public static final int UserRuleTW = 2131755174;

        public static final int client_id = 2131755237;

        public static final int dmm_mobile_gameserver_url = 2131755297;

        public static final int dmm_mobile_mode = 2131755298;

        public static final int dmm_mobile_payment_callback_url = 2131755299;

        public static final int dmm_mobile_redirect_url = 2131755300;

        public static final int facebook_app_id_gameapp = 2131755328;

        public static final int facebook_app_name_gameapp = 2131755329;

        public static final int gameid = 2131755337;

        public static final int googleIOSClientID = 2131755353;

        public static final int google_play_app_id = 2131755357;

        public static final int iOSMiniDeployments = 2131755364;

        public static final int server_client_id = 2131755538;

        private string() {
        }
    }
}
