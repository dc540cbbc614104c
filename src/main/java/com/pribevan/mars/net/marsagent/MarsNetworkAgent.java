/*
 * Maps integer protocol ids to network task handlers and holds the status codes, mode values and
 * string keys that go with them. The constructor passes the url to NetworkRequestQueue and
 * registers a fixed group of ids in the inherited preLoginProtocols. The two createRequest
 * overrides turn an id into a new NetTaskHandlerBase. The one-argument version uses a switch, sets
 * a waiting message for some ids and returns null for an id with no case. The two-argument version
 * handles only id 999 and passes its extra argument on. The constants hold no state; the only
 * per-instance data touched here is preLoginProtocols.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.marsagent.rule.UserRuleStatusRequest;
import com.pribevan.mars.net.marsagent.rule.UserRuleAgreementRequest;
import com.pribevan.mars.net.marsagent.rule.ProtocolListRequest;
import com.pribevan.mars.net.marsagent.rule.LogReportRequest;
import com.pribevan.mars.net.marsagent.rule.NicknameRequest;
import com.pribevan.mars.net.marsagent.rule.SettingsInitRequest;
import com.pribevan.mars.net.marsagent.rule.PgsSyncRequest;
import com.pribevan.mars.net.marsagent.rule.SessionKeyRequest;
import com.pribevan.mars.net.marsagent.rule.account.DeviceLoginReply;
import com.pribevan.mars.net.marsagent.rule.account.SessionTokenReply;
import com.pribevan.mars.net.marsagent.rule.account.MobileMailForgotPassword;
import com.pribevan.mars.net.marsagent.rule.account.OneClickLoginReply;
import com.pribevan.mars.net.marsagent.rule.account.CreateAccountRequest;
import com.pribevan.mars.net.marsagent.rule.account.MailLogin;
import com.pribevan.mars.net.marsagent.rule.account.MailModifyPassword;
import com.pribevan.mars.net.marsagent.rule.account.ChangePassword;
import com.pribevan.mars.net.marsagent.rule.account.OneClickLoginRequest;
import com.pribevan.mars.net.marsagent.rule.account.PlatformBind;
import com.pribevan.mars.net.marsagent.rule.account.AccountLogin;
import com.pribevan.mars.net.marsagent.rule.account.FacebookTokenReply;
import com.pribevan.mars.net.marsagent.rule.account.PlatformUnbind;
import com.pribevan.mars.net.marsagent.rule.account.HashedAccountLogin;
import com.pribevan.mars.net.marsagent.rule.account.RestoreAccountRequest;
import com.pribevan.mars.net.marsagent.rule.account.DeleteAccountRequest;
import com.pribevan.mars.net.marsagent.rule.account.TelephoneRobotCheckRequest;
import com.pribevan.mars.net.marsagent.rule.account.TelephoneVerifyRequest;
import com.pribevan.mars.net.marsagent.rule.account.TelephoneVerify;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderStatusRequest;
import com.pribevan.mars.net.marsagent.commerce.rest.PurchaseVerify;
import com.pribevan.mars.net.marsagent.commerce.rest.CreateOrder;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderListSync;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderConfirm;
import com.pribevan.mars.net.marsagent.commerce.rest.PurchaseQuery;
import com.pribevan.mars.net.marsagent.commerce.rest.UjOrderCreate;
import com.pribevan.mars.net.marsagent.commerce.rest.ProductInfoQuery;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderStateQuery;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderVerify;
import com.pribevan.mars.net.marsagent.commerce.rest.OrderListRequest;
import com.pribevan.mars.net.marsagent.commerce.rest.WebBillingTokenRequest;
import com.pribevan.mars.net.marsagent.rule.purchase.PurchaseRefresh;
import com.pribevan.mars.net.marsagent.rule.purchase.ItemCountQuery;
import com.pribevan.mars.net.marsagent.rule.purchase.PurchaseStart;
import com.pribevan.mars.net.marsagent.rule.purchase.PurchaseUpdate;
import com.pribevan.mars.net.marsagent.commerce.gift.GiftCountRequest;
import com.pribevan.mars.net.marsagent.commerce.gift.GiftCodeRedeemRequest;
import com.pribevan.mars.net.marsagent.rule.mail.MailBindRequest;
import com.pribevan.mars.net.marsagent.rule.mail.MailTestDialog;
import com.pribevan.mars.net.marsagent.rule.mail.MailCodeRequest;
import com.pribevan.mars.net.marsagent.rule.mail.MailStatusQuery;
import com.pribevan.mars.net.marsagent.rule.generic.MailVerifyCodeCheckRequest;
import com.pribevan.mars.net.marsagent.rule.generic.MailVerifyCodeRequest;
import com.pribevan.mars.net.marsagent.rule.generic.MailStatusRequest;
import com.pribevan.mars.net.marsagent.rule.onestore.CreateOrderRequest;
import com.pribevan.mars.net.marsagent.rule.onestore.ProductIdListRequest;
import com.pribevan.mars.net.marsagent.rule.onestore.VerifyOrderRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.AreaCodeListRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.VerifyCodeRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.PassResultRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.SmsTestDialogRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.StartTelephoneBindRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.VerifyCodeStatusRequest;
import com.pribevan.mars.net.marsagent.rule.telephone.StatusRequest;

/**
 * Declares no instance fields of its own. The constants are public static final, so other classes
 * can read ids and codes without an instance; only the constructor and the two createRequest
 * overrides need one.
 */
