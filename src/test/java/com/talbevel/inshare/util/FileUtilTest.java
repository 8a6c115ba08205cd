/*
 * Checks two FileUtil behaviours: a move whose destination folder does not exist throws and leaves
 * the source intact, and getFileName maps URLs to flat names. The expected names show ':' becoming
 * '$' and each '/' becoming '_'. A trailing extension is dropped, while a path without one keeps
 * its last segment.
 */
package com.talbevel.inshare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFailedMoveKeepsTheSource() throws Exception {
		File photo = tmp.newFile("p.jpg");
		Files.write(photo.toPath(), "photo".getBytes("UTF-8"));
		try {
			// The gone folder is never created, so the copy cannot open its destination.
			FileUtil.getInstance().moveFile(photo.getPath(), tmp.getRoot() + "/gone/p.jpg");
			fail("the copy cannot open its destination");
		} catch (Exception e) {
			// the failure reaches the caller
		}
		// The source must still hold its bytes, so it is not deleted before a copy succeeds.
		assertEquals("photo", new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
	}

	@Test
	public void urlsWithoutAnExtensionKeepTheirWholePath() {
		assertEquals("http$__cdn.example.com_photos_1", FileUtil.getFileName("http://cdn.example.com/photos/1"));
		assertEquals("http$__localhost_photos_1", FileUtil.getFileName("http://localhost/photos/1"));
		// Only the trailing ".jpg" is cut here; the dots in the host name stay.
		assertEquals("http$__cdn.example.com_p_1", FileUtil.getFileName("http://cdn.example.com/p/1.jpg"));
	}
}
