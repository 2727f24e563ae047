/*
 * Builds NameCache from real rows, a title for nc-user and a translated header. It does this once
 * with default context settings and once with translation switched off.
 */
package com.lorlator.report.labels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.cache.ReportRequest;
import com.lorlator.config.context.ContextSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The name cache of a report: the titles of its users read from the database, and headers translated
 * unless the site turns translation off.
 */
class NameCacheTest {

	@Test
	void readsTheTitlesAndTranslatesUnlessTurnedOff() throws Exception {
		try (Connection con = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
				Statement st = con.createStatement()) {
			// Removing the user's titles first lets the insert of id 9101 run again on every pass.
			st.executeUpdate("DELETE FROM certificate_titles WHERE user_id = 'nc-user'");
			st.executeUpdate("INSERT INTO certificate_titles (title_id, user_id, title) VALUES (9101, 'nc-user', 'Safety')");
			// REPLACE INTO overwrites an existing row with the same key, so reruns don't fail on
			// duplicates.
			st.executeUpdate("REPLACE INTO catalog_translations (header, translation) VALUES ('nc-head', 'Kopf')");
			ReportRequest request = new ReportRequest(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
			List<String> users = List.of("nc-user");

			// Empty properties leave translation on, so nc-head maps to its stored translation.
			NameCache mapped = NameCache.create(con, request, users, new ContextSettings(new Properties()));
			assertEquals("Safety", mapped.getIdTitles().get(9101));
			assertEquals("Kopf", mapped.translate("nc-head"));

			Properties off = new Properties();
			off.setProperty("options.translationDisabled", "true");
			// With options.translationDisabled set, translate gives the header back unchanged.
			assertEquals("nc-head", NameCache.create(con, request, users, new ContextSettings(off)).translate("nc-head"));
		}
	}
}
