package com.pribevan.mars.DMM;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The DMM account platform (id 22). There is no DMM device SDK in this code: the game hands in the
 * DMM user id it signed in with, login and bind go through the Mars service like any SNS platform,
 * and the results reach the game on extended level "102".
 */
public class UJDMMInterface extends BasePlatform {
    public static String DMM_PLATFORM_INIT_MSG = "1";
    public static String DMM_PLATFORM_LOGOUT_MSG = "2";

    public interface MessageProcess {
        void doDMMEventInitResult(int status, String[] params);
        void doDMMEventLogout(int status, String[] params);
    }

    public static MessageProcess Callback = null;

    private static UJDMMInterface instance = null;
    private boolean useDMM = false;
    private String dmmUserId = "";

    public static UJDMMInterface Instance() {
        if (instance == null)
            instance = new UJDMMInterface();
        return instance;
    }

    public UJDMMInterface() {
        super(22);
        messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            messageHandlers.put(DMM_PLATFORM_INIT_MSG, getClass().getMethod("MsgProcessInitResult", int.class, String[].class));
            messageHandlers.put(DMM_PLATFORM_LOGOUT_MSG, getClass().getMethod("MsgProcessLogout", int.class, String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // params[0] is the status code.
        ExtendedPlatform.DMMPassMessage = new ExtendedPlatform.PassMessage() {
            @Override
            public void DoPass(String msgcode, String[] params) {
                ProcessMessage(msgcode, Integer.parseInt(params[0]), params);
            }
        };
    }

    /**
     * Turns DMM on with the DMM user id and registers platform 22. Later logins and binds send this
     * id to the Mars service.
     */
    public int InitDMM(String userId) {
        dmmUserId = userId;
        useDMM = true;
        PlatformMgr.Instance().Set(22, this);
        MarsMain.Instance().SendExtendMessage("102", new String[]{DMM_PLATFORM_INIT_MSG, "0"});
        return 0;
    }

    public boolean GetUseDMM() {
        return useDMM;
    }

    /**
     * Forgets the DMM user; DMM stays on until the game calls InitDMM again.
     */
    public void DMMLogout(String[] args) {
        dmmUserId = "";
        MarsMain.Instance().SendExtendMessage("102", new String[]{DMM_PLATFORM_LOGOUT_MSG, "0"});
    }

    @Override
    protected boolean DoInitialize(Object[] args) {
        UjLog.LogInfo("UJDMMInterface : do init");
        return true;
    }

    @Override
    protected boolean DoLogin(Object[] args) {
        if (!NetworkAgentManager.getInstance().checkNetwork())
            return false;
        if (dmmUserId.equals("")) {
            UjLog.LogWarn("Lost dmm user, please call InitDMM first. !!!");
            return false;
        }
        UjLog.LogInfo("UJDMMInterface : do login");
        LoginMgr.Instance().RequestDispatcherSns(22, dmmUserId);
        return true;
    }

    @Override
    protected void ProcessMessage(String msg, int result, String[] args) {
        try {
            messageHandlers.get(msg).invoke(this, new Object[]{result, args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessInitResult(int status, String[] params) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJDMMInterface.Callback doDMMEventInitResult");
        else
            Callback.doDMMEventInitResult(status, params);
    }

    public void MsgProcessLogout(int status, String[] params) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for UJDMMInterface.Callback doDMMEventLogout");
        else
            Callback.doDMMEventLogout(status, params);
    }
}
