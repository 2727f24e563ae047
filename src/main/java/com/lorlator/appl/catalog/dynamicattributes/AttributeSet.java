package com.lorlator.appl.catalog.dynamicattributes;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The dynamic attributes defined for one scope (transcript, session, module, ...), in their
 * order, looked up by code or id. The type constants name the kinds of attribute callers test for.
 */
public class AttributeSet {

	public static final AttributeType DATE = AttributeType.DATE;

	public static final AttributeType FILE = AttributeType.FILE;

	public static final AttributeType DROP_DOWN = AttributeType.DROP_DOWN;

	public static final AttributeType CHECKBOX = AttributeType.CHECKBOX;

	private final List<DynamicAttribute> attributes;

	public AttributeSet(final Collection<DynamicAttribute> attributes) {
		// A null collection gives an empty set; otherwise the collection is copied, so later
		// changes to it don't show here.
		this.attributes = attributes == null ? new ArrayList<DynamicAttribute>()
				: new ArrayList<DynamicAttribute>(attributes);
	}

	/** The attributes of the set, in order; the list cannot be changed. */
	public List<DynamicAttribute> getAttributes() {
		return Collections.unmodifiableList(attributes);
	}

	/**
	 * @return the attribute with that code, or else with that id; null when the set has none
	 */
	public DynamicAttribute getAttribute(final String name) {
		if (name == null) {
			return null;
		}
		// Codes are searched before ids, so a name that is one attribute's code and another's id
		// finds the first. Matching is case-sensitive.
		for (DynamicAttribute attribute : attributes) {
			if (name.equals(attribute.getCode())) {
				return attribute;
			}
		}
		for (DynamicAttribute attribute : attributes) {
			if (name.equals(attribute.getAttributeId())) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * The stored value of a multi-select attribute as shown: each of its options (separated by
	 * commas) in the messages of the locale, joined by ", ".
	 */
	public static String localize(final String value, final Locale locale) {
		final MessageBundle messages = new MessageBundle(locale, ContextManager.current());
		final List<String> options = new ArrayList<String>();
		// Blank options are dropped, e.g. "a, ,b" gives two options. A null value throws
		// NullPointerException.
		for (String option : value.split(",")) {
			if (!option.trim().isEmpty()) {
				options.add(messages.getString(option.trim()));
			}
		}
		return String.join(", ", options);
	}
}
