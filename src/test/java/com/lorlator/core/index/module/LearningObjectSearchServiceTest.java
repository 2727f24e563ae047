/*
 * Looks up learning modules with LearningObjectSearchService against a live database, through a
 * proxied ContextManager whose getIndexManager returns a fresh IndexManager and whose
 * getConnection returns the test connection. One test inserts two modules. It fetches one by id
 * and the other by display id on an explicit connection, then deletes them. The other test needs
 * no database: it renders the DURATION field of a Lucene document into a result.
 */
package com.lorlator.core.index.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.LearningObjectResultPopulator;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexManager;
import com.lorlator.dao.binding.LearningObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.junit.jupiter.api.Test;

/**
 * The learning objects of ids, as InstructorSearchModule asks for them (no connection, no index
 * open: the learning module rows), and the one of a display id on a connection.
 */
class LearningObjectSearchServiceTest {

	@Test
	void findsTheLearningModulesOfIdsAndOfADisplayId() throws Exception {
		// Both the statement and the connection are closed when the block ends.
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"),
				System.getProperty("lorlator.db.user", "lorlator"), System.getProperty("lorlator.db.password", ""));
				Statement statement = connection.createStatement()) {
			// Clears rows from an aborted earlier run, because the delete at the end runs only
			// when every assertion passes.
			statement.executeUpdate("DELETE FROM learning_module WHERE module_id LIKE 'loss-test-%'");
			statement.executeUpdate("INSERT INTO learning_module (module_id, display_id, title) VALUES "
					+ "('loss-test-1', 'LOSS-1', 'First'), ('loss-test-2', 'LOSS-2', 'Second')");
			final IndexManager indexes = new IndexManager();
			final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
					new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
							? InvocationHandler.invokeDefault(cm, method, args)
							: method.getName().equals("getIndexManager") ? indexes
							: method.getName().equals("getConnection") ? connection : null);
			final LearningObjectSearchService service = new LearningObjectSearchService(context);

			// The result map is keyed by module id, and one id gives one entry.
			final Map<String, LearningObjectSearchResult> found = service.findResultsByIds(SearchType.TEACH,
					Collections.singleton("loss-test-1"), FailoverMode.NO_FAILOVER, null);
			assertEquals(1, found.size());
			assertEquals("LOSS-1", found.get("loss-test-1").getDisplayId());
			assertEquals("First", found.get("loss-test-1").getTitle());

			// Here the connection is passed in directly, rather than fetched through the context.
			assertEquals("loss-test-2", service.findByDisplayId(SearchType.LOID_DISPLAYID, "LOSS-2",
					FailoverMode.RESULT_NOT_FOUND, connection).getLearningId());
			statement.executeUpdate("DELETE FROM learning_module WHERE module_id LIKE 'loss-test-%'");
		}
	}

	@Test
	void aBundleWithoutDurationNotesShowsTheStoredDuration() {
		final Document document = new Document();
		// Stored under the field's own prefix, so the populator can read the value back.
		document.add(new StringField(IndexField.DURATION.getPrefix(), "2 hours", Field.Store.YES));
		final LearningObjectSearchResult result = new LearningObjectSearchResult();
		IndexField.DURATION.renderHit(result, new LearningObjectResultPopulator(document),
				new LearningObject("loss-test-3", "en", "Third", false, null, null));
		// The duration shown is the one stored in the document.
		assertEquals("2 hours", result.getDuration());
	}
}
