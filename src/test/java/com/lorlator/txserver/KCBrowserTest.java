package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Knowledge Center's browse of a course, as the transaction dispatch runs it: it marks the
 * requested catalog selected and shows it.
 */
class KCBrowserTest {

	@Test
	void theBrowseMarksTheCatalogSelected() throws Exception {
		try (Connection connection = TransactionRun.connect()) {
			// No rows are inserted here: the catalog the page names comes from the request's
			// catalogId.
			final String body = TransactionRun.body(TransactionRun.run(connection, "kc-user-1", "KCBrowser",
					Map.of("courseId", "course-kc-1", "catalogId", "catalog-kc-1"), null));
			assertTrue(body.contains("<p class=\"catalog\">catalog-kc-1</p>"), body);
		}
	}
}