public class MarsNetworkAgent extends NetworkRequestQueue {
    /**
     * Each protocol id used in createRequest is a case label there, so no two of those ids may
     * share a value; the compiler rejects a duplicate label. Values are not contiguous (for
     * example 20 to 24, 31 to 33 and 45 to 49 are absent), and declaration order does not follow
     * value order. Check every constant here before picking a new id, not just the last one
     * listed.
     */
    public final static int PROTOCOL_REQUEST_SETTINGS = 0;
    /**
     * Ids 1 to 5 and 8 are all in the constructor's pre-login set. createRequest gives each of
     * them a waiting message from UjTools string resources: key NowLogining for 1, GetingUserData
     * for 2 to 4, and Authing for 5 and 8. Id 0 gets no message.
     */
    public final static int PROTOCOL_LOGIN_QUICKLOGIN = 1;
    public final static int PROTOCOL_LOGIN_ONECLICK = 2;
    public final static int PROTOCOL_LOGIN_ONECLICK_V2 = 3;
    public final static int PROTOCOL_LOGIN_PLAYERID = 4;
    public final static int PROTOCOL_LOGIN_PLATFORM = 5;
    /**
     * Id 6 builds a LogReportRequest with no waiting message, and it is not added to the pre-login
     * set.
     */
    public final static int PROTOCOL_SEND_LOGTOSERVER = 6;
    public final static int PROTOCOL_REQUEST_BINDPLATFORM = 7;
    public final static int PROTOCOL_LOGIN_PLATFORMV2 = 8;
    /**
     * No case in createRequest(int) matches 9, so createRequest(9) reaches the default and returns
     * null.
     */
    public final static int PROTOCOL_LOGIN_SESSION = 9;
    /**
     * Ids 10, 11 and 13 have no case in createRequest(int) either and also give null. Id 12
     * between them does have a case, which builds the commerce.rest OrderListRequest.
     */
    public final static int PROTOCOL_REQUEST_UJORDER = 10;
    public final static int PROTOCOL_REQUEST_BILLING_VERIFY = 11;
    public final static int PROTOCOL_REQUEST_UJ_ORDER_LIST = 12;
    public final static int PROTOCOL_REQUEST_ALL_PRODUCT_ID = 13;
    /**
     * Id 14 builds ChangePassword with the PasswordModifying message. It is not in the pre-login
     * set, unlike the mobile-mail password ids 103 and 104.
     */
    public final static int PROTOCOL_MODIFY_PLAYERID_PASSWORD = 14;
    public final static int PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET = 15;
    public final static int PROTOCOL_NICKNAME_SET = 16;
    /**
     * Id 17 has no case in createRequest(int), so it gives null.
     */
    public final static int PROTOCOL_REQUEST_SUBSCRIPTION_VERIFY = 17;
    /**
     * Ids 7, 18 and 19 all use the Authing message. Of the three, only 19 (SessionTokenReply) is
     * added to the pre-login set.
     */
    public final static int PROTOCOL_REQUEST_UNBINDPLATFORM = 18;
    public final static int PROTOCOL_LOGIN_EXIST_PLATFORM = 19;
    /**
     * START_TELEPHONE_BIND (26) is declared before TELEPHONE_VERIFY_STATUS (25). Only the values
     * matter to createRequest, not their position.
     */
    public final static int PROTOCOL_REQUEST_START_TELEPHONE_BIND = 26;
    public final static int PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS = 25;
    /**
     * The telephone ids 25 to 29 map as follows: 25 to StatusRequest, 26 to
     * StartTelephoneBindRequest with NowLoading, 27 to VerifyCodeRequest with Authing, 28 to
     * VerifyCodeStatusRequest and 29 to PassResultRequest. Only 26 and 27 show a waiting message.
     */
    public final static int PROTOCOL_REQUEST_DO_TELEPHONE_BIND = 27;
    public final static int PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS = 28;
    public final static int PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS = 29;
    /**
     * Id 30 builds SessionKeyRequest with no waiting message, and it is not in the pre-login set.
     */
    public final static int PROTOCOL_REQUEST_UPLOAD_SESSION_KEY = 30;
    /**
     * Ids 34 to 36 are in the pre-login set but set no waiting message. They build
     * TelephoneRobotCheckRequest, TelephoneVerifyRequest and TelephoneVerify in that order.
     */
    public final static int PROTOCOL_TL_CHECK_IS_ROBOT = 34;
    public final static int PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE = 35;
    public final static int PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN = 36;
    /**
     * Id 37 builds OrderStateQuery with no message. Id 38 builds OrderVerify with the VerifyOrder
     * message, the same key used by 42 and 50.
     */
    public final static int PROTOCOL_GPP_CHECK_ORDER_INFO = 37;
    public final static int PROTOCOL_GPP_CLAIM_ORDER = 38;
    /**
     * Both user-rule ids are in the pre-login set and use NowLoading. 39 builds
     * UserRuleAgreementRequest and 40 builds UserRuleStatusRequest.
     */
    public final static int PROTOCOL_ASK_USER_RULE_OUTER = 39;
    public final static int PROTOCOL_ASK_USER_RULE_INNER = 40;

