/*
 * Contract for copying one keyed multimap value onto a question field.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

interface ValueSetter {
	void set(Resolver p, QuestionField q, ListMultimap<String, String> e, FieldKey f);
}
