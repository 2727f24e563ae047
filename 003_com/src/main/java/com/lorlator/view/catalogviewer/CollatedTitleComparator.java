/*
 * Orders catalog items by title, using a collator for the locale of the owning title column.
 */
package com.lorlator.view.catalogviewer;

import com.lorlator.view.catalog.CatalogItem;

import java.text.Collator;
import java.util.Comparator;

class CollatedTitleComparator implements Comparator<CatalogItem> {
	CollatedTitleComparator(TitleColumn parent) {
		this.owner = parent;
	}

	@Override
	public final int compare(CatalogItem item1, CatalogItem item2) {
		// The collator is looked up on each comparison, so the owner's current locale always
		// applies.
		Collator collator = Collator.getInstance(owner.locale);
		return collator.compare(item1.title, item2.title);
	}

	final TitleColumn owner;
}
