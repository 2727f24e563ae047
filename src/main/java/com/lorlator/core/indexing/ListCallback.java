/*
 * Builds training items from rows that arrive sorted by item, with one row per rule. A row whose
 * id matches the last item read adds its rule to that item; any other id starts a new item.
 */
package com.lorlator.core.indexing;

import com.lorlator.core.enrollment.EnrollmentRequest;
import com.lorlator.core.enrollment.ExpiryRule;
import com.lorlator.core.enrollment.SectionRequest;
import com.lorlator.core.enrollment.SeriesInfo;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.series.model.ContentType2;
import com.lorlator.util.TimeOffset;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Reads the training items, a row a rule: item, all required, minimum of required rules, minimum of
 * rules, course, criterion, required, reference date, validity (amount, unit), recurring, series kind,
 * extendable, extension (amount, unit).
 */
class ListCallback implements RowCallback {

	private final List<EnrollmentRequest> rows;

	ListCallback(RecordLoader loader, List<EnrollmentRequest> rows) {
		this.rows = rows;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String id = rs.getString(1);
		// Only the last item is checked. Rows for one item must be consecutive, or the item is
		// split into two.
		EnrollmentRequest item = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		if (item == null || !item.id.equals(id)) {
			item = new EnrollmentRequest(id, rs.getBoolean(2), rs.getInt(3), rs.getInt(4));
			rows.add(item);
		}
		String courseId = rs.getString(5);
		// An item with no rule (course column null) is still added, but its sections stay empty.
		if (courseId == null) {
			return;
		}
		// Any code other than ANY's, null included, gives EFFECTIVE.
		ContentType2 criterion = ContentType2.ANY.code().equals(rs.getString(6)) ? ContentType2.ANY : ContentType2.EFFECTIVE;
		ExpiryRule validity = new ExpiryRule(offset(rs, 9, 10), rs.getBoolean(11));
		SeriesInfo series = new SeriesInfo(id, rs.getString(12), rs.getBoolean(13), offset(rs, 14, 15));
		// A second row with the same course id replaces the earlier section.
		item.sections.put(courseId, new SectionRequest(courseId, criterion, rs.getBoolean(7), series, rs.getTimestamp(8), validity));
	}

	private static TimeOffset offset(ResultSet rs, int amount, int unit) throws SQLException {
		int value = rs.getInt(amount);
		// getInt gives 0 for SQL NULL, so wasNull is what keeps a missing amount apart from a real
		// 0.
		Integer boxed = rs.wasNull() ? null : Integer.valueOf(value);
		String name = rs.getString(unit);
		// The unit must be an exact ChronoUnit name. For example, 6 and "MONTHS" give an offset of
		// 6 months, while an unknown name makes valueOf throw.
		return new TimeOffset(boxed, name == null ? null : ChronoUnit.valueOf(name));
	}
}
