package com.lorlator.view.catalogviewer;

import java.util.Locale;

/**
 * The title column of the catalog viewer: its cells show an item's title, and the titles are
 * sorted with the collator of the column's locale.
 */
class TitleColumn {

	/**
	 * The locale is fixed at construction and is the only state of the column.
	 */
	final Locale locale;

	TitleColumn(Locale locale) {
		this.locale = locale;
	}
}
