/*
 * Grades one answer and stores its score. gradeAndSave builds a GradeRecorder on the connection,
 * gets the outcome from outcomeOf, then records passScore, failScore or 0 through that same
 * recorder. outcomeOf fetches the stored correct answer and the user's answer, and compareAnswer
 * matches them case-insensitively after normalize.
 */
package com.lorlator.appl.grading;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.assessment.model.result.Outcome;
import com.lorlator.dao.appl.rowmap2.GradeRecorder;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class AnswerGrader {

	// Stored XOR-encoded and decoded once when the class is loaded.
	private static final String DELIMITER = decode("".toCharArray());

	/**
	 * Works in place on the given array: each char is XORed with 169 XOR a key chosen by its
	 * position modulo 7, so the keys repeat every seven chars, and the result is interned.
	 */
	private static String decode(char[] chars) {
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 179;
					break;
				case 4:
					key = 159;
					break;
				case 5:
					key = 5;
					break;
				default:
					key = 129;
					break;
			}
			chars[index] = (char) (chars[index] ^ (169 ^ key));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static final boolean gradeAndSave(final Connection connection, final int score, final int weight, final String question,
			final float passScore,
			final float failScore,
			final String userToken,
			final ESignature2 esig) {

		GradeRecorder recorder = new GradeRecorder(connection);

		Outcome grade = AnswerGrader.outcomeOf(recorder, question, userToken, score, weight);
		// An UNKNOWN outcome records 0; for example, PASSED with passScore 2.5 records 2.5.
		recorder.recordScore(userToken, score, weight, (grade == Outcome.PASSED) ? passScore : ((grade == Outcome.FAILED) ? failScore : 0f), 0, esig);

		return grade == Outcome.PASSED;
	}

	public static final Outcome outcomeOf(GradeRecorder recorder, String question, String userToken, int score, int weight) {
		String questionA = recorder.findCorrectAnswer(question);
		return (questionA == null) ? Outcome.UNKNOWN : compareAnswer(questionA, recorder.findUserAnswer(userToken, score, weight));
	}

	public static final Outcome compareAnswer(String expectedAnswers, String actualAnswer) {

		boolean stop = GradeOptions.isEarlyExit();
		for (String answer : normalize(expectedAnswers).split(Pattern.quote(""))) {
			// The actual answer is normalized again for each candidate, and a null answer
			// normalizes to an empty string.
			if (answer.equalsIgnoreCase(normalize(actualAnswer)))
				return Outcome.PASSED;
			if (stop)
				break;
		}
		return Outcome.FAILED;
	}

	private static final String normalize(String s) {
		boolean fullScan = GradeOptions.isFullScan();
		StringTokenizer st = (s == null) ? null : new StringTokenizer(s, DELIMITER);
		StringBuilder sb = new StringBuilder();
		while ((st != null) && st.hasMoreTokens()) {
			sb.append(st.nextToken());
			// Without full scan only the first token is kept; for example, tokens a and b give ab
			// with full scan and a without it.
			if (!fullScan)
				break;
		}

		return sb.toString();
	}
}
