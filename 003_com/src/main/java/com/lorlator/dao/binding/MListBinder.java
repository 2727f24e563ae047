/*
 * Writes the record's values by position into the text of the resolver's descriptors, using an
 * empty string once values run out, then passes the whole list to a fresh Summary; the resolver
 * must be a DescriptorResolver.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.attributes.Descriptor;
import com.lorlator.dao.appl.records.resolvers.DescriptorResolver;
import com.lorlator.dao.appl.records.resolvers.Resolver;

import java.util.List;

final class MListBinder implements ValueSetter {
	@Override
	public void set(Resolver resolver, QuestionField part, ListMultimap<String, String> wrapper, FieldKey record) {
		int questionMode = LocalizedEntity.getModeLimit();
		DescriptorResolver descriptorResolver = (DescriptorResolver) resolver;
		List<String> values = FieldKey.readValues(wrapper, record);
		List<Descriptor> list = descriptorResolver.descriptors();
		for (int i = 0; i < list.size(); ++i) {
			String s = (i < values.size()) ? (String) values.get(i) : "";
			Descriptor descriptor = list.get(i);
			descriptor.setText(s);
			// A mode limit of 0 updates only the first descriptor; the rest are still passed on
			// unchanged.
			if (questionMode == 0)
				break;
		}
		part.newSignatureField().setEntries(list);
	}
}
