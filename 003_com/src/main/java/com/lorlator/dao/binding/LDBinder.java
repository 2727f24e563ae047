/*
 * Looks up the record's value with FieldKey.valueFrom and sets it as the footer of a fresh
 * ListSettings over the question.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

final class LDBinder implements ValueSetter {
	@Override
	public void set(Resolver resolver, QuestionField part, ListMultimap<String, String> wrapper, FieldKey record) {
		String value = FieldKey.valueFrom(wrapper, record);

		part.newDateField().setFooter(value);
	}
}
