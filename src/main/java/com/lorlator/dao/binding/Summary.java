package com.lorlator.dao.binding;

import com.lorlator.appl.attributes.Descriptor;

import java.util.List;

/**
 * The summary of a question over a Query2: its texts, code and link written at the store's scope, its descriptors kept in order under FieldKey.DESCRIPTORS.
 */
public class Summary {

	final Query2 store;

	public Summary(final Query2 s) {
		store = s;
	}

	public void setCode(String code) {
		this.store.setValue(FieldKey.SUMMARY_CODE, code, store.getScope());
	}

	public void setTitle(String title) {
		this.store.setValue(FieldKey.SUMMARY_TITLE, title, store.getScope());
	}

	public void setDescription(String description) {
		this.store.setValue(FieldKey.SUMMARY_DESCRIPTION, description, store.getScope());
	}

	public void setFooter(String footer) {
		this.store.setValue(FieldKey.SUMMARY_FOOTER, footer, store.getScope());
	}

	public void setUrl(String url) {
		this.store.setValue(FieldKey.SUMMARY_URL, url, store.getScope());
	}

	public void setHint(String hint) {
		this.store.setValue(FieldKey.SUMMARY_HINT, hint, store.getScope());
	}

	public void setNote(String note) {
		this.store.setValue(FieldKey.SUMMARY_NOTE, note, store.getScope());
	}

	public void setExtra(String extra) {
		this.store.setValue(FieldKey.SUMMARY_EXTRA, extra, store.getScope());
	}

	public void setLabel(String label) {
		// This goes to the store's own label, not to a FieldKey value, so it carries no scope.
		this.store.setLabel(label);
	}

	/** Replaces the descriptors; each is kept under its position, counted from 1. */
	public void setEntries(List<Descriptor> entries) {
		// The field is cleared before renumbering. Three old descriptors followed by two new ones
		// leave only keys "1" and "2".
		this.store.clearValues(FieldKey.DESCRIPTORS);
		int number = 1;
		for (final Descriptor descriptor : entries) {
			// Only the descriptor's name is stored. Keys run "1", "2", "3" in list order, and
			// TextCell.getIndex reads them back as numbers. An empty list leaves the field
			// cleared.
			this.store.setEntry(FieldKey.DESCRIPTORS, descriptor.getName(), String.valueOf(number++));
		}
	}
}
