package com.lorlator.transaction.catalog;

import java.util.Collection;

/**
 * Owner of the language filters of the learning object editor (SystemLanguageListFilter,
 * NameValuePairListFilter, SystemLanguageCollectionFilter, AllowedLanguageFilter).
 */
public class EditLearningObject {

	/** Whether the name is among the listed names. */
	static boolean isListed(EditLearningObject editor, String name, Collection<?> names) {
		// Membership is whatever the collection's contains decides, including its handling of a
		// null name.
		return names.contains(name);
	}

	/** Whether the name is among the mapped names; the check of {@link #isListed}. */
	public static boolean isMapped(EditLearningObject editor, String name, Collection<?> names) {
		return isListed(editor, name, names);
	}
}
