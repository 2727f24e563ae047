/*
 * Declares the single bind callback, which receives a binding context, a question, string multimap
 * values and a column key.
 */
package com.lorlator.dao.binders;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.binding.BindingContext;

interface Binder {
	void bind(BindingContext ext, Question request, ListMultimap<String, String> values, QuestionColumn key);
}
