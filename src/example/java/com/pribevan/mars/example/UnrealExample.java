package com.pribevan.mars.example;

import com.pribevan.mars.standin.MarsService;
import com.pribevan.mars.unreal.UjMarsUnrealPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * An Unreal game starts the SDK: the stand-in for the engine's natives (target/libmarsunreal.so,
 * built from stubs/unreal) prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnrealExample {

	@Test
	public void run() throws Exception {
		System.load(new File("target/libmarsunreal.so").getAbsolutePath());
		MarsService service = new MarsService();
		GameActivity activity = GameActivity.launch().get();
		UjMarsUnrealPlugin.createPlugin(activity, service.getUrl());
		GameActivity.runUntil(() -> false, 5000);
		service.stop();
	}
}
