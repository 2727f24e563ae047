package com.lorlator.dao.content;

/**
 * The keys an {@link ArchiveRecord} keeps its values under: the connection settings (plain and
 * those of the owner), the ten primary and ten secondary values, the lists of an item, and its
 * template: content, size and offset.
 */
public enum ScoreRecord implements FieldDef {
	HOST,
	PORT,
	USER,
	PASSWORD,
	OWNER,
	REGION,
	OWNER_HOST,
	OWNER_PORT,
	OWNER_USER,
	OWNER_PASSWORD,
	PRIMARY_1,
	PRIMARY_2,
	PRIMARY_3,
	PRIMARY_4,
	PRIMARY_5,
	PRIMARY_6,
	PRIMARY_7,
	PRIMARY_8,
	PRIMARY_9,
	PRIMARY_10,
	SECONDARY_1,
	SECONDARY_2,
	SECONDARY_3,
	SECONDARY_4,
	SECONDARY_5,
	SECONDARY_6,
	SECONDARY_7,
	SECONDARY_8,
	SECONDARY_9,
	SECONDARY_10,
	CHOICES,
	ANSWERS,
	CONTENT,
	WIDTH,
	HEIGHT,
	OFFSET_X,
	OFFSET_Y;

	@Override
	public boolean isNested() {
		// None of these keys holds a value per item.
		return false;
	}

	@Override
	public String getName() {
		// Lower-cased in the root locale, so OWNER_HOST always gives "owner_host", whatever the
		// default locale.
		return name().toLowerCase(java.util.Locale.ROOT);
	}
}
