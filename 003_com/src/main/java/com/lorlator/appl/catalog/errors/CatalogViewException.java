/*
 * A checked exception that also keeps a static ViewContext array, shared by all code through
 * setViews and getViews, which replace or return the reference.
 */
package com.lorlator.appl.catalog.errors;

import com.lorlator.view.ViewContext;

public final class CatalogViewException
extends Exception {
	private static final long serialVersionUID = 9119068437216199282L;

	private static ViewContext[] views;

	static {
		if (getViews() != null) {
			setViews(new ViewContext[1]);
		}
	}

	public static void setViews(ViewContext[] definitions) {
		CatalogViewException.views = definitions;
	}

	public static ViewContext[] getViews() {
		return views;
	}
}
