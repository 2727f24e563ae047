package com.lorlator.appl.transcriptdelivery;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

import java.sql.Connection;
import java.util.List;

/**
 * A section of the transcript a course section delivers: its key, name and place. Hidden sections
 * are listed only when asked for verbosely.
 */
public class TranscriptSection {

	/**
	 * Ordered by position, with section_id keeping sections of equal position in a fixed order.
	 */
	private static final String FIND_ALL =
		"SELECT section_id, name, hidden FROM delivery_transcript_sections WHERE course_section_id = ?"
		+ " ORDER BY position, section_id";

	private String key;
	private String name;
	private boolean hidden;

	public static String getKey(TranscriptSection section) {
		return section.key;
	}

	/** The sections of the course section, in their order; hidden ones only when verbose. */
	public static List<TranscriptSection> findAll(Connection connection, String courseSectionKey, boolean verbose) {
		List<TranscriptSection> sections = QueryRunner.queryList("TranscriptSection.findAll", connection, FIND_ALL, rs -> {
			TranscriptSection section = new TranscriptSection();
			section.key = rs.getString(1);
			section.name = rs.getString(2);
			// getBoolean reads SQL NULL as false, so a section with no hidden flag counts as
			// visible.
			section.hidden = rs.getBoolean(3);
			return section;
		}, new StringParameter(courseSectionKey));
		// Hidden sections are read and then dropped here, so the query is the same either way.
		if (!verbose) {
			sections.removeIf(section -> section.hidden);
		}
		return sections;
	}

	public String getName() {
		return name;
	}
}
