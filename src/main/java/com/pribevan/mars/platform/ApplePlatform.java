/*
 * Runs Sign in with Apple through a web login frame and relays the outcome to the game. The
 * inherited Login calls DoLogin, which needs SetLoginURL to have been called first and then opens
 * frame 125 with that URL. The frame reports back through CompleteLogin, which starts the server
 * login on success and sends the result as message "1" on agent "13". DoMessageProcess maps
 * message "1" by reflection to MsgProcessSIWAResult, which forwards the numeric result to the
 * static Callback. Static helpers delegate bind, unbind and login to LoginMgr and keep the Apple
 * user id and display name in DictionaryPrefs.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.view.FrameViewFactory;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApplePlatform extends BasePlatform{    
    private static ApplePlatform instance = null;
    
    private String loginUrl = "";
    /**
     * Message id to handler table, filled in the constructor and read by DoMessageProcess;
     * Collections.synchronizedMap makes each get and put synchronized.
     */
    private Map<String, Method> appleMessageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
    
    public static final int AppleAuthorizationResult_Succeeded                  = 0;
    public static final int AppleAuthorizationResult_password_Succeeded         = 1;
    public static final int AppleAuthorizationResult_Failed                     = 2;
    public static final int AppleAuthorizationResult_Canceled                   = 3;
    
    public static String APPLE_PLATFORM_MSG_SIWA_RESULT                         = "1";
    
    /**
     * Set by the game; while it is null, every result reaching MsgProcessSIWAResult is only logged
     * as an error.
     */
    public static MessageProcess Callback = null;
    
    public interface MessageProcess {
        void doAppleEventSIWASucceeded(String[] args);
        void doAppleEventpasswordSucceeded(String[] args);
        void doAppleEventSIWAFailed(String[] args);
        void doEventUserCanceled(String[] args);
    }
    
    public ApplePlatform() {
        // 23 is stored as platformId and sent with every SendOrderRequest.
        super(23);
        
        try {
            // getMethod finds only public methods, so MsgProcessSIWAResult must stay public with
            // one String[] parameter; otherwise this throws, the table stays empty and message "1"
            // goes unhandled.
            appleMessageHandlers.put(APPLE_PLATFORM_MSG_SIWA_RESULT, getClass().getMethod("MsgProcessSIWAResult", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    public static ApplePlatform Instance() {
        if(instance == null) {
            instance = new ApplePlatform();
        }
        
        return instance;
    }
    
    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("ApplePlatform : do init");
        return true;
    }
    
    @Override
	protected boolean DoLogin(Object[] args) {
        if (NetworkAgentManager.getInstance().checkNetwork() != true)
            return false;

        UjLog.LogInfo("ApplePlatform : do login");

		String[] permission = (String[]) args;
        
        // SetLoginURL must run before Login; with the default empty URL the frame is never opened
        // and the login reports false.
        if (loginUrl.isEmpty()) {
            UjLog.LogErr("[ApplePlatform.DoLogin] miss SIWA Web URL setting.");
            return false;
        }
        
        // Opens the SIWA web login frame (id 125)
        FrameViewFactory.getInstance().switchToFrameWithArgs(125, new Object[]{loginUrl, UjTools.GetStringResource("PleaseLoginFirst")});
        // true only means the frame was opened; the actual outcome arrives later through
        // CompleteLogin.
        return true;
    }
    
    public static boolean IsSupportSIWA() {
    	UjLog.LogWarn("[ApplePlatform] Android not support this function");
    	return false;
    }
    
    public  void SetLoginURL(String url) {
        loginUrl = url;
    }

    /**
     * Frame 125 hands over the SIWA page's result: "0" succeeded (with the page's credential), "2"
     * failed, "3" canceled. A success goes on to the pending login, bind or unbind; every result
     * reaches the game on agent "13".
     */
    public void CompleteLogin(String result, String credential) {
        // Only "0" starts the server login, with platform id 23 like this platform's own; a null
        // or any other result skips it but is still reported below.
        if (String.valueOf(AppleAuthorizationResult_Succeeded).equals(result))
            LoginMgr.Instance().RequestDispatcherSns(23, credential);
        MarsMain.Instance().SendMessage("13", APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{result});
    }
    
    public void MsgProcessSIWAResult(String[] args) {
			// args[0] must be a decimal integer; a non-numeric or missing value throws, and
			// DoMessageProcess catches and prints that when the call comes through it.
			switch (Integer.parseInt(args[0])) {
			case AppleAuthorizationResult_Succeeded:
				if (Callback == null) {
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventpasswordSucceeded");
				} else {
					Callback.doAppleEventSIWASucceeded(args);
				}
				break;
			case AppleAuthorizationResult_Failed:
				if (Callback == null) {
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doAppleEventSIWAFailed");
				} else {
					Callback.doAppleEventSIWAFailed(args);
				}
				break;
			case AppleAuthorizationResult_Canceled:
				if (Callback == null) {
					UjLog.LogErr("[Interface not implement exception] Please implement an instance for ApplePlatform.Callback doEventUserCanceled");
				} else {
					Callback.doEventUserCanceled(args);
				}
				break;
			// 1 (password succeeded) and unknown values are ignored.
			default:
				break;
			}
    }
    
    public void DoMessageProcess(String strMsg, String[] args) {
        try {
            // Handlers always run on the singleton, whatever instance this is. args is wrapped in
            // Object[] so invoke passes it as the single String[] argument; an unknown strMsg
            // gives a null lookup whose NullPointerException is caught and printed like any
            // handler failure.
            appleMessageHandlers.get(strMsg).invoke(Instance(), new Object[]{args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //MARK : APPLE SDK
    
    public static void BindByApple() {
        LoginMgr.Instance().BindByApple();
    }

    public static void UnBindApple() {
        LoginMgr.Instance().UnBindApple();
    }

    public static boolean IsBindApple() {
        return LoginMgr.Instance().GetBindPlatformList().has("_APPLE_");
    }

    public static void LoginByApple() {
        LoginMgr.Instance().LoginByApple();
    }

    public static void SetAppleUserID(String uid) {
        DictionaryPrefs.getInstance().setString("Apple_Uid", uid);
    }

    public static void SetAppleDisplayName(String displayName) {
        DictionaryPrefs.getInstance().setString("Apple_Display_Name", displayName);
    }

    public static String GetAppleUserID() {
        return DictionaryPrefs.getInstance().getString("Apple_Uid", "");
    }

    public static String GetAppleDisplayName() {
        return DictionaryPrefs.getInstance().getString("Apple_Display_Name", "");
    }

    public static String GetAppleAccountDisplayName() {
        // Falls back to the localized "text_apple_user" string when no display name is stored.
        if (!GetAppleDisplayName().equals(""))
            return GetAppleDisplayName();
        else
            return UjTools.GetStringResource("text_apple_user");
    }
}
