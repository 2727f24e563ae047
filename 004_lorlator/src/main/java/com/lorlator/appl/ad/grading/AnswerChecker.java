package com.lorlator.appl.ad.grading;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.appl.assessment.RegradeParams;
import com.lorlator.scoring.model.status.SuccessStatus;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class calculates the score of an existing assessment and writes that score to the database.
 */
public final class AnswerChecker {



    private static final String delimiter = "";





    /**
     * Look up the correct answer and the student's answer, calculate the grade,
     * then save the grade.
     *
     * @param aConn Database connection to use.
     * @param assessmentId Assessment ID.
     * @param questionNumber Question number whose grade is to be checked and saved.
     * @param userId Key used to look up the correct answer.
     * @param passingGrade Passing grade applied if question is graded as passed.
     * @param failingGrade Grade applied if question is graded as failed.
     * @param aBatchId Key under which the student's answer is read and the grade is saved.
     */
    public static final boolean gradeAndSave
        ( Connection aConn
        , int assessmentId
        , int questionNumber
        , String userId
        , float passingGrade
        , float failingGrade
        , String aBatchId
        , SignatureContext aSigCtx
        )
    {
        RegradeParams regradeParams = new RegradeParams( aConn );
        SuccessStatus aStat = evaluate( regradeParams, userId, aBatchId, assessmentId, questionNumber );
        float aGrade = aStat == SuccessStatus.PASSED ? passingGrade : aStat == SuccessStatus.FAILED ? failingGrade : 0;
        regradeParams.saveGrade( aBatchId, assessmentId, questionNumber, aGrade, 0, aSigCtx );
        return aStat == SuccessStatus.PASSED;
    }



    /**
     * Check the correctness of an assessment's student-supplied answer.
     * Returns UNKNOWN if no correct answer is found.
     *
     * @param regradeParams Data access object to read the answers from.
     * @param userId Key used to look up the correct answer.
     * @param aBatchId Key under which the student's answer is read.
     * @param assessmentId Assessment ID.
     * @param questionNumber Question number whose answer is to be checked.
     */
    public static final SuccessStatus evaluate
        ( RegradeParams regradeParams
        , String userId
        , String aBatchId
        , int assessmentId
        , int questionNumber
        )
    {
        String aCorrectAnswer = regradeParams.getCorrectAnswer( userId );
        if ( aCorrectAnswer == null )
            return SuccessStatus.UNKNOWN;
        String aStudentAnswer = regradeParams.getStudentAnswer( aBatchId, assessmentId, questionNumber );
        return matchAnswer( aCorrectAnswer, aStudentAnswer );
    }



    /**
     * Compares two sets of strings and returns PASSED if they match.
     * Recall that a question's answer is a set of strings where any
     * string in the set is considered a valid answer.
     */
    public static final SuccessStatus matchAnswer( String aCorrectAnswer, String aStudentAnswer )
    {
        boolean aMatchedFlag = false;

        String[] correctAnswerTokens = normalize( aCorrectAnswer ).split( Pattern.quote( delimiter ) );
        for ( String correctAnswerToken : correctAnswerTokens )
        {
            aMatchedFlag = correctAnswerToken.equalsIgnoreCase( normalize( aStudentAnswer ) );
            if ( aMatchedFlag )
                break;
        }

        return aMatchedFlag ? SuccessStatus.PASSED : SuccessStatus.FAILED;
    }



    // Joins the tokens of the input with the delimiter characters removed; null gives an empty string.
    private static final String normalize( String anInput )
    {
        StringBuilder anOutput = new StringBuilder();

        if ( anInput != null )
        {
            final StringTokenizer tokenizerA = new StringTokenizer( anInput, delimiter );
            while ( tokenizerA.hasMoreTokens() )
            {
                anOutput.append( tokenizerA.nextToken() );
            }
        }

        return anOutput.toString();
    }
}
