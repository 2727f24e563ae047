package com.lorlator.appl.attributes;

import java.util.Locale;

/**
 * The review state a question may be filtered by; stored by its ordinal (id) or its code.
 */
public enum AttributeCategory {
	/**
	 * fromId reads the ordinal, so reordering or inserting constants changes what stored ids mean.
	 */
	Q_ALL(false),
	Q_ACTIVE(true),
	Q_APPROVED(true),
	Q_REVIEWED(true),
	Q_UNDER_REVIEW(false),
	Q_WORK_IN_PROGRESS(false),
	Q_RETIRED(false),
	Q_NO_DEFAULT(false);

	private final boolean primaryMatch;

	AttributeCategory(final boolean primaryMatch) {
		this.primaryMatch = primaryMatch;
	}

	/** The code: the name without its "Q_" prefix. */
	public String getCode() {
		// Drops the two-letter prefix, e.g. Q_UNDER_REVIEW gives "UNDER_REVIEW".
		return name().substring(2);
	}

	/** Whether questions in this state are offered in the first place. */
	public boolean isPrimaryMatch() {
		return primaryMatch;
	}

	public String getDisplayName(final Locale locale) {
		final String words = getCode().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		// Q_NO_DEFAULT shows as "No default"; a null locale lowercases with Locale.ROOT.
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/** The category with that code (or name); Q_ALL for any other text. */
	public static AttributeCategory fromCode(final String code) {
		for (AttributeCategory c : values()) {
			// Case is ignored; a null code matches nothing and gives Q_ALL.
			if (c.getCode().equalsIgnoreCase(code) || c.name().equalsIgnoreCase(code)) {
				return c;
			}
		}
		return Q_ALL;
	}

	/** The category with that id; Q_ALL for an unknown id. */
	public static AttributeCategory fromId(final int id) {
		return id >= 0 && id < values().length ? values()[id] : Q_ALL;
	}

	/** The name shown, in the default locale. */
	public String getName() {
		return getDisplayName(Locale.getDefault());
	}

	/** Whether questions in this state are offered second: those still being written or reviewed. */
	public boolean isSecondaryMatch() {
		return this == Q_WORK_IN_PROGRESS || this == Q_UNDER_REVIEW;
	}
}
