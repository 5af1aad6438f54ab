/*
 * Replacement for the app's backend, which can't be had: a small working server on this machine.
 * http on 127.0.0.1:80 and https on 127.0.0.1:443 (certificate from target/stub.jks); the host
 * names the app uses point here through stubs/hosts (-Djdk.net.hosts.file). It dispatches on the
 * action (last path segment, or c= for index.php URLs), reads query, form and multipart parameters,
 * works on an in-memory Store loaded from seed.json, and answers {"code","msg","data"} DES-encrypted
 * the way Decrypt_Utils.decode reads it.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final String KEY = "w2y0z1cx";
	private static final String STOP = "stub.server.stop";
	private static StubServer running;

	public interface Action {
		Object handle(Request r) throws ApiError;
	}

	/** An answer with another code than 1000. */
	public static class ApiError extends Exception {
		final String code;

		public ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** An answer whose fields stand beside code and msg, for the clients that read them there. */
	public static class TopLevel {
		final JsonObject fields;

		public TopLevel(JsonObject fields) {
			this.fields = fields;
		}
	}

	/** An answer the client reads as plain JSON, not encrypted (the old version check). */
	public static class Plain {
		final JsonObject fields;

		public Plain(JsonObject fields) {
			this.fields = fields;
		}
	}

	/** An answer of raw bytes (a picture the app downloads itself); actions named "*.ext" answer unknown names ending so. */
	public static class Raw {
		final byte[] body;
		final String type;

		public Raw(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	public Store store;
	/** The actions that were sent a user's oauth_token over plain http, not https. */
	public final Set<String> cleartext = ConcurrentHashMap.newKeySet();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, String> doneWords = new HashMap<String, String>();
	private HttpServer http;
	private HttpsServer https;
	private Runnable stop;

	/** Starts the server once per JVM (again where a test in another class loader has started its own since) and loads the seed data afresh. */
	public static synchronized StubServer start() throws Exception {
		if (running == null || System.getProperties().get(STOP) != running.stop) {
			Object old = System.getProperties().get(STOP);
			if (old instanceof Runnable) {
				((Runnable) old).run();
			}
			running = new StubServer();
			running.listen();
		}
		running.store = Store.seed();
		running.cleartext.clear();
		return running;
	}

	private StubServer() {
		AccountActions.register(this);
		CourseActions.register(this);
		ClassActions.register(this);
		TaskActions.register(this);
		ExamActions.register(this);
		PosterActions.register(this);
		ChatActions.register(this);
	}

	public void on(String action, Action a) {
		actions.put(action, a);
	}

	/** An action whose success the app shows as the answer's msg: these are the words the user reads. */
	public void on(String action, String done, Action a) {
		actions.put(action, a);
		doneWords.put(action, done);
	}

	/** The loopback address stubs/hosts points the app's host names at (127.0.0.1 unless it says otherwise). */
	private static String address() throws Exception {
		String hosts = System.getProperty("jdk.net.hosts.file");
		return hosts == null ? "127.0.0.1" : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(hosts))).trim().split("\\s+")[0];
	}

	private void listen() throws Exception {
		String address = address();
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::serve);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		stop = new Runnable() {
			public void run() {
				http.stop(0);
				https.stop(0);
			}
		};
		System.getProperties().put(STOP, stop);
	}

	private void serve(HttpExchange ex) {
		JsonObject reply = new JsonObject();
		boolean plain = false;
		try {
			Request r = new Request(ex);
			if (!(ex instanceof HttpsExchange) && r.params.containsKey("oauth_token")) {
				cleartext.add(r.action);
			}
			Action a = actions.get(r.action);
			if (a == null && r.action.contains(".")) {
				a = actions.get("*" + r.action.substring(r.action.lastIndexOf('.')));
			}
			if (a == null) {
				throw new ApiError("4004", "no action " + r.action);
			}
			Object data;
			synchronized (this) {
				data = a.handle(r);
			}
			if (data instanceof Raw) {
				ex.getResponseHeaders().set("Content-Type", ((Raw) data).type);
				ex.sendResponseHeaders(200, ((Raw) data).body.length);
				ex.getResponseBody().write(((Raw) data).body);
				ex.getResponseBody().close();
				return;
			}
			reply.addProperty("code", "1000");
			reply.addProperty("msg", doneWords.getOrDefault(r.action, "ok"));
			if (data instanceof Plain) {
				reply = ((Plain) data).fields;
				plain = true;
			} else if (data instanceof TopLevel) {
				for (Map.Entry<String, com.google.gson.JsonElement> e : ((TopLevel) data).fields.entrySet()) {
					reply.add(e.getKey(), e.getValue());
				}
			} else if (data != null) {
				reply.add("data", new Gson().toJsonTree(data));
			}
		} catch (ApiError e) {
			reply.addProperty("code", e.code);
			reply.addProperty("msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply.addProperty("code", "5000");
			reply.addProperty("msg", String.valueOf(e));
		}
		try {
			byte[] body = (plain ? reply.toString() : encode(reply.toString())).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String encode(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
		return c;
	}

	/** One call: its action and parameters (query, form and multipart), and the user it comes from. */
	public class Request {
		public final String action;
		/** The path of the call (for files under /media/). */
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(HttpExchange ex) throws Exception {
			String raw = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			int amp = raw.indexOf('&');
			if (amp >= 0) {
				query = raw.substring(amp + 1) + (query == null ? "" : "&" + query);
				raw = raw.substring(0, amp);
			}
			parse(query);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(bo);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(bo.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (bo.size() > 0) {
				parse(bo.toString(StandardCharsets.UTF_8));
			}
			String last = raw.substring(raw.lastIndexOf('/') + 1);
			path = raw;
			action = last.startsWith("index.php") && params.containsKey("c") ? params.get("c") : raw.startsWith("/media/") ? "media" : last;
		}

		private void parse(String query) throws Exception {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				params.put(k, v);
			}
		}

		private void multipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!m.find()) {
					continue;
				}
				if (headers.contains("filename=")) {
					files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					params.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A parameter that must be given, else the client sees code 1001 and the message. */
		public String need(String name) throws ApiError {
			String v = get(name);
			if (v.isEmpty()) {
				throw new ApiError("1001", "缺少参数 " + name);
			}
			return v;
		}

		/** The logged-in user the call names by mid and oauth_token; 2001 (log in again) otherwise. */
		public JsonObject user() throws ApiError {
			JsonObject u = store.find("users", "mid", get("mid"));
			if (u == null || !u.get("oauth_token").getAsString().equals(get("oauth_token"))) {
				throw new ApiError("2001", "请重新登录");
			}
			return u;
		}
	}
}
