// Test replacement of the clinic's server (the real one cannot be had): the HTTP side. Answers
// /sais/iface/<path>.shtml with JSON from Clinic, and serves uploads and content images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ClinicServer {
	/** The whole state: accounts, content, favourites, check-ins, uploads. */
	public final Clinic clinic;
	private final HttpServer http;
	private byte[] placeholder;

	private ClinicServer(int port) throws IOException {
		clinic = new Clinic(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data",
				"stubs/server/data.json"))), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "clinic-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts on 127.0.0.1; port 0 takes any free port. */
	public static ClinicServer start(int port) {
		try {
			return new ClinicServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static ClinicServer shared;

	/** The one server of this JVM, started on first use; the tests and the app's start share it. */
	public static synchronized ClinicServer shared() {
		if (shared == null) {
			shared = start(0);
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/sais";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) throws InterruptedException {
		ClinicServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("stub.port", 8080));
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/sais/iface/") && path.endsWith(".shtml")) {
				Map<String, String> p = new HashMap<>();
				Map<String, String[]> files = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
				if (type != null && type.startsWith("multipart/") && m.find()) {
					multipart(new String(body, StandardCharsets.ISO_8859_1), m.group(1), p, files);
				} else {
					form(new String(body, StandardCharsets.UTF_8), p);
				}
				String ep = path.substring("/sais/iface/".length(), path.length() - ".shtml".length());
				String host = ex.getRequestHeaders().getFirst("Host");
				String base = host == null ? baseUrl() : "http://" + host + "/sais";
				String json = clinic.call(ep, p, files, base).toString();
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String file = path.startsWith("/sais/MobileAdmin/") ? path.substring(17)
					: path.startsWith("/sais/") ? path.substring(5) : path;
			byte[] data = clinic.uploads.get(file);
			if (data != null) {
				send(ex, 200, file.endsWith(".png") ? "image/png" : "image/jpeg", data);
			} else if (clinic.paths.contains(file)) {
				send(ex, 200, "image/png", placeholder());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to p; file parts to files as {file name, bytes as ISO-8859-1 text}. */
	private static void multipart(String body, String boundary, Map<String, String> p, Map<String, String[]> files) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (fn.find()) {
				files.put(name.group(1), new String[] {fn.group(1), content});
			} else {
				p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A plain grey picture for content image paths of the data file. */
	private synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 160; x++) {
				for (int y = 0; y < 120; y++) {
					img.setRGB(x, y, 0xd8e4ec);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			placeholder = out.toByteArray();
		}
		return placeholder;
	}
}
