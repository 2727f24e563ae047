package com.lorlator.appl.cache;

import java.util.Map;

/**
 * What a report is run over, as the report's name lookups need it: the names of its categories,
 * the names of its terms and the codes of its courses.
 */
public class ReportRequest {

	private final Names<Integer> categories;
	private final Names<String> terms;
	private final Codes courses;

	public ReportRequest(Map<Integer, String> categoryNames, Map<String, String> termNames, Map<String, String> courseCodes) {
		// The maps are kept as given, not copied: later changes by the caller show through the
		// getters, and a null map stays null.
		this.categories = new Names<Integer>(categoryNames);
		this.terms = new Names<String>(termNames);
		this.courses = new Codes(courseCodes);
	}

	public Names<Integer> getCategories() {
		return categories;
	}

	public Names<String> getTerms() {
		return terms;
	}

	public Codes getCourses() {
		return courses;
	}

	/** Names by key. */
	public static final class Names<K> {

		private final Map<K, String> names;

		Names(Map<K, String> names) {
			this.names = names;
		}

		public Map<K, String> getNames() {
			return names;
		}
	}

	/** Codes by id. */
	public static final class Codes {

		private final Map<String, String> codes;

		Codes(Map<String, String> codes) {
			this.codes = codes;
		}

		public Map<String, String> getCodes() {
			return codes;
		}
	}
}
