package com.lorlator.appl.transcriptdelivery;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;

import java.sql.Connection;
import java.util.List;

/**
 * A certification a transcript item can refer to, by its id, with its label.
 */
public class Certification {

	/**
	 * Selects id then label; the row mapper reads them by those positions.
	 */
	private static final String FIND_BY_ID =
		"SELECT certification_id, label FROM certifications WHERE certification_id = ?";

	private final int id;
	private final String label;

	public Certification(int id, String label) {
		this.id = id;
		this.label = label;
	}

	/** The certification of the given id, or null when there is none. */
	public static Certification findById(Connection connection, Integer id) {
		// Only the first row is used; an empty result gives null.
		List<Certification> found = QueryRunner.queryList("Certification.findById", connection, FIND_BY_ID,
			rs -> new Certification(rs.getInt(1), rs.getString(2)), new IntegerParameter(id));
		return found.isEmpty() ? null : found.get(0);
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
