package com.lorlator.appl.assessment;

import com.lorlator.appl.esignature.SignatureContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The definition of an exam (tests): its id, title and when it was last changed.
 */
public class ExamDefinition {

	/**
	 * The statement ends before the condition; callers append "= ?" or an IN list.
	 */
	private static final String SELECT = "SELECT test_id, title, updated_at FROM tests WHERE test_id ";

	private final String id;
	private final String title;
	private final Date lastModified;

	private ExamDefinition(String id, String title, Date lastModified) {
		this.id = id;
		this.title = title;
		this.lastModified = lastModified;
	}

	/** The exam of the given id, or null where there is none. */
	public static ExamDefinition load(Connection connection, String examId) {
		// If several rows share the id, the first one returned is taken.
		List<ExamDefinition> found = query(connection, SELECT + "= ?", List.of(examId));
		return found.isEmpty() ? null : found.get(0);
	}

	public static ExamDefinition findById(Connection connection, String examId) {
		return load(connection, examId);
	}

	/** The exams of the given ids that exist. */
	public static List<ExamDefinition> findByIds(Connection connection, Collection<String> examIds) {
		// An empty IN () is invalid SQL, so no query runs when there are no ids.
		if (examIds.isEmpty()) {
			return new ArrayList<ExamDefinition>();
		}
		// One placeholder per id: three ids give IN (?, ?, ?). Ids matching no row are simply
		// absent from the result, and the order is whatever the database returns.
		return query(connection, SELECT + "IN (" + String.join(", ", java.util.Collections.nCopies(examIds.size(), "?")) + ")", examIds);
	}

	private static List<ExamDefinition> query(Connection connection, String sql, Collection<String> ids) {
		List<ExamDefinition> found = new ArrayList<ExamDefinition>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// JDBC parameters count from 1 and are bound in the iteration order of ids.
			int index = 1;
			for (String id : ids) {
				ps.setString(index++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					found.add(new ExamDefinition(rs.getString(1), rs.getString(2), rs.getTimestamp(3)));
				}
			}
		} catch (SQLException e) {
			// SQL failures are made unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return found;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	/** When the exam was last changed; null where it never was. */
	public Date getLastModified() {
		return this.lastModified;
	}

	/** The language bundles of the exam, one a language it is offered in. */
	public List<com.lorlator.appl.language.LanguageBundle> getLanguageBundles(Connection connection) {
		List<com.lorlator.appl.language.LanguageBundle> bundles = new ArrayList<com.lorlator.appl.language.LanguageBundle>();
		// Ordering by language id keeps the list order stable between calls; an exam with no rows
		// gives an empty list.
		try (PreparedStatement ps = connection.prepareStatement("SELECT language_id FROM test_language WHERE test_id = ? ORDER BY language_id")) {
			ps.setString(1, this.id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					bundles.add(new com.lorlator.appl.language.LanguageBundle(rs.getString(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return bundles;
	}

	/** Records on the exam who changed it last and when, as the signature gives them. */
	public static void attachSignature(Connection connection, String examId, SignatureContext signature) {
		// Only updated_by and updated_at change. An unknown id updates no row and raises no error.
		// The signature must not be null.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE tests SET updated_by = ?, updated_at = ? WHERE test_id = ?")) {
			ps.setString(1, signature.getLastUpdatedByUid());
			ps.setTimestamp(2, signature.getLastUpdatedDate());
			ps.setString(3, examId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
