package com.lorlator.appl.ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The questions the application holds loaded, by id, one registry for all requests; a question
 * changed in the database is refreshed so that it is loaded anew.
 */
public final class QuestionRegistry {

	private static final QuestionRegistry INSTANCE = new QuestionRegistry();

	/**
	 * A ConcurrentHashMap, since the one instance serves every request at once; it takes no null
	 * keys or values.
	 */
	private final Map<String, Object> questions = new ConcurrentHashMap<>();

	private QuestionRegistry() {
	}

	public static QuestionRegistry getInstance() {
		return INSTANCE;
	}

	/** Drops the question held under the id, to be loaded again when next asked for. */
	public void refresh(final String questionId) {
		// Removing an absent id does nothing; a null id throws NullPointerException.
		questions.remove(questionId);
	}
}
