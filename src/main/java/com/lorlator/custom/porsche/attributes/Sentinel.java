package com.lorlator.custom.porsche.attributes;

import com.google.common.base.Optional;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.core.ContextManager;

import java.util.List;
import java.util.Locale;

/** Resolves the summary of an item's grouped attributes (the cheat sheet shown beside the attribute group editor). */
public final class Sentinel {

	private Sentinel() {
	}

	/**
	 * The summary of the attributes of the item: its name, then each attribute's code and value; absent when the
	 * item has no grouped attributes. The locale (the site's when null) orders the codes' case.
	 */
	public static Optional<String> resolve(final String itemName, final List<DynamicAttribute> attributes,
			final ContextManager context, final Locale locale) {
		// A null list and an empty list both give absent, not an empty summary.
		if (attributes == null || attributes.isEmpty()) {
			return Optional.absent();
		}
		final Locale language = locale != null ? locale : context.getLocale();
		final StringBuilder summary = new StringBuilder(itemName == null ? "" : itemName);
		for (final DynamicAttribute attribute : attributes) {
			// The separator is added only after something is written, so a blank item name leaves
			// no leading "; ": name "Car" with codes a=1 and b gives "Car; A=1; B".
			summary.append(summary.length() > 0 ? "; " : "").append(attribute.getCode().toUpperCase(language));
			if (attribute.getValue() != null) {
				summary.append('=').append(attribute.getValue());
			}
		}
		return Optional.of(summary.toString());
	}
}
