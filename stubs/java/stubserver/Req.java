// Server stand-in for the app's tests and README run: one request as the actions see it
// (form and query parameters, an uploaded file, the session's user, the base URL for links).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {

	/** A business refusal: HTTP 400 with this message, which the app shows as it is. */
	@SuppressWarnings("serial")
	static final class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	final ElnState st;
	/** http://<Host> of the request, so that the links handed out work on any port. */
	final String base;
	/** The file part of a multipart upload, or null. */
	byte[] file;
	private final Map<String, String> params = new HashMap<String, String>();

	Req(ElnState st, HttpExchange ex) throws IOException {
		this.st = st;
		base = "http://" + ex.getRequestHeaders().getFirst("Host");
		parse(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			file = filePart(body, type);
		} else {
			parse(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void parse(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** The bytes of the first part that carries a file name. */
	private static byte[] filePart(byte[] body, String type) {
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		int part = text.indexOf("filename=");
		int from = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int to = from < 0 ? -1 : text.indexOf("\r\n" + boundary, from + 4);
		if (to < 0) {
			throw new Refusal("没有收到上传的文件");
		}
		return Arrays.copyOfRange(body, from + 4, to);
	}

	String param(String name) {
		return params.get(name);
	}

	/** A parameter holding fastjson text of an object; null for a missing or null value. */
	JSONObject json(String name) {
		String value = param(name);
		return value == null || value.isEmpty() || value.equals("null") ? null : JSON.parseObject(value);
	}

	/** A parameter holding fastjson text of a list; empty for a missing or null value. */
	List<JSONObject> list(String name) {
		String value = param(name);
		return value == null || value.isEmpty() || value.equals("null") ? new ArrayList<JSONObject>()
				: JSON.parseArray(value, JSONObject.class);
	}

	/** A parameter holding fastjson text of a date (epoch millis); null for a missing or null value. */
	Long time(String name) {
		String value = param(name);
		Date date = value == null || value.isEmpty() || value.equals("null") ? null : JSON.parseObject(value, Date.class);
		return date == null ? null : date.getTime();
	}

	/** The session's record {userId, lastLogin}, or null when elnUUID names no session. */
	JSONObject session() {
		String token = param("elnUUID");
		return token == null ? null : st.sessions.get(token);
	}

	/** The session's user, or null. */
	JSONObject userOrNull() {
		JSONObject session = session();
		return session == null ? null : ElnState.find(st.users, "userId", session.getString("userId"));
	}

	/** The session's user; a request without a known session is refused. */
	JSONObject user() {
		JSONObject user = userOrNull();
		if (user == null) {
			throw new Refusal("登录已失效，请重新登录");
		}
		return user;
	}

	String userId() {
		return user().getString("userId");
	}
}
