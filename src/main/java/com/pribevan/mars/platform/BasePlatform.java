/*
 * Shared base for login platforms: Login runs Initialize once, through the subclass's
 * DoInitialize, then the subclass's DoLogin, and returns false if either fails. The platformId
 * given to the constructor goes into every order request.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform {
	private boolean		initialized = false;
	protected int 		platformId = 0; 
	protected Map<String, Method> messageHandlers;
	
	abstract protected boolean DoInitialize(Object[] args);	
	abstract protected boolean DoLogin(Object[] args);
	
	public BasePlatform() {}
	
	public BasePlatform(int id) { 
		platformId = id; 
	}
	
	public boolean Login(Object[] args) {
		boolean ret = true;
		do {
			// initialized is set before DoInitialize runs, so after a false result the next Login
			// skips initialization and calls DoLogin directly.
			if ( !initialized && !Initialize(args) ) {
				ret = false;
				break;
			}
			ret = DoLogin(args);
		} while ( false );
		return ret;
	}
	
	// Sends the order-create request (message 105) to the Mars agent
	protected int SendOrderRequest(String agent, int result, String pid, String uid, String mid, String session, JSONObject data) {
		NetworkAgentManager network = NetworkAgentManager.getInstance();
		return network.sendRequest(NetworkDefine.AgentID.MarsAgent, 
				105, 
				new String[]{agent, pid, uid, mid, session, String.valueOf(result), String.valueOf(platformId), data.toString()});
	}
	
	public void NotifyMessageProcess(String strMsg, String[] args) {
		try {
			// An empty args array is ignored; a null one throws NullPointerException, which is
			// caught below.
			if ( args.length == 0 ) {
				return ;
			}
			// args[0] must parse as an integer; NumberFormatException is a RuntimeException and is
			// caught below.
			int result	= Integer.valueOf(args[0]);
            String[] list = Arrays.copyOfRange(args, 1, args.length);
			ProcessMessage(strMsg, result, args);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
	}
	
	protected void V_OnCreateUjOrder(int result, String strMsg, String[] args) {}
	
	protected void ProcessMessage(String strMsg, int result, String[] args) {}
	
	protected boolean Initialize(Object[] args) {
		if ( initialized ) {
			UjLog.LogWarn("Platform Initialize : Should not come here!");
			return false;
		}
		initialized = true;
		
		return DoInitialize(args);
	}
}
