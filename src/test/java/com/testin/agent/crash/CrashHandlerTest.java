/*
 * Tests CrashHandler against a local CrashReportServer, whose reports queue receives a kind and a
 * body for each post; the server's URL goes into the app's TESTIN_SERVER meta-data. setUp keeps
 * the meta-data and the reportDone flag, clears both report flags, and drops every pending
 * EventStore entry; tearDown restores the meta-data and reportDone.
 */
package com.testin.agent.crash;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.CrashReportServer;
import com.testin.agent.data.EventStore;
import com.testin.agent.model.Event;
import com.testin.agent.util.ReportUtil;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	Bundle meta, saved;
	CrashHandler h;
	boolean done;

	@Before
	public void setUp() throws Exception {
		server = CrashReportServer.start(0);
		CrashReportServer.reports.clear();
		// This Bundle is the live package meta-data, so changes to it reach CrashHandler; saved is
		// a copy to restore.
		meta = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		saved = new Bundle(meta);
		meta.putString("TESTIN_SERVER", url(server));
		h = CrashHandler.getInstance(app);
		// The context and flags are set afresh because the handler may carry them over from an
		// earlier test.
		h.context = app;
		done = h.reportDone;
		h.reportDone = h.exceptionReported = false;
		// Dropping pending entries one at a time until none remain starts each test with an empty
		// store.
		EventStore s = new EventStore(app);
		while (s.getPending() != null) s.onSuccess(-1);
	}

	@After
	public void tearDown() {
		server.stop(0);
		meta.putAll(saved);
		h.reportDone = done;
	}

	static String url(HttpServer s) {
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	String pending() {
		return new EventStore(app).getPending().toJson().toString();
	}

	@Test
	public void crashIsPostedWithPendingThenPassedOn() throws Exception {
		// An older crash left pending, to show that it is sent along with the new one.
		ReportUtil.save(app, ReportUtil.create(app, 0, 10, "", "old crash", ""));
		Field f = CrashHandler.class.getDeclaredField("defaultHandler");
		f.setAccessible(true);
		Object prev = f.get(h);
		Throwable[] got = new Throwable[1];
		// Replaces the private handler that CrashHandler passes crashes on to, so the pass-on can
		// be checked without ending the test run.
		f.set(h, (Thread.UncaughtExceptionHandler) (t, e) -> got[0] = e);
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(h);
		try {
			Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
			t.start();
			// The default handler runs on the crashing thread, so join returns only after the
			// handler has finished.
			t.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			f.set(h, prev);
		}
		String[] r = CrashReportServer.reports.poll(5, SECONDS);
		// A single submore post carries the new crash first, as type submit, then the old one, and
		// leaves nothing pending.
		assertEquals("submore", r[0]);
		JSONArray a = new JSONArray(r[1]);
		assertEquals("submit", a.getJSONObject(0).getString("type"));
		assertTrue(a.getJSONObject(0).getJSONObject("content").getString("extra").contains("boom"));
		assertTrue(a.getJSONObject(1).toString().contains("old crash"));
		assertNull(new EventStore(app).getPending());
		assertEquals("boom", got[0].getMessage());
	}

	@Test
	public void offlineOrFailedReportIsKeptForNextSend() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the first report is only stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		h.reportSync(0, "first", "");
		shadowOf(cm).setActiveNetworkInfo(net);
		// Starting and then stopping a server gives a URL where nothing listens, so the second
		// post fails.
		HttpServer closed = CrashReportServer.start(0);
		closed.stop(0);
		meta.putString("TESTIN_SERVER", url(closed));
		h.reportDone = false;
		h.reportSync(0, "second", "");
		assertTrue(pending().contains("first"));
		meta.putString("TESTIN_SERVER", url(server));
		h.reportDone = false;
		h.reportSync(0, "third", "");
		String[] r = CrashReportServer.reports.poll(5, SECONDS);
		// The working server then gets a single post holding both the third and the first report,
		// and the second report is left pending.
		assertTrue(r[1].contains("third") && r[1].contains("first"));
		assertNull(CrashReportServer.reports.poll());
		assertTrue(pending().contains("second"));
	}

	@Test
	public void refusedReportIsKeptWithThePendingOne() throws Exception {
		new EventStore(app).add(new Event()); // a pending event without type or content
		// Nothing is posted while that entry is pending, and it still reads "{}"; the new report
		// appears once that entry is dropped.
		h.reportSync(0, "refused", "");
		assertNull(CrashReportServer.reports.poll());
		assertEquals("{}", pending());
		new EventStore(app).onSuccess(-1);
		assertTrue(pending().contains("refused"));
	}

	@Test
	public void policyOneOnlyStores() throws Exception {
		// Policy 1 stores the report and posts nothing.
		meta.putInt("TESTIN_REPORT_POLICY", 1);
		h.reportSync(0, "kept", "");
		assertTrue(pending().contains("kept"));
		assertNull(CrashReportServer.reports.poll());
	}

	@Test
	public void caughtExceptionIsReportedOnceWithoutBlocking() throws Exception {
		h.reportAsync(2, "caught", "u1");
		// The second report with the same uid is never posted.
		h.reportAsync(2, "again", "u1");
		String[] r = CrashReportServer.reports.poll(5, SECONDS);
		assertEquals("submore", r[0]);
		JSONObject e = new JSONArray(r[1]).getJSONObject(0);
		assertEquals("exception", e.getString("type"));
		assertEquals("caught", e.getJSONObject("content").getString("extra"));
		while (!h.reportDone) Thread.sleep(1);
		// Once reportDone is set, reportException still posts on its own, as sdkcatch with the
		// message in et, and nothing else follows.
		CrashHandler.reportException(new Exception("oops"));
		r = CrashReportServer.reports.poll(5, SECONDS);
		assertEquals("sdkcatch", r[0]);
		assertTrue(new JSONObject(r[1]).getString("et").contains("oops"));
		assertNull(CrashReportServer.reports.poll(300, MILLISECONDS));
	}
}
