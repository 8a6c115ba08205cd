/*
 * Checks what request objects send by building loopj's entity from toRequestParams() and reading
 * it back. formBody parses a url-encoded body into a name-to-value map, so a test sees each field
 * sent and its string form; a repeated name keeps its last value. The tests cover fields declared
 * across a request's class chain, null fields being left out, a file switching the body to
 * multipart with a file part, and a setter that refuses a missing file.
 */
package com.talbevel.inshare.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.talbevel.inshare.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a request sends, read off the body loopj builds from toRequestParams().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRequestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Map<String, String> formBody(BaseRequest request) throws Exception {
		// No response handler is passed; a request without files yields a url-encoded entity that
		// URLEncodedUtils can parse.
		HttpEntity entity = request.toRequestParams().getEntity(null);
		Map<String, String> map = new HashMap<String, String>();
		for (NameValuePair p : URLEncodedUtils.parse(entity)) {
			map.put(p.getName(), p.getValue());
		}
		return map;
	}

	@Test
	public void sendsEveryFieldUpTheClassChain() throws Exception {
		AlbumPhotosListRequest photos = new AlbumPhotosListRequest();
		photos.setAlbumsid(7);
		photos.setPage(0);
		photos.setSort("upload_time");
		Map<String, String> body = formBody(photos);
		// A page of 0 is still sent, so a zero number is not treated as absent.
		assertEquals("0", body.get("page"));
		assertEquals("7", body.get("albumsid"));
		assertEquals("upload_time", body.get("sort"));
		// Exactly three keys: nothing else from the class chain is sent for this request.
		assertEquals(3, body.size());

		InitRequest init = new InitRequest();
		init.setApp_version(1.11f);
		body = formBody(init);
		// The float 1.11f is sent in its Float.toString form, "1.11".
		assertEquals("1.11", body.get("app_version"));
		// a null field is not sent
		assertFalse(body.containsKey("os_version"));
	}

	@Test
	public void filesGoAsMultipartFileParts() throws Exception {
		File photo = tmp.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		UploadRequest upload = new UploadRequest();
		upload.setAlbumsid(3);
		upload.setLat(30.5f);
		upload.setImage(photo);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The multipart entity is written whole into memory so its text can be searched.
		HttpEntity entity = upload.toRequestParams().getEntity(new AsyncHttpResponseHandler());
		entity.writeTo(bytes);
		String body = bytes.toString("UTF-8");
		assertTrue(entity.getContentType().getValue().startsWith("multipart/form-data"));
		// The file part takes the file's own name as its filename.
		assertTrue(body.contains("name=\"image\"; filename=\"photo.jpg\""));
		assertTrue(body.contains("JPEGDATA"));
		assertTrue(body.contains("name=\"lat\""));
		assertTrue(body.contains("30.5"));
	}

	@Test
	public void missingAvatarIsRefusedAndRegistrationGoesWithoutIt() throws Exception {
		RegisterRequest register = new RegisterRequest();
		register.setAccount("13800000000");
		try {
			// The setter throws FileNotFoundException for a file that does not exist; reaching
			// fail() means it did not.
			register.setOrigin_image(new File(tmp.getRoot(), "none.jpg"));
			fail();
		} catch (FileNotFoundException expected) {
		}
		Map<String, String> body = formBody(register);
		assertEquals("13800000000", body.get("account"));
		// The refused file leaves origin_image unset, so no such field is sent.
		assertFalse(body.containsKey("origin_image"));
	}
}
