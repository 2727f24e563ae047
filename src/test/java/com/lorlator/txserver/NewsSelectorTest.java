package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The news selector as the transaction dispatch runs it, on a database without articles (an article
 * read would need ArticleData, whose string table is left encoded): an empty selection, and no view
 * for a view type it doesn't have.
 */
class NewsSelectorTest {

	@Test
	void showsAnEmptySelectionAndRefusesUnknownViews() throws Exception {
		try (Connection connection = TransactionRun.connect(); Statement statement = connection.createStatement()) {
			// Autocommit is off so that the rollback below undoes deleting every article.
			connection.setAutoCommit(false);
			statement.executeUpdate("DELETE FROM news_article");
			final String chosen = TransactionRun.body(TransactionRun.run(connection, "admin", "NewsSelector",
					Map.of("view", "SELECTED", "id", "a1"), null));
			// EDIT is a view type the selector doesn't have.
			assertThrows(IllegalArgumentException.class, () -> TransactionRun.run(connection, "admin", "NewsSelector", Map.of("view", "EDIT"), null));
			// Rolled back before comparing, so a mismatch still leaves the articles in place.
			connection.rollback();
			assertEquals("<ul class=\"selection\">\n</ul>\n", chosen);
		}
	}
}
