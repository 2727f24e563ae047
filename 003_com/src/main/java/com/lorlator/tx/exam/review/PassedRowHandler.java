/*
 * Grades each row of an answer query and appends a Boolean pass or fail to a caller-owned list,
 * one entry per row whose question type is recognised. The attempt for the row's pool code is
 * looked up in the recorder, and most types ask that attempt whether it passed. Type 5 instead
 * grades the stored answer text. Rows of other types add nothing, so the list can be shorter than
 * the result set.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.appl.grading.AnswerGrader;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.core.assessment.result.Outcome;
import com.lorlator.dao.appl.rowmap2.GradeRecorder;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class PassedRowHandler implements RowProcessor {

    final GradeRecorder pool;
    final ReviewContext context;
    final int sessionId;
    final List results;

    /**
     * The third argument is stored as sessionId and becomes the last argument of every isPassed
     * call.
     */
    PassedRowHandler(ReviewContext context, GradeRecorder pool, int questionId, List results) {
        this.context = context;
        this.pool = pool;
        this.sessionId = questionId;
        this.results = results;

    }

    @Override
    public void processRow(final ResultSet rs) throws SQLException {

        final String pool_code = rs.getString(1);
        final int qid = rs.getInt(2);

        final int cnt = rs.getInt(3);
        final int type = rs.getInt(4);

        final String panswer = rs.getString(5);

        // The attempt is fetched before the switch, so it is fetched even for type 5 and for
        // unknown types, which do not use it.
        final AssessmentAttempt pool = this.pool.getAttempt(pool_code);
        Boolean pass = false;

        switch (type) {

        case 1:
            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        case 2:

            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        case 3:
            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        case 5:

            // graded from the stored answer text rather than the attempt
            final Object pass_code = AnswerGrader.INSTANCE.grade(this.pool, panswer, pool_code, qid, cnt);
            // The pass is decided by equality with Outcome.PASSED, so any other grade result
            // counts as a fail.
            pass = pass_code.equals(Outcome.PASSED);
            break;

        case 7:
            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        case 10:
            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        case 11:
            pass = pool.isPassed(context.gradingContext, qid, cnt, sessionId);
            break;

        default:
            // Null marks an unknown type, so the guard below skips this row.
            pass = null;
            break;
        }
        if (pass != null)
            results.add(pass);
    }

}
