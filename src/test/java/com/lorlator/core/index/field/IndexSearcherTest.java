/*
 * Seeds four job profiles on a live database and searches them with IndexSearcher through a
 * proxied ContextManager that hands out the test connection. search keeps only ids with the is-
 * prefix, so other rows in the table don't affect the result sets. One test shows matching by a
 * part of the title regardless of case, and then drops hidden profiles. The other shows results
 * limited to the catalogs passed in.
 */
package com.lorlator.core.index.field;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The job profile search the REST job profile listing runs: a part of the title finds a profile, hidden profiles
 * are left out where asked, and a search for a user who is no administrator looks only in the catalogs the user may
 * see.
 */
class IndexSearcherTest {

	private Connection connection;

	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
				// Checked before the default-method branch, so a zero-argument getConnection gets
				// the test connection even if the interface gives it a default body.
				if (method.getName().equals("getConnection") && method.getParameterCount() == 0) {
					return connection;
				}
				if (method.isDefault()) {
					return InvocationHandler.invokeDefault(cm, method, args);
				}
				return null;
			});

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			// Three titles contain Nurse. is-2 is hidden. is-3 is in catalog 902. Chef never
			// matches.
			statement.executeUpdate("INSERT INTO job_profiles (profile_id, code, title, hidden, catalog_id) VALUES "
					+ "('is-1', 'is-nurse', 'Night Nurse', 'N', 901), ('is-2', 'is-nurse2', 'Nurse Lead', 'Y', 901), "
					+ "('is-3', 'is-cook', 'Nurse Trainer', 'N', 902), ('is-4', 'is-chef', 'Chef', 'N', 901)");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM job_profiles WHERE profile_id LIKE 'is-%'");
		}
	}

	/**
	 * Filters by the is- prefix, so only this test's profiles are compared.
	 */
	private Set<String> search(SessionMatcher matcher) {
		return new IndexSearcher(context).search(matcher).getHits().stream().map(CourseResult::getId)
				.filter(id -> id.startsWith("is-")).collect(Collectors.toSet());
	}

	@Test
	void findsByAPartOfTheTitleAndLeavesHiddenProfilesOutWhereAsked() {
		// Lowercase nurse still finds all three Nurse titles, including hidden is-2.
		SessionMatcher matcher = SessionMatcher.create("nurse", false, 100, null, null);
		assertEquals(new HashSet<>(Arrays.asList("is-1", "is-2", "is-3")), search(matcher));

		// The same matcher, searched again with hidden profiles left out, loses only is-2.
		matcher.setIncludeHidden(false);
		assertEquals(new HashSet<>(Arrays.asList("is-1", "is-3")), search(matcher));
	}

	@Test
	void looksOnlyInThePermittedCatalogs() {
		// Catalog 901 alone gives is-1 and hidden is-2. Nurse Trainer is dropped because it is in
		// 902.
		assertEquals(new HashSet<>(Arrays.asList("is-1", "is-2")),
				search(SessionMatcher.create("Nurse", false, 100, Collections.singleton("901"), null, null)));
		// An empty catalog set finds nothing rather than searching every catalog.
		assertEquals(Collections.emptySet(), search(SessionMatcher.create("Nurse", false, 100, Collections.<String>emptySet(), null, null)));
	}
}
