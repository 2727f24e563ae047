/*
 * Takes the first value stored under the given key and passes it to the store's lookup find.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.settings.resolvers.Resolver;

final class MultimapApplier implements ValueSetter {

	@Override
	public void set(final Resolver undefined, final Query2 s, final ListMultimap<String, String> values,
			final FieldKey v) {
		
		final String id = FieldKey.firstValue(values, v);

		s.getLookup().find(id);
	}

}
