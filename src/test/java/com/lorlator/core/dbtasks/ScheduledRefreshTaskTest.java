/*
 * Runs the scheduledRefresh entry from the default listing through TaskExecutor, as the scheduler
 * would. The pool starts on a data source that points at a nonexistent database and is marked
 * offline. A poolSettings property on the real AppSettings names the target database. After the
 * run the test checks that the same data source object now holds the new URL and user, that the
 * offline mark is cleared and that no connection is still held.
 */
package com.lorlator.core.dbtasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The listed pool refresh points the pool at the database its settings name, and a connection that
 * then opens clears the pool's offline mark.
 */
class ScheduledRefreshTaskTest {

	private static final String DATABASE = "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable";

	@Test
	void theListedRefreshReconfiguresThePoolAndClearsItsOfflineMark() throws Exception {
		// The pool starts on a database name that the refresh has to replace, so the URL check
		// below can show the change.
		final DriverManagerDataSource source = new DriverManagerDataSource("jdbc:mariadb://localhost:3306/no_such_db", "nobody", "");
		final ConnectionProvider pool = new ConnectionProvider(source);
		// Marked offline beforehand, so clearing the mark can be observed.
		pool.setMarkedOffline(true);
		final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args)
						: method.getName().equals("getConnectionProvider") ? pool
								: method.getName().equals("getSettings") ? AppSettings.getInstance() : null);
		// One key=value pair per line. Only the URL and the user are given.
		AppSettings.getInstance().properties.setProperty("poolSettings", "db.url=" + DATABASE + "\ndb.user=lorlator\n");
		try {
			final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
					.filter(task -> task.getTaskName().equals("scheduledRefresh")).findFirst().orElseThrow();
			new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(), entry.getDisplayFrequency(),
					"run-1", "scheduledRefresh", entry.getJobDetail().getDescription());
		} finally {
			// Removed in finally so other tests see the settings without poolSettings, even if the
			// run throws.
			AppSettings.getInstance().properties.remove("poolSettings");
		}

		// The data source given to the pool is changed in place rather than replaced.
		assertEquals(DATABASE, source.getUrl());
		assertEquals("lorlator", source.getUsername());
		assertFalse(pool.isMarkedOffline());
		// Zero means the connection the refresh opened was given back.
		assertEquals(0, pool.getConnectionCount());
	}
}
