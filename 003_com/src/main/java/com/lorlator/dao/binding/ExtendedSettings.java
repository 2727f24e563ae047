/*
 * Maps the extended title, description, footer and url, plus a hint and a note, onto their own
 * FieldKeys of a Query2 store, so they stay apart from the basic and list values kept in the same
 * kind of store. Writes go out with the store's scope read at call time, and the label is passed
 * straight through to the store.
 */
package com.lorlator.dao.binding;

import com.lorlator.dao.appl.settings.resolvers.Resolver;

public class ExtendedSettings implements Resolver {

	
	final Query2 store;

	public ExtendedSettings(final Query2 s) {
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
		return this.store.getValue(FieldKey.EXTENDED_TITLE);
	}

	@Override
	public void setTitle(String title) {
		this.store.setValue(FieldKey.EXTENDED_TITLE, title, store.getScope());
	}

	@Override
	public void setDescription(String description) {
		this.store.setValue(FieldKey.EXTENDED_DESCRIPTION, description, store.getScope());
	}

	@Override
	public String getDescription() {
		return this.store.getValue(FieldKey.EXTENDED_DESCRIPTION);
	}

	@Override
	public void setFooter(String footer) {
		this.store.setValue(FieldKey.EXTENDED_FOOTER, footer, store.getScope());
	}

	@Override
	public String getFooter() {
		return this.store.getValue(FieldKey.EXTENDED_FOOTER);
	}

	@Override
	public void setUrl(String url) {
		this.store.setValue(FieldKey.EXTENDED_URL, url, store.getScope());
	}

	@Override
	public String getUrl() {
		return this.store.getValue(FieldKey.EXTENDED_URL);
	}
	
	public void setHint(String hint) {
		// Hint and note are written with the store's scope at call time, the same as the fields
		// above.
		this.store.setValue(FieldKey.HINT, hint, store.getScope());
	}

	public String getHint() {
		return this.store.getValue(FieldKey.HINT);
	}
	public void setNote(String note) {
		this.store.setValue(FieldKey.NOTE, note, store.getScope());
	}

	public String getNote() {
		return this.store.getValue(FieldKey.NOTE);
	}

}
