/*
 * Relays messages for extra platforms to listeners the game stores in the static PassMessage
 * fields. DoMessageProcess picks a handler by message id ("101", "102", "104" or "105"), splits
 * args[0] off as the identifier and passes both on, and each handler forwards only when its
 * listener is set. isRegister and isBind answer per platform id from those listeners, the DMM
 * interface and LoginMgr.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.DMM.UJDMMInterface;
import com.pribevan.mars.core.LoginMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtendedPlatform {
    public interface PassMessage{
        public void DoPass(String strMsg, String[] args);
    }
    
    public static PassMessage PGSPassMessage = null;
    public static PassMessage ErolabsMessage = null;
    public static PassMessage OneStorePassMessage = null;
    public static PassMessage DMMPassMessage = null;
    
    private static ExtendedPlatform instance = null;
    private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
    
    public ExtendedPlatform() {
        try {
            // Each entry needs a public method taking (String, String[]); if one is missing,
            // getMethod throws and the ids after it stay unregistered.
            messageHandlers.put("101",  getClass().getMethod("MsgPassToOneStore",   String.class, String[].class));
            messageHandlers.put("102",  getClass().getMethod("MsgPassToDMM",   String.class, String[].class));
            messageHandlers.put("104",  getClass().getMethod("MsgPassToPGS",   String.class, String[].class));
            messageHandlers.put("105",  getClass().getMethod("MsgPassToErolabs",   String.class, String[].class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    public static ExtendedPlatform Instance() {
        if(instance == null)
            instance = new ExtendedPlatform();
        
        return instance;
    }
    
    public void DoMessageProcess(String strMsg, String[] args) {
        try {
            // Empty args or an unregistered strMsg throw inside the try and are only printed.
            String identify = args[0];
            
            // For {"id", "a", "b"} the handler gets "id" and {"a", "b"}; for {"id"} it gets "id"
            // and an empty array.
            if ( args.length >= 2 ) {
                String[] list = new String[args.length - 1];
                for (int i = 1; i < args.length; ++i) {
                    list[i-1] = args[i];
                }
                messageHandlers.get(strMsg).invoke(Instance(), identify, list);
            }
            else {
                messageHandlers.get(strMsg).invoke(Instance(), identify, new String[0]);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void MsgPassToPGS(String Identify, String[] args){
        // Without a listener the message is dropped.
        if(PGSPassMessage != null)
            PGSPassMessage.DoPass(Identify, args);
    }
    
    public void MsgPassToErolabs(String Identify, String[] args){
        if(ErolabsMessage != null)
            ErolabsMessage.DoPass(Identify, args);
    }
    
    public void MsgPassToOneStore(String Identify, String[] args){
        if(OneStorePassMessage != null)
            OneStorePassMessage.DoPass(Identify, args);
    }
    
    public void MsgPassToDMM(String Identify, String[] args){
        if(DMMPassMessage != null)
            DMMPassMessage.DoPass(Identify, args);
    }
    
    //MARK : DMM PLATFORM
    public boolean isRegister(int platformId){
        // Only 24 and 22 can count as registered: 24 when a OneStore listener is set, 22 when
        // UJDMMInterface reports DMM in use.
        switch (platformId) {
        case 24:
            return OneStorePassMessage != null;
        case 22:
            return UJDMMInterface.Instance().GetUseDMM();
        default:
            break;
        }
        
        return false;
    }
    
    public boolean isBind(int platformId){
        return LoginMgr.Instance().IsBindPlatform(platformId);
    }
}
