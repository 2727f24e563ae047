package com.lorlator.appl.receivable;

/**
 * What a token transaction (an invoice line or an assignment of paid items) came from, by the
 * code stored with the transaction.
 */
public enum AssignmentType {
	/**
	 * These codes are stored. They must stay unique, because fromCode returns the first match.
	 */
	PURCHASE("P"),
	SESSION_LEVEL_ORGANIZATION_ONE_OFF_TOKEN_PAYMENT("S");

	private final String code;

	AssignmentType(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The key of this type's label in the resource bundle.
	 */
	public String getResourceKey() {
		// For example, PURCHASE gives "token.transaction.source.purchase". Renaming a constant
		// changes its key.
		return "token.transaction.source." + name().toLowerCase();
	}

	/**
	 * The type stored under the given code, or null where the code names none.
	 */
	public static AssignmentType fromCode(final String code) {
		// A null or unknown code gives null.
		for (final AssignmentType type : values())
			if (type.code.equals(code))
				return type;
		return null;
	}
}
