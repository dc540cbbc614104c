/*
 * Uploads a 40 KB image as a personal image, then as a message image with a 3-byte thumbnail. Each
 * key the game reports is then fetched from the DSS download URL, and the bytes must match what
 * was sent. A buffer one byte past MaxImageSize is refused at once with "0" and "10" for both
 * kinds of upload.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.*;

import com.pribevan.mars.StartedGame;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.DSS.DSSManager;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class ImageUploadTest extends StartedGame {

	private byte[] download(String key) throws Exception {
		// The file's URL is downloadURL from dssSettings, a slash, then the key the upload
		// reported.
		try (InputStream in = new URL(service.getSettings().getJSONObject("dssSettings").getString("downloadURL") + "/" + key).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void personalAndMessageImagesAreUploadedUpToTheSizeLimit() throws Exception {
		LoginMgr.Instance().LoginByOneClickV2();
		assertTrue(awaitMessage("1", "1"));
		byte[] image = new byte[40 * 1024];
		Arrays.fill(image, (byte) 7);
		byte[] thumb = new byte[] { 1, 2, 3 };

		MarsPlatform.UploadPersonalImage("Avatar", "face.png", "", image);
		assertTrue(awaitMessage("1", "17"));
		String[] personal = received("1", "17").get(0);
		// Field 0 is "1" on success, and field 1 is the key of the stored image.
		assertEquals("1", personal[0]);
		assertArrayEquals(image, download(personal[1]));

		MarsPlatform.UploadMessageImage(image, thumb);
		assertTrue(awaitMessage("1", "18"));
		String[] message = received("1", "18").get(0);
		assertEquals("1", message[0]);
		assertArrayEquals(image, download(message[1]));
		// The message upload reports two keys, one for the image (field 1) and one for the
		// thumbnail (field 2).
		assertArrayEquals(thumb, download(message[2]));

		// Past the size limit the game is told at once, and nothing is uploaded.
		byte[] tooBig = new byte[DSSManager.MaxImageSize + 1];
		MarsPlatform.UploadPersonalImage("Avatar", "face.png", "", tooBig);
		// Here the image is small and only the thumbnail is too big, yet the upload is still
		// refused.
		MarsPlatform.UploadMessageImage(thumb, tooBig);
		// No wait comes first, because the refusal reaches the game during the call itself.
		assertArrayEquals(new String[] { "0", "10" }, received("1", "17").get(1));
		assertArrayEquals(new String[] { "0", "10" }, received("1", "18").get(1));
	}
}
