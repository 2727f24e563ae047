/*
 * Maps title, description, footer and url to the LIST_ keys. Writing entries clears ENTRIES and
 * re-adds each one through Query2.addEntry. Reading builds LabelledValue objects through Query2's
 * entry transformer, and getEntryValue looks up one entry's value by its key.
 */
package com.lorlator.dao.binding;

import com.google.common.collect.FluentIterable;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.dao.appl.settings.resolvers.EntryListResolver;

import java.util.List;

/**
 * List settings backed by a Query2; besides the text fields it holds an ordered list of entries
 * under FieldKey.ENTRIES.
 */
public class ListSettings implements EntryListResolver {

	final Query2 store;


	public ListSettings(final Query2 s) {
		store = s;
	}

	
	public String getLabel() {
		return store.getLabel();
	}

	public void setLabel(String label) {
		this.store.setLabel(label);
	}

	@Override
	public String getTitle() {
		return this.store.getValue(FieldKey.LIST_TITLE);
	}

	@Override
	public void setTitle(String title) {
		this.store.setValue(FieldKey.LIST_TITLE, title, store.getScope());
	}

	@Override
	public void setDescription(String description) {
		this.store.setValue(FieldKey.LIST_DESCRIPTION, description, store.getScope());
	}

	@Override
	public String getDescription() {
		return this.store.getValue(FieldKey.LIST_DESCRIPTION);
	}

	@Override
	public void setFooter(String footer) {

		this.store.setValue(FieldKey.LIST_FOOTER, footer, store.getScope());
	}

	@Override
	public String getFooter() {
		return this.store.getValue(FieldKey.LIST_FOOTER);
	}

	@Override
	public void setUrl(String url) {
		this.store.setValue(FieldKey.LIST_URL, url, store.getScope());
	}

	@Override
	public String getUrl() {
		return this.store.getValue(FieldKey.LIST_URL);
	}

	@Override
	public void setEntries(List<LabelledValue> entries) {
		// Clearing first makes this a replacement rather than an append, so an empty list leaves
		// ENTRIES empty.
		this.store.clearValues(FieldKey.ENTRIES);
		for (final LabelledValue labelledValue : entries) {
			// Each entry is added in list order, value first and label second.
			Query2.addEntry(store, labelledValue.getValue(), labelledValue.getLabel());
		}
	}


	public String getEntryValue(final String key) {
		return this.store.lookupValue(FieldKey.ENTRIES, key);
	}

	@Override
	public List<LabelledValue> getEntries() {
		// FluentIterable.toList builds an immutable list, so changing the returned list does not
		// touch the store.
		return FluentIterable.from(this.store.getValues().get(FieldKey.ENTRIES)).transform(Query2.entryTransformer(store)).toList();
	}

	@Override
	public boolean isEditable() {
		return true;
	}


	

	@Override
	public boolean supportsIndex(int index) {
		// Any call throws UnsupportedOperationException, whatever the index.
		throw new UnsupportedOperationException();
	}

}
