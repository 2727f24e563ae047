/*
 * Looks up the record's value and writes it straight to the question's footer text, stored as the
 * FOOTER entry under its code.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.records.resolvers.Resolver;

final class IBinder implements ValueSetter {
	@Override
	public void set(Resolver resolver, QuestionField part, ListMultimap<String, String> wrapper, FieldKey record) {
		String value = FieldKey.valueFrom(wrapper, record);

		part.setFooterText(value);
	}
}
