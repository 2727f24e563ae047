package com.lorlator.dao.appl.response.detail;

import java.sql.Connection;

/**
 * The choice record of a multiple-select question: a question has one where choices are stored for it
 * (table question_choices, read by DetailDao).
 */
public final class DetailSearch {

	private DetailSearch() {
	}

	/** The choice record of the question, or null where it has none. */
	public static DetailSearch find(Connection connection, String questionId) {
		// Only whether a choice row exists counts; the choices that were read are dropped.
		return DetailDao.find(connection, questionId) == null ? null : new DetailSearch();
	}
}
