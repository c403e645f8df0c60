package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the code calls (the game API server, WeChat's platform and OAuth servers,
 * the video SDK's referee, CA file host and object store): one
 * HTTPS server on 127.0.0.1:443. The hosts file in stubs/ points the servers' names here, and the
 * build's keytool makes its certificate. Every call is recorded so that a test can read what
 * reached the server.
 */
public class StubServer {

	/** One request as the server saw it, and the means to answer it. */
	public static class Call {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		final HttpExchange exchange;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
			path = exchange.getRequestURI().getPath();
			body = readAll(exchange.getRequestBody());
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, "UTF-8"));
			}
		}

		public HttpExchange exchange() {
			return exchange;
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		private void parse(String query) throws IOException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		public void reply(int status, byte[] answer) throws IOException {
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}

		public void reply(int status, String answer) throws IOException {
			reply(status, answer.getBytes("UTF-8"));
		}
	}

	/** Answers the calls to one path. */
	public interface Endpoint {
		void handle(Call call) throws Exception;
	}

	private static HttpsServer server;
	/** The stub's TLS certificate, DER-encoded. */
	static byte[] certificate;
	private static final Set<String> downHosts = ConcurrentHashMap.newKeySet();
	private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private static final List<Call> calls = new ArrayList<Call>();

	/** Starts the server once; later calls only clear the record of calls. */
	public static synchronized void start() throws Exception {
		clearCalls();
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("stub.storepass").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		keyStore.load(in, password);
		in.close();
		certificate = keyStore.getCertificate("stub").getEncoded();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::dispatch);
		GameApi.register();
		WeChatServers.register();
		VideoServers.register();
		server.start();
	}

	public static synchronized void route(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The recorded calls to a path, oldest first. */
	public static synchronized List<Call> calls(String path) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls) {
			if (call.path.equals(path)) {
				found.add(call);
			}
		}
		return found;
	}

	public static synchronized void clearCalls() {
		calls.clear();
		downHosts.clear();
	}

	/** Takes a server name down: every call to it answers 503 until the next start. */
	public static void down(String host) {
		downHosts.add(host);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		Endpoint endpoint;
		synchronized (StubServer.class) {
			calls.add(call);
			// The endpoint is found by path alone, whatever the Host header names, so every server
			// name pointed here answers a path the same way, where the real names are separate
			// servers.
			endpoint = endpoints.get(call.path);
			if (endpoint == null) {
				String prefix = call.path;
				while (endpoint == null && prefix.lastIndexOf('/') > 0) {
					prefix = prefix.substring(0, prefix.lastIndexOf('/'));
					endpoint = endpoints.get(prefix + "/*");
				}
			}
		}
		try {
			if (downHosts.contains(call.host)) {
				call.reply(503, "down");
			} else if (endpoint == null) {
				call.reply(404, "not found");
			} else {
				endpoint.handle(call);
			}
		} catch (Exception e) {
			// a client that went away mid-answer ends here too
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
