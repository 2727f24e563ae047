/*
 * Runs a BundleUpdateTask for a job profile bundle against the configured database, replacing its
 * German texts. Setup stores an old German text for the profile under another field. The test
 * expects the bundle's locale tag to become de, the new title to be stored under de, and the old
 * text to be gone. The nested manager supplies only the connection and the JOB_PROFILE type, with
 * no-op or failing answers for everything else.
 */
package com.lorlator.appl.language;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A bundle update writes the bundle as the given locale's and stores its texts under that locale, in
 * place of the texts it had there.
 */
class BundleUpdateTaskTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clears leftover rows before the old text is inserted.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			// The text under de that the update should remove, stored under a field name other
			// than the one the title uses.
			statement.executeUpdate("INSERT INTO language_bundle_text (object_type, object_id, language_id, field_name, field_value)"
					+ " VALUES ('JOB_PROFILE', 'but-jp', 'de', 'old-field', 'Alt')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM language_bundle_text WHERE object_id = 'but-jp'");
		}
	}

	@Test
	void storesTheBundleUnderTheLocale() throws Exception {
		// The bundle starts in locale en, so the assertion below shows that the update moved it to
		// de.
		final JobProfile2 bundle = new JobProfile2("but-jp", "en", "Profile", false);
		bundle.setTitle("Vertrieb");
		new BundleUpdateTask(new Manager(connection), bundle, "de", false).perform(connection);

		assertEquals("de", bundle.getLocaleTag());
		final List<String> stored = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT language_id, field_value FROM language_bundle_text"
						+ " WHERE object_type = 'JOB_PROFILE' AND object_id = 'but-jp' ORDER BY field_value")) {
			while (rs.next()) {
				stored.add(rs.getString(1) + ":" + rs.getString(2));
			}
		}
		assertEquals(true, stored.contains("de:Vertrieb"));
		// The old de text must be gone even though it sat under a different field.
		assertEquals(false, stored.contains("de:Alt"));
	}

	/** A manager of no kind of object in particular: the bundle update uses only its connection. */
	private static final class Manager extends AbstractLanguageManager<LocalizedItem<?>, String> {

		Manager(final Connection connection) {
			// Only the connection is passed on. The other collaborators are null, so any code path
			// that needs them would fail here.
			super(connection, null, null, null);
		}

		@Override
		protected ObjectType getType() {
			// Matches the object_type of the inserted row, so the update works on the same rows
			// the test reads back.
			return ObjectType.JOB_PROFILE;
		}

		@Override
		public LocalizedItem<?> createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
			// Throws if called, so the test fails if the update ever tries to create an entity.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean exists(Connection connection, String entityId) {
			return false;
		}

		@Override
		protected String[] getValues() {
			return new String[0];
		}

		/**
		 * No-op, so completing the update triggers nothing beyond the stored texts.
		 */
		@Override
		protected void onUpdated(LocalizedItem<?> record, boolean delete) {
		}

		@Override
		protected void updateIndex(LocalizedItem<?> record, boolean delete) {
		}
	}
}
