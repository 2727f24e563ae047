/*
 * Adapts a column key to the language model it reports, as a Guava Function usable wherever such a
 * function is expected.
 */
package com.lorlator.dao.binders;

import com.google.common.base.Function;
import com.lorlator.appl.language.model.LanguageModel;

final class KeyToModelFunction implements Function<QuestionColumn, LanguageModel> {

	@Override
	public LanguageModel apply(final QuestionColumn key) {
		return key.getLanguageModel();
	}

}
