package com.pribevan.mars.example;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.standin.CommerceCommands;
import com.pribevan.mars.standin.MarsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * A native Android game sets the platforms' Callbacks, starts the SDK, logs in as a guest and sets
 * up Google Play billing; it prints what the Callbacks and its listener receive.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExample {

	/** The game's Callback of this interface: it prints each call, then takes the game's next step. */
	static <T> T printing(Class<T> type, Consumer<String> next) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			System.out.println("[Game] " + type.getEnclosingClass().getSimpleName() + ".Callback " + method.getName() + " " + Arrays.deepToString(args));
			next.accept(method.getName());
			return null;
		}));
	}

	@Test
	public void run() throws Exception {
		MarsService service = new MarsService();
		AtomicBoolean billingReady = new AtomicBoolean();
		GameActivity activity = GameActivity.launch().get();
		new AndroidPlugin(activity, service.getUrl(), new OperationListener() {
			@Override
			public void OnOperationSendMessage(String agent, String msg, String[] args) {
				System.out.println("[Game] " + agent + "/" + msg + " " + Arrays.toString(args));
			}

			@Override
			public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) {
				System.out.println("[Game] platform " + platform + "/" + msg + " " + Arrays.toString(args));
			}
		});
		// The platform classes read the plugin's resources as they load, so the Callbacks are set
		// once the plugin is made.
		MarsPlatform.Callback = printing(MarsPlatform.MessageProcess.class, method -> {
			if (method.equals("doMsgProcessInitMSDKCompleted"))
				LoginMgr.Instance().LoginByOneClickV2();
			if (method.equals("doMsgProcessDelegateSuccess"))
				GooglePlatform.Instance().InitGoogleIAB(CommerceCommands.GOOGLE_PUBLIC_KEY, "s1", "c1", "Hero");
		});
		GooglePlatform.Callback = printing(GooglePlatform.MessageProcess.class, method -> billingReady.compareAndSet(false, method.equals("doEventQueryInventory")));
		GameActivity.runUntil(billingReady::get, 10000);
		service.stop();
	}
}
