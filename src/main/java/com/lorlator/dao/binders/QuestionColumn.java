/*
 * Maps each submitted question field to the table and column that store it, and a field's column
 * name also serves as the key its value is submitted under. readValue takes the first value
 * submitted under that name from a multimap of submissions and trims it, giving an empty string
 * when nothing or null was submitted. Fields are grouped by table: the text, values and choices
 * sit in questions, while numbered fields are spread over tables such as question_points, which
 * has twenty-four columns, and question_matches, which has nine.
 */
package com.lorlator.dao.binders;

import com.google.common.collect.ListMultimap;

import java.util.List;

/**
 * The submitted fields of a question, each stored in one column of one question table. A
 * field's submitted name is its column name.
 */
public enum QuestionColumn {

	/**
	 * Question.setValue(String) sets this field, and Question.isValid requires it to be non-empty.
	 */
	QUESTION("questions", "question_text"),
	SUMMARY("question_summaries", "summary"),
	VALUES("questions", "question_values"),
	CHOICES("questions", "question_choices"),
	/**
	 * These numbered choices live in question_choices, apart from CHOICES, which is a column of
	 * questions.
	 */
	CHOICE_1("question_choices", "choice_1"),
	CHOICE_2("question_choices", "choice_2"),
	CHOICE_3("question_choices", "choice_3"),
	CHOICE_4("question_choices", "choice_4"),
	ORDER_1("question_orders", "order_1"),
	ORDER_2("question_orders", "order_2"),
	ORDER_3("question_orders", "order_3"),
	ORDER_4("question_orders", "order_4"),
	POINTS_1("question_points", "points_1"),
	POINTS_2("question_points", "points_2"),
	POINTS_3("question_points", "points_3"),
	POINTS_4("question_points", "points_4"),
	POINTS_5("question_points", "points_5"),
	POINTS_6("question_points", "points_6"),
	POINTS_7("question_points", "points_7"),
	POINTS_8("question_points", "points_8"),
	POINTS_9("question_points", "points_9"),
	POINTS_10("question_points", "points_10"),
	POINTS_11("question_points", "points_11"),
	POINTS_12("question_points", "points_12"),
	POINTS_13("question_points", "points_13"),
	POINTS_14("question_points", "points_14"),
	POINTS_15("question_points", "points_15"),
	POINTS_16("question_points", "points_16"),
	POINTS_17("question_points", "points_17"),
	POINTS_18("question_points", "points_18"),
	POINTS_19("question_points", "points_19"),
	POINTS_20("question_points", "points_20"),
	POINTS_21("question_points", "points_21"),
	POINTS_22("question_points", "points_22"),
	POINTS_23("question_points", "points_23"),
	POINTS_24("question_points", "points_24"),
	RANKING_1("question_rankings", "ranking_1"),
	RANKING_2("question_rankings", "ranking_2"),
	RANKING_3("question_rankings", "ranking_3"),
	RANKING_4("question_rankings", "ranking_4"),
	BLANK_1("question_blanks", "blank_1"),
	BLANK_2("question_blanks", "blank_2"),
	BLANK_3("question_blanks", "blank_3"),
	BLANK_4("question_blanks", "blank_4"),
	BLANK_5("question_blanks", "blank_5"),
	BLANK_6("question_blanks", "blank_6"),
	TIMING_1("question_timings", "timing_1"),
	TIMING_2("question_timings", "timing_2"),
	TIMING_3("question_timings", "timing_3"),
	TIMING_4("question_timings", "timing_4"),
	TIMING_5("question_timings", "timing_5"),
	RESPONSE_1("question_responses", "response_1"),
	RESPONSE_2("question_responses", "response_2"),
	RESPONSE_3("question_responses", "response_3"),
	RESPONSE_4("question_responses", "response_4"),
	MATCH_1("question_matches", "match_1"),
	MATCH_2("question_matches", "match_2"),
	MATCH_3("question_matches", "match_3"),
	MATCH_4("question_matches", "match_4"),
	MATCH_5("question_matches", "match_5"),
	MATCH_6("question_matches", "match_6"),
	MATCH_7("question_matches", "match_7"),
	MATCH_8("question_matches", "match_8"),
	MATCH_9("question_matches", "match_9"),
	RATING_1("question_ratings", "rating_1"),
	RATING_2("question_ratings", "rating_2"),
	RATING_3("question_ratings", "rating_3"),
	RATING_4("question_ratings", "rating_4"),
	SCALE_1("question_scales", "scale_1"),
	SCALE_2("question_scales", "scale_2"),
	SCALE_3("question_scales", "scale_3"),
	SCALE_4("question_scales", "scale_4"),
	/**
	 * MATCH_10 is held in question_match_keys rather than question_matches like MATCH_1 to
	 * MATCH_9, so grouping by getTable sets it apart.
	 */
	MATCH_10("question_match_keys", "match_10");

	private final String table;
	private final String name;

	QuestionColumn(final String table, final String name) {
		this.table = table;
		this.name = name;
	}

	/** The table that holds this field. */
	public String getTable() {
		return table;
	}

	/** The column, and the submitted name, of this field. */
	public String getName() {
		return name;
	}

	/** The first value submitted for the field, trimmed; "" if there is none. */
	public static String readValue(final ListMultimap<String, String> values, final QuestionColumn key) {
		// ListMultimap.get returns an empty list for a name with no values, so the emptiness check
		// covers missing fields; a null first value also yields "".
		final List<String> submitted = values.get(key.getName());
		if (submitted.isEmpty() || submitted.get(0) == null) {
			return "";
		}
		// Later values are ignored: {"choice_1": [" A ", "B"]} read for CHOICE_1 gives "A".
		return submitted.get(0).trim();
	}
}
