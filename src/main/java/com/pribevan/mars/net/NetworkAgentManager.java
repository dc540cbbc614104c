/*
 * Routes outgoing network requests to one of seven request queues, picked by AgentID, and
 * remembers which queue issued each returned command id. The constructor builds every queue from a
 * URL in ConfigData. It also installs a listener so that when a queue reports a command as
 * deleted, that id is dropped from the command-to-agent map. sendRequest asks the chosen queue
 * whether the command is allowed, sends it, and records the id. checkNetwork works on its own,
 * reporting a lost connection through a toast and a platform message.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkRequestQueue;
import com.pribevan.mars.net.NetworkDefine.AgentID;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetworkAgentManager {
	/**
	 * Created lazily on the first getInstance call, but the constructor is public, so other
	 * instances can also be built.
	 */
	private static NetworkAgentManager instance;
	public static NetworkAgentManager getInstance()
	{
		if(instance == null)
			instance = new NetworkAgentManager();
		return instance;
	}

	/**
	 * One queue per AgentID; calling createAgent again with the same id replaces the stored queue.
	 */
	private Map<AgentID, NetworkRequestQueue> agents = new HashMap<AgentID, NetworkRequestQueue>();
	/**
	 * Maps the id returned by a queue's sendCommand to the agent that issued it; if two agents
	 * return the same id, the later put replaces the earlier agent.
	 */
	private Map<Integer, AgentID> agentIdByCmd = new HashMap<Integer, NetworkDefine.AgentID>();

	NetworkRequestQueue.SafeDeleteListener removeListener = new NetworkRequestQueue.SafeDeleteListener() {
		@Override
		public void onSafeDelete(int commandId) {
			agentIdByCmd.remove(commandId);
		}
	};

	/**
	 * Creates a queue for every AgentID value, so getAgent returns non-null for each of them
	 * afterwards; the first three share the service URL.
	 */
	public NetworkAgentManager() {
		createAgent(AgentID.MarsAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getServiceUrl());
		createAgent(AgentID.GameAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getServiceUrl());
		createAgent(AgentID.ApiAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getServiceUrl());
		createAgent(AgentID.VoiceUploadAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getDssUploadUrl());
		createAgent(AgentID.VoiceDownloadAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getDssDownloadUrl());
		createAgent(AgentID.ImagePersonalUploadAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getImagePersonalUploadUrl());
		createAgent(AgentID.ImageMessageUploadAgent, com.pribevan.mars.core.common.ConfigData.getInstance().getImageMessageUploadUrl());

		// The hook is a static field, so the listener of the most recently constructed manager is
		// the one that queues call back.
		NetworkRequestQueue.doAfterSafeDeleteProcesser = removeListener;
	}

	/**
	 * Returns -1 when the queue refuses the command or sendCommand itself returns -1, and only ids
	 * other than -1 are recorded for later removal.
	 */
	public int sendRequest(AgentID agentId, int commandId, int cuCommandId, String[] aParams)
	{
		NetworkRequestQueue agent = getAgent(agentId);
		if(agent.isCommandAllowed(commandId) == false)
			return -1;

		int agentCommandId = agent.sendCommand(commandId, cuCommandId, aParams);
		if(agentCommandId != -1)
			agentIdByCmd.put(agentCommandId, agentId);
		return agentCommandId;
	}

	/**
	 * Same flow as the overload above, without the cuCommandId argument.
	 */
	public int sendRequest(AgentID agentId, int commandId, String[] aParams)
	{
		NetworkRequestQueue agent = getAgent(agentId);
		if(agent.isCommandAllowed(commandId) == false)
			return -1;
		
		int agentCommandId = agent.sendCommand(commandId, aParams);
		if(agentCommandId != -1)
			agentIdByCmd.put(agentCommandId, agentId);
		return agentCommandId;
	}

	public void setAgentUrl(AgentID agentId, String url)
	{
		getAgent(agentId).setBaseUrl(url);
	}

	public NetworkRequestQueue getAgent(AgentID agentId)
	{
		return agents.get(agentId);
	}

	/**
	 * Every current AgentID value has a case; a value without one would leave agent null, and
	 * setting agentID would then throw NullPointerException after null had already been stored.
	 */
	public void createAgent(AgentID agentId, String url)
	{
		NetworkRequestQueue agent = null;
		switch(agentId)
		{
			case MarsAgent:
				agent = new MarsNetworkAgent(url);
				break;
			case GameAgent:
				agent = new com.pribevan.mars.net.game.GameRequestQueue(url);
				break;
			case ApiAgent:
				agent = new com.pribevan.mars.net.api.ApiRequestQueue(url);
				break;
			case VoiceUploadAgent:
				agent = new com.pribevan.mars.net.voice.VoiceUploadRequestQueue(url);
				break;
			case VoiceDownloadAgent:
				agent = new com.pribevan.mars.net.voicedownload.VoiceDownloadQueue(url);
				break;
			case ImagePersonalUploadAgent:
				agent = new com.pribevan.mars.net.image.ImageUploadRequestQueue(url);
				break;
			case ImageMessageUploadAgent:
				agent = new com.pribevan.mars.net.imagemessage.ImageMessageQueue(url);
				break;
		}
		agents.put(agentId, agent);
		// The queue's agentID is the enum constant name, for example "GameAgent".
		agent.agentID = agentId.toString();
	}

	/**
	 * Returns true with no side effects when the internet is available; otherwise it shows the
	 * NetworkConError string and sends MARS_PLATFORM_MSG_NET_ERROR before returning false.
	 */
	public boolean checkNetwork()
	{	
		if(!NetworkState.getInstance().isInternetAvailable())
		{
			UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});
			return false;
		}
		return true;
	}
}
