/*
 * Stand-in for the crash reporter's report server (the base address in the manifest's
 * TESTIN_SERVER meta-data): a plain JDK HTTP server on 127.0.0.1 that keeps and prints each report
 * posted to /cpi/crash and answers {"en":0}.
 * Start: java stubs/robolectric/com/testin/agent/CrashReportServer.java 8765
 */
package com.testin.agent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
			reports.add(new String[] {action, body});
			System.out.println("CrashReportServer: " + action + " " + body);
			byte[] reply = "{\"en\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("CrashReportServer: listening on http://127.0.0.1:" + args[0]);
	}
}
