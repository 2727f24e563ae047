package com.lorlator.core.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.PermissionSync;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The listed index rebuild task, as the scheduler runs it: it takes a connection from the pool and
 * first brings the permissions up to date, whose synchronisation's static set-up unpacks a string
 * table this build leaves encoded (empty), so the run fails there and gives the connection back.
 */
class IndexRebuildTaskTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void theListedRunFailsOnThePermissionSynchronisationAndGivesTheConnectionBack() throws Exception {
		final List<String> opened = new ArrayList<>();
		final Connection connection = proxy(Connection.class, (c, method, args) -> null);
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (ds, method, args) -> {
			opened.add("indexRebuild");
			return connection;
		}));
		final ContextManager context = proxy(ContextManager.class, (cm, method, args) -> method.isDefault()
				? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getConnectionProvider") ? provider : null);
		final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
				.filter(task -> task.getTaskName().equals("indexRebuild")).findFirst().orElseThrow();

		final Throwable failure = assertThrows(Throwable.class, () -> new TaskExecutor().execute(new TaskContext(context, null, null),
				entry.getTaskType(), entry.getDisplayFrequency(), "run-1", "indexRebuild", entry.getJobDetail().getDescription()));
		final String named = failure instanceof ExceptionInInitializerError
				? Arrays.toString(failure.getCause().getStackTrace()) : failure.getMessage();
		assertTrue(named.contains(PermissionSync.class.getName()), failure.toString());
		assertTrue(Arrays.toString(failure.getStackTrace()).contains(IndexRebuildTask.class.getName()), failure.toString());
		assertEquals(List.of("indexRebuild"), opened);
		assertEquals(0, provider.getConnectionCount());
	}
}
