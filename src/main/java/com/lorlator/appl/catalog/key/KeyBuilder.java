package com.lorlator.appl.catalog.key;

import com.lorlator.util.Pair;

/**
 * Builds and takes apart the two-part keys of the catalog (an id and the id or name it belongs to),
 * in the colon form that CompositeKey.toString writes.
 */
public final class KeyBuilder {

	public static final String SEPARATOR = ":";

	private KeyBuilder() {
	}

	/** The key of the two parts; a null part is written as the empty string. */
	public static String build(final Object first, final Object second) {
		// Only the first separator splits a key. A colon in the second part survives: build("a",
		// "b:c") gives "a:b:c", which splits back to "a" and "b:c". A colon in the first part does
		// not survive: build("a:b", "c") splits to "a" and "b:c".
		return (first == null ? "" : first.toString()) + SEPARATOR + (second == null ? "" : second.toString());
	}

	/** The two parts of a key; a key without a separator is all first part. */
	public static Pair<String, String> split(final String key) {
		final int idx = key.indexOf(SEPARATOR);
		if (idx < 0) {
			return Pair.of(key, "");
		}
		return Pair.of(key.substring(0, idx), key.substring(idx + SEPARATOR.length()));
	}

	/**
	 * Same as split.
	 */
	public static Pair<String, String> parse(final String key) {
		return split(key);
	}

	/**
	 * Whether the key of a module (and of one of its courses, where a course id is given) is valid:
	 * the module exists and the ids are well formed.
	 */
	public static boolean isValid(final com.lorlator.appl.permission.PermittedObjectPool pool, final String moduleId, final String courseId) {
		if (!com.lorlator.appl.Enrollment.isValidModuleId(moduleId)) {
			return false;
		}
		// The course id is only checked for form. Only the module is looked up.
		if (courseId != null && !com.lorlator.appl.Enrollment.isValidModuleId(courseId)) {
			return false;
		}
		// Both ids are checked for form before the lookup, so an ill-formed id costs no query.
		return com.lorlator.appl.Enrollment.find(pool.getConnection(), moduleId) != null;
	}
}
