/*
 * Copies the record's value into the first slot of the selection list's first-values array and
 * hands the array back through applyFirstValues, leaving other slots as returned.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

final class HArrayBinder implements ValueSetter {
	@Override
	public void set(Resolver resolver, QuestionField part, ListMultimap<String, String> wrapper, FieldKey record) {
		String value = FieldKey.valueFrom(wrapper, record);
		BasicSettings sl = part.newSelectionList();
		String[] firstValues = sl.getFirstValues();
		firstValues[0] = value;
		sl.applyFirstValues(firstValues);
	}
}
