/*
 * Serves three endpoints under /sdkria/logserver/ on the loopback address with the JDK HttpServer.
 * Each handler reads the body, gunzipping it when Content-Encoding is gzip, and takes the
 * URL-decoded jsonparam form field, which is null when absent. It appends that field to its
 * endpoint's synchronized list and prints it. getSendStrategy.do answers with the trimmed
 * statistics-policy.json, re-read from the data directory on every request, and the other two
 * answer respCode 0000. The accessors return copies of the lists.
 */
package com.elnoto.utv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the statistics log server of com.zalsalin (logserver/*.do), on loopback.
 * getSendStrategy.do answers the report policy of stubs/server/data/statistics-policy.json;
 * uploadLog.do and unloadFeedbackLog.do keep the "jsonparam" they receive (printed, and
 * readable through logs() and feedbacks()) and answer respCode "0000".
 * Run: StatisticsServer PORT [DATA_DIR]; point the app at it with
 * -Dutv.server.statistics=http://127.0.0.1:PORT
 */
public class StatisticsServer {
	private static final String PATH = "/sdkria/logserver/";

	private final HttpServer server;
	private final File dataDir;
	private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> strategyRequests = Collections.synchronizedList(new ArrayList<String>());

	private StatisticsServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH + "getSendStrategy.do", new Handler(strategyRequests) {
			String answer() throws IOException {
				return new String(Files.readAllBytes(new File(StatisticsServer.this.dataDir,
						"statistics-policy.json").toPath()), StandardCharsets.UTF_8).trim();
			}
		});
		server.createContext(PATH + "uploadLog.do", new Handler(logs));
		server.createContext(PATH + "unloadFeedbackLog.do", new Handler(feedbacks));
	}

	/** Starts on the given loopback port (0: a free one) with the data of stubs/server/data. */
	public static StatisticsServer start(int port) throws IOException {
		return start(port, new File("stubs/server/data"));
	}

	public static StatisticsServer start(int port, File dataDir) throws IOException {
		StatisticsServer s = new StatisticsServer(port, dataDir);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address to give utv.server.statistics. */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	/** The jsonparam of each log upload received, in order. */
	public List<String> logs() {
		return new ArrayList<String>(logs);
	}

	/** The jsonparam of each feedback received, in order. */
	public List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** The jsonparam (the app's header) of each policy request received. */
	public List<String> strategyRequests() {
		return new ArrayList<String>(strategyRequests);
	}

	private class Handler implements HttpHandler {
		private final List<String> store;

		Handler(List<String> store) {
			this.store = store;
		}

		String answer() throws IOException {
			return "{\"respCode\":\"0000\"}";
		}

		public void handle(HttpExchange ex) throws IOException {
			try {
				String body = readBody(ex);
				String jsonparam = formField(body, "jsonparam");
				store.add(jsonparam);
				System.out.println("[statistics] " + ex.getRequestURI().getPath() + " jsonparam=" + jsonparam);
				byte[] out = answer().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			} finally {
				ex.close();
			}
		}
	}

	/** The request body, un-gzipped when it says Content-Encoding: gzip. */
	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String formField(String form, String name) throws UnsupportedEncodingException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = args.length > 1 ? new File(args[1]) : new File("stubs/server/data");
		StatisticsServer s = start(port, data);
		System.out.println("statistics stand-in on " + s.address() + ", data " + data.getPath());
	}
}
