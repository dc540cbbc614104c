/*
 * Routes the SDK's outgoing messages in-process: SendMessage picks a handler by agent id, and
 * SendMessageWithPlatformId looks the platform up by number. Both drop the message entirely while
 * MarsDefine.SendMessages is false. The listener given at construction takes what neither path can
 * place, so messages the SDK cannot handle itself still reach the game.
 */
package com.pribevan.mars.AndroidJava;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.giftcode.GiftCodeManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

/**
 * Hands each message, in-process, to the DoMessageProcess (or dispatch) of the class that owns its
 * agent, which calls the game's Callback of that class; platform-id messages go to the platform PlatformMgr
 * holds. A message that no class takes goes to the game's listener.
 */
class AndroidOperation extends OperationBase {
	/**
	 * Set once in the constructor; a null listener fails only when a message falls through to it.
	 */
	private final OperationListener listener;

	AndroidOperation(OperationListener listener) {
		this.listener = listener;
	}

	@Override
	public void SendMessage(String agentID, String request_name, String[] argument) {
		// Checked on each call; when the switch is off the message is discarded, not queued for
		// later.
		if (!MarsDefine.SendMessages) return;
		// A switch on a String uses equals, so a null agentID throws NullPointerException; the
		// case labels are constants reached through OperationBase.
		switch (agentID) {
			case PERMISSIONMANARGER_AGENT: PermissionManager.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_MARS_AGENT: MarsPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_GOOGLE_AGENT: GooglePlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_PRIBEVAN_AGENT: PribevanPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_FACEBOOK_AGENT: FacebookPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_TWITTER_AGENT: TwitterPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_TELEPHONE_VERIFY_AGENT: TelephoneVerifyPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_INSTAGRAM_AGENT: InstagramPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_MOBILEMAIL_AGENT: MobileMailPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_EXTENDED_AGENT: ExtendedPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_APPLE_AGENT: ApplePlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_MAIL_VERIFY_AGENT: MailVerifyPlatform.Instance().DoMessageProcess(request_name, argument); break;
			case PLATFORM_MOJOY_AGENT: MoJoyPlatform.Instance().DoMessageProcess(request_name, argument); break;
			// The gift-code agent is the only one handed to dispatch on a getInstance accessor
			// rather than to DoMessageProcess.
			case GIFT_CODE_AGENT: GiftCodeManager.getInstance().dispatch(request_name, argument); break;
			// Any agent id not matched above, including ones only the game knows, reaches the
			// listener with its request name and arguments unchanged.
			default: listener.OnOperationSendMessage(agentID, request_name, argument);
		}
	}

	@Override
	public void SendMessageWithPlatformId(int platformId, String request_name, String[] argument) {
		if (!MarsDefine.SendMessages) return;
		// Get gives null for an id PlatformMgr does not hold, and that null is what sends the
		// message to the listener instead.
		BasePlatform platform = PlatformMgr.Instance().Get(platformId);
		if (platform != null)
			platform.NotifyMessageProcess(request_name, argument);
		else
			listener.OnOperationSendMessageWithPlatformId(platformId, request_name, argument);
	}
}