    // Onestore
    public final static int PROTOCOL_ONESTORE_CREATE_ORDER = 41;
    /**
     * OneStore ids 41 to 44 have their own request classes in createRequest and do not go through
     * the BillingClient cases (50 to 56).
     */
    public final static int PROTOCOL_ONESTORE_VERIFY_ORDER = 42;
    /**
     * Id 43 needs the fully qualified onestore OrderListRequest in createRequest. The simple name
     * OrderListRequest is already imported from commerce.rest for id 12, and Java does not allow
     * two single-type imports with the same simple name.
     */
    public final static int PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST = 43;
    /**
     * Ids 41 and 42 get waiting messages (RequestUJOrder and VerifyOrder); 43 and 44 get none.
     */
    public final static int PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID = 44;
     
    /**
     * Ids 80 to 82 follow the same message pattern as 112 to 114: the status query gets none, the
     * send step gets NowLoading and the bind step gets Authing. The two groups build classes from
     * the mail and generic packages.
     */
    public final static int PROTOCOL_REQUEST_MAIL_VERIFY_STATUS = 80;
    public final static int PROTOCOL_REQUEST_SEND_MAIL_BIND = 81;
    public final static int PROTOCOL_REQUEST_DO_MAIL_BIND = 82;
    /**
     * Id 83 builds AreaCodeListRequest with NowLoading.
     */
    public final static int PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE = 83;
    /**
     * Ids 84 and 85 are the only cases whose waiting text is a fixed literal rather than a UjTools
     * resource, so that text is not looked up. Only 84 is added to the pre-login set.
     */
    public final static int PROTOCOL_REQUEST_TELEPHONE_SMS_DATA = 84;
    public final static int PROTOCOL_REQUEST_MAIL_CONTENT_DATA = 85;
    /**
     * Ids 101 to 104 all use NowLoading. 101, 102 and 104 are pre-login ids; 103 (password change)
     * is not.
     */
    public final static int PROTOCOL_LOGIN_MOBILEMAILACCOUNT = 101;
    public final static int PROTOCOL_REQUEST_MOBILEMAILACCOUNT = 102;
    public final static int PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 103;
    public final static int PROTOCOL_FORGOT_MOBILEMAILACCOUNT = 104;
    /**
     * Id 105 builds UjOrderCreate with no waiting message and is not pre-login.
     */
    public final static int PROTOCOL_CREATE_BILLING_ORDER = 105;
    
    public final static int PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS = 112;
    public final static int PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND = 113;
    public final static int PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND = 114;
    /**
     * Ids 115 to 118 map as follows: 115 to PurchaseStart with Waiting, 116 to ItemCountQuery with
     * no message, 117 to PurchaseUpdate with NowLoading and 118 to PurchaseRefresh with no
     * message. None of them is pre-login.
     */
    public final static int PROTOCOL_EROLABS_REQUEST_PURCHASE = 115;
    public final static int PROTOCOL_EROLABS_REQUEST_ORDER_LIST = 116;
    public final static int PROTOCOL_EROLABS_UPDATE_ECOIN = 117;
    public final static int PROTOCOL_EROLABS_CONFIRM_ORDER = 118;
    /**
     * Id 119 builds RestoreAccountRequest and is a pre-login id. RESET_ACCOUNT (111) builds
     * DeleteAccountRequest and is not. Both use NowLoading.
     */
    public final static int PROTOCOL_REGRET_RESET_ACCOUNT = 119;

    /** Verify Order */
    public final static int PROTOCOL_BILLING_CLIENT_VERIFY = 50;
    /** Confirm order */
    public final static int PROTOCOL_BILLING_CLIENT_CONSUME = 51;

    /**
     * No BillingClient constant has the value 52, so createRequest(52) gives null. Ids 53 to 56
     * map to CreateOrder, OrderListSync, OrderStatusRequest and OrderConfirm; only 53 sets a
     * message (RequestUJOrder).
     */
    public final static int PROTOCOL_BILLING_CLIENT_CREATE = 53;
    public final static int PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST = 54;
    public final static int PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR = 55;
    public final static int PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE = 56;

    /**
     * The StoreKit ids 60 to 64 have no case in createRequest(int), so each of them gives null.
     */
    public final static int PROTOCOL_STOREKIT_VERIFY = 60;
    public final static int PROTOCOL_STOREKIT_CONSUME = 61;
    public final static int PROTOCOL_STOREKIT_PRODUCT_ID = 62;

    public final static int PROTOCOL_STOREKIT_CREATE = 63;
    public final static int PROTOCOL_STOREKIT_GET_ORDER_LIST = 64;

    /**
     * Id 75 builds GiftCodeRedeemRequest and 76 builds GiftCountRequest. Neither sets a waiting
     * message or is pre-login.
     */
    public final static int PROTOCOL_GIFT_CODE_REDEEM = 75;
    public final static int PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST = 76;

    /**
     * Id 111 is declared before 110. 110 (PgsSyncRequest) is pre-login and sets no message.
     */
    public final static int PROTOCOL_RESET_ACCOUNT = 111;
    public final static int PROTOCOL_SYNC_PGS_DATA = 110;

    /**
     * Id 70 builds ProductInfoQuery with no waiting message.
     */
    public final static int PROTOCOL_GET_GOODS_LIST = 70;

    /**
     * Id 999 has no case in createRequest(int). Only createRequest(int, int) builds a command for it.
     */
    public final static int PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;

    /**
     * POSTJS and PSOTEN are single-character string constants and keep the names given here.
     */
    public final static String POSTJS = "p";
    
