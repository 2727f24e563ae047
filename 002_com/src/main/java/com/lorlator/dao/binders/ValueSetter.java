/*
 * Reads the column's value from the multimap through QuestionColumn.readValue and assigns it
 * directly as the question's own value.
 */
package com.lorlator.dao.binders;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.binding.BindingContext;

final class ValueSetter implements Binder {

	@Override
	public void bind(final BindingContext ext, final Question request, final ListMultimap<String, String> map, final QuestionColumn key) {
		request.setValue(QuestionColumn.readValue(map, key));
	}

}
