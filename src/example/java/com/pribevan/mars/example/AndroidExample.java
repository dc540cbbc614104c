package com.pribevan.mars.example;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationListener;
import com.pribevan.mars.standin.MarsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** A native Android game starts the SDK and prints what its listener receives. */
@RunWith(RobolectricTestRunner.class)
public class AndroidExample {

	@Test
	public void run() throws Exception {
		MarsService service = new MarsService();
		AtomicBoolean started = new AtomicBoolean();
		GameActivity activity = GameActivity.launch().get();
		new AndroidPlugin(activity, service.getUrl(), new OperationListener() {
			@Override
			public void OnOperationSendMessage(String agent, String msg, String[] args) {
				System.out.println("[Game] " + agent + "/" + msg + " " + Arrays.toString(args));
				started.compareAndSet(false, agent.equals("1") && msg.equals("31"));
			}

			@Override
			public void OnOperationSendMessageWithPlatformId(int platform, String msg, String[] args) {
				System.out.println("[Game] platform " + platform + "/" + msg + " " + Arrays.toString(args));
			}
		});
		GameActivity.runUntil(started::get, 10000);
		service.stop();
	}
}
