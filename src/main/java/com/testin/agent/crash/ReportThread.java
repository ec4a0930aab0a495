/*
 * Worker started by reportSync that builds a crash report from the handler's context, level, extra
 * text and user. It then either sends the report through sendReport or only saves it, depending on
 * the configured report policy.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashReport;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.ReportUtil;

class ReportThread extends Thread {

	final String			extra;
	final String			user;
	final CrashHandler		owner;
	final int				level;

	ReportThread(CrashHandler ch, int reportLevel, String extra, String user) {
		super();
		this.owner = ch;
		this.level = reportLevel;
		this.extra = extra;
		this.user = user;
	}

	@Override
	public void run() {
		CrashReport report = ReportUtil.create(this.owner.context,
						this.level, 10, "", this.extra,
						this.user);
		// 0: send the report now, 1: only store it locally
		switch (ConfigUtil.getReportPolicy(this.owner.context)) {
			case 0:
				this.owner.sendReport(report);
				break;
			case 1:
				try {
					ReportUtil.save(this.owner.context, report);
				} catch (Exception e) {
					CrashHandler.reportException(e);
				} finally {
					// Set even if saving throws, so the owner's reportSync loop can exit.
					this.owner.reportDone = true;
				}
				break;

		}
		super.run();
	}

}
