/*
 * Turns service calls into HTTP requests whose replies fastjson parses. Form posts, the multipart
 * upload and the bodiless GET all go through exchange, which opens a fresh HttpURLConnection for
 * each call, writes any body, reads the reply and turns error statuses into exceptions. The typed
 * helpers differ only in how the reply text is parsed: into a class, a generic Type, a list, or a
 * map of lists.
 */
package com.galmetra.android.midh;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galmetra.android.midh.model.Attachment;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.Research;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.core.io.Resource;

/**
 * Base of the service implementations: HTTP calls to the e-learning server with JSON replies.
 * Every failure is an unchecked exception whose message is never null: "I/O error on ..." when the
 * server cannot be reached, "404 Not Found" and "500 Internal Server Error" for those statuses, and
 * the server's own text for any other refusal.
 */
public abstract class AbstractService {

	private static final String CHARSET = "UTF-8";

	protected String getUrl(String action) {
		return Constants.getUrl(action);
	}

	/**
	 * 表单POST，返回应答正文
	 */
	protected String post(String url, Map<String, String> params) {
		return exchange("POST", url, "application/x-www-form-urlencoded;charset=UTF-8", encode(params));
	}

	protected <T> T postForObject(Class<T> c, String url, Map<String, String> params) {
		return JSON.parseObject(post(url, params), c);
	}

	/**
	 * Takes a Type rather than a Class so that generic results, such as the type of a
	 * TypeReference, keep their element types; the caller casts the Object.
	 */
	protected Object postForObject(Type type, String url, Map<String, String> params) {
		return JSON.parseObject(post(url, params), type);
	}

	protected Object getForObject(Type type, String url) {
		return JSON.parseObject(exchange("GET", url, null, null), type);
	}

	protected <T> List<T> postForList(Class<T> c, String url, Map<String, String> params) {
		return JSON.parseArray(post(url, params), c);
	}

	protected Map<String, List<Course>> postForCourseListMap(String url, Map<String, String> params) {
		return postForListMap(Course.class, url, params);
	}

	protected Map<String, List<Exam>> postForExamListMap(String url, Map<String, String> params) {
		return postForListMap(Exam.class, url, params);
	}

	protected Map<String, List<Research>> postForResearchListMap(String url, Map<String, String> params) {
		return postForListMap(Research.class, url, params);
	}

	/**
	 * A JSON object of lists such as {"addList":[..],"updateList":[..],"deleteList":[..]}.
	 */
	private <T> Map<String, List<T>> postForListMap(Class<T> c, String url, Map<String, String> params) {
		// The TypeReference is built with c as its type argument, so fastjson resolves the T in
		// Map<String, List<T>> to c, for example to List<Course> for Course.class.
		return JSON.parseObject(post(url, params), new TypeReference<Map<String, List<T>>>(c) {});
	}

	/**
	 * multipart/form-data POST of the file alone, in the part "file" (the one caller passes no params).
	 */
	protected Attachment upload(String url, Resource file, Map<String, String> params) {
		// The random boundary is unlikely to occur inside the file bytes, and the same value goes
		// into both the delimiters and the Content-Type header.
		String boundary = UUID.randomUUID().toString();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getFilename() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = file.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			write(body, "\r\n--" + boundary + "--\r\n");
		} catch (IOException e) {
			// A failure while reading the file is reported like a network failure, as an I/O error
			// on a POST to this url, and no request is sent.
			throw ioError("POST", url, e);
		}
		// The whole body is held in memory so that its length is known for the fixed-length
		// streaming in exchange.
		String reply = exchange("POST", url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		return JSON.parseObject(reply, Attachment.class);
	}

	/**
	 * Joins key=value pairs with '&', each side URL-encoded as UTF-8 in the map's iteration order:
	 * {"q":"a b","page":"2"} gives q=a+b&page=2. A null map gives an empty body, so the POST still
	 * goes out with a zero length.
	 */
	private byte[] encode(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// A null value is left out, so the server sees the parameter as absent.
					if (param.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(param.getValue(), CHARSET));
				}
				return form.toString().getBytes(CHARSET);
			} catch (IOException e) {
				throw new RuntimeException(e.toString(), e);
			}
		}
		return new byte[0];
	}

	/**
	 * Sends one request and returns the reply body as UTF-8 text.
	 */
	private String exchange(String method, String url, String contentType, byte[] body) {
		int status;
		String reason;
		String text;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod(method);
				connection.setRequestProperty("Accept", "application/json, text/plain, */*");
				if (body != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", contentType);
					// Fixed-length mode sends a Content-Length and streams the body without
					// buffering it again, and it must be set before getOutputStream.
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
				status = connection.getResponseCode();
				reason = connection.getResponseMessage();
				// For 4xx and 5xx replies getInputStream throws, so the body is read from the
				// error stream instead. That stream may be null when there is no body, and read
				// then returns "".
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				text = read(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw ioError(method, url, e);
		}
		if (status < 400) {
			return text;
		}
		if (status == 404) {
			throw new RuntimeException("404 Not Found");
		}
		if (status == 500) {
			throw new RuntimeException("500 Internal Server Error");
		}
		// Above 500, or with a blank body, the message falls back to the status line. A 503 with
		// reason Service Unavailable gives "503 Service Unavailable", and a 403 with no body and
		// no reason gives just "403".
		if (status > 500 || text.trim().length() == 0) {
			throw new RuntimeException((status + " " + (reason == null ? "" : reason)).trim());
		}
		// A refusal: the server's text is what the screens show.
		throw new RuntimeException(text);
	}

	private static RuntimeException ioError(String method, String url, IOException e) {
		return new RuntimeException("I/O error on " + method + " request for \"" + url + "\": " + e.getMessage(), e);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		// Decoding only after all bytes are in means a multi-byte UTF-8 character is never split
		// across buffer reads.
		return bytes.toString(CHARSET);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(CHARSET));
	}
}
