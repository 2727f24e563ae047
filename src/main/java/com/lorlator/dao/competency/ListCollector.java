/*
 * Turns every row the query passes to processRow into a job profile through its own RecordMapper
 * and appends it to the caller's list, in the order the rows arrive.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import com.lorlator.selection.model.JobProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Collects each job profile row into a list.
 */
public class ListCollector implements RowProcessor {

	private final JobProfileDao dao;
	private final List<JobProfile> profiles;
	private final RecordMapper mapper = new RecordMapper();

	public ListCollector(JobProfileDao dao, List<JobProfile> profiles) {
		this.dao = dao;
		this.profiles = profiles;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		// The list belongs to the caller, so profiles are added after whatever it already holds.
		profiles.add(mapper.mapRow(rs));
	}
}
