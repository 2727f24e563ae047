package com.lorlator.dao.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.List;
import java.util.Map;

/**
 * A person's transcript records, a course code at a time: the first record read for a code is its
 * node, the last one (latest start) its current record.
 */
public class PersonTranscriptMapping {

	/**
	 * The ordering decides which record becomes a code's node (first) and current one (last); read
	 * takes the columns by position, so keep both in step.
	 */
	private static final String FIND_BY_USER =
		"SELECT t.transcript_id, c.code, c.title, t.start_date, t.end_date, t.completion_date, t.score, t.grade,"
		+ " c.learning_type, t.status, c.category, t.notes, t.master_code, t.organization_id, t.credits, c.version,"
		+ " t.display_order, t.comments, c.language_id, t.registration_id, t.archived, t.instructor, t.signature_date"
		+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id WHERE t.user_id = ?"
		+ " ORDER BY c.code, t.start_date, t.transcript_id";

	private final ContextManager context;
	private final Connection connection;
	private final Map<String, Transcript> nodes = new LinkedHashMap<String, Transcript>();
	private final Map<String, Transcript> current = new LinkedHashMap<String, Transcript>();
	private final List<Transcript> records = new ArrayList<Transcript>();

	public PersonTranscriptMapping(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** Reads the user's records; this mapping then holds them. */
	public PersonTranscriptMapping load(String userId) {
		// Clearing first lets one mapping be loaded again for another user without keeping the
		// earlier user's records.
		nodes.clear();
		current.clear();
		records.clear();
		try (PreparedStatement ps = connection.prepareStatement(FIND_BY_USER)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Transcript record = read(rs);
					// Only the first record of a code becomes its node, while current is
					// overwritten on every row and ends on the last.
					if (!nodes.containsKey(record.getCode())) {
						nodes.put(record.getCode(), record);
					}
					current.put(record.getCode(), record);
					records.add(record);
				}
			}
		} catch (SQLException e) {
			// The SQLException goes out unchecked, wrapped as its cause.
			throw new IllegalStateException(e);
		}
		return this;
	}

	private static Transcript read(ResultSet rs) throws SQLException {
		Transcript record = new Transcript();
		record.setId(rs.getString(1));
		record.setCode(rs.getString(2));
		record.setTitle(rs.getString(3));
		record.setStartDate(rs.getTimestamp(4));
		record.setEndDate(rs.getTimestamp(5));
		record.setCompletionDate(rs.getTimestamp(6));
		// getDouble gives 0 for NULL, so wasNull tells a missing score from a score of 0.
		double score = rs.getDouble(7);
		record.setScore(rs.wasNull() ? null : Double.valueOf(score));
		record.setGradeLabel(rs.getString(8));
		record.setModuleId(rs.getString(9));
		int status = rs.getInt(10);
		// A NULL status stays null instead of reaching fromCode as 0.
		record.setStatus(rs.wasNull() ? null : CourseStatus.fromCode(status));
		record.setCategory(rs.getString(11));
		record.setNotes(rs.getString(12));
		record.setMasterCode(rs.getString(13));
		record.setOrganization(rs.getString(14));
		// Credits and display order use getInt, so NULL reads as 0; a NULL archived flag reads as
		// false.
		record.setCredits(rs.getInt(15));
		record.setVersionId(rs.getString(16));
		record.setDisplayOrder(rs.getInt(17));
		record.setComments(rs.getString(18));
		record.setLanguageBundleId(rs.getString(19));
		record.setRegistrationId(rs.getString(20));
		record.setArchived(rs.getBoolean(21));
		record.setOwnerName(rs.getString(22));
		record.setSignatureDate(rs.getTimestamp(23));
		return record;
	}

	/** All records read, by code and start date. */
	public List<Transcript> getRecords() {
		// The list itself is returned, not a copy, so a later load empties and refills what
		// callers hold.
		return records;
	}

	/** The first record of each course code, by code. */
	public Map<String, Transcript> getNodes() {
		return nodes;
	}

	/** The current record of the code, or null. */
	public Transcript findByCode(String code) {
		return current.get(code);
	}

	/** The current record of the node's code, or null. */
	public Transcript getCurrent(Transcript node) {
		return current.get(node.getCode());
	}

	/** Gives the entries, by course code, the details of their course: its description as their summary. */
	public void loadDetails(Map<String, TranscriptEntry> entriesByCode) {
		// One statement is reused for every code; a code with no course row leaves its entry's
		// summary unchanged, and only the first row is used.
		try (PreparedStatement ps = connection.prepareStatement("SELECT description FROM courses WHERE code = ?")) {
			for (Map.Entry<String, TranscriptEntry> e : entriesByCode.entrySet()) {
				ps.setString(1, e.getKey());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						e.getValue().summary = rs.getString(1);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records read: with currentOnly the current one of each code, else the first and the current one of each. */
	public List<Transcript> listEntriesUnfiltered(Connection conn, boolean currentOnly) {
		// Current records come first, then each node not already among them, so a code with a
		// single record lists it once.
		Set<Transcript> records = new LinkedHashSet<Transcript>(current.values());
		if (!currentOnly) {
			records.addAll(nodes.values());
		}
		return new ArrayList<Transcript>(records);
	}

	/** The record read of that key (id), or null. */
	public Transcript getEntryByKey(Connection conn, String key) {
		for (Transcript record : records) {
			// The scan is linear over the records read; a null key matches nothing.
			if (record.getId().equals(key)) {
				return record;
			}
		}
		return null;
	}

	/** The record read of that key (id), or null; the locator of the item within the course doesn't narrow a record. */
	public Transcript getEntry(Connection conn, String key, String locator) {
		return getEntryByKey(conn, key);
	}
}
