package net.quatenex.taxiclient2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import net.quatenex.taxiclient2.util.HttpUtils;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpUtils against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", e -> {
			// the method and the parameters as the server reads them, one a line
			StringBuilder got = new StringBuilder(e.getRequestMethod()).append('\n');
			for (String pair : IOUtils.toString(e.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", -1);
				got.append(URLDecoder.decode(kv[0], "UTF-8")).append(':')
						.append(URLDecoder.decode(kv[1], "UTF-8")).append('\n');
			}
			reply(e, 200, got.toString());
		});
		server.createContext("/slow", e -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ignored) {
			}
			reply(e, 200, "late");
		});
		server.createContext("/broken", e -> reply(e, 500, "broken"));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange e, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		e.sendResponseHeaders(status, b.length);
		OutputStream out = e.getResponseBody();
		out.write(b);
		out.close();
	}

	@Test
	public void postSendsItsParametersAndReturnsTheReply() throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("plateNumber", "浙AT1003");
		params.put("name", "a&b=c");
		params.put("remark", null);
		assertEquals("POST\nplateNumber:浙AT1003\nname:a&b=c\nremark:\n",
				HttpUtils.requestURLPost(base + "/echo", params, null, 3000, 3000));
	}

	@Test
	public void timeoutAndErrorStatusAreIOExceptions() {
		for (String path : new String[] { "/slow", "/broken" }) {
			try {
				HttpUtils.requestURLPost(base + path, new LinkedHashMap<String, String>(), "utf8",
						3000, 300);
				fail(path + " gave a reply");
			} catch (IOException expected) {
			}
		}
	}
}
