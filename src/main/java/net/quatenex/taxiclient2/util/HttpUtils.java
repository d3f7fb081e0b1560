package net.quatenex.taxiclient2.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP requests. Every failure, an error status included, is thrown as an IOException.
 */
public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 12000;

	private static final String DEFAULT_CHARSET = "UTF-8";

	private HttpUtils() {
	}

	public static String requestURL(String url) throws IOException {
		return requestURL(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**
	 * GETs url and returns the body read as UTF-8.
	 */
	public static String requestURL(String url, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = open(url, connectTimeout, readTimeout);
		try {
			return read(conn, DEFAULT_CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POSTs params as a form encoded in charset (UTF-8 when null) and returns the body read in
	 * the same charset. A null value is sent as "".
	 */
	public static String requestURLPost(String url, Map<String, String> params, String charset,
			int connectTimeout, int readTimeout) throws IOException {
		if (charset == null) {
			charset = DEFAULT_CHARSET;
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), charset)).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
		}
		byte[] body = form.toString().getBytes(charset);

		HttpURLConnection conn = open(url, connectTimeout, readTimeout);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return read(conn, charset);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GETs url into file, making its directory when missing.
	 */
	public static void downloadURLToFile(String url, File file) throws IOException {
		HttpURLConnection conn = open(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
		try {
			InputStream in = conn.getInputStream();
			try {
				org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			return IOUtils.toString(in, charset);
		} finally {
			in.close();
		}
	}
}
