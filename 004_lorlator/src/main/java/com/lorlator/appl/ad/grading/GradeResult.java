/*
 * Grades one question by loading its section's item count and per-question response flags, then
 * splitting the correct and wrong scores evenly across items in computeResult. The summed score is
 * saved through RegradeParams under the user ID, and the pass flag is returned.
 */
package com.lorlator.appl.ad.grading;

import com.lorlator.appl.ar.permissions.FeatureFlags2;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.appl.assessment.RegradeParams;
import com.lorlator.dao.appl.question.section.Section;

import java.sql.Connection;

public final class GradeResult
{



    /**
     * Starts true so the loop can AND each item into it; with zero items it stays true and the
     * score stays 0.
     */
    private boolean passed = true;
    private float score = 0;



    public static final boolean recordGrade
        ( Connection connection
        , String userId
        , int assessmentId
        , int questionNumber
        , String sectionCode
        , float scoreCorrect
        , float scoreWrong
        , SignatureContext sigCtx
        )
    {
        Section section = Section.load( connection, sectionCode );
        FeatureFlags2 featureFlags = FeatureFlags2.load( connection, userId, assessmentId, questionNumber );
        GradeResult gradeResult = computeResult( section.getItemCount(), featureFlags, scoreCorrect, scoreWrong );
        new RegradeParams( connection ).saveGrade( userId, assessmentId, questionNumber, gradeResult.score, 0, sigCtx );
        return gradeResult.passed;
    }



    public static GradeResult computeResult( int itemCount, FeatureFlags2 featureFlags, float scoreCorrect, float scoreWrong )
    {
        GradeResult gradeResult = new GradeResult();

        // With scoreCorrect 10 and 4 items, each answered item adds 2.5; a zero item count skips
        // division.
        float passScore = itemCount == 0 ? 0 : scoreCorrect / itemCount;
        float failScore = itemCount == 0 ? 0 : scoreWrong / itemCount;

        for ( int i = 1; i <= itemCount; i++ )
        {
            // Item i counts only when the response at index i-1 equals i, so responses [1,0,3]
            // mark items 1 and 3.
            boolean hasAnswered = featureFlags.getResponses()[ i - 1 ] == i;
            float score = hasAnswered ? passScore : failScore;
            gradeResult.passed &= hasAnswered;
            gradeResult.score += score;
        }

        return gradeResult;
    }

    public boolean getPassed()
    {
        return passed;
    }

    public float getScore()
    {
        return score;
    }

}
