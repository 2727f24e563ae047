package com.lorlator.custom.porsche.model.attributes;

import com.lorlator.core.ContextManager;

/** Whether the grouped attributes (the attribute groups of the catalog items) are edited with their own editor. */
public final class AttributeSupport {

	private AttributeSupport() {
	}

	/** Whether the site turned the attribute group editor on. */
	public static boolean isEnabledFor(final ContextManager context) {
		// Nothing is cached here; each call asks the context's settings.
		return context.getSettings().isAttributeGroupsEnabled();
	}
}
