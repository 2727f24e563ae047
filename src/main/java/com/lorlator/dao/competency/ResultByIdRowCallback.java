package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import com.lorlator.reminder.mail.AppraisalItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Collects competency results by user: rows of users outside the given ids are skipped (the query
 * has no user filter when there are none or too many ids).
 */
public class ResultByIdRowCallback implements RowProcessor {

	private final Set<String> userIds;
	private final Map<String, AppraisalItem> results;

	public ResultByIdRowCallback(Set<String> userIds, Map<String, AppraisalItem> results) {
		this.userIds = userIds;
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		AppraisalItem item = ResultRows.toItem(rs);
		// A null or empty id set keeps every row. A later row of the same user replaces an earlier
		// one in the map, so the last row read wins.
		if (userIds == null || userIds.isEmpty() || userIds.contains(item.getUserId())) {
			results.put(item.getUserId(), item);
		}
	}
}
