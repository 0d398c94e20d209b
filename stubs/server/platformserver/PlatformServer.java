/*
 * Stand-in for the platform's sign-in and payment server, which can't be had here: a small HTTP
 * server on 127.0.0.1 that keeps accounts (seeded from accounts.txt beside it), sessions and sent
 * codes in memory. Every call is a form POST answered with JSON: {"code":0,...} or
 * {"code":1,"message":"..."}. No phone can be reached, so a "sent" code is printed on the console.
 * Billing can't be had either: pay answers unpaid unless a test's own call to setPaying(true) says
 * otherwise.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlatformServer {
	/** The port that the app's manifest (SWI_SERVER_URL) points at. */
	public static final int PORT = 18089;

	private static HttpServer server;
	private static boolean paying = false;
	private static final Map<String, String> passwords = new HashMap<>();
	private static final Map<String, String> phones = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Random random = new Random();

	/** Starts on PORT with the seeded accounts only. */
	public static synchronized void start() throws IOException {
		stop();
		passwords.clear();
		phones.clear();
		sessions.clear();
		codes.clear();
		paying = false;
		BufferedReader seed = new BufferedReader(new InputStreamReader(
				PlatformServer.class.getResourceAsStream("accounts.txt"), StandardCharsets.UTF_8));
		for (String line; (line = seed.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#")) {
				passwords.put(f[0], f[1]);
				if (!f[2].equals("-")) {
					phones.put(f[0], f[2]);
				}
			}
		}
		seed.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", PlatformServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Billing: only a test's own call sets the answer to paid. */
	public static synchronized void setPaying(boolean pay) {
		paying = pay;
	}

	/** The last code "sent" to the phone bound to name. */
	public static synchronized String sentCode(String name) {
		return codes.get(name);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String answer;
		synchronized (PlatformServer.class) {
			answer = answer(exchange.getRequestURI().getPath().substring(1), p);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String answer(String action, Map<String, String> p) {
		if (p.get("platformId") == null || p.get("gameId") == null || p.get("channelId") == null) {
			return error("missing platform, game or channel id");
		}
		String name = p.getOrDefault("userName", "");
		String password = p.get("password");
		switch (action) {
		case "login":
			if (password == null || !password.equals(passwords.get(name))) {
				return error("帐号或密码错误");
			}
			String sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sessionId, name);
			return "{\"code\":0,\"sessionId\":\"" + sessionId + "\"}";
		case "register":
			if (passwords.containsKey(name)) {
				return error("帐号已存在");
			}
			if (name.isEmpty() || password == null || password.isEmpty()) {
				return error("帐号和密码不能为空");
			}
			passwords.put(name, password);
			return ok();
		case "checkMobile":
			return phones.containsKey(name) ? "{\"code\":0,\"mobNum\":\"" + phones.get(name) + "\"}" : error("not bound");
		case "sendCode":
			if (!phones.containsKey(name)) {
				return error("not bound");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(name, code);
			System.out.println("[platform server stand-in] code " + code + " sent to " + phones.get(name));
			return ok();
		case "resetPwd":
			if (codes.get(name) == null || !codes.get(name).equals(p.get("code"))) {
				return error("验证码错误");
			}
			codes.remove(name);
			passwords.put(name, password);
			return ok();
		case "changePwd":
			if (!passwords.containsKey(name) || !passwords.get(name).equals(p.get("oldPassword"))) {
				return error("原密码错误");
			}
			passwords.put(name, password);
			return ok();
		case "pay":
			if (!sessions.containsKey(p.getOrDefault("sessionId", ""))) {
				return error("请先登录");
			}
			return "{\"code\":0,\"paid\":" + paying + ",\"orderId\":\"" + p.get("orderSerial") + "\"}";
		default:
			return "not found";
		}
	}

	private static String ok() {
		return "{\"code\":0}";
	}

	private static String error(String message) {
		return "{\"code\":1,\"message\":\"" + message + "\"}";
	}
}
