/*
 * Checks HttpHelper's synchronous GET and JSON POST against an in-process HTTP server on a free
 * loopback port. The server's /echo handler replies with the request method, a space and the
 * request body read as UTF-8. Each assertion therefore sees both what the helper sent and what it
 * returned.
 */
package com.talbevel.inshare.help;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

	@Test
	public void synchronousGetAndJsonPostGetTheServersReply() throws Exception {
		// Port 0 lets the OS pick a free port; the real port is read back from getAddress() when
		// the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			assertEquals("GET ", HttpHelper.getInstance().httpGet(url));
			// The non-ASCII JSON value checks that the body survives UTF-8 encoding on the way out
			// and decoding on the way back.
			assertEquals("POST {\"a\":\"影集\"}", HttpHelper.getInstance().httpPostJson(url, "{\"a\":\"影集\"}"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
