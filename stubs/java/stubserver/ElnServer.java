// Server stand-in for the app's tests and README run: a small e-learning server on this machine.
// It answers the actions the app calls ({server.context}/xxx.do?method=..., /updateApp) and serves
// the file server's paths (/fileserver/...): avatars, covers, notice pictures, course zips, uploads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ElnServer {

	/** One server action: what it returns is sent back as JSON. */
	interface Action {
		Object run(Req r) throws Exception;
	}

	final ElnState state;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static void main(String[] args) {
		ElnServer server = start(Integer.parseInt(args[0]));
		System.out.println("ELN server stand-in listening on http://127.0.0.1:" + server.getPort()
				+ " (actions under any context, e.g. /eln3_asp/; files under /fileserver/)");
	}

	/** Starts on 127.0.0.1 with a fresh state from the data file; port 0 takes a free port. */
	public static ElnServer start(int port) {
		try {
			return new ElnServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ElnServer(int port) throws IOException {
		String data = System.getProperty("eln.data", "stubs/data/eln-data.json");
		state = new ElnState(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
		AccountActions.register(this);
		CourseActions.register(this);
		ExamActions.register(this);
		ForumActions.register(this);
		QaActions.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The password-reset code last "mailed" to the user, or null. */
	public String authCodeOf(String userId) {
		synchronized (state) {
			return state.authCodes.get(userId);
		}
	}

	/** The user's login records {loginTime, period, deviceId, appVersion}, oldest first. */
	public List<JSONObject> loginsOf(String userId) {
		synchronized (state) {
			return new ArrayList<JSONObject>(state.logins.getOrDefault(userId, new ArrayList<JSONObject>()));
		}
	}

	/** Puts another version of the app on the server: /updateApp offers it from now on. */
	public void publishApp(String version) {
		synchronized (state) {
			state.appVersion.put("version", version);
		}
	}

	/** Changes a course on the server now: its modifyDate becomes the present time. */
	public void updateCourse(String courseId) {
		synchronized (state) {
			ElnState.find(state.courses, "courseId", courseId).put("modifyDate", System.currentTimeMillis());
		}
	}

	/** A copy of the course as the server holds it (the data file's fields), or null. */
	public JSONObject courseOf(String courseId) {
		synchronized (state) {
			JSONObject course = ElnState.find(state.courses, "courseId", courseId);
			return course == null ? null : (JSONObject) course.clone();
		}
	}

	/** Puts the course on the server in place of the one with its courseId, or adds it. */
	public void putCourse(JSONObject course) {
		synchronized (state) {
			int i = state.courses.indexOf(ElnState.find(state.courses, "courseId", course.getString("courseId")));
			if (i < 0) {
				state.courses.add(course);
			} else {
				state.courses.set(i, course);
			}
		}
	}

	/** Takes the course off the server. */
	public void removeCourse(String courseId) {
		synchronized (state) {
			state.courses.remove(ElnState.find(state.courses, "courseId", courseId));
		}
	}

	/** The study time of the user's record of the course as last sent, or -1 if none was sent. */
	public int studyTimeOf(String userId, String courseId) {
		synchronized (state) {
			JSONObject record = state.studyRecords.getOrDefault(userId, new HashMap<String, JSONObject>()).get(courseId);
			return record == null ? -1 : record.getIntValue("studyTime");
		}
	}

	/** Registers an action under the last path segment and the method parameter ("" for none). */
	void on(String segment, String method, Action action) {
		actions.put(segment + "?" + method, action);
	}

	private void handle(HttpExchange ex) {
		try {
			// The raw form keeps a doubled slash ("//eln3_asp/...") in the path.
			String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "");
			String last = path.substring(path.lastIndexOf('/') + 1);
			Req r = new Req(state, ex);
			Action action = actions.get(last + "?" + (last.endsWith(".do") ? r.param("method") : ""));
			if (action != null) {
				Object result;
				synchronized (state) {
					result = action.run(r);
				}
				send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
			} else if (path.contains("/fileserver/")) {
				serveFile(ex, path.substring(path.indexOf("/fileserver/") + 12), r.base);
			} else {
				sendText(ex, 404, "未找到：" + path);
			}
		} catch (Req.Refusal e) {
			sendText(ex, 400, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			sendText(ex, 500, "服务器内部错误");
		} finally {
			ex.close();
		}
	}

	/** Files by kind: avatar/<userId>.png, cover/<courseId>.png, notice/<id>.png|.html, part/.../<n>.zip, upload/<name>, app/... */
	private void serveFile(HttpExchange ex, String file, String base) throws IOException {
		String kind = file.substring(0, Math.max(file.indexOf('/'), 0));
		String name = file.substring(file.lastIndexOf('/') + 1);
		String id = name.replaceFirst("\\.[^.]*$", "");
		String type = "image/png";
		byte[] body = null;
		synchronized (state) {
			if (kind.equals("avatar") && ElnState.find(state.users, "userId", id) != null) {
				body = png(id, 64, 64);
			} else if (kind.equals("cover") && ElnState.find(state.courses, "courseId", id) != null) {
				body = png(id, 160, 120);
			} else if (kind.equals("notice") && ElnState.find(state.notices, "id", id) != null) {
				JSONObject notice = ElnState.find(state.notices, "id", id);
				if (name.endsWith(".html")) {
					type = "text/html; charset=UTF-8";
					body = html(notice.getString("title"), notice.getString("content"));
				} else {
					body = png(id, 320, 160);
				}
			} else if (kind.equals("part") && name.endsWith(".zip") && ElnState.find(state.courses, "file", id) != null) {
				type = "application/zip";
				body = CourseActions.zip(ElnState.find(state.courses, "file", id));
			} else if (kind.equals("upload") && state.uploads.containsKey(name)) {
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
				body = state.uploads.get(name);
			} else if (kind.equals("app")) {
				type = "text/html; charset=UTF-8";
				body = html("移动学习 " + state.appVersion.getString("version"), "请从企业应用商店安装最新版本。");
			}
		}
		if (body == null) {
			sendText(ex, 404, "文件不存在：" + file);
			return;
		}
		// The downloader fetches each part as "Range: bytes=from-to".
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.matches("bytes=\\d+-\\d+")) {
			String[] fromTo = range.substring(6).split("-");
			int from = Math.min(Integer.parseInt(fromTo[0]), body.length);
			int to = Math.min(Integer.parseInt(fromTo[1]), body.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			send(ex, 206, type, Arrays.copyOfRange(body, from, Math.max(from, to + 1)));
		} else {
			send(ex, 200, type, body);
		}
	}

	private static void sendText(HttpExchange ex, int code, String text) {
		try {
			send(ex, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// the client has gone
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static byte[] html(String title, String text) {
		return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A solid PNG whose colour follows from the id, so that different things look different. */
	static byte[] png(String id, int width, int height) throws IOException {
		int rgb = 0x404040 + (id.hashCode() & 0x7F7F7F);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0); // no filter
			for (int x = 0; x < width; x++) {
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8 & 0xFF);
				deflater.write(rgb & 0xFF);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(width);
		ihdr.writeInt(height);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		d.write(typeBytes);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
