package com.pribevan.mars.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.GameActivity;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

public class VoiceTest extends StartedGame {

	// The microphone's part: what the recorder was told to write is there when it stops.
	private void speak(String words) throws Exception {
		assertTrue(GameActivity.runUntil(() -> VoiceRecorder.Instance().currentVoicePath.endsWith(".m4a"), 5000));
		Files.write(new File(VoiceRecorder.Instance().currentVoicePath).toPath(), words.getBytes("UTF-8"));
	}

	@Test
	public void aRecordedVoiceIsUploadedDownloadedAndPlayed() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The system's media player knows any clip here: half a second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

		MarsPlatform.RecordStart_SyncLock(true);
		speak("hello team");
		MarsPlatform.RecordStop_SyncLock();
		assertTrue(awaitMessage("1", "11"));
		String[] uploaded = received("1", "11").get(0);
		assertEquals("1", uploaded[0]);
		String key = uploaded[1];

		// Played from the copy kept on the device, then downloaded again once that is gone.
		MarsPlatform.DownloadAndPlayFile(key);
		assertTrue(awaitMessage("1", "12"));
		assertArrayEquals(new String[] { key }, received("1", "12").get(0));
		DSSManager.Instance().ClearDownloadFile(key);
		MarsPlatform.DownloadAndPlayFile(key);
		assertTrue(GameActivity.runUntil(() -> received("1", "12").size() == 2, 5000));
		String[] parts = key.split("/");
		File downloaded = new File(activity.getExternalFilesDir("DSS"), parts[parts.length - 1]);
		assertEquals("hello team", new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));

		// A personal voice, kept until the game uploads it.
		MarsPlatform.RecordPersonalVoiceStart_SyncLock("owner", "target", 2, false);
		speak("my greeting");
		MarsPlatform.RecordStop_SyncLock();
		assertTrue(awaitMessage("1", "25"));
		MarsPlatform.UploadTemporaryVoice();
		assertTrue(awaitMessage("1", "24"));
		String[] personal = received("1", "24").get(0);
		assertEquals("1", personal[0]);
		assertEquals("2", personal[1]);
	}
}
