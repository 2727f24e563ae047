/*
 * Turns each row of a completion query into one cell of a per-training report table, read by
 * position as training id, column id, page name, timestamp and status. The cell is chosen from a
 * timestamp, a localized course status, an account status label or an empty cell, by whether
 * status was SQL NULL and whether the page is read-only.
 */
package com.lorlator.custom.huthwaite.newreports.results;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CompletionRowProcessor
implements RowCallback {

	/**
	 * Training id to an inner map of column name to cell; it comes from the constructor's caller,
	 * so cells land in that caller's map.
	 */
	final Map rowsByKey;

	/**
	 * Training id to a LimitRule whose user supplies the account status for rows with no status.
	 */
	final Map handlers;

	final Map columnNames;

	final Locale locale;

	final ExecutionGuard formatter;

	CompletionRowProcessor(ExecutionGuard owner, Map map, Map handlerMap, Map columnMap, Locale locale) {
		formatter = owner;
		rowsByKey = map;
		handlers = handlerMap;
		columnNames = columnMap;
		this.locale = locale;
	}

	@Override
	public final void processRow(ResultSet resultSet) throws SQLException {
		String trainingId = resultSet.getString(1);
		String columnId = resultSet.getString(2);
		int[] flags = ExecutionGuard.poll();
		NavPage navPage = NavPage.fromName(resultSet.getString(3));
		Timestamp time = resultSet.getTimestamp(4);
		int status = resultSet.getInt(5);
		int[] guardFlags = flags;
		// Creates the inner map on the first row for a training id, so the later puts never find
		// null.
		if (rowsByKey.get(trainingId) == null) {
			rowsByKey.put(trainingId, new HashMap());
		}
		// wasNull refers to the last column read, the status in column 5, so this branch handles
		// rows with no status.
		if (resultSet.wasNull()) {
			if (navPage.isReadOnly()) {
				UserStatus accountStatus = ((LimitRule) handlers.get(trainingId)).user.getAccount();
				((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(accountStatus.getLabel(locale)));
				if (guardFlags != null) return;
			}
			((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.EMPTY);
			if (guardFlags != null) return;
		}
		CourseStatus courseStatus = CourseStatus.fromValue(status);
		// A read-only page with a finished or active course shows the timestamp; any other status
		// falls through to its localized display name.
		if (navPage.isReadOnly() && (CourseStatus.isFinished(courseStatus) || CourseStatus.isActive(courseStatus))) {
			((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(time));
			if (guardFlags != null) return;
		}
		((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(courseStatus.getDisplayName().localize(locale)));
	}

}
