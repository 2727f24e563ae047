/*
 * Writes the value for key f into slot 5 of the selection list's second-values array, then passes
 * the whole array back through applySecondValues.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

final class SetColumn5ViaG implements ValueSetter {

	/* (non-Javadoc)
	 * @see com.lorlator.dao.binding.ValueSetter#set(Resolver, QuestionField, ListMultimap, FieldKey)
	 */
	@Override
	public void set(Resolver p, QuestionField q,
			ListMultimap<String, String> e, FieldKey f) {
		String v = FieldKey.valueFrom(e, f);
		BasicSettings b = q.newSelectionList();
		String[] secondValues = b.getSecondValues();
		// The array must have at least six elements, or this throws
		// ArrayIndexOutOfBoundsException.
		secondValues[5] = v;
		b.applySecondValues(secondValues);
	}
}
