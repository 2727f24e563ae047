/*
 * Runs listed tasks through TaskExecutor, with everything they touch replaced by dynamic proxies,
 * and records what happens. The test tracks connections opened through a ConnectionProvider over a
 * fake DataSource, indexes cleaned, and indexes marked. The action session is reached through a
 * static ContextManager instance, which is installed only for the run and reset afterwards. After
 * each run, the provider's connection count must be zero, meaning every connection opened was
 * given back.
 */
package com.lorlator.core.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.R.TaskExecutor;
import com.lorlator.appl.search.ActionSession;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The listed index tasks run as the scheduler runs them: the clean-up, while indexing is on,
 * cleans each index that no rebuild holds locked; the Watershed indexer runs on a connection it
 * gives back.
 */
class IndexTasksTest {

	/**
	 * Holds task names, one for each connection the data source hands out.
	 */
	private final List<String> opened = new ArrayList<>();
	/**
	 * Holds the index types whose clean call ran, in call order.
	 */
	private final List<IndexType> cleaned = new ArrayList<>();
	private final List<IndexType> marked = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private ConnectionProvider run(final String taskName) throws Exception {
		// Each method of this connection returns null.
		final Connection connection = proxy(Connection.class, (c, method, args) -> null);
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (ds, method, args) -> {
			opened.add(taskName);
			return connection;
		}));
		// a rebuild holds the user index; no index has documents to drop (a clean-up that drops some is
		// logged through a logger whose set-up unpacks a string table this build leaves encoded)
		final ActionSession session = proxy(ActionSession.class, (s, method, args) -> {
			switch (method.getName()) {
			case "isActive":
				return true;
			case "isLocked":
				// Only USER reports locked, so the clean-up must skip it.
				return args[0] == IndexType.USER;
			case "markCleaned":
				marked.add((IndexType) args[0]);
				return null;
			default:
				final IndexType type = (IndexType) args[0];
				// Any other method returns an Index for the type in args[0]. List.add always
				// returns true, so each index records its type and answers false.
				return (ActionSession.Index) con -> !cleaned.add(type);
			}
		});
		final ContextManager context = proxy(ContextManager.class, (cm, method, args) -> {
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(cm, method, args);
			}
			// The task's own context supplies the provider and the shared settings; every other
			// method returns null.
			return method.getName().equals("getConnectionProvider") ? provider
					: method.getName().equals("getSettings") ? AppSettings.getInstance() : null;
		});
		// The static instance forwards every call to the same context, except getActionSession,
		// which returns the session above.
		ContextManager.setInstance(proxy(ContextManager.class, (cm, method, args) -> method.getName().equals("getActionSession")
				? session : method.invoke(context, args)));
		try {
			final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
					.filter(task -> task.getTaskName().equals(taskName)).findFirst().orElseThrow();
			new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(),
					entry.getDisplayFrequency(), "run-1", taskName, entry.getJobDetail().getDescription());
		} finally {
			// The static instance is reset even when the run fails, so it does not carry over into
			// other tests.
			ContextManager.setInstance(null);
		}
		return provider;
	}

	@Test
	void indexCleanupCleansTheIndexesNoRebuildHoldsWhileIndexingIsOn() throws Exception {
		run("indexCleanup");
		// With indexEnabled unset, the clean-up opens no connection at all.
		assertEquals(List.of(), opened);

		// The settings are a shared singleton, so the property is removed in finally.
		AppSettings.getInstance().properties.setProperty("indexEnabled", "true");
		try {
			final ConnectionProvider provider = run("indexCleanup");

			assertEquals(List.of("indexCleanup"), opened);
			// The expected list is every type except USER, in enum order, because the types are
			// cleaned in that order.
			final List<IndexType> unlocked = new ArrayList<>(List.of(IndexType.values()));
			unlocked.remove(IndexType.USER);
			assertEquals(unlocked, cleaned);
			assertEquals(List.of(), marked);
			assertEquals(0, provider.getConnectionCount());
		} finally {
			AppSettings.getInstance().properties.remove("indexEnabled");
		}
	}

	@Test
	void watershedIndexRunsOnAConnectionItGivesBack() throws Exception {
		final ConnectionProvider provider = run("watershedIndex");

		// Without indexEnabled set, the Watershed task still opens exactly one connection and
		// gives it back.
		assertEquals(List.of("watershedIndex"), opened);
		assertEquals(0, provider.getConnectionCount());
	}
}
