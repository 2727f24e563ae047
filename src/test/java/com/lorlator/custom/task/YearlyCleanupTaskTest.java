/*
 * Runs the yearlyCleanup entry listed in DefaultTasks through TaskExecutor. The context manager
 * hands out a provider over a recording fake connection and a calendar fixed to the 15th of the
 * chosen month. The fake prepared statement logs the SQL of each executeUpdate and each value
 * bound by setInt, and the tests compare these logs for January and March.
 */
package com.lorlator.custom.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.TaskContext;
import com.lorlator.util.CalendarFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The listed yearly cleanup runs as the scheduler runs it: in January it moves the weekly
 * statistics of the years before the last three to the archive; in other months it leaves them.
 */
class YearlyCleanupTaskTest {

	private final List<String> executed = new ArrayList<>();
	/**
	 * Only the value argument of each setInt is kept, not its index.
	 */
	private final List<Object> parameters = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private ConnectionProvider runOn(final int year, final int month) throws Exception {
		final Connection connection = proxy(Connection.class, (c, method, args) -> {
			if (!method.getName().equals("prepareStatement")) {
				return null;
			}
			return proxy(PreparedStatement.class, (ps, m, a) -> {
				if (m.getName().equals("setInt")) {
					parameters.add(a[1]);
				} else if (m.getName().equals("executeUpdate")) {
					// args is the argument list of the outer prepareStatement call, so the logged
					// text is the SQL the statement was prepared with.
					executed.add((String) args[0]);
					return 0;
				}
				return null;
			});
		});
		// The data source returns the same fake connection for every call.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (ds, method, args) -> connection));
		// GregorianCalendar takes a zero-based month, matching the Calendar constants the tests
		// pass.
		final CalendarFactory calendars = () -> new GregorianCalendar(year, month, 15);
		final ContextManager context = proxy(ContextManager.class, (cm, method, args) -> {
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(cm, method, args);
			}
			return method.getName().equals("getConnectionProvider") ? provider
					: method.getName().equals("getCalendarFactory") ? calendars : null;
		});
		// Runs every entry named yearlyCleanup; if none were listed, nothing would run and the
		// January check would fail on an empty log.
		for (final TaskEntry entry : DefaultTasks.getInstance().getTasks()) {
			if (entry.getTaskName().equals("yearlyCleanup")) {
				new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(),
						entry.getDisplayFrequency(), "run-1", "yearlyCleanup", entry.getJobDetail().getDescription());
			}
		}
		return provider;
	}

	@Test
	void januaryMovesTheStatisticsOfEarlierYearsToTheArchive() throws Exception {
		final ConnectionProvider provider = runOn(2027, Calendar.JANUARY);

		assertEquals(List.of("INSERT INTO tcc_weekly_statistics_archive SELECT * FROM tcc_weekly_statistics WHERE stat_year < ?",
				"DELETE FROM tcc_weekly_statistics WHERE stat_year < ?"), executed);
		// For 2027 the cutoff is 2024, bound to both statements, so the rows of 2024 to 2026 stay.
		assertEquals(List.of(2024, 2024), parameters);
		// After the run the provider reports no connection still counted.
		assertEquals(0, provider.getConnectionCount());
	}

	@Test
	void otherMonthsLeaveTheStatistics() throws Exception {
		final ConnectionProvider provider = runOn(2027, Calendar.MARCH);

		assertEquals(List.of(), executed);
		assertEquals(0, provider.getConnectionCount());
	}
}