    public final static String PSOTEN = "e";
    /**
     * These string constants, like the int constants, are compile-time constants that Java inlines
     * into other classes at their use sites. After a value change, every class that reads one must
     * be recompiled to see the new value.
     */
    public final static String JDKEY_CMD = "cmd";
    public final static String JDKEY_DATA = "data";
    public final static String JDKEY_REPLY = "reply";
    public final static String JDKEY_OS = "os";
    public final static String JDKEY_BATCH_CMD_COUNT = "count";
    public final static String JDKEY_BATCH_CMD_LIST = "cmds";
    public final static String JDKEY_SVRCB = "SVRCB";
    public final static String JDKEY_GMCMD = "cmdstr";
    public final static String JDKEY_UJACCOUNT = "ujaccount";
    public final static String JDKEY_UJPASSWORD = "ujpassword";
    public final static String JDKEY_STATUS = "status";
    public final static String JDKEY_USERIP = "ip";
    public final static String JDKEY_PASSWORD = "password";
    public final static String JDKEY_SESSION = "session";
    public final static String JDKEY_PASSKEYS = "keys";
    public final static String JDKEY_NEWPASSWORD = "newujpassword";
    public final static String JDKEY_BUNDLE_VERSION = "bundle_version";
    public final static String JDKEY_SETTING_VERSION = "setting_version";
    public final static String JDKEY_BUNDLE_NAME = "bundle_name";
    public final static String JDKEY_DEBUG_REQ_COUNTER = "drc";
    public final static String JDKEY_BIGQ = "bigQuery";
    public final static String JDKEY_PROFPHP = "profphp";
    public final static String JDKEY_ERROR = "error";
    public final static String JDKEY_MOBILEMAILACCOUNT = "mobilemailaccount";
    public final static String JDKEY_MOBILEMAILPASSWORD = "mobilemailpassword";
    public final static String JDKEY_NEW_MOBILEMAILPASSWORD = "newmobilemailpassword";

    /**
     * Android is 1 and iOS is 2; neither uses 0.
     */
    public final static int OS_ANDROID = 1;
    public final static int OS_IOS = 2;

    /**
     * NO_REPLACE and BIND_NO_REPLACE are both 0.
     */
    public final static int NO_REPLACE = 0;

    /**
     * BIND values run from 0 to 2.
     */
    public final static int BIND_NO_REPLACE = 0;
    public final static int BIND_OLD_ACCOUNT = 1;
    public final static int BIND_NEW_ACCOUNT = 2;

    /**
     * CHOICE_OLD_ACCOUNT and CHOICE_NOW_ACCOUNT have the same values as BIND_OLD_ACCOUNT (1) and
     * BIND_NEW_ACCOUNT (2). Since all are plain ints, a comparison between the two groups matches
     * without any type check.
     */
    public final static int CHOICE_OLD_ACCOUNT = 1;

    public final static int CHOICE_NOW_ACCOUNT = 2;

    //绑定错误
    public final static int STATUS_ALREADY_BIND = 36003;    //已绑定 重复绑定

    /**
     * Bind codes cover every value from 36001 to 36011. They are spread across this class: 36001,
     * 36002 and 36007 to 36011 are declared further down or earlier, not next to 36003 to 36006.
     */
    public final static int STATUS_UNKNOWN_BIND_OPTION = 36004;    //未知的绑定选项

    public final static int STATUS_CREATE_PLAYER_ENTITY_FAIL = 36005;    //创建playerId失败

    public final static int STATUS_EXECUTE_FUNCTION_FAIL = 36006;   //执行function失败

    /**
     * Store codes use 67001 to 67048. 67042 and 67043 are not declared anywhere in this class, and
     * the rest are spread across several groups.
     */
    public final static int STATUS_UJ_ORDER_ID_IS_EMPTY = 67019;    //没有提供uj_order_id
    
    public final static int STATUS_LOAD_ORDER_LIST_FAIL = 67020;    //载订单列表错误

    public final static int STATUS_GET_ALL_PRODUCT_ID_FAIL = 67021;    //取所有商品信息失败

    /**
     * 67017 sits here, between 67021 and 67022, even though its value is lower than both.
     */
    public final static int STATUS_CHECK_SIGNATURE_FAIL = 67017;    //验证签名失败

    public final static int STATUS_GOOGLE_RSA_KEY_NOT_MATCH = 67022;    //Google RSA校验码不正确

    public final static int STATUS_CHARACTER_NOT_EXIST = 67023;    //角色不存在

    public final static int STATUS_LOAD_CHARACTER_DATA_LIST_FAIL = 67024;    //角色信息错误

    /**
     * Codes 0 to 7 overlap in value with protocol ids and mode constants. A protocol id passed
     * where a status is expected still compiles and compares equal.
     */
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_GET_PASSWORD_ENTITY_FAIL = 1; // 账号有误
    public final static int STATUS_CHECK_PASSWORD_FAIL = 2; // 密码有误
    public final static int STATUS_BLOCKED_TEMPORARILY = 3; // 稍候再试
    public final static int STATUS_PARAM_ERROR = 4; // 参数有误
    public final static int STATUS_AUTH_FAIL = 5; // 验证失败
    public final static int STATUS_ACCOUNT_IS_LOCKED = 6; // 被锁定
    public final static int STATUS_ACCOUNT_IS_RESET = 7; // 已重置
    /**
     * 36010 belongs to the bind range even though it is declared after the 0 to 7 group.
     */
    public final static int STATUS_NOT_BIND = 36010;    //尚未绑定平台账号

