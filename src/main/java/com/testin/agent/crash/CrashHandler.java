/*
 * Handles uncaught exceptions by building a crash report on a ReportThread and blocking until it
 * finishes, then passing the exception to the handler that was the default when the singleton was
 * built. sendReport does the work: with no network it saves the report locally; otherwise it posts
 * the report, plus any pending stored event, as a JSON array. The report is saved again when the
 * response is empty, has a non-zero code, or the send throws. The volatile reportDone flag is the
 * handshake between the worker and the waiting thread.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashReport;
import com.testin.agent.data.EventStore;
import com.testin.agent.model.Event;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.ReportUtil;
import com.testin.agent.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	Context	context;
	private Thread.UncaughtExceptionHandler	defaultHandler;

	/**
	 * Set by every path in sendReport and by ReportThread's store-only branch. It is volatile so
	 * reportSync's loop sees the worker's write. It is never reset here, so after one report any
	 * later uncaught exception takes the kill branch.
	 */
	volatile boolean						reportDone			= false;
	boolean									exceptionReported	= false;

	private static CrashHandler				instance;

	private CrashHandler(Context ctx) {
		this.context = ctx;
		saveDefaultHandler();
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}

	private void saveDefaultHandler() {
		// Captured once at construction; uncaughtException hands the exception to it after
		// reporting.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	void sendReport(CrashReport report) {
		Event event = new Event();
		EventStore eventStore = new EventStore(context);
		Event pendingEvent = eventStore.getPending();
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ReportUtil.save(context, report);
			Logger.info("TesetinCrashHandler",
					"Current network is disconnected or disabled");
			reportDone = true;
		} else {

			switch (report.getType()) {
				case 10:
					event.setType("submit");
					event.setContent(ReportUtil.buildSubmitContent(report));
					break;
				case 11:
					event.setType("exception");
					event.setContent(ReportUtil.buildExceptionContent(report));
					break;
			}

			// The new event goes first; a pending stored event is sent in the same request.
			JSONArray array = new JSONArray();
			array.put(event.toJson());
			if (pendingEvent != null) {
				array.put(pendingEvent.toJson());
			}
			try {
				SystemUtil.setTimestamp(null);
				int timeout = ConfigUtil.getTimeout(context);
				String respJson = ReportSender.send(NetworkUtil.buildUrl("/cpi/crash"),
									array.toString(), "submore", timeout);
				if (TextUtils.isEmpty(respJson)) {
					ReportUtil.save(context, report);
					return;
				}
				JSONObject resp = new JSONObject(respJson);
				int en = resp.getInt("en");
				switch (en) {
					// An en of 0 is the only code that skips re-saving the report; only then is
					// the pending event marked sent.
					case 0:
						if (pendingEvent != null) {
							eventStore.onSuccess(-1);
						}
						break;
					default:
						ReportUtil.save(context, report);
						if (pendingEvent != null) {
							eventStore.onFailure(-1);
						}
						break;

				}
			} catch (Exception e) {
				ReportUtil.save(context, report);
				reportException(e);
			} finally {
				// Runs on every exit, including the early return on an empty response, so
				// reportSync's wait ends.
				reportDone = true;
			}

		}

	}

	public static void reportException(Exception e) {

		try {
			JSONObject upload = new JSONObject();
			upload.put("et", SystemUtil.getStackTrace(e));
			String report = upload.toString();
			ReportSender.send(NetworkUtil.buildUrl("/cpi/crash"), report, "sdkcatch",
					30000);
		} catch (Exception ee) {
			Logger.warn("TesetinCrashHandler", "Exception: " + ee.toString());
		}

	}

	public void reportSync(final int level, final String extra,
			final String user) {
		if (context == null) {
			reportException(new Exception("mContext is null"));
			return;
		}
		SystemUtil.setTimestamp(null);
		ReportThread thread = new ReportThread(this, level, extra, user);
		thread.start();

		// Block until the report thread has finished
		while (!reportDone) {
			try {
				// Polls every millisecond; an interrupt is reported and the loop keeps waiting.
				Thread.sleep(1);
			} catch (Exception e) {
				reportException(e);
			}
		}
	}

	public void reportAsync(final int level, final String extra,
			final String user) {
		if (context == null) {
			return;
		}
		if (exceptionReported) {
			Logger.warn("TesetinCrashHandler", "Exception info is reported");
			return;
		}
		SystemUtil.setTimestamp(null);
		new AsyncReportThread(this, level, extra, user).start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// A finished earlier report means the process is killed without calling the saved handler.
		if (reportDone) {
			Logger.warn("TesetinCrashHandler", "Crash info is reported");
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			reportSync(0, SystemUtil.getStackTrace(ex), "");
			defaultHandler.uncaughtException(thread, ex);
		}

	}

}
