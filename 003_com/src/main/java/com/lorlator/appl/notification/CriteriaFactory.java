/*
 * Builds a RecipientData from a string array: index 0 is the key, passed with the context's
 * settings, index 1 the label and index 2 the description.
 */
package com.lorlator.appl.notification;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;

final class CriteriaFactory
	implements Function<String[], RecipientData> {

	final ContextManager context;

	/**
	 * Creates a new instance.
	 * @param ctx current application context
	 */
	CriteriaFactory(ContextManager ctx) {
		this.context = ctx;
	}

	@Override
	final public RecipientData apply(String[] s) {
		// Arrays shorter than three elements throw ArrayIndexOutOfBoundsException.
		RecipientData result = new RecipientData(s[0], context.getSettings());
		result.setLabel(s[1]);
		result.setDescription(s[2]);
		return result;
	}
}
