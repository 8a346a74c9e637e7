// Stand-in for the app's backend server (not to be had here): accounts, sessions, lost tags and sightings in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class BackendServer implements HttpHandler {

	private static final String COOKIE = "JSESSIONID";

	private static class User {
		String userName, password, telephone, customerCode;
	}

	private static class Lost {
		String email, deviceName, telephone, loseTime, lookDetailAddress, lookTime;
	}

	private final File dir;
	private final HttpServer server;
	// customer code -> target id, welcome picture, main picture
	private final Properties customers = new Properties();
	private final Map<String, User> users = new HashMap<String, User>();
	// session id -> e-mail
	private final Map<String, String> sessions = new HashMap<String, String>();
	// mac address -> lost report
	private final Map<String, Lost> losts = new HashMap<String, Lost>();

	private BackendServer(File dir, int port) throws IOException {
		this.dir = dir;
		FileInputStream in = new FileInputStream(new File(dir, "customers.properties"));
		customers.load(in);
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/device", this);
		server.start();
	}

	// Starts on the port (0 = a free one), reading its data from stubs/server under the working directory.
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(new File("stubs/server"), port);
	}

	// The address for Definition.ip (system property efinder.server).
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/device";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/device".length());
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		// The password is taken from the form body only, never from the url.
		p.remove("password");
		p.putAll(params(body(exchange.getRequestBody())));
		String email = sessions.get(sessionId(exchange));
		String answer;
		if (path.equals("/appUser/regist.do")) {
			if (users.containsKey(p.get("email"))) {
				answer = "2";
			} else if (p.get("customerCode") == null || !customers.containsKey(p.get("customerCode"))) {
				answer = "3";
			} else {
				User user = new User();
				user.userName = p.get("userName");
				user.password = p.get("password");
				user.customerCode = p.get("customerCode");
				users.put(p.get("email"), user);
				answer = "1";
			}
		} else if (path.equals("/appUser/login.do")) {
			User user = users.get(p.get("email"));
			if (user != null && user.password.equals(p.get("password"))) {
				String id = UUID.randomUUID().toString();
				sessions.put(id, p.get("email"));
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/device");
				String[] customer = customers.getProperty(user.customerCode).split(",");
				answer = json("flag", "success", "email", p.get("email"), "userName", user.userName,
						"telephone", user.telephone, "customer", user.customerCode, "targetId", customer[0],
						"welcomeImg", customer[1], "mainImg", customer[2]);
			} else {
				answer = json("flag", "error");
			}
		} else if (path.equals("/appUser/modifyAppUser.do")) {
			User user = users.get(p.get("email"));
			if (user == null) {
				answer = "error";
			} else {
				if (p.get("password") != null && p.get("password").length() > 0) {
					user.password = p.get("password");
				}
				if (p.containsKey("userName")) {
					user.userName = p.get("userName");
				}
				if (p.containsKey("telephone")) {
					user.telephone = p.get("telephone");
				}
				answer = "success";
			}
		} else if (path.equals("/appUser/logout.do")) {
			sessions.remove(sessionId(exchange));
			answer = "success";
		} else if (path.equals("/deviceLose/addDeviceLookAddress.do")) {
			// Anyone's phone reports a sighting; only a tag declared lost keeps it.
			Lost lost = losts.get(p.get("macAddress"));
			if (lost == null) {
				answer = "error";
			} else {
				lost.lookDetailAddress = p.get("lookDetailAddress");
				lost.lookTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				answer = "success";
			}
		} else if (path.equals("/deviceLose/getLoseDevice.do")) {
			// JalvaRo reads this answer as JSON: without a session or a report of its own it is an empty object.
			Lost lost = losts.get(p.get("macAddress"));
			if (email == null || lost == null || !lost.email.equals(email)) {
				answer = "{}";
			} else {
				answer = json("deviceName", lost.deviceName, "lookDetailAddress", lost.lookDetailAddress,
						"lookTime", lost.lookTime);
			}
		} else if (email == null && path.startsWith("/deviceLose/")) {
			// Declaring a tag lost and clearing the mark need the login session.
			answer = "nologin";
		} else if (path.equals("/deviceLose/addAloneLose.do")) {
			Lost lost = new Lost();
			lost.email = email;
			lost.deviceName = p.get("deviceName");
			lost.telephone = p.get("telephone");
			lost.loseTime = p.get("loseTime");
			losts.put(p.get("macAddress"), lost);
			answer = "success";
		} else if (path.equals("/deviceLose/updateAloneLose.do")) {
			Lost lost = losts.get(p.get("macAddress"));
			if (lost != null && !lost.email.equals(email)) {
				answer = "error";
			} else {
				losts.remove(p.get("macAddress"));
				answer = "success";
			}
		} else if (path.equals("/customer/downloadFile.do") && isPicture(p.get("targetId"), p.get("fileName"))) {
			byte[] picture = Files.readAllBytes(new File(dir, "pictures/" + p.get("fileName")).toPath());
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			send(exchange, 200, picture);
			return;
		} else {
			send(exchange, 404, "not found".getBytes("UTF-8"));
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		send(exchange, 200, answer.getBytes("UTF-8"));
	}

	// Whether the picture is one the data file names for that target id.
	private boolean isPicture(String targetId, String fileName) {
		for (String code : customers.stringPropertyNames()) {
			List<String> customer = Arrays.asList(customers.getProperty(code).split(","));
			if (customer.get(0).equals(targetId) && customer.indexOf(fileName) > 0 && !"none".equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String sessionId(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(COOKIE)) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private static String body(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : null);
			}
		}
		return params;
	}

	private static String json(String... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			json.append(i == 0 ? "\"" : ",\"").append(namesAndValues[i]).append("\":");
			String value = namesAndValues[i + 1];
			if (value == null) {
				json.append("null");
				continue;
			}
			json.append('"');
			for (char c : value.toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < 0x20) {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
		return json.append('}').toString();
	}
}
