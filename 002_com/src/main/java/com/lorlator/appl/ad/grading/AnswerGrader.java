/*
 * Grades a stored learner response and saves a score. gradeAndRecord builds a Recorder on the
 * given connection, evaluateAnswer fetches the learner's response by interaction id and the
 * expected answer from that recorder, and checkAnswer compares the two ignoring case after both
 * pass through stripDelimiters. A missing response yields UNKNOWN rather than FAILED, and the
 * score that gets saved depends on which status comes back. All methods are static and share only
 * the delimiters constant.
 */
package com.lorlator.appl.ad.grading;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.dao.appl.enrollment.Recorder;
import com.lorlator.tracking.result.status.CompletionStatus;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Evaluates a learner's response against the expected answer and records
 * the resulting score.
 */

public final class AnswerGrader
{
  /**
   * Returns true only when the response matched, yet saves a result on every call, including when
   * no response was found.
   */
  public static final boolean gradeAndRecord(final Connection connection,
                                             final int scoId,
                                             final int activityId,
                                             final String interactionId,
                                             final float score,
  		                                       final float scoreMax,
  		                                       final String correctAnswer,
  		                                       final SignatureContext signatureContext)
  {
    final Recorder recorder = new Recorder(connection);

    final CompletionStatus completionStatus =
      evaluateAnswer(recorder, interactionId, correctAnswer, scoId, activityId);

    // A missing response (UNKNOWN) records 0, whatever score and scoreMax were passed.
    final float recordedScore = (completionStatus == CompletionStatus.PASSED
      ? score : (completionStatus == CompletionStatus.FAILED ? scoreMax : 0f));

		recorder.saveResult(correctAnswer, scoId, activityId,
      recordedScore, 0, signatureContext);

		return (completionStatus == CompletionStatus.PASSED);
  }

	public static final CompletionStatus evaluateAnswer(final Recorder recorder,
		                                                  final String interactionId,
		                                                  final String correctAnswer,
		                                                  final int scoId,
		                                                  final int activityId)
	{
		// UNKNOWN stays when findResponse returns null, so callers can tell an absent answer from
		// a wrong one; getCorrectAnswer is only consulted when a response exists.
		CompletionStatus completionStatus = CompletionStatus.UNKNOWN;

		final String userResponse = recorder.findResponse(interactionId);

		if (userResponse != null)
		{
			completionStatus = checkAnswer(userResponse,
        recorder.getCorrectAnswer(correctAnswer, scoId, activityId));
		}

		return completionStatus;
	}

	public static final CompletionStatus checkAnswer(final String userResponse,
		                                               final String correctAnswer)
	{
    // Starts at FAILED and turns PASSED on the first piece of the response that equals the
    // stripped expected answer ignoring case; a null response is handled, since stripDelimiters
    // turns it into an empty string.
    CompletionStatus completionStatus = CompletionStatus.FAILED;

		final String[] userAnswers = stripDelimiters(userResponse).split(Pattern.quote(""));
		for (final String answer : userAnswers)
		{
			// The expected answer is stripped again on each pass, and the loop stops at the first
			// match.
			if (answer.equalsIgnoreCase(stripDelimiters(correctAnswer)))
			{
				completionStatus = CompletionStatus.PASSED;
				break;
			}
		}

		return completionStatus;
	}

	/**
	 * Removes delimiter characters by concatenating the tokens StringTokenizer yields; null input
	 * returns an empty string instead of throwing.
	 */
	private static final String stripDelimiters(final String source)
	{
    final StringBuilder stringBuilder = new StringBuilder();

    if (source != null)
    {
      final StringTokenizer stringTokenizer = new StringTokenizer(
        source, AnswerGrader.delimiters);

      while (stringTokenizer.hasMoreTokens())
      {
        stringBuilder.append(stringTokenizer.nextToken());
      }
    }

    return stringBuilder.toString();
	}

	private static final String delimiters = "";
}
