/*
 * Runs DownloadService under Robolectric against a local HttpServer and a registered
 * DownloadProvider. Rows are added through the ContentResolver, and each row's status column is
 * polled until it reaches the expected code. The server answers each path with "body of <path>",
 * returns 404 for /none, and holds /slow paths until the gate opens, which lets a test keep
 * downloads busy. The codes checked are 200 done, 192 while a /slow request is held, 190 waiting,
 * 193 retry later, 492 for an unwritable file, and the server's 404.
 */
package com.igexin.download;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * A single countDown releases every held /slow request at once.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * A cached pool gives each held /slow request its own thread, so other requests are still
	 * served while those wait.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private HttpServer server;
	private ServiceController<DownloadService> service;
	private ContentResolver cr;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for a free port; add reads the chosen port back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			// An interrupt, such as the one from shutdownNow in tearDown, ends the exchange
			// without sending a response.
			try { if (p.startsWith("/slow")) gate.await(); } catch (InterruptedException e) { return; }
			byte[] body = ("body of " + p).getBytes();
			boolean ok = !p.equals("/none");
			x.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
			if (ok) x.getResponseBody().write(body);
			x.close();
		});
		server.setExecutor(pool);
		server.start();
		// Registered under the authority of Downloads.CONTENT_URI so that inserts and queries
		// through cr reach this provider.
		Robolectric.setupContentProvider(DownloadProvider.class, Downloads.CONTENT_URI.getAuthority());
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
		service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		// The gate opens first so that held /slow requests finish and the update thread is able to
		// end.
		gate.countDown();
		await(() -> service.get().updateThread == null); // the update thread has ended
		service.destroy();
		server.stop(0);
		pool.shutdownNow();
	}

	private long add(String path, int destination, String net) {
		return add("http://127.0.0.1:" + server.getAddress().getPort() + path,
				new File(dir, path.substring(1)).getPath(), destination, net);
	}

	private long add(String uri, String file, int destination, String net) {
		ContentValues v = new ContentValues();
		// The value "wifi" keeps the row from starting on a mobile network; null sets no such
		// limit.
		v.put("data_9", net);
		v.put("uri", uri);
		v.put("_data", file);
		v.put("destination", destination);
		return ContentUris.parseId(cr.insert(Downloads.CONTENT_URI, v));
	}

	private int status(long id) {
		try (Cursor c = cr.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null, null,
				null, null)) {
			return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
		}
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds of 50 ms, about ten seconds, and each round runs the main looper
		// so that work the service posts there takes place. The final assert fails the test on
		// timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void downloadsRowsAndDropsFilesOfRemovedRows() throws Exception {
		long a = add("/a", 1, null), b = add("/b", 0, null), w = add("/w", 1, "wifi");
		await(() -> status(a) == 200 && status(b) == 200);
		assertEquals(0, status(w)); // on mobile a wifi-only row is not started
		Shadows.shadowOf(service.get().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, true));
		// After the switch to Wi-Fi, the test asks the service to read the table again, which
		// starts the waiting wifi row.
		service.get().updateFromProvider();
		await(() -> status(w) == 200);
		assertEquals("body of /a", new String(Files.readAllBytes(new File(dir, "a").toPath())));
		assertEquals("body of /b", new String(Files.readAllBytes(new File(dir, "b").toPath())));
		// Deleting every row makes the service remove the files of rows with destination 1.
		cr.delete(Downloads.CONTENT_URI, null, null);
		await(() -> !new File(dir, "a").exists() && !new File(dir, "w").exists());
		assertTrue(new File(dir, "b").exists()); // destination 0 keeps its file
	}

	@Test
	public void rowsWhoseFileCantBeWrittenEndWith492AndFreeTheirSlots() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// A row with no file name and a row whose folder is missing both end at 492, and the later
		// row /z still finishes, so the failed rows gave up their slots.
		long noName = add(url + "/x", null, 1, null);
		long noFolder = add(url + "/y", new File(dir, "missing/y").getPath(), 1, null);
		long next = add("/z", 1, null);
		await(() -> status(noName) == 492 && status(noFolder) == 492 && status(next) == 200);
		int port;
		// Opening and then closing a socket gives a port where nothing listens, so the download's
		// connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		long down = add("http://127.0.0.1:" + port + "/d", new File(dir, "d").getPath(), 1, null);
		await(() -> status(down) == 193); // a network failure is retried later
		try (Cursor c = cr.query(ContentUris.withAppendedId(Downloads.CONTENT_URI, down), null, null,
				null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndexOrThrow("numfailed")));
		}
	}

	@Test
	public void extraReadyRowWaitsAt190AndHttpErrorEndsIt() throws Exception {
		// One held /slow row per running slot, so every slot is busy and the next row has to wait.
		long[] slow = new long[SdkDownLoader.maxRunning];
		for (int i = 0; i < slow.length; i++) slow[i] = add("/slow" + i, 1, null);
		long none = add("/none", 1, null);
		await(() -> Arrays.stream(slow).allMatch(i -> status(i) == 192) && status(none) == 190);
		// Still being at 190 after a pause shows the row is held back, not merely slow to start.
		Thread.sleep(300);
		assertEquals(190, status(none));
		gate.countDown();
		// Opening the gate frees the slots; the waiting row then gets 404 and leaves no file
		// behind.
		await(() -> Arrays.stream(slow).allMatch(i -> status(i) == 200) && status(none) == 404);
		assertFalse(new File(dir, "none").exists());
	}
}
