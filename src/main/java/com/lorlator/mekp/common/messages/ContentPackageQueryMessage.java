package com.lorlator.mekp.common.messages;

import java.util.Collection;

/**
 * Asks a site about the content packages of the given names.
 */
public class ContentPackageQueryMessage extends BaseMessage {

	private final Collection<String> packageNames;

	public ContentPackageQueryMessage(Collection<String> packageNames) {
		// The collection is kept as given, so later changes by the caller show in the message.
		this.packageNames = packageNames;
	}

	public Collection<String> getPackageNames() {
		return packageNames;
	}

	@Override
	public String toString() {
		return "packages " + packageNames;
	}
}
