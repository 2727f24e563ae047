package com.lorlator.mekp.common.messages;

import com.lorlator.mekp.common.dto.ContentPackageId;

/**
 * Asks a site whether it has a revision of a content package newer than the one named.
 */
public class NewContentPackageQueryMessage extends BaseMessage {

	private final ContentPackageId packageId;

	public NewContentPackageQueryMessage(ContentPackageId packageId) {
		this.packageId = packageId;
	}

	public ContentPackageId getPackageId() {
		return packageId;
	}

	@Override
	public String toString() {
		// The text depends on ContentPackageId's toString. A null id shows as "package null".
		return "package " + packageId;
	}
}