    /**
     * 190 is not part of any of the five-digit ranges.
     */
    public final static int STATUS_FACEBOOK_NOT_AUTH = 190;

    /**
     * Reset codes use 42001 to 42003.
     */
    public final static int STATUS_ACCOUNT_NOT_RESET = 42001; // 账号未重置

    /**
     * STATUS_REGRET_ values follow STATUS_ACCOUNT_NOT_RESET (42001) as 42002 and 42003. No other
     * constant shares this range.
     */
    public final static int STATUS_REGRET_RESET_TIMEOUT = 42002;
    public final static int STATUS_REGRET_PLAYERID_IS_EMPTY = 42003;

    /**
     * 36001 and 36002 continue the bind range above; 36007 comes last in the declarations.
     */
    public final static int STATUS_INPUT_BIND_PARAMS_ERROR = 36001;

    public final static int STATUS_PARAM_BIND_COUNT_ERROR = 36002;

    public final static int STATUS_UNBIND_ACCOUNT_NOT_MATCH = 36008;

    public final static int STATUS_UNBIND_UID_NOT_MATCH = 36009;

    public final static int STATUS_BIND_ACCOUNT_ALREADY_BIND_OTHER_SNS = 36011;

    public final static int STATUS_ALREADY_BIND_OTHER = 36007;

    /**
     * NONE is -1, just below SNS_LOGIN (0). It therefore cannot be confused with any SNS mode
     * value from 0 to 3.
     */
    public final static int NONE = -1;
    public final static int SNS_LOGIN = 0;
    public final static int SNS_BIND = 1;
    public final static int SNS_UNBIND = 2;
    public final static int SNS_LOGIN_EXIST_ACCOUNT = 3;

    /**
     * General request codes use 41001 to 41010. They are declared in several places (here,
     * STATUS_TOO_MANY_REQUEST, STATUS_GET_NET_RESPONSE_ERROR and STATUS_GET_NETWORK_ERROR to
     * STATUS_PLAYER_NOT_LOGIN) rather than in order.
     */
    public final static int STATUS_PARAM_COUNT_ERROR = 41002;


    //与商城相关的错误
    public final static int STATUS_GET_PARAMS_FOR_CREATE_ORDER_FAIL = 67002; // 创建订单失败

    /**
     * 67001 is declared after 67002 here; the values do not follow declaration order.
     */
    public final static int STATUS_UNKNOWN_ACTION = 67001; // 未知操作
    
    public final static int STATUS_UNKNOWN_PLATFORM = 67004; // 不支持该平台

    public final static int STATUS_GET_ITEM_INFO_FAIL = 67003; // 获取item资讯失败
    /**
     * 67040 falls between 67039 and 67041, which are declared further down.
     */
    public final static int STATUS_GET_ITEM_ID_FAIL = 67040; // 无法转换product_id转item_id

    public final static int STATUS_CREATE_UJ_ORDER_FAIL = 67005; // 创建订单失败


    public final static int STATUS_UPDATE_UJ_ORDER_FAIL = 67013; // 更新订单失败
    public final static int STATUS_ALREADY_OFFER_PRODUCT = 67018; // 商品已购买且无法再次购买


    /**
     * 67028 and 67026 are declared in this order, with 67027 placed much later among the
     * parameter-failure codes.
     */
    public final static int STATUS_LOAD_SUBSCRIPTION_LIST_FAIL = 67028;
    public final static int STATUS_MISS_SOME_CHARACTER_DATA = 67026;

    public final static int STATUS_ORDER_ALREADY_EXISTS = 67006; // 订单已存在
    public final static int STATUS_OFFER_PRODUCT_FAIL = 67014;

    public final static int STATUS_CREATE_ENTITY_FAIL = 67007; // 创建订单实例失败
    public final static int STATUS_BUYER_PLAYER_ID_NOT_MATCH = 67012;

    /**
     * 67039 and 67041 complete the 6703x to 6704x run that is declared below and above.
     */
    public final static int STATUS_BILLING_NOT_READY = 67039;   // Billing client not ready.

    public final static int STATUS_COME_FROM_BAN_COUNTRY = 67033;
    public final static int STATUS_INVALID_ITEM = 67035;
    public final static int STATUS_COME_FROM_BAN_IP = 67037;
    public final static int STATUS_SERVER_FORCE_CONSUME= 67038;
    public final static int STATUS_CREATE_HANDLE_LOST_GOLD_EVENT = 67041;

    //找不到订单
    public final static int STATUS_ORDER_NOT_FOUND = 67009;

    //获取entity错误
    public final static int STATUS_GET_ENTITY_FAIL = 67010;

    public final static int STATUS_PRODUCT_ID_NOT_MATCH = 67011;


    public final static int STATUS_PAY_PRODUCT_ID_IS_EMPTY = 67030;
    public final static int STATUS_PLAYER_ID_IS_EMPTY = 67032;

    public final static int STATUS_SUBSCRIPTION_ALREADY_EXISTS = 67029;

    public final static int STATUS_RENEWABLE_SUBSCRIPTION_NOT_FOUND = 67031;

    /**
     * 71002 is declared here; the rest of the 71001 to 71004 range is split across two other
     * places.
     */
    public final static int STATUS_PASSWORD_NOT_MATCH = 71002;

    public final static int STATUS_ALREADY_IN_BILLING_LIST = 67036;

    public final static int STATUS_TP_ACCOUNT_IS_NOT_LOGIN = 67047;

