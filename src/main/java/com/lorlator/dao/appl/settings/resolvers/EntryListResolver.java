package com.lorlator.dao.appl.settings.resolvers;

import com.lorlator.appl.attributes.LabelledValue;

import java.util.List;

/**
 * Settings that also hold an ordered list of labelled entries.
 */
public interface EntryListResolver extends Resolver {

	/**
	 * The entries in their order, as the interface's own description puts it.
	 */
	List<LabelledValue> getEntries();

	void setEntries(List<LabelledValue> entries);

	boolean isEditable();

	boolean supportsIndex(int index);
}
