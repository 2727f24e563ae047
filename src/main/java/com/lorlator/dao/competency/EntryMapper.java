package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.model.competency.LearningPlanRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a competency record with its data, for the given owner (none, where null).
 */
public class EntryMapper implements RowMapper<LearningPlanRecord> {

	private final Transcript dataMapper;

	public EntryMapper(Integer owner) {
		this.dataMapper = new Transcript(owner);
	}

	@Override
	public LearningPlanRecord mapRow(ResultSet rs) throws SQLException {
		// The first column is the record's id. The same row is then handed whole to the Transcript
		// mapper for the record's data.
		return new LearningPlanRecord(rs.getString(1), dataMapper.mapRow(rs));
	}
}
