package com.lorlator.custom.report.rows;

import com.google.common.collect.Maps;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads columns strictly by position through the counter n, so the select list must match this
 * order exactly.
 */
class ReportRecordMapper implements RowMapper<ReportRecord> {

	final ReportDefinition	definition;

	ReportRecordMapper(final ReportDefinition definition) {
		this.definition = definition;

	}

	/**
	 * Maps one row. For each of definition.secureModules a value and a date are read from the
	 * row, in order.
	 * 
	 * @param rs
	 *            the row to map
	 * 
	 * @return the data extracted for the row
	 * 
	 * @throws SQLException
	 */
	@Override
	public ReportRecord mapRow(final ResultSet rs) throws SQLException {
		final ReportRecord rv = new ReportRecord();
		int n = 1;
		String PID_SZstandin = ItemReport.getPidStandin();
		// The PID is trimmed, so a null PID column throws here rather than producing a record.
		final String PID = rs.getString(n++).trim();
		ReportRecord.setUser(rv, new UserName(PID, rs.getString(n++), rs.getString(n++)));
		ReportRecord.setCode(rv, rs.getString(n++));
		ReportRecord.setTitle(rv, rs.getString(n++));
		ReportRecord.setStatus(rv, rs.getString(n++));
		rv.valuesByKey = Maps.newHashMap();
		// Each secure module uses two columns, value then date; with k modules the remark sits at
		// column 7 + 2k, for example column 11 when k is 2.
		for (String secureModule : this.definition.secureModules) {
			final String resultValue = rs.getString(n++);
			final Timestamp resultDate = rs.getTimestamp(n++);
			rv.valuesByKey.put(secureModule, new Pair<>(resultValue, resultDate));
			if (null == PID_SZstandin) {
				continue;
			}
		}
		// The remark is trimmed too, so a null remark column throws.
		final String remark = rs.getString(n++).trim();
		rv.remark = remark;
		return rv;
	}
}
