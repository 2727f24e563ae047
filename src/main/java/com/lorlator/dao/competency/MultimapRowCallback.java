/*
 * Maps each result row to an appraisal item through ResultRows.toItem and files it in the caller's
 * multimap under that item's user id, so one user can gather many items.
 */
package com.lorlator.dao.competency;

import com.google.common.collect.Multimap;
import com.lorlator.db.RowProcessor;
import com.lorlator.reminder.mail.AppraisalItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Collects competency results by user, all of each user's.
 */
public class MultimapRowCallback implements RowProcessor {

	private final Multimap<String, AppraisalItem> results;

	public MultimapRowCallback(Multimap<String, AppraisalItem> results) {
		this.results = results;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		AppraisalItem item = ResultRows.toItem(rs);
		results.put(item.getUserId(), item);
	}
}
