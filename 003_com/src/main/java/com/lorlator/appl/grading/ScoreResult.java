/*
 * Scores an answer sheet item by item. gradeAndRecord loads the sheet's item count and the
 * response selections, lets scoreOf sum a per-item share, records the total through GradeRecorder
 * and returns whether every scored item was correct.
 */
package com.lorlator.appl.grading;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.quiz.response.ResponseSet;
import com.lorlator.dao.appl.response.sheet.AnswerSheet;
import com.lorlator.dao.appl.rowmap2.GradeRecorder;

import java.sql.Connection;

public final class ScoreResult {
	private boolean passed;
	private float score;
	
	/**
	 * Starting with passed true and score 0 means a sheet with zero items counts as passed with a
	 * score of zero.
	 */
	public ScoreResult() {
		this.passed = true;
		this.score = 0f;
	}
	
	public static final boolean gradeAndRecord(Connection connection, String score, int mark, int score2, String serialNumber, float percentOfExercises, float percentHomework, ESignature2 esig) {
		ResponseSet options;
		AnswerSheet sheet;
		
		sheet = AnswerSheet.load(connection, serialNumber);
		options = ResponseSet.load(connection, score, mark, score2);
		
		ScoreResult grade = ScoreResult.scoreOf(sheet.getItemCount(), options, percentOfExercises, percentHomework);
		new GradeRecorder(connection).recordScore(score, mark, score2, grade.score, 0, esig);
		
		return grade.passed;
	}
	
	public static ScoreResult scoreOf(int cmax, ResponseSet options, float percentOfExercises, float percentHomework) {
		ScoreResult grade = new ScoreResult();
		
		boolean stop = GradeOptions.isEarlyExit();
		
		// Per-item shares, with zero items giving 0; for example, percentOfExercises 60 and cmax 4
		// give 15 for each correct item.
		final float pexe = (cmax == 0) ? 0f : percentOfExercises / cmax;
		final float phmw = (cmax == 0) ? 0f : percentHomework / cmax;
		
		for (int ndx = 1; ndx <= cmax; ndx += 1) {
			int id = ndx;
			boolean knowledge = false;
			
			// Item ndx is correct when selection ndx-1 equals ndx, so selections must hold at
			// least cmax entries. For example, with selections {1,3}, item 2 adds phmw and clears
			// passed.
			knowledge = options.getSelections()[id-1] == ndx;
			
			float pct = (knowledge) ? pexe : phmw;
			grade.passed &= knowledge;
			
			grade.score += pct;
			
			if (stop)
				break;
		}

		
		return grade;
	}
	
	public boolean getPassed() {
		return this.passed;
	}

	public float getScore() {
		return this.score;
	}
}
