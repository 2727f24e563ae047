package com.lorlator.mekp.common.messages;

/**
 * A learning object (course) as the host sends it to a node: its id, code, title, description,
 * language and content revision.
 */
public class LearningObjectMessage extends BaseMessage {

	private final String courseId;
	private final String code;
	private final String title;
	private final String description;
	private final String languageId;
	private final int revision;

	public LearningObjectMessage(String courseId, String code, String title, String description, String languageId, int revision) {
		this.courseId = courseId;
		this.code = code;
		this.title = title;
		this.description = description;
		this.languageId = languageId;
		this.revision = revision;
	}

	/** The host's id of the learning object, which identifies the record synchronized. */
	public String getIdentifier() {
		return courseId;
	}

	/**
	 * Writes the learning object into the node's courses, under the id the node knows it by (the host's
	 * id the first time, then mapped); whether a row was written.
	 */
	public boolean save(com.lorlator.core.ContextManager context, java.sql.Connection connection, com.lorlator.mekp.common.dao.SyncIdMappingDao mappings,
			String requestorId, com.lorlator.report.labels.SyncSession session, java.util.Locale locale, com.lorlator.core.ConnectionInfo connectionInfo)
			throws java.sql.SQLException {
		// The first sync maps the host's id to itself, so later syncs reach the same row through
		// the mapping.
		String localId = mappings.findLocalId(courseId);
		if (localId == null) {
			localId = courseId;
			mappings.addMapping(localId, courseId);
		}
		// Upsert on the course id: the host's fields overwrite the node's copy of the course.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("INSERT INTO courses (course_id, code, title, description, language_id, revision)"
				+ " VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE code = VALUES(code), title = VALUES(title), description = VALUES(description),"
				+ " language_id = VALUES(language_id), revision = VALUES(revision)")) {
			ps.setString(1, localId);
			ps.setString(2, code);
			ps.setString(3, title);
			ps.setString(4, description);
			// A course without a language takes the node locale's string, e.g. "en_US".
			ps.setString(5, languageId != null ? languageId : locale.toString());
			ps.setInt(6, revision);
			// MySQL reports 1 for an insert, 2 for a changed row and, by default, 0 for an
			// unchanged one. An unchanged course therefore gives false.
			return ps.executeUpdate() > 0;
		}
	}
}
