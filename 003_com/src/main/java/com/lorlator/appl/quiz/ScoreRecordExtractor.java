/*
 * Reads one row of attempt totals, turns it into a fractional score and a pass decision, and sets
 * the resulting outcome on the attempt. It then inserts a score record with those values, the
 * completion time and the signature handler. The row's columns are read by position: earned
 * points, attempt id, question count, total points.
 */
package com.lorlator.appl.quiz;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.assessment.result.status.Outcome;
import com.lorlator.core.ContextManager;
import com.lorlator.db.params.ResultSetExtractor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Calculates the score for the attempt from the selected totals, plus the data
 * to write out the score record, and writes the score record.
 */
class ScoreRecordExtractor implements ResultSetExtractor<Object> {

    final GradingMode scoringMode;
    final boolean pointsScoring;
    final Connection connection;
    final ContextManager userContext;
    final ESignature2 signatureHandler;
    final AssessmentAttempt evaluator;

    ScoreRecordExtractor(AssessmentAttempt evaluator, boolean pointsScoring,
            GradingMode scoringMode, Connection connection, ContextManager userContext,
            ESignature2 signatureHandler)
    {
        this.evaluator = evaluator;
        this.pointsScoring = pointsScoring;
        this.scoringMode = scoringMode;
        this.connection = connection;
        this.userContext = userContext;
        this.signatureHandler = signatureHandler;
    }

    @Override
    public Object extractData(ResultSet rs) throws SQLException {
        // Only the first row is read, so the query must put the attempt's totals in that row.
        rs.next();
        float points = rs.getFloat(1);
        int attemptID = rs.getInt(2);
        int totalQuestions = rs.getInt(3);
        float totalPoints = rs.getFloat(4);
        // A fraction, not a percentage: 6 of 8 points gives 0.75. Zero questions or zero total
        // points gives 0 rather than NaN or infinity.
        float percentScore = (totalQuestions == 0 || totalPoints == 0) ? 0
            : points / totalPoints;

        // In points mode the raw points are compared, otherwise the normalized percentage
        boolean passed = pointsScoring
            && (scoringMode == GradingMode.POINTS ? points
                : AssessmentAttempt.normalizeScore(percentScore, scoringMode == GradingMode.PERCENTAGE,
                    AssessmentAttempt.getScoringPolicy(evaluator).getPassMark()))
                >= AssessmentAttempt.getScoringPolicy(evaluator).getPassMark();

        // If pointsScoring is false, passed is always false, so the outcome becomes UNKNOWN for
        // deferred attempts and FAILED otherwise.
        AssessmentAttempt.setOutcome(evaluator, passed ? Outcome.PASSED : (AssessmentAttempt.isOutcomeDeferred(evaluator)) ? Outcome.UNKNOWN
            : Outcome.FAILED);
        // The completion time is looked up by learner and activity on the same connection as the
        // insert.
        Timestamp timestamp = new CompletionTimeResolver(connection, userContext)
            .resolve(AssessmentAttempt.getLearnerId(evaluator),
            AssessmentAttempt.getActivityId(evaluator));
        ItemStore.SubmissionDao.insertScoreRecord(connection, attemptID,
            points, AssessmentAttempt.isOutcomeDeferred(evaluator), totalQuestions,
            percentScore, passed, totalPoints, AssessmentAttempt.getAttemptDetails(evaluator),
            timestamp, signatureHandler);

        // Returns null because the results are the outcome set on the attempt and the inserted
        // record.
        return null;
    }

}