    public final static int STATUS_BILLING_IS_NOT_SUPPORTED = 67046;

    public final static int STATUS_GET_PARAMS_FOR_CHECK_ORDER_INFO = 67048;

    //角色找不到
    public final static int STATUS_PLAYER_ID_NOT_EXISTS = 71004;
    /**
     * 41010 is the top of the general request range 41001 to 41010.
     */
    public final static int STATUS_TOO_MANY_REQUEST = 41010;

    public final static int STATUS_GET_BILLING_ORDER_LIST_ENTITY_FAILED= 67034;

    public final static int STATUS_GET_NET_RESPONSE_ERROR = 41007;
    
    /**
     * 67044 and 67045 are listed next to each other; 67046 to 67048 come earlier.
     */
    public final static int STATUS_THIRD_WEB_API_NO_RESPONSE = 67044; 
    public final static int STATUS_THIRD_WEB_API_ERROR_RESPONSE = 67045;

    /**
     * Gift-code values run from 61001 to 61018, with 61016 not declared. They are not listed in
     * value order: for example, 61008 comes before 61006, and 61001 comes after 61009.
     */
    public final static int STATUS_GIFT_CODE_LOT_IS_EXISTS = 61002;
    public final static int STATUS_GIFT_CODE_IS_EXISTS = 61003;
    public final static int STATUS_GIFT_CODE_LOT_NOT_FOUND = 61008;
    public final static int STATUS_GIFT_CODE_FORMAT_IS_NOT_CORRECT = 61006;
    public final static int STATUS_GIFT_CODE_NOT_FOUND = 61009;
    public final static int STATUS_UNKNOWN_GIFT_CODE_TYPE = 61001;
    public final static int STATUS_GIFT_CODE_NOT_ENABLED = 61010;
    public final static int STATUS_GIFT_CODE_USED = 61004;
    public final static int STATUS_GIFT_CODE_RECEIVED = 61011;
    public final static int STATUS_GIFT_CODE_INVALID_INPUT_PARAMS = 61012;
    public final static int STATUS_GIFT_CODE_EXPIRED = 61013;
    public final static int STATUS_GIFT_CODE_NOT_ELIGIBLE = 61014;
    public final static int STATUS_GIFT_CODE_EXCEEDED_AVAILABLE_COUNT = 61015;
    public final static int STATUS_GIFT_CODE_DUPLICATE = 61018;
    public final static int STATUS_GIFT_CODE_WRONG_SERVER = 61017;
    /**
     * 61007 and 61005 are the last gift codes declared, even though they are low in the range.
     */
    public final static int STATUS_EXCHANGE_GIFT_CODE_COOL_DOWN = 61007;
    public final static int STATUS_GIFT_CODE_CHAR_REACHED_ENTER_TIME = 61005;
    
    /**
     * Password and player codes use 71001 to 71004; 71002 and 71004 are declared earlier, as
     * STATUS_PASSWORD_NOT_MATCH and STATUS_PLAYER_ID_NOT_EXISTS.
     */
    public final static int STATUS_PASSWORD_FORMAT_INVALID = 71001;
    public final static int STATUS_PASSWORD_IS_EMPTY = 71003;
    
    /**
     * 41004 to 41009 are declared here out of order; 41002, 41007 and 41010 appear earlier in the
     * class.
     */
    public final static int STATUS_GET_NETWORK_ERROR = 41006;
    public final static int STATUS_GET_UNKNOWN_EXCEPTION = 41005;
    
    public final static int STATUS_GET_PLATFORM_MGR_EXCEPTION = 41004;
    public final static int STATUS_INPUT_PARAMS_ERROR = 41001;
    public final static int STATUS_GET_ACCOUNT_ID_FAIL = 41003;
    public final static int STATUS_GET_SERVICE_ERROR = 41008;

    public final static int STATUS_PLAYER_NOT_LOGIN = 41009;

    /**
     * 67008, 67015, 67016, 67027 and 67025 cover failures while reading parameters. Their values
     * are scattered across the 67xxx range.
     */
    public final static int STATUS_GET_PARAMS_FOR_VERIFY_ANDROID_ORDER_FAIL = 67008;
    
    public final static int STATUS_GET_PARAMS_FOR_VERIFY_IOS_ORDER_FAIL = 67015;

    public final static int STATUS_GET_PARAMS_FOR_UPDATE_ORDER_FAIL = 67016;
    
    public final static int STATUS_GET_PARAMS_FOR_VERIFY_IOS_SUBSCRIPTION_FAIL = 67027;
    
    public final static int STATUS_GET_PARAMS_FOR_GET_ORDER_LIST_FAIL = 67025;

