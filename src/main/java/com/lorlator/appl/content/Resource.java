package com.lorlator.appl.content;

/**
 * A resource (file) of a content package, as content organizations refer to it.
 */
public final class Resource {

	/** Publishes or copies an organization with its resources' addresses (hrefs) unchanged. */
	public static final ContentUpdater HREF_NO_CHANGE_UPDATER = organization -> organization;

	private Resource() {
	}
}
