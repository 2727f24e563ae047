/*
 * Fills each user's row in the results map with one cell per exam, keyed through keyNames by exam
 * name. Each input row holds user, exam, attempt status code, score and exam type code. A survey
 * that is completed but not graded shows the bundle text, a graded non-survey shows the score, and
 * other cases show the localized attempt status.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

class GradeRowHandler implements RowProcessor {
	
	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		String user = rs.getString(1);
		String exam = rs.getString(2);
		AttemptStatus status = AttemptStatus.fromCode(rs.getInt(3));
		float percent = rs.getFloat(4);
		boolean visible = ResponsesReport.isSecureMode();
		ExamType examType = ExamType.fromCode(rs.getInt(5));
		// Creates the row map the first time the user appears, so every branch below finds it.
		if (results.get(user) == null) results.put(user, new HashMap());
		if ((examType == ExamType.SURVEY) && (status == AttemptStatus.COMPLETED_BUT_NOT_GRADED)) {
			Map row = (Map) results.get(user);
			Object key = keyNames.get(exam);
			String value = bundle.getString(bundleKey);
			row.put(key, CellFactory.create(value));
			if (visible) return;
		}
		if ((examType != ExamType.SURVEY) && (status == AttemptStatus.COMPLETED_AND_GRADED)) {
			Map row = (Map) results.get(user);
			Object key = keyNames.get(exam);
			// The score column is scaled by 100 here, so 0.75 reaches formatPercent as 75.0.
			String value = ResponsesReport.formatPercent(percent * 100.0f);
			row.put(key, CellFactory.create(value));
			if (visible) return;
		}
		Map row = (Map) results.get(user);
		Object key = keyNames.get(exam);
		// Uses the bundle's own locale, so the status text matches the language of the bundle text
		// used for surveys.
		String value = status.localize(bundle.getLocale());
		row.put(key, CellFactory.create(value));
	}

	GradeRowHandler(ResponsesReport owner, Map records, Map keyNames, ResourceBundle bundle) {
		this.owner = owner;
		this.results = records;
		this.keyNames = keyNames;
		this.bundle = bundle;
	}

	// Fields
	
	final Map results;
	final Map keyNames;
	final ResourceBundle bundle;
	final ResponsesReport owner;
	
	// Static
	
	private static final String bundleKey = "".intern();
	
}