    /**
     * The url is passed straight to the base queue. Each id below is added once to the inherited
     * preLoginProtocols. Login, account-rule, settings, SMS data, PGS sync and regret-reset ids
     * are included. Bind, unbind, billing, RESET_ACCOUNT and PROTOCOL_LOGIN_SESSION (9) are not. A
     * new id that must be in this set has to be added here.
     */
    public MarsNetworkAgent(String url) {
        // super(url) must be the first statement in a Java constructor. The adds below run only
        // after the base constructor returns, and they fill the preLoginProtocols that it
        // inherits.
        super(url);
        // Nineteen ids are added in all. The order here does not follow their numeric order;
        // settings (0) is added after the login and mobile-mail ids.
        preLoginProtocols.add(PROTOCOL_LOGIN_QUICKLOGIN);
        preLoginProtocols.add(PROTOCOL_LOGIN_ONECLICK);
        preLoginProtocols.add(PROTOCOL_LOGIN_ONECLICK_V2);
        preLoginProtocols.add(PROTOCOL_LOGIN_PLAYERID);
        preLoginProtocols.add(PROTOCOL_LOGIN_PLATFORM);
        preLoginProtocols.add(PROTOCOL_LOGIN_PLATFORMV2);
        preLoginProtocols.add(PROTOCOL_LOGIN_EXIST_PLATFORM);
        preLoginProtocols.add(PROTOCOL_ASK_USER_RULE_OUTER);
        preLoginProtocols.add(PROTOCOL_ASK_USER_RULE_INNER);
        preLoginProtocols.add(PROTOCOL_LOGIN_MOBILEMAILACCOUNT);
        preLoginProtocols.add(PROTOCOL_REQUEST_MOBILEMAILACCOUNT);
        preLoginProtocols.add(PROTOCOL_FORGOT_MOBILEMAILACCOUNT);
        preLoginProtocols.add(PROTOCOL_REQUEST_SETTINGS);
        preLoginProtocols.add(PROTOCOL_TL_CHECK_IS_ROBOT);
        preLoginProtocols.add(PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE);
        preLoginProtocols.add(PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN);
        // 110 and 84 are the only ids in this set whose cases have no connection to login or
        // account rules.
        preLoginProtocols.add(PROTOCOL_SYNC_PGS_DATA);
        preLoginProtocols.add(PROTOCOL_REQUEST_TELEPHONE_SMS_DATA);
        // 119 is registered while its sibling 111 is left out, so the two reset ids are treated
        // differently by the base class.
        preLoginProtocols.add(PROTOCOL_REGRET_RESET_ACCOUNT);
    }

    /**
     * Overrides the two-argument form declared by the base class.
     */
    @Override
    public NetTaskHandlerBase createRequest(int protocol, int param) {
        // Only id 999 gives a handler. For example, createRequest(999, 5) returns new
        // ProtocolListRequest(1002, 5), while createRequest(38, 5) returns null. Conversely,
        // createRequest(999) with one argument returns null, because the switch below has no case
        // for 999.
        return protocol != PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS ? null : new ProtocolListRequest(1002, param);
    }

