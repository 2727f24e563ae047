/*
 * Turns each result-set row, which describes one column of a table, into a Column and groups the
 * rows into Table2 objects that are added to a caller-supplied list. Grouping compares each row's
 * table name only with the previous row's, so the query must return each table's rows together.
 * The state lastKey and current carries the open group from one processRow call to the next.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.tx.comp.ExpiryDates;
import com.lorlator.util.CodeMapper;
import com.lorlator.util.Converter;
import com.lorlator.util.Pair;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

class RowLoader implements RowProcessor {
	
	/**
	 * Gets one Table2 per group, in the order the groups first appear.
	 */
	final List rows;
	String lastKey;
	/**
	 * Is null until the first row, which always opens a group because lastKey starts as null.
	 */
	Table2 current;
	final Query2 query;
	private static final String tag;
	
	// decodes the encoded tag string
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 116;
					break;
				case 1:
					key = 177;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 124;
					break;
				case 4:
					key = 12;
					break;
				case 5:
					key = 209;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ (225 ^ key));
		}
		tag = new String(chars).intern();
	}
	
	RowLoader(Query2 _query, List _rows) {
		query = _query;
		rows = _rows;
		current = null;
		lastKey = null;
		return;
	}
	
	@Override
	public void processRow(ResultSet set) throws SQLException {
		int _debug = Query2.traceEnabled();
		// The counter is incremented before each read, so the columns are read 1-based in a fixed
		// order; the query's select list must match this sequence exactly.
		int pos = 0;
		String ztable = set.getString(++pos);
		String zcolumn = set.getString(++pos);
		boolean colActive = ResultSetReader.readBoolean(set, ++pos);
		int ix0 = set.getInt(++pos);
		String col = set.getString(++pos);
		int code = set.getInt(++pos);
		boolean active = ResultSetReader.readBoolean(set, ++pos);
		String criterion = set.getString(++pos);
		CourseRevisionCriterion criterion2 = CourseRevisionCriterion.parse(criterion);
		String value0 = set.getString(++pos);
		String converter0 = set.getString(++pos);
		CodeMapper converter = CodeMapper.fromCode(converter0);
		// A null value passes null to resolve; a non-numeric string makes Integer.valueOf throw
		// NumberFormatException rather than SQLException.
		Converter value = ExpiryDates.resolve(converter, value0 != null ? Integer.valueOf(value0) : null, false);
		int minValue = set.getInt(++pos);
		String minConverter0 = set.getString(++pos);
		CodeMapper minConverter = CodeMapper.fromCode(minConverter0);
		// getInt returns 0 for SQL NULL, so resolve always gets an Integer here.
		Converter minValue3 = ExpiryDates.resolve(minConverter, Integer.valueOf(minValue), true);
		String status = set.getString(++pos);
		StatusFilter status2 = StatusFilter.parse(status);
		// The value is discarded; the read only advances the position.
		set.getInt(++pos);
		boolean typeActive = Values.isEmpty(set.getString(++pos));
		Timestamp created = set.getTimestamp(++pos);
		boolean sse = Values.isEmpty(set.getString(++pos));
		String value0b = set.getString(++pos);
		String converterSE0 = set.getString(++pos);
		CodeMapper converterSE = CodeMapper.fromCode(converterSE0);
		Converter value1SE = ExpiryDates.resolve(converterSE, value0b != null ? Integer.valueOf(value0b) : null, true);
		String value0x = set.getString(++pos);
		String converterSEx = set.getString(++pos);
		CodeMapper converterSEx2 = CodeMapper.fromCode(converterSEx);
		Converter minValue2SE = ExpiryDates.resolve(converterSEx2, value0x != null ? Integer.valueOf(value0x) : null, false);
		Column column = new Column();
		column.name = zcolumn;
		column.active = active;
		column.criterion = criterion2;
		column.value = value;
		column.created = created;
		// ztable must not be null. Table-level fields come from a group's first row only. For
		// example, table names A, A, B, A give three tables: A, B, then a second A.
		if (!ztable.equals(lastKey)) {
			current = new Table2(ztable, colActive, ix0, colActive ? col : null,
				code, minValue3, status2, typeActive);
			current.flagged = sse;
			current.endValue = value1SE;
			current.minValue = minValue2SE;
			rows.add(current);
			lastKey = ztable;
		}
		// Counts only active columns.
		if (active) ++(current.count);
		column.table = current;
		// Columns are keyed by name, so a repeated name replaces the earlier entry, while count
		// still includes both if active.
		current.columns.put(column.name, column);
		current.pairs.put(zcolumn, new Pair<>(col, code));
		if (_debug != 0) {
			ViewContext.log(tag);
		}
	}
	
	private static SQLException unwrapSql(SQLException e) {
		return e;
	}
}
