package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.util.LabelValue;
import com.lorlator.util.Pair;

/**
 * A module as a search choice: its code and its label, shown in the locale it is asked in.
 */
final class Searchable implements Function<Module, Pair<String, LabelValue>> {

	@Override
	public Pair<String, LabelValue> apply(final Module module) {
		// The method reference defers the label, so it is worked out for each locale it is asked
		// in.
		return Pair.<String, LabelValue>of(module.getCode(), module::getLabel);
	}
}
