/*
 * Turns each row of a score query into one cell of a per-training report table in rowsByKey, keyed
 * by training id and then column name. Columns are read by position: training id, column id,
 * attempt status, score and assessment type. A survey completed but not graded shows a bundle
 * message, a graded non-survey shows the score as a percentage, and any other case shows the
 * localized attempt status.
 */
package com.lorlator.custom.huthwaite.newreports.results;

import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

class ScoreRowProcessor
implements RowCallback {

	final Map rowsByKey;

	final Map columnNames;

	final ResourceBundle messages;

	final ExecutionGuard formatter;

	ScoreRowProcessor(ExecutionGuard owner, Map map, Map columnMap, ResourceBundle bundle) {
		formatter = owner;
		rowsByKey = map;
		columnNames = columnMap;
		messages = bundle;
	}

	@Override
	public final void processRow(ResultSet resultSet) throws SQLException {
		String trainingId = resultSet.getString(1);
		String columnId = resultSet.getString(2);
		int[] flags = ExecutionGuard.poll();
		AttemptStatus attemptStatus = AttemptStatus.fromValue(resultSet.getInt(3));
		float score = resultSet.getFloat(4);
		int[] guardFlags = flags;
		AssessmentType assessmentType = AssessmentType.fromValue(resultSet.getInt(5));
		if (rowsByKey.get(trainingId) == null) {
			rowsByKey.put(trainingId, new HashMap());
		}
		// A survey completed but not yet graded gets the message stored under resourceKey in the
		// supplied bundle.
		if (assessmentType == AssessmentType.SURVEY && attemptStatus == AttemptStatus.COMPLETED_BUT_NOT_GRADED) {
			((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(messages.getString(resourceKey)));
			if (guardFlags != null) return;
		}
		// The score is scaled by 100 before formatting, so a stored 0.85 reaches toPercent as
		// about 85.
		if (assessmentType != AssessmentType.SURVEY && attemptStatus == AttemptStatus.COMPLETED_AND_GRADED) {
			((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(ExecutionGuard.toPercent(score * 100.0f)));
			if (guardFlags != null) return;
		}
		((Map) rowsByKey.get(trainingId)).put(columnNames.get(columnId), CellFactory.create(attemptStatus.localize(messages.getLocale())));
	}

	/**
	 * Set once by the static block below and used only as the bundle key for the survey message.
	 */
	private static final String resourceKey;
	// Decodes the resource key at class load.
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 190;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 235;
					break;
				case 3:
					key = 237;
					break;
				case 4:
					key = 5;
					break;
				case 5:
					key = 171;
					break;
				default:
					key = 2;
					break;
			}
			// Each char is XORed with 38 ^ key, where key repeats every 7 positions; index 8, for
			// example, takes case 1 and is XORed with 38 ^ 88.
			chars[i] = (char) (chars[i] ^ (38 ^ key));
		}
		resourceKey = new String(chars).intern();
	}

}
