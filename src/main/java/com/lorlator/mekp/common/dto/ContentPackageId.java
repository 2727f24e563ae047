package com.lorlator.mekp.common.dto;

/**
 * A content package by name and revision. Also holds the flag the package transfer objects check
 * when they are made: none is set.
 */
public final class ContentPackageId {

	/**
	 * Never assigned in this class, so getFlag() returns null.
	 */
	private static String flag;

	private final String name;
	private final int revision;

	/**
	 * Gives a null name and revision 0.
	 */
	private ContentPackageId() {
		this(null, 0);
	}

	public ContentPackageId(String name, int revision) {
		this.name = name;
		this.revision = revision;
	}

	public String getName() {
		return name;
	}

	public int getRevision() {
		return revision;
	}

	@Override
	public String toString() {
		// A null name with revision 0 prints as "null (0)".
		return name + " (" + revision + ")";
	}

	static String getFlag() {
		return flag;
	}
}
