/*
 * Maps each result row to a ScoreRecord. It sets one flag when the status code means completed and
 * graded, and another when the grading code means percentage mode. It computes a percentage from
 * columns 2 and 4, while the flagged value comes from the constructor and is the same for every
 * row.
 */
package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.RowMapper;
import com.lorlator.appl.assessment.AttemptStatus;
import com.lorlator.appl.quiz.ScoreRecord;
import com.lorlator.appl.quiz.GradingMode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class ScoreRowMapper implements RowMapper<ScoreRecord> {

    ScoreRowMapper(GradeRecorder gradeRecorder, boolean flagged) {
        this.owner = gradeRecorder;
        this.flagged = flagged;
    }

    @Override
    public final ScoreRecord mapRow(ResultSet rs) throws SQLException {
        Timestamp score = rs.getTimestamp(1);
        double maxScore = rs.getDouble(2);
        boolean hasRemovals = AttemptStatus.fromCode(rs.getInt(3)) == AttemptStatus.COMPLETED_AND_GRADED;
        double sum = rs.getDouble(4);
        boolean percentMode = GradingMode.fromCode(rs.getString(5)) == GradingMode.PERCENTAGE;
        // Column 2 over column 4 times 100, so 45 and 60 give 75.0; a zero in column 4 yields 0.0
        // rather than an infinite or NaN double.
        double percentRaw = sum != 0.0 ? 100.0 * maxScore / sum : 0.0;
        return new ScoreRecord(new Double(maxScore), score, new Double(percentRaw),
                percentMode, hasRemovals, flagged);
    }
    final boolean flagged;
    final GradeRecorder owner;
}
