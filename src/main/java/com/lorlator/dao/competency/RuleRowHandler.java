package com.lorlator.dao.competency;

import com.lorlator.data.RowHandler;
import com.lorlator.reminder.mail.CompetencyEntry;
import com.lorlator.selection.EffectiveMode;
import com.lorlator.util.PeriodUnit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Reads equivalency rule rows (rule id, course that counts, course it counts for, course the rule
 * names, course matched, active (Y/N), days a completion counts, start, end, criterion code)
 * into entries; with a focus course, only rows whose target is among the focus ids count.
 */
public class RuleRowHandler implements RowHandler {

	private final String focusCourse;
	private final Set<String> focusIds;
	private final List<CompetencyEntry> result;

	public RuleRowHandler(String focusCourse, Set<String> focusIds, List<CompetencyEntry> result) {
		this.focusCourse = focusCourse;
		this.focusIds = focusIds;
		this.result = result;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		String target = rs.getString(3);
		// Without a focus course every row counts, and focusIds is not read at all. So focusIds
		// may be null only when there is no focus course.
		if (focusCourse == null || focusCourse.isEmpty() || focusIds.contains(target)) {
			// Only the exact text "Y" means active; null or any other text is inactive. A null day
			// count reads as 0, and the period is always in days. Any criterion code but ANY's,
			// null included, becomes EFFECTIVE.
			result.add(new CompetencyEntry(rs.getString(1), rs.getString(2), target, rs.getString(4), rs.getString(5),
					"Y".equals(rs.getString(6)), rs.getInt(7), rs.getTimestamp(8), rs.getTimestamp(9), PeriodUnit.DAYS,
					EffectiveMode.ANY.getCode().equals(rs.getString(10)) ? EffectiveMode.ANY : EffectiveMode.EFFECTIVE));
		}
	}
}