    // Builds the command for a protocol id; unsupported ids give null.
    @Override
    public NetTaskHandlerBase createRequest(int protocol) {
        // command has no initializer. Every case and the default assign it before break, which
        // lets the single return compile. If a case lost its break, control would fall into the
        // next case and that case's handler would replace this one.
        NetTaskHandlerBase command;
        switch (protocol) {
            // Every case passes the same constant 1002 to its handler, the same value used by the
            // two-argument form. A new handler should follow the same pattern.
            case PROTOCOL_REQUEST_SETTINGS:
                command = new SettingsInitRequest(1002);
                break;
            case PROTOCOL_LOGIN_QUICKLOGIN:
                command = new HashedAccountLogin(1002);
                // The waiting message is set on the new instance after construction, using text
                // looked up from a UjTools resource key. Cases without this call leave the message
                // as the handler's own constructor set it.
                command.setWaitingMessage(UjTools.GetStringResource("NowLogining"));
                break;
            case PROTOCOL_LOGIN_ONECLICK:
                // Ids 2 and 3 build different handler classes (OneClickLoginReply and
                // OneClickLoginRequest) but show the same message key, GetingUserData.
                command = new OneClickLoginReply(1002);
                command.setWaitingMessage(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_ONECLICK_V2:
                command = new OneClickLoginRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLAYERID:
                command = new DeviceLoginReply(1002);
                command.setWaitingMessage(UjTools.GetStringResource("GetingUserData"));
                break;
            case PROTOCOL_LOGIN_PLATFORM:
                command = new AccountLogin(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_SEND_LOGTOSERVER:
                command = new LogReportRequest(1002);
                break;
            case PROTOCOL_REQUEST_BINDPLATFORM:
                command = new PlatformBind(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_PLATFORMV2:
                command = new FacebookTokenReply(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            // Id 12 uses the commerce.rest OrderListRequest named in the imports. Id 43 below uses
            // the onestore class of the same simple name.
            case PROTOCOL_REQUEST_UJ_ORDER_LIST:
                command = new OrderListRequest(1002);
                break;
            case PROTOCOL_MODIFY_PLAYERID_PASSWORD:
                command = new ChangePassword(1002);
                command.setWaitingMessage(UjTools.GetStringResource("PasswordModifying"));
                break;
            case PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET:
                command = new WebBillingTokenRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("ujwebbillingCreate"));
                break;
            case PROTOCOL_NICKNAME_SET:
                command = new NicknameRequest(1002);
                break;
            case PROTOCOL_REQUEST_UNBINDPLATFORM:
                command = new PlatformUnbind(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_LOGIN_EXIST_PLATFORM:
                command = new SessionTokenReply(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            // The cases test 25 before 26, while the declarations list 26 first. Order inside a
            // switch has no effect when each case ends with break.
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS:
                command = new StatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_START_TELEPHONE_BIND:
                command = new StartTelephoneBindRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_BIND:
                command = new VerifyCodeRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_PASS:
                command = new VerifyCodeStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_DO_TELEPHONE_VERIFY_PASS:
                command = new PassResultRequest(1002);
                break;
            case PROTOCOL_REQUEST_UPLOAD_SESSION_KEY:
                command = new SessionKeyRequest(1002);
                break;
            case PROTOCOL_TL_CHECK_IS_ROBOT:
                command = new TelephoneRobotCheckRequest(1002);
                break;
            case PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE:
                command = new TelephoneVerifyRequest(1002);
                break;
            case PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN:
                command = new TelephoneVerify(1002);
                break;
            case PROTOCOL_GPP_CHECK_ORDER_INFO:
                command = new OrderStateQuery(1002);
                break;
            case PROTOCOL_GPP_CLAIM_ORDER:
                command = new OrderVerify(1002);
                command.setWaitingMessage(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_ASK_USER_RULE_OUTER:
                command = new UserRuleAgreementRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_ASK_USER_RULE_INNER:
                command = new UserRuleStatusRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            // OneStore cases 41 and 42 reuse the RequestUJOrder and VerifyOrder keys from the
            // BillingClient create and verify cases.
            case PROTOCOL_ONESTORE_CREATE_ORDER:
                command = new CreateOrderRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_ONESTORE_VERIFY_ORDER:
                command = new VerifyOrderRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST:
                // The fully qualified name is required here because of the import clash described
                // at the constant for id 43.
                command = new com.pribevan.mars.net.marsagent.rule.onestore.OrderListRequest(1002);
                break;
            case PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID:
                command = new ProductIdListRequest(1002);
                break;
            // Case 50 builds PurchaseQuery and case 51 builds PurchaseVerify. Their messages are
            // VerifyOrder and Waiting.
            case PROTOCOL_BILLING_CLIENT_VERIFY:
                command = new PurchaseQuery(1002);
                command.setWaitingMessage(UjTools.GetStringResource("VerifyOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_CONSUME:
                command = new PurchaseVerify(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_BILLING_CLIENT_CREATE:
                command = new CreateOrder(1002);
                command.setWaitingMessage(UjTools.GetStringResource("RequestUJOrder"));
                break;
            case PROTOCOL_BILLING_CLIENT_GET_ORDER_LIST:
                command = new OrderListSync(1002);
                break;
            case PROTOCOL_BILLING_CLIENT_CONSUME_REPAIR:
                command = new OrderStatusRequest(1002);
                break;
            case PROTOCOL_BILLING_CLIENT_RECORD_PENDING_PURCHASE:
                command = new OrderConfirm(1002);
                break;
            case PROTOCOL_GET_GOODS_LIST:
                command = new ProductInfoQuery(1002);
                break;
            case PROTOCOL_GIFT_CODE_REDEEM:
                command = new GiftCodeRedeemRequest(1002);
                break;
            case PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST:
                command = new GiftCountRequest(1002);
                break;
            case PROTOCOL_REQUEST_MAIL_VERIFY_STATUS:
                command = new MailStatusQuery(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MAIL_BIND:
                command = new MailCodeRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MAIL_BIND:
                command = new MailBindRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE:
                command = new AreaCodeListRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_TELEPHONE_SMS_DATA:
                command = new SmsTestDialogRequest(1002);
                // This fixed literal is shown as is, with no resource lookup, unlike most cases.
                command.setWaitingMessage("Waiting for MSDK server ...");
                break;
            case PROTOCOL_REQUEST_MAIL_CONTENT_DATA:
                command = new MailTestDialog(1002);
                command.setWaitingMessage("Waiting for MSDK server ...");
                break;
            case PROTOCOL_LOGIN_MOBILEMAILACCOUNT:
                command = new MailLogin(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOBILEMAILACCOUNT:
                command = new CreateAccountRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
                command = new MailModifyPassword(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_FORGOT_MOBILEMAILACCOUNT:
                command = new MobileMailForgotPassword(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_CREATE_BILLING_ORDER:
                command = new UjOrderCreate(1002);
                break;
            case PROTOCOL_SYNC_PGS_DATA:
                command = new PgsSyncRequest(1002);
                break;
            // Id 111 builds DeleteAccountRequest; id 119 further down builds
            // RestoreAccountRequest.
            case PROTOCOL_RESET_ACCOUNT:
                command = new DeleteAccountRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS:
                command = new MailStatusRequest(1002);
                break;
            case PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND:
                command = new MailVerifyCodeRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND:
                command = new MailVerifyCodeCheckRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Authing"));
                break;
            // Waiting is used only here and at id 51.
            case PROTOCOL_EROLABS_REQUEST_PURCHASE:
                command = new PurchaseStart(1002);
                command.setWaitingMessage(UjTools.GetStringResource("Waiting"));
                break;
            case PROTOCOL_EROLABS_REQUEST_ORDER_LIST:
                command = new ItemCountQuery(1002);
                break;
            case PROTOCOL_EROLABS_UPDATE_ECOIN:
                command = new PurchaseUpdate(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            case PROTOCOL_EROLABS_CONFIRM_ORDER:
                command = new PurchaseRefresh(1002);
                break;
            case PROTOCOL_REGRET_RESET_ACCOUNT:
                command = new RestoreAccountRequest(1002);
                command.setWaitingMessage(UjTools.GetStringResource("NowLoading"));
                break;
            // The default catches every id without a case, including declared ones (9, 10, 11, 13,
            // 17, 60 to 64 and 999) and undeclared values such as -1 or 52. The result is null, so
            // callers must check for null before using it.
            default:
                command = null;
                break;
        }
        // Each call returns a new handler instance, so no handler is shared between two calls.
        return command;
    }
}
