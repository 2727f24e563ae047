/*
 * Finds databaseMaintenance in the default task listing, checks that it runs daily and is carried
 * by DatabaseMaintenanceTask, and then runs it through TaskExecutor as the scheduler would. A
 * proxied connection records the SQL of each executed prepared statement and notes when it is
 * closed. A ConnectionProvider over a proxied DataSource hands that connection to the task. The
 * test expects a single access_log delete and the connection given back to the provider.
 */
package com.lorlator.core.enrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The default task listing names the database maintenance task, and running it as the scheduler
 * does prunes the access log through a connection it gives back.
 */
class DatabaseMaintenanceTaskTest {

	/**
	 * SQL of each executed statement, in order.
	 */
	private final List<String> executed = new ArrayList<>();
	/**
	 * Set when the task calls close on the fake connection.
	 */
	private boolean closed;

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private Connection connection() {
		return proxy(Connection.class, (c, method, args) -> {
			switch (method.getName()) {
			case "prepareStatement":
				// Captured per prepareStatement call, so each statement proxy records its own SQL.
				final String sql = (String) args[0];
				return proxy(PreparedStatement.class, (ps, m, a) -> {
					if (m.getName().equals("executeUpdate")) {
						executed.add(sql);
						// Reports zero rows deleted. The task is only checked for issuing the
						// statement.
						return 0;
					}
					return null;
				});
			case "close":
				closed = true;
				return null;
			default:
				return null;
			}
		});
	}

	@Test
	void listedTaskPrunesTheAccessLog() throws Exception {
		// If the name appeared twice the loop would keep the last match. If it never appears,
		// entry stays null and the check below fails.
		TaskEntry entry = null;
		for (final TaskEntry task : DefaultTasks.getInstance().getTasks()) {
			if (task.getTaskName().equals("databaseMaintenance")) {
				entry = task;
			}
		}
		assertNotNull(entry, "databaseMaintenance is listed");
		assertEquals(Frequency.DAILY, entry.getDisplayFrequency());
		// The job detail's description holds the class name, which is passed to the executor as
		// the task class.
		final String taskClass = entry.getJobDetail().getDescription();
		assertEquals(DatabaseMaintenanceTask.class.getName(), taskClass);

		final Connection connection = connection();
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class,
				(ds, method, args) -> method.getName().equals("getConnection") ? connection : null));
		final ContextManager context = proxy(ContextManager.class, (cm, method, args) -> {
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(cm, method, args);
			}
			return method.getName().equals("getConnectionProvider") ? provider : null;
		});

		new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(),
				entry.getDisplayFrequency(), "run-1", entry.getTaskName(), taskClass);

		// Exactly one statement ran, and it was the access_log delete.
		assertEquals(1, executed.size());
		assertTrue(executed.get(0).startsWith("DELETE FROM access_log"), executed.get(0));
		assertTrue(closed, "the connection is given back");
		// Zero means the provider counts the connection as given back, not just closed.
		assertEquals(0, provider.getConnectionCount());
	}
}
