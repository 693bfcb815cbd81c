/*
 * Serves each request on both servers from handlers that the service classes register by path
 * prefix, computing the answers from the request and local data files rather than fetching them
 * from the remote services. A request's query string and, for form posts, its body are decoded
 * into one parameter map, with body values replacing query values of the same name. Header names
 * are lower-cased. An exception thrown by a handler becomes a 500 reply carrying the exception
 * text.
 */
package com.gallelix.onemap.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote web services the app calls (www.onemap.sg, datamall, mytransport, onemotoring):
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, reached through the JVM's jdk.net.hosts.file (stubs/hosts).
 * Each service class registers one handler per path; answers are computed from the request and stubs/server/data.
 */
public final class StubServer {

	/** One handler per path. */
	public interface Handler {
		Answer handle(Request request) throws Exception;
	}

	/** What the server was asked. */
	public static final class Request {
		public final String path, body;
		public final Map<String, String> params;
		public final Map<String, String> headers;

		Request(String path, String body, Map<String, String> params, Map<String, String> headers) {
			this.path = path; this.body = body; this.params = params; this.headers = headers;
		}

		/** The parameter's value, or "" when it is absent. */
		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** What the server answers. */
	public static final class Answer {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Answer(int status, String contentType, byte[] body) {
			this.status = status; this.contentType = contentType; this.body = body;
		}

		public static Answer json(Object json) {
			return text("application/json", String.valueOf(json));
		}

		public static Answer text(String contentType, String body) {
			return new Answer(200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		public static Answer notFound() {
			return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Path -> handler; the longest registered prefix of the request path wins. */
	private static final Map<String, Handler> HANDLERS = new TreeMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {
	}

	public static void register(String path, Handler handler) {
		HANDLERS.put(path, handler);
	}

	/** Starts both servers once in this JVM; they stop with it. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		CoreServices.register();
		OneMapServices.register();
		SchoolLandServices.register();
		BusServices.register();
		TrafficServices.register();
		PropertyServices.register();
		PopulationServices.register();
		BizServices.register();

		// the address the hosts file gives the app's hosts (127.0.0.1 in stubs/hosts)
		java.net.InetAddress address = java.net.InetAddress.getByName("www.onemap.sg");
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		http.createContext("/", StubServer::serve);
		http.start();

		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", StubServer::serve);
		https.start();
	}

	private static SSLContext sslContext() throws Exception {
		File trust = new File(System.getProperty("javax.net.ssl.trustStore"));
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(trust.getParentFile(), "server.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) throws java.io.IOException {
		Answer answer;
		try {
			String path = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(rawQuery, params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(body, params);
			}
			Map<String, String> headers = new LinkedHashMap<>();
			ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
			Request request = new Request(URLDecoder.decode(path, "UTF-8"), body, params, headers);
			Handler handler = null;
			for (Map.Entry<String, Handler> e : HANDLERS.entrySet()) {
				if (request.path.startsWith(e.getKey())) {
					handler = e.getValue();
				}
			}
			answer = handler == null ? Answer.notFound() : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", answer.contentType);
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer.body);
		}
	}

	/** Form decoding: '+' is a space; a name without '=' gets "". */
	private static void parseForm(String s, Map<String, String> into) throws java.io.UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
