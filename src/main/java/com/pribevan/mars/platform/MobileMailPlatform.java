/*
 * Registers as platform 19 through the BasePlatform constructor and logs in by sending the device
 * id, account and password to the Mars agent. Incoming agent messages are routed by id through a
 * table of handler methods found by reflection in the constructor. Each handler forwards its args
 * to the static Callback. The game must set Callback before replies arrive, or they are only
 * logged as errors.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.net.NetworkDefine;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The mobile-mail account platform (id 19). Its login goes to the Mars service (protocol 101); the
 * account replies reach the game on agent "9" as {api, code[, msg]}, api being one of the names below.
 */
public class MobileMailPlatform extends BasePlatform {
    public interface MessageProcess {
        void doMobileMailEventSuccess(String[] args);
        void doMobileMailEventError(String[] args);
    }

    public static MessageProcess Callback = null;

    public static String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
    public static String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

    public static String LOGIN = "Login";
    public static String CREATE_ACCOUNT = "CreateAccount";
    public static String MODIFY_PASSWORD = "ModifyPassword";
    public static String FORGOT_PASSWORD = "ForgotPassword";

    private static MobileMailPlatform instance = null;
    /**
     * Maps a message id to its handler. It is filled once in the constructor and read on every
     * incoming message.
     */
    private Map<String, Method> messageMethods = Collections.synchronizedMap(new HashMap<String, Method>());

    public MobileMailPlatform() {
        super(19);
        try {
            // getMethod finds only public methods, so both handlers must stay public and keep
            // these exact names and their single String[] parameter; a renamed handler leaves its
            // id without an entry.
            messageMethods.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
            messageMethods.put(MOBILEMAIL_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first call; PlatformMgr registers this same instance under id 19.
     */
    public static MobileMailPlatform Instance() {
        if (instance == null)
            instance = new MobileMailPlatform();
        return instance;
    }

    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("MobileMailPlatform : do init");
        return true;
    }

    /**
     * args[0] is the account and args[1] the password. The reply logs in through
     * RequestDispatcherSns(19, ...).
     */
    @Override
    protected boolean DoLogin(Object[] args) {
        UjLog.LogInfo("MobileMailPlatform : do login");
        // Request 101 carries the device id, account and password in that order. args must hold at
        // least two strings, or the index or cast throws before anything is sent.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 101,
                new String[]{LoginMgr.Instance().GetDeviceID(), (String) args[0], (String) args[1]});
        return true;
    }

    public void DoMessageProcess(String message, String[] args) {
        try {
            // An unknown message id gives null from the map, and the resulting exception is caught
            // and printed like any handler failure. args is wrapped in an Object[] so that invoke
            // passes it as the single String[] parameter instead of spreading it as varargs.
            messageMethods.get(message).invoke(Instance(), new Object[]{args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessSuccess(String[] args) {
        // Callback is read once into a local, so the null check and the call see the same value
        // even if Callback is replaced meanwhile.
        MessageProcess cb = Callback;
        if (cb == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailEventSuccess");
        else
            cb.doMobileMailEventSuccess(args);
    }

    public void MsgProcessError(String[] args) {
        MessageProcess cb = Callback;
        if (cb == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailEventError");
        else
            cb.doMobileMailEventError(args);
    }
}
