/*
 * Writes the value for key f into slot 1 of the selection list's first-values array, then passes
 * the whole array back through applyFirstValues.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

final class SetColumn1ViaF implements ValueSetter {

	/* (non-Javadoc)
	 * @see com.lorlator.dao.binding.ValueSetter#set(Resolver, QuestionField, ListMultimap, FieldKey)
	 */
	@Override
	public void set(Resolver p, QuestionField q,
			ListMultimap<String, String> e, FieldKey f) {
		String v = FieldKey.valueFrom(e, f);
		BasicSettings b = q.newSelectionList();
		String[] firstValues = b.getFirstValues();
		// The array must have at least two elements, or this throws
		// ArrayIndexOutOfBoundsException.
		firstValues[1] = v;
		b.applyFirstValues(firstValues);
	}
}
