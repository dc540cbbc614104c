package com.pribevan.mars.platform;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry from platform id (MarsDefines.Platform) to its BasePlatform. The SDK's own platforms are
 * registered here; the external ones (22 DMM, 26 DMM AppStore, 29 Erolabs) register themselves when
 * the game sets them up.
 */
public class PlatformMgr {
	private static PlatformMgr instance = null;
	private Map<Integer, BasePlatform> platforms = Collections.synchronizedMap(new HashMap<Integer, BasePlatform>());

	public static PlatformMgr Instance() {
		if (instance == null)
			instance = new PlatformMgr();
		return instance;
	}

	public PlatformMgr() {
		Set(1, FacebookPlatform.Instance());
		Set(16, new FacebookPlatform(16));
		Set(3, GooglePlatform.Instance());
		Set(6, TwitterPlatform.Instance());
		Set(10, PribevanPlatform.Instance());
		Set(13, MarsPlatform.Instance());
		Set(19, MobileMailPlatform.Instance());
		Set(21, GameCenterPlatform.Instance());
		Set(23, ApplePlatform.Instance());
	}

	public BasePlatform Get(int platformId) {
		return platforms.get(platformId);
	}

	public void Set(int platformId, BasePlatform platform) {
		platforms.put(platformId, platform);
	}

	// 22 and 24 come from the extended platforms (DMM, OneStore).
	public boolean isRegister(int platformId) {
		return platforms.containsKey(platformId) || ExtendedPlatform.Instance().isRegister(platformId);
	}

	// The reply of the order-create request (message 105) goes back to the platform that sent it.
	public void OnCreateUjOrder(int platformId, int result, String ujOrderId, String[] extra) {
		BasePlatform platform = Get(platformId);
		if (platform != null)
			platform.V_OnCreateUjOrder(result, ujOrderId, extra);
	}
}
