package com.lorlator.appl.content;

/**
 * Changes a content organization as it is published or copied (its resources' addresses, say).
 */
public interface ContentUpdater {

	/**
	 * Returns the organization to use; HREF_NO_CHANGE_UPDATER returns the one it was given.
	 */
	ContentOrganization updated(ContentOrganization organization);
}
