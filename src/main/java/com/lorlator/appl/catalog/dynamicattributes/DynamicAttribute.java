package com.lorlator.appl.catalog.dynamicattributes;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An attribute defined by an administrator for catalog items or users: its id, code, type,
 * label and, for drop-downs, its choices.
 */
public class DynamicAttribute {

	/** The id of an attribute. */
	public static final Function<DynamicAttribute, String> TO_ID = new Function<DynamicAttribute, String>() {
		@Override
		public String apply(final DynamicAttribute attribute) {
			return attribute.getAttributeId();
		}
	};

	private final String attributeId;
	private final String code;
	private final AttributeType type;
	private String labelKey;
	private String value;
	/**
	 * Active unless changed; AttributeIdList and AttributeType.createCriteria leave inactive
	 * attributes out.
	 */
	private boolean active = true;
	/**
	 * A flag of its own, separate from displayAreaSet; AttributeIdList filters on this flag, not
	 * on the set.
	 */
	private boolean displayAreas;
	/** The areas of the pages the attribute is shown in. */
	private final java.util.Set<AttributeGroup> displayAreaSet = java.util.EnumSet.noneOf(AttributeGroup.class);
	private final List<AttributeChoice> choices = new ArrayList<AttributeChoice>();

	public DynamicAttribute(final String attributeId, final String code, final AttributeType type) {
		this.attributeId = attributeId;
		this.code = code;
		this.type = type;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public String getKey() {
		return attributeId;
	}

	public String getCode() {
		return code;
	}

	public AttributeType getType() {
		return type;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public String getValue() {
		return value;
	}

	public boolean isActive() {
		return active;
	}

	/** Whether the attribute is shown in display areas of its own. */
	public boolean getDisplayAreas() {
		return displayAreas;
	}

	/** The areas of the pages the attribute is shown in. */
	public java.util.Set<AttributeGroup> getDisplayAreaSet() {
		return displayAreaSet;
	}

	public List<AttributeChoice> getChoices() {
		// A read-only view: callers can't add choices through it.
		return Collections.unmodifiableList(choices);
	}

	/**
	 * The choice with that code (case and surrounding blanks ignored); null where there is none.
	 */
	public AttributeChoice getChoice(final String choiceCode) {
		if (choiceCode == null) {
			return null;
		}
		for (AttributeChoice choice : choices) {
			// Both sides are trimmed and case is ignored, e.g. " Red " matches "red"; the first
			// match wins.
			if (choice.getCode() != null && choice.getCode().trim().equalsIgnoreCase(choiceCode.trim())) {
				return choice;
			}
		}
		return null;
	}

	/** The label shown: the label key where set, else the code. */
	public String localize(final Locale locale) {
		// The key is returned as stored, not looked up in a bundle.
		return labelKey != null ? labelKey : code;
	}

	/**
	 * Checks that the value is one of the attribute's type: a number for a numeric attribute, a time in
	 * milliseconds for a date (NumberFormatException else), one of its choices for a drop-down
	 * (IllegalArgumentException else). A blank value passes.
	 */
	public void checkType(final String value) {
		// Null or blank always passes, so a required value must be checked elsewhere.
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		// Types other than numeric, date and drop-down accept any text.
		if (type == AttributeType.NUMERIC) {
			// Only the parse's failure matters and its result is dropped; e.g. "3.5" passes and
			// "3,5" throws NumberFormatException.
			Double.parseDouble(value.trim());
		} else if (type == AttributeType.DATE) {
			// Dates are held as epoch milliseconds: only a whole number passes, and a formatted
			// date throws.
			Long.parseLong(value.trim());
		} else if (type == AttributeType.DROP_DOWN && getChoice(value) == null) {
			throw new IllegalArgumentException("No choice " + value + " for attribute " + attributeId);
		}
	}
}
