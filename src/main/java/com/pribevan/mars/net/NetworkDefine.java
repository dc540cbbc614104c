/*
 * Collects the numeric command and reply ids used by the request queues, string log-type codes,
 * the AgentID enum and three string transforms. Each transform uses a key computed once by
 * XxteaCipher.encrypt while the class loads. Field initializers and static blocks run in textual
 * order, so protoKey is set first, then the first standalone block runs, then encryptKey, then the
 * second block, then replyKey. En_ProtoString encrypts a seeded triple with protoKey.
 * En_EncryptString and Decrypt_Reply pass input through ChecksumCodec with encryptKey and
 * replyKey.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.common.utils.XxteaCipher;
import com.pribevan.mars.core.net.NetworkDefineBase;

public class NetworkDefine extends NetworkDefineBase {
	/**
	 * Both defaults are negative, so they cannot collide with any preset id below, all of which
	 * are zero or greater.
	 */
	public static final int DEFAULT_CMD   = -99 ;
	public static final int DEFAULT_REPLY = -999;

	// preset all request command id
	public static final int JSPLAIN =  0;
	/**
	 * These values from 0 to 3, and TOTAL at 6, overlap no other id in this class, since the next
	 * lowest is 11.
	 */
	public static final int BASE64 =   1;
	public static final int ENCRYPTED =2;
	public static final int QUHASH =   3;
	public static final int TOTAL =    6;
	
	public static final int SENDLOGTOSERVER= 30;
	public static final int SENDLOGTOCLIENT= 31;
	
	/**
	 * Most pairs set the reply to the request plus one, for example REQUESTSETTINGS 11 and
	 * REQUESTSETTINGS_REPLY 12.
	 */
	public static final int REQUESTSETTINGS=11;
	public static final int REQUESTSETTINGS_REPLY=12;
	
	public static final int REQUESTBINDPLATFORM=36;
	public static final int REQUESTBINDPLATFORM_REPLY=37;
	public static final int REQUESTUNBINDPLATFORM=38;
	public static final int REQUESTUNBINDPLATFORM_REPLY=39;
	/**
	 * This pair breaks the plus-one rule: 40 replies with 42, because 41 is taken by
	 * REQUESTHASHEDACCOUNTIDBYSNS; likewise 43 replies with 45, because 44 is
	 * LOGINBYHASHEDACCOUNTID.
	 */
	public static final int REQUESTHASHEDACCOUNTID=40;
	public static final int REQUESTHASHEDACCOUNTID_REPLY=42;
	public static final int REQUESTHASHEDACCOUNTIDBYSNS=41;
	public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID=43;
	public static final int REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY=45;
	
	public static final int SIMULATETOKEN=46;
	public static final int SIMULATETOKEN_REPLY=47;
	/**
	 * Declared out of numeric order, between 47 and 48, and it has no reply constant of its own.
	 */
	public static final int LOGINBYHASHEDACCOUNTID=44;
	public static final int LOGIN=48;
	public static final int LOGIN_REPLY=49;
	
	public static final int BATCHCOMMAND=50;
	public static final int BATCHCOMMAND_REPLY=51;
	public static final int VERIFYDESIGNVERSION=52;
	public static final int VERIFYDESIGNVERSION_REPLY=53;
	
	public static final int GMINSTRUCTION=54; 
	public static final int GMINSTRUCTION_REPLY=55;
	/**
	 * A reply id with no matching request constant.
	 */
	public static final int SERVICEERROR_REPLY=56;
	public static final int GETWEBVIEWUJTOKEN = 63;
	public static final int GETWEBVIEWUJTOKEN_REPLY = 64;

	public static final int REGISTERPUSHSERVICEID = 65;
	public static final int REGISTERPUSHSERVICEID_REPLY = 66;
	
	public static final int MODIFYPLAYERIDPASSWORD = 70;
	public static final int MODIFYPLAYERIDPASSWORD_REPLY = 71;
	
	public static final int BILLINGACTIONV2=67;
	public static final int BILLINGACTIONV2_REPLY=68;
	
	public static final int REQUESTHASHEDACCOUNTIDV2 = 69;
	public static final int REQUESTHASHEDACCOUNTIDBYSNSV2 = 72;
	
	public static final int REQUESTPLAYERBINDSNSDATA = 73;
	public static final int REQUESTPLAYERBINDSNSDATA_REPLY = 74;

	public static final int RequestTelephoneLoginAction = 109;
	public static final int RequestTelephoneLoginAction_reply = 110;

	public static final int RequestTelephonePassAction = 92;
	public static final int RequestTelephonePassAction_reply = 93;

	public static final int RequestTelephoneBindAction = 90;
	public static final int RequestTelephoneBindAction_reply = 91;
	
	public static final int RequestTelephoneVerifyStatus = 88;
	public static final int RequestTelephoneVerifyStatus_reply = 89;
	
	public static final int RequestUploadSessionKey = 94;
	public static final int RequestUploadSessionKey_reply = 95;

	public static final int RequestAskUserRuleStatus = 107;
	public static final int RequestAskUserRuleStatus_reply = 108;

	public static final int REQUESTSETNICKNAME = 101;

	public static final int REQUESTSETNICKNAME_REPLY = 102;
	
	public static final int GetGoodsList = 57;
	public static final int GetGoodsList_reply = 58;
	
	public static final int HostInfoAction = 103;
	public static final int HostInfoAction_reply = 104;
	
	public static final int SteamAction = 105;
	public static final int SteamAction_reply = 106;
	
	/**
	 * From here, many replies use the request times ten plus one instead of plus one, for example
	 * 83 gives 831 and 80 gives 801; 113, 123 and 134 give 1131, 1231 and 1341 in the same way.
	 */
	public static final int FORGOTMOBILEMAILACCOUNT = 83;
	public static final int FORGOTMOBILEMAILACCOUNT_REPLY = 831;

	public static final int REQUESTMOBILEMAILACCOUNT = 80;
	public static final int REQUESTMOBILEMAILACCOUNT_REPLY = 801;
	public static final int REQUESTMOBILEMAILACCOUNTBYSNS = 81;
	public static final int REQUESTMOBILEMAILACCOUNTBYSNS_REPLY = 811;
	public static final int LOGINBYMOBILEMAILACCOUNT = 82;
	public static final int LOGINBYMOBILEMAILACCOUNT_REPLY = 821;

	public static final int GiftCodeAction = 61;
	public static final int GiftCodeAction_reply = 62;

	public static final int MODIFYMOBILEMAILACCOUNTPASSWORD = 84;
	public static final int MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY=841;

	/**
	 * Stands alone, with no request constant paired to it.
	 */
	public static final int UJAPI_REPLY = 85;

	public static final int UJWEB_BILLING_GETTOKEN = 86;
	public static final int UJWEB_BILLING_GETTOKEN_REPLY = 87;

	public static final int  BillingClientAction = 113;
	public static final int  BillingClientAction_reply = 1131;

	public static final int RequestTelephoneVerifyAreaCode = 123;
	public static final int RequestTelephoneVerifyAreaCode_reply = 1231;

	public static final int RequestCreateUjOrder = 124;
	public static final int RequestCreateUjOrder_reply = 1241;

	public static final int REQUESTSYNCPGSDATA = 125;
	public static final int REQUESTSYNCPGSDATA_REPLY = 1251;

	public static final int REQUESTRESETACCOUNT = 126;
	public static final int REQUESTRESETACCOUNT_REPLY = 1261;
	
	public static final int RequestTelephoneVerifySMSData = 128;
	public static final int RequestTelephoneVerifySMSData_reply = 1281;


	public static final int REQUEST_MAIL_BIND_ACTION = 121;
	public static final int REQUEST_MAIL_BIND_ACTION_REPLY = 1211;

	public static final int REQUEST_MAIL_VERIFY_STATUS = 122;
	public static final int REQUEST_MAIL_VERIFY_STATUS_REPLY = 1221;

	public static final int GPPClaimOrder = 115;
	public static final int GPPClaimOrder_reply = 116;

	public static final int OneStoreAction = 111;
	public static final int OneStoreAction_reply = 112;

	public static final int REQUEST_MAIL_CONTENT_DATA = 131;
	public static final int REQUEST_MAIL_CONTENT_DATA_REPLY = 1311;

	public static final int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS = 132;
	public static final int REQUEST_EXISTEDHASHEDACCOUNTIDBYSNS_REPLY = 1321;

	public static final int REQUEST_MOJOY_MAIL_BIND_ACTION = 129;
	public static final int REQUEST_MOJOY_MAIL_BIND_ACTION_REPLY = 1291;
	public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS = 130;
	public static final int REQUEST_MOJOY_MAIL_VERIFY_STATUS_REPLY = 1301;

	public static final int REQUEST_REGRET_RESET_ACCOUNT = 134;
	public static final int REQUEST_REGRET_RESET_ACCOUNT_REPLY = 1341;

	public static final int REQUEST_UJ_ORDER_LIST = 135;
	public static final int REQUEST_UJ_ORDER_LIST_REPLY = 1351;

	/**
	 * The 300 range returns to the plus-one rule: 300 and 301, 302 and 303.
	 */
	public static final int DmmAction    = 300;
	public static final int DmmAction_reply    = 301;

	public static final int ErolabsAction    = 302;
	public static final int ErolabsAction_reply    = 303;
	
	public static final int REPLY_CLIENT_MESSAGE = 999;
	
    // Log Type
    public static final String LogType_Error     = "0";
    /**
     * The log types are strings from "0" to "5", not ints, so comparisons against them need
     * equals.
     */
    public static final String LogType_Assert    = "1";
    public static final String LogType_Warning   = "2";
    public static final String LogType_Log       = "3";
    public static final String LogType_Exception = "4";
    public static final String LogType_Info      = "5";

	/**
	 * Computed once when the class loads and used only by En_ProtoString.
	 */
	private static String protoKey = XxteaCipher.encrypt("9aapruc&", "S4u?Hu");
	/**
	 * Draws a fresh seed on each call, so the output changes between calls; if generate returned
	 * 250, the plaintext would be "250,416,3", whose first two numbers sum to 666.
	 */
	public static String En_ProtoString()
	{
		int i = com.pribevan.mars.core.common.proto.ProtoSeed.generate();
		return XxteaCipher.encrypt(String.format("%d,%d,%d", i, 666 - i, 3), protoKey); 
	}
		
	/**
	 * Every value has its own case in NetworkAgentManager.createAgent, and its name becomes the
	 * queue's agentID string.
	 */
	public enum AgentID
	 {
		MarsAgent,
		GameAgent,
		ApiAgent,
		VoiceUploadAgent,
		VoiceDownloadAgent,
		ImagePersonalUploadAgent,
		ImageMessageUploadAgent,
	 }

    // result is not kept
    static
    {
		// Runs after protoKey is set and before encryptKey is set.
		XxteaCipher.encrypt("-uy!WA=8sw", "k3k8&3e=Es9U&Rax");
    }
    /**
     * Used only by En_EncryptString.
     */
    private static  String encryptKey =XxteaCipher.encrypt("=8sw", "&3jax"); 
    /**
     * Uses encryptKey, not replyKey, so encoding a request and decoding a reply go through
     * different keys.
     */
    public static String En_EncryptString(String input)
    {
		return com.pribevan.mars.core.common.utils.ChecksumCodec.encode(input, encryptKey); 
    }
    
    // result is not kept
    static
    {
		// Runs after encryptKey is set and before replyKey is set.
		XxteaCipher.encrypt("9*uvatu", "ey*Stu9a");
    }
    //Reply KEY
    private static  String replyKey = XxteaCipher.encrypt("atu", "8*+="); 
    /**
     * Decodes with replyKey, the last key initialized in this class.
     */
    public static String Decrypt_Reply(String input)
    {
		return com.pribevan.mars.core.common.utils.ChecksumCodec.decode(input, replyKey); 
    }
}
