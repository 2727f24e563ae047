/*
 * Maps a row to plan data whose id and code both come from column 1 and whose title comes from
 * column 2.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.selection.LearningPlanData;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the data of a competency, for the given owner (none, where null).
 */
public class Transcript implements RowMapper<LearningPlanData> {

	private final Integer owner;

	public Transcript() {
		this(null);
	}

	public Transcript(Integer owner) {
		this.owner = owner;
	}

	@Override
	public LearningPlanData mapRow(ResultSet rs) throws SQLException {
		LearningPlanData data = new LearningPlanData(rs.getString(1));
		data.setCode(rs.getString(1));
		data.setTitle(rs.getString(2));
		// An owner fixed at construction takes precedence over column 3, so column 3 is read only
		// when the no-argument constructor was used.
		data.setOwner(owner != null ? owner.toString() : rs.getString(3));
		return data;
	}
}
