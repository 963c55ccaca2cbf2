/*
 * Replacement for the app's own server, which can't be had here: the API (api?method=...), the
 * book-shop web pages (shop/...), book covers (cover/<bid>.png) and user avatars
 * (avatar/<uid>.png), on the JDK's com.sun.net.httpserver. Api holds the data and the methods,
 * Library the books, ShopPages the pages. Paths are relative to the project root.
 *
 * Tests start it in-process on a free loopback port and point the app at it:
 *     ApiServer server = ApiServer.start(0);
 *     System.setProperty("xs8.server", server.url());
 * From the command line (port 8080 unless given):
 *     mvn -q compile exec:java -Dexec.mainClass=cn.xs8.server.ApiServer [-Dexec.args=PORT]
 *
 * Billing is a stand-in that answers unpaid; only the test calls below (giveCoins, setVip), which
 * the app never makes, give a user coins or VIP. The payment SDK's gateway stand-in (PayGateway)
 * answers on the same server; another handler can join it through addContext.
 */
package cn.xs8.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ApiServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private interface Handler {
		void serve(HttpExchange exchange) throws Exception;
	}

	private final HttpServer server;
	private final Api api;
	private final ShopPages pages;

	private ApiServer(int port) throws IOException {
		api = new Api(Paths.get("").toAbsolutePath());
		pages = new ShopPages(api);
		// The server binds only the loopback address, so unlike the app's real server it can be
		// reached only from the same machine, not from another host or a device on the network.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		context("/api", this::api);
		context("/shop/", this::shop);
		context("/cover/", this::image);
		context("/avatar/", this::image);
		PayGateway payGateway = new PayGateway();
		context("/cgi-bin/clientv1.0/", payGateway::handle);
		context("/images/client/android/", payGateway::handle);
	}

	/** Starts the server on port (0: a free one) of the loopback address. */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server at " + s.url());
	}

	/** The base url, ending in "/", for the system property xs8.server. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves another handler (e.g. a payment gateway stand-in) from this server. */
	public void addContext(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** A test's own call (the app never makes it): gives a user coins, listed as a recharge. */
	public void giveCoins(int uid, int coins) {
		synchronized (api) {
			Api.User u = api.users.get(uid);
			u.coin += coins;
			u.recharges.add(new long[] { System.currentTimeMillis() / 1000, coins });
		}
	}

	/** A test's own call (the app never makes it): sets a user's VIP level. */
	public void setVip(int uid, int level) {
		synchronized (api) {
			api.users.get(uid).vipLevel = level;
		}
	}

	/** A test's own call (the app never makes it): the version sys.version answers. */
	public void setVersion(String version, int force, String link) {
		JsonObject v = new JsonObject();
		v.addProperty("version", version);
		v.addProperty("force", force);
		v.addProperty("link", link);
		synchronized (api) {
			api.version = v;
		}
	}

	/** A test's own call (the app never makes it): each feedback received, as {content, contact}. */
	public List<String[]> feedback() {
		List<String[]> out = new ArrayList<String[]>();
		synchronized (api) {
			for (Api.Record r : api.feedback) {
				out.add(new String[] { r.text, r.contact });
			}
		}
		return out;
	}

	private void context(String path, Handler handler) {
		server.createContext(path, exchange -> {
			try {
				handler.serve(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	static Map<String, String> parse(String raw, Map<String, String> into) {
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return into;
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), new HashMap<String, String>());
		String method = params.remove("method");
		if ("POST".equals(exchange.getRequestMethod())) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			Object response;
			synchronized (api) {
				response = api.call(String.valueOf(method), params, host == null ? url() : "http://" + host + "/");
			}
			reply.put("err_code", 0);
			reply.put("err_msg", "");
			reply.put("response", response);
		} catch (Api.ApiError e) {
			reply.put("err_code", e.code);
			reply.put("err_msg", e.getMessage());
		}
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private void shop(HttpExchange exchange) throws IOException {
		String html;
		synchronized (api) {
			html = pages.page(exchange.getRequestURI().getPath().substring("/shop/".length()),
					exchange.getRequestURI().getRawQuery());
		}
		if (html == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** cover/<bid>.png: a solid cover in the book's colour; avatar/<uid>.png: the uploaded image. */
	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
		byte[] image;
		synchronized (api) {
			if (path.startsWith("/cover/")) {
				Library.BookEntry book = api.library.book(name);
				image = png(book == null ? "9e9e9e" : book.color, 60, 80);
			} else {
				Api.User user = name.matches("\\d{1,9}") ? api.users.get(Integer.parseInt(name)) : null;
				image = user != null && user.avatar != null ? user.avatar : png("b0bec5", 80, 80);
			}
		}
		send(exchange, 200, image[0] == (byte) 0xFF ? "image/jpeg" : "image/png", image);
	}

	static byte[] png(String rgb, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, Integer.parseInt(rgb, 16));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
