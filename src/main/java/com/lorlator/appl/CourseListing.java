package com.lorlator.appl;

import com.lorlator.db.RowMapper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An entry of a list of items (courseware, reports): its id, the label it is listed under and the
 * line shown below the label.
 */
public class CourseListing implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String label;
	private final String subLabel;

	/**
	 * The fields are final, so an entry never changes after it is built.
	 */
	public CourseListing(String id, String label, String subLabel) {
		this.id = id;
		this.label = label;
		this.subLabel = subLabel;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getSubLabel() {
		return subLabel;
	}

	/** Makes an entry of a row (id, label) of the items of an owner, listed under the owner. */
	public static class StmtConstructor implements RowMapper<CourseListing> {
		private final String ownerId;

		public StmtConstructor(String ownerId) {
			this.ownerId = ownerId;
		}

		@Override
		public CourseListing mapRow(ResultSet rs) throws SQLException {
			// Column 1 is the id and column 2 the label. The owner id given to the constructor
			// becomes the sub-label of every entry.
			return new CourseListing(rs.getString(1), rs.getString(2), ownerId);
		}
	}
}
