/*
 * In one uncommitted transaction, replaces all logical_domain rows with three domains and runs
 * LogicalDomainSelector twice: once with no parameters and once with view=SELECTED and ids d2 and
 * d3. It then rolls back. Both lists must come out sorted by name (Asia, Europe, Sales & Service)
 * with the ampersand escaped, and the chosen list must hold only d3 and d2.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The logical domain selector as the transaction dispatch runs it: it lists the domains by name,
 * or only those the request names as chosen.
 */
class LogicalDomainSelectorTest {

	@Test
	void listsTheDomainsOrTheChosenOnes() throws Exception {
		try (Connection connection = TransactionRun.connect(); Statement statement = connection.createStatement()) {
			connection.setAutoCommit(false);
			statement.executeUpdate("DELETE FROM logical_domain");
			// The insertion order and the id order both differ from name order, so only sorting by
			// name gives the expected lists.
			statement.executeUpdate("INSERT INTO logical_domain (domain_id, name) VALUES ('d2', 'Sales & Service'), ('d1', 'Europe'), ('d3', 'Asia')");
			final String all = TransactionRun.body(TransactionRun.run(connection, "admin", "LogicalDomainSelector", Map.of(), null));
			final String chosen = TransactionRun.body(TransactionRun.run(connection, "admin", "LogicalDomainSelector",
					Map.of("view", "SELECTED", "id", new String[] { "d2", "d3" }), null));
			// Rolling back before the assertions restores the table even when an assertion fails.
			connection.rollback();
			assertEquals("<ul class=\"selection\">\n<li data-id=\"d3\">Asia</li>\n<li data-id=\"d1\">Europe</li>\n"
					+ "<li data-id=\"d2\">Sales &amp; Service</li>\n</ul>\n", all);
			assertEquals("<ul class=\"selection\">\n<li data-id=\"d3\">Asia</li>\n<li data-id=\"d2\">Sales &amp; Service</li>\n</ul>\n", chosen);
		}
	}
}
