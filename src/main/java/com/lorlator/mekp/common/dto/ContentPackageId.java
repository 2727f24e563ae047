package com.lorlator.mekp.common.dto;

/**
 * The flag the package transfer objects check when they are made: none is set.
 */
final class ContentPackageId {

	private static String flag;

	private ContentPackageId() {
	}

	static String getFlag() {
		return flag;
	}
}
