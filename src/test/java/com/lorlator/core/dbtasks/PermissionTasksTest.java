/*
 * Runs permission tasks from the default listing through TaskExecutor, as the scheduler would,
 * with no database behind them. A proxied DataSource hands out a proxied Connection whose prepared
 * statements record their SQL and the strings bound to them. run wires these fakes into a
 * ConnectionProvider and a ContextManager whose getSettings returns the real AppSettings
 * singleton. Tests can therefore switch the equivalency settings on and off and see which
 * statements each task issues. The recording lists are shared across runs, so the helpers clear
 * them before each run.
 */
package com.lorlator.core.dbtasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The listed permission tasks run as the scheduler runs them: the cleanup drops the permissions of
 * users that are gone; the equivalency rules leave them while the feature is off, and rebuild the
 * targets of the equivalency rules while the setting each task reads is on.
 */
class PermissionTasksTest {

	/**
	 * SQL text of each statement the task executed, in order.
	 */
	private final List<String> executed = new ArrayList<>();
	/**
	 * One task name for each call the task made to the data source, so an empty list means no
	 * connection was asked for.
	 */
	private final List<String> opened = new ArrayList<>();
	/**
	 * The values passed to setString, in binding order.
	 */
	private final List<String> bound = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Runs every default listing entry with this name and returns the provider, so a test can
	 * check that the connection was given back. If no entry has the name, nothing runs.
	 */
	private ConnectionProvider run(final String taskName) throws Exception {
		final Connection connection = proxy(Connection.class, (c, method, args) -> {
			// Calls other than prepareStatement, such as close, are answered with null.
			if (!method.getName().equals("prepareStatement")) {
				return null;
			}
			return proxy(PreparedStatement.class, (ps, m, a) -> {
				if (m.getName().equals("setString")) {
					// The second argument of setString(int, String) is the bound value.
					bound.add((String) a[1]);
				}
				if (m.getName().equals("executeUpdate")) {
					// args belongs to the enclosing prepareStatement call, so each statement
					// records the SQL it was prepared with. Returning 1 reports one row changed.
					executed.add((String) args[0]);
					return 1;
				}
				return null;
			});
		});
		// Every call on the data source records the task name and returns the same fake
		// connection.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (ds, method, args) -> {
			opened.add(taskName);
			return connection;
		}));
		final ContextManager context = proxy(ContextManager.class, (cm, method, args) -> {
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(cm, method, args);
			}
			// The real settings singleton is returned, so properties set by a test reach the task.
			return method.getName().equals("getConnectionProvider") ? provider
					: method.getName().equals("getSettings") ? AppSettings.getInstance() : null;
		});
		for (final TaskEntry entry : DefaultTasks.getInstance().getTasks()) {
			if (entry.getTaskName().equals(taskName)) {
				new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(),
						entry.getDisplayFrequency(), "run-1", taskName, entry.getJobDetail().getDescription());
			}
		}
		return provider;
	}

	@Test
	void permissionCleanupDropsThePermissionsOfUsersThatAreGone() throws Exception {
		final ConnectionProvider provider = run("permissionCleanup");

		assertEquals(List.of("permissionCleanup"), opened);
		assertEquals(1, executed.size());
		assertTrue(executed.get(0).startsWith("DELETE FROM permitted_object WHERE NOT EXISTS"), executed.get(0));
		// A count of zero means the task gave its connection back.
		assertEquals(0, provider.getConnectionCount());
	}

	@Test
	void equivalencyRulesLeaveThePermissionsWhileTheFeatureIsOff() throws Exception {
		run("equivalencyRulesDb");

		// With default settings neither the connection nor any statement is touched.
		assertEquals(List.of(), opened);
		assertEquals(List.of(), executed);
	}

	@Test
	void eachEquivalencyRuleTaskRebuildsTheRuleTargetsWhileItsOwnSettingIsOn() throws Exception {
		// The singleton's properties are changed in place. The finally block removes both keys so
		// later tests see the defaults.
		final Properties settings = AppSettings.getInstance().properties;
		try {
			// 003's and 004's tasks read equivalencyEnabled, 001's equivalencyRuleEnabled
			settings.setProperty("equivalencyEnabled", "true");
			assertRebuildsTheRuleTargets("equivalencyRulesDb");
			assertRebuildsTheRuleTargets("equivalencyRulesMaintenance");
			// equivalencyRules reads equivalencyRuleEnabled, which is still unset here, so it
			// leaves the permissions.
			assertLeavesThem("equivalencyRules");

			settings.remove("equivalencyEnabled");
			settings.setProperty("equivalencyRuleEnabled", "true");
			assertRebuildsTheRuleTargets("equivalencyRules");
			assertLeavesThem("equivalencyRulesMaintenance");
		} finally {
			settings.remove("equivalencyEnabled");
			settings.remove("equivalencyRuleEnabled");
		}
	}

	private void assertRebuildsTheRuleTargets(final String taskName) throws Exception {
		// run appends to the shared lists, so they are emptied first and only this task's calls
		// are checked.
		opened.clear();
		executed.clear();
		bound.clear();
		final ConnectionProvider provider = run(taskName);

		assertEquals(List.of(taskName), opened);
		// The two deletes are checked by position, so their order is part of what is asserted.
		assertEquals(2, executed.size(), taskName + ": " + executed);
		assertTrue(executed.get(0).startsWith("DELETE FROM permitted_object WHERE object_type = ? AND NOT EXISTS"),
				executed.get(0));
		assertTrue(executed.get(1).startsWith("DELETE FROM permitted_object WHERE object_type = ? AND EXISTS"),
				executed.get(1));
		// Each delete binds EQUIVALENCY_RULE_TARGET as its object_type parameter.
		assertEquals(List.of("EQUIVALENCY_RULE_TARGET", "EQUIVALENCY_RULE_TARGET"), bound, taskName);
		assertEquals(0, provider.getConnectionCount(), taskName);
	}

	private void assertLeavesThem(final String taskName) throws Exception {
		opened.clear();
		executed.clear();
		run(taskName);

		assertEquals(List.of(), opened, taskName);
		assertEquals(List.of(), executed, taskName);
	}
}
