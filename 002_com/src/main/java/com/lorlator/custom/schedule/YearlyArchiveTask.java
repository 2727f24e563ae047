/*
 * Archives old records as a scheduled task, and does so only in January of the context clock's
 * year. It takes a pooled connection for the work and always returns it to the pool afterwards.
 */
package com.lorlator.custom.schedule;

import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;
import java.util.Calendar;

public class YearlyArchiveTask extends AbstractTask {

	@Override
	public void execute(TaskContext context, TaskProperty property)
			throws Exception {
		Calendar calendar = context.getContextManager().getClock().get();
		int year = calendar.get(Calendar.YEAR);

		ContextManager contextManager = context.getContextManager();
		Connection conn = contextManager.getConnectionPool().getConnection(this);
		try {
			// Calendar.MONTH counts from zero; compare it with the JANUARY constant.
			if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
				RecordArchiver archiveService = new RecordArchiver(conn);
				// Archives the year three before the clock's year.
				archiveService.archive(year - 3);
			}
		} finally {
			// Running this in finally returns the connection even when archive throws.
			contextManager.getConnectionPool().releaseConnection(conn);
		}
	}

}
