/*
 * Sends a batch command and forwards each reply it gets back. The body holds the command ID given
 * at construction, the login session and the params joined by commas. When the request finishes,
 * the reply in the inherited data field is decrypted, logged and walked entry by entry under
 * "SVRCB". Batch acknowledgements are skipped, a service error goes to ErrorReplyHandler and stops
 * the walk, and each other entry goes to MarsMain as an add-protocol message.
 */
package com.pribevan.mars.net.api.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.ServerReplyHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ErrorReplyHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBatchReplyHandler extends ServerReplyHandler
{
	private int commandId;

	public ServerBatchReplyHandler(int requestID, int cmd) 
	{
		super(requestID);
		commandId = cmd;
	}

	@Override
	public void onResponse(String data) 
	{
	}

	@Override
	public void onHttpError(String error, int errorCode)
	{
	}

	@Override
	public void onSuccess() {}

	@Override
	public void onFinish() 
	{
		// Decryption must come before parsing, because parseBatchReply reads the decrypted text as
		// JSON.
		data = NetworkDefine.Decrypt_Reply(data);
		UjLog.LogInfo("ResData : " + data);
		parseBatchReply(data);
	}

	// Each numbered entry under "SVRCB" is one server reply, read in order until an index is missing
	public void parseBatchReply(String data)
	{
		try 
		{
			JSONObject response = new JSONObject(data);
			response = response.getJSONObject("SVRCB");

			JSONObject element;
			boolean isFinished = false;
			int i = 0;
			while(!isFinished)
			{
				if(response.has(Integer.toString(i)))
				{
					element = response.getJSONObject(Integer.toString(i));
					// An entry with this reply code is passed over and not forwarded.
					if(element.getInt("reply") == NetworkDefine.BATCHCOMMAND_REPLY)
					{
						i++;
						continue;
					}

					if(element.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY)
					{
						// Returning here drops every later entry, while entries before the error
						// have already been forwarded.
						ErrorReplyHandler.handleError(element);
						return;
					}
					else
					{
						MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] {element.toString()});
						i++;
					}
				}
				else
				{
					// The walk stops at the first missing index, so keys "0", "1" and "3" handle
					// only entries 0 and 1.
					isFinished = true;
					break;
				}
			}
		} catch (JSONException ex)
		{
			// A missing "SVRCB" object or "reply" field ends parsing here, and entries already
			// forwarded stay sent.
			UjLog.LogErr(ServerBatchReplyHandler.class.getSimpleName(), ex);
		}
	}

	@Override
	public String buildRequestBody() 
	{
		String cmd = "";
		for(String p : this.params)
		{
			// Each param is followed by a comma, so ["a","b"] gives "a,b," and no params give an
			// empty string.
			cmd = cmd + p + ",";
		}

		JSONObject obj = new JSONObject();
		try 
		{
			obj.put("cmd", commandId);
			obj.put("session", LoginMgr.Instance().GetLoginSession());
			obj.put("data", cmd);
		} catch (JSONException e) 
		{
			// If a put fails, the fields after it are left out of the object that is sent.
			UjLog.LogErr(ServerBatchReplyHandler.class.getSimpleName(), e);
		}

		return getTransmitData(obj);
	}
}
