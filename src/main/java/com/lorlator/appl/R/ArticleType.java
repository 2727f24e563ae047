package com.lorlator.appl.R;

/**
 * What a news article is targeted at (a user group, a learning object, a catalog's visibility, an
 * organization, a user, one of the eight user attributes, the login page or a learning space
 * object), by the number stored with the target.
 */
public enum ArticleType {
	/**
	 * value(), not the ordinal, is the stored number; the ordinal is one less (USER_GROUP: ordinal
	 * 0, value 1). Keep the values fixed.
	 */
	USER_GROUP(1),
	LEARNING_OBJECT(2),
	CATALOG_VISIBILITY(3),
	ORGANIZATION(4),
	USER(5),
	UA1(6),
	UA2(7),
	UA3(8),
	UA4(9),
	UA5(10),
	UA6(11),
	UA7(12),
	UA8(13),
	LOGIN(14),
	LEARNING_SPACE_OBJECT(15);

	private final int value;

	ArticleType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
