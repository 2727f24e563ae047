/*
 * Copies the resolver's labels into new LabelledValues carrying the record's values by position
 * and sets them as entries on a fresh ListSettings; the resolver must be a LabelResolver and its
 * own items are left untouched.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.dao.appl.records.resolvers.LabelResolver;
import com.lorlator.dao.appl.records.resolvers.Resolver;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class MListBinderL implements ValueSetter {
	@Override
	public void set(Resolver resolver, QuestionField part, ListMultimap<String, String> wrapper, FieldKey record) {
		int questionMode = LocalizedEntity.getMode();
		LabelResolver descriptorResolver = (LabelResolver) resolver;
		List<String> values = FieldKey.readValues(wrapper, record);
		List<LabelledValue> list = descriptorResolver.labels();
		List<LabelledValue> saved = Lists.newArrayList();
		for (int i = 0; i < list.size(); ++i) {
			String s = (i < values.size()) ? (String) values.get(i) : "";
			LabelledValue descriptor = list.get(i);
			// Blank or missing values become a single space; code and label come from the
			// resolver's item and the last argument is always 0.
			saved.add(new LabelledValue(descriptor.getCode(), descriptor.getLabel(), (StringUtils.isNotBlank(s)) ? s : " ", 0));

			// Any nonzero mode stops after the first copy, so only one entry is set.
			if (questionMode != 0)
				break;
		}
		part.newDateField().setEntries(saved);
	}
}
