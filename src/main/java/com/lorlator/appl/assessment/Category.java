package com.lorlator.appl.assessment;

import java.io.Serializable;

/**
 * How the language bundle of a test is chosen: matched to the user's language automatically,
 * picked by the user when the test is launched, or restricted to one bundle. Stored by its code:
 * "A" for automatic matching, "L" for the choice on launch, any other text is the id of the one
 * bundle allowed.
 */
public final class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String AUTO_MATCH = "A";
	private static final String SELECT_ON_LAUNCH = "L";

	/** Automatic matching, the policy where none is stored. */
	public static final Category DEFAULT = new Category(AUTO_MATCH);

	/** No policy chosen: the default one applies. */
	public static final Category NONE = DEFAULT;

	private final String code;

	private Category(final String code) {
		this.code = code;
	}

	/** The policy stored under that code; the default one for an empty code. */
	public static Category fromCode(final String code) {
		// Codes are trimmed, so " A " also means automatic matching and " L " is kept as "L".
		if (code == null || code.trim().isEmpty() || AUTO_MATCH.equals(code.trim())) {
			return DEFAULT;
		}
		// Each call makes a new instance, so compare with equals rather than ==; only DEFAULT is
		// shared.
		return new Category(code.trim());
	}

	public static Category fromValue(final String value) {
		return fromCode(value);
	}

	public String code() {
		return code;
	}

	public String getValue() {
		return code;
	}

	public boolean isAutoMatch() {
		return AUTO_MATCH.equals(code);
	}

	public boolean isSelectOnLaunch() {
		return SELECT_ON_LAUNCH.equals(code);
	}

	/** The id of the one bundle allowed; null where the bundle is matched or picked. */
	public String getRestrictedBundleId() {
		// Any code other than "A" or "L" counts as a bundle id.
		return isAutoMatch() || isSelectOnLaunch() ? null : code;
	}

	@Override
	public boolean equals(final Object o) {
		// Equality depends on the code alone, after the trimming done by fromCode.
		return o instanceof Category && code.equals(((Category) o).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
