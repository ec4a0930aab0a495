package com.testin.agent.crash;

import com.testin.agent.data.CrashReport;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.ReportUtil;

/**
 * Reports a caught exception (type 11, an exception event) without blocking the caller.
 */
class AsyncReportThread extends ReportThread {

	AsyncReportThread(CrashHandler ch, int reportLevel, String extra, String user) {
		super(ch, reportLevel, extra, user);
		// Set on the caller's thread, so that a second reportAsync is refused at once: one
		// exception report per process.
		ch.exceptionReported = true;
	}

	@Override
	public void run() {
		CrashReport report = ReportUtil.create(this.owner.context, this.level, 11, "", this.extra,
				this.user);
		// 0: send the report now, 1: only store it locally
		if (ConfigUtil.getReportPolicy(this.owner.context) == 0) {
			this.owner.sendReport(report);
		} else {
			ReportUtil.save(this.owner.context, report);
		}
	}

}
