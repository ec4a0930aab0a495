/*
 * Stand-in for the crash reporter's report server (the base address in the manifest's
 * TESTIN_SERVER meta-data): a plain JDK HTTP server on 127.0.0.1. A POST to /cpi/crash with
 * action=submore whose body is a JSON array of events, each with a type and a content, or with
 * action=sdkcatch whose body is a JSON object with et, is kept, printed and answered {"en":0};
 * anything else is not kept and is answered {"en":1}.
 * Start: java stubs/robolectric/com/testin/agent/CrashReportServer.java 8765
 */
package com.testin.agent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CrashReportServer {
	/** Each report received, in order: its action, then its body. */
	public static final BlockingQueue<String[]>	reports	= new LinkedBlockingQueue<>();

	/** Starts the server on the port (0: a free one); its port is getAddress().getPort(). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cpi/crash", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8);
			String action = null;
			String query = exchange.getRequestURI().getQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				if (param.startsWith("action=")) {
					action = param.substring(7);
				}
			}
			boolean taken = "POST".equals(exchange.getRequestMethod()) && accepts(action, body);
			if (taken) {
				reports.add(new String[] {action, body});
			}
			System.out.println("CrashReportServer: " + (taken ? "" : "refused ") + action + " " + body);
			byte[] reply = (taken ? "{\"en\":0}" : "{\"en\":1}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** True for the reports the crash reporter posts: the shape its action names. */
	static boolean accepts(String action, String body) {
		Object report;
		try {
			Json json = new Json(body);
			report = json.value();
			if (json.skip() < body.length()) {
				return false;
			}
		} catch (RuntimeException ex) {
			return false;
		}
		if ("sdkcatch".equals(action)) {
			return report instanceof Map && has((Map<?, ?>) report, "et");
		}
		if (!"submore".equals(action) || !(report instanceof List) || ((List<?>) report).isEmpty()) {
			return false;
		}
		for (Object event : (List<?>) report) {
			if (!(event instanceof Map) || !has((Map<?, ?>) event, "type")
					|| !has((Map<?, ?>) event, "content")) {
				return false;
			}
		}
		return true;
	}

	private static boolean has(Map<?, ?> object, String key) {
		return object.get(key) != null;
	}

	/**
	 * Just enough of JSON to see a report's shape: objects become maps, arrays lists, and strings,
	 * numbers, true and false their text, null null; anything malformed throws.
	 */
	private static final class Json {
		private final String	text;
		private int				at;

		Json(String text) {
			this.text = text;
		}

		int skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			return at;
		}

		private void expect(char c) {
			if (text.charAt(skip()) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + at);
			}
			at++;
		}

		private boolean next(char c) {
			boolean found = text.charAt(skip()) == c;
			at += found ? 1 : 0;
			return found;
		}

		Object value() {
			if (next('{')) {
				Map<String, Object> object = new HashMap<>();
				if (!next('}')) {
					do {
						skip();
						String key = string();
						expect(':');
						object.put(key, value());
					} while (next(','));
					expect('}');
				}
				return object;
			}
			if (next('[')) {
				List<Object> array = new ArrayList<>();
				if (!next(']')) {
					do {
						array.add(value());
					} while (next(','));
					expect(']');
				}
				return array;
			}
			if (text.charAt(at) == '"') {
				return string();
			}
			int start = at;
			while (at < text.length() && "+-.0123456789Eaeflnrstu".indexOf(text.charAt(at)) >= 0) {
				at++;
			}
			String literal = text.substring(start, at);
			if (!literal.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
				throw new IllegalArgumentException("bad value at " + start);
			}
			return "null".equals(literal) ? null : literal;
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			for (char c; (c = text.charAt(at++)) != '"';) {
				out.append(c == '\\' ? text.charAt(at++) : c);
			}
			return out.toString();
		}
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("CrashReportServer: listening on http://127.0.0.1:" + args[0]);
	}
}
