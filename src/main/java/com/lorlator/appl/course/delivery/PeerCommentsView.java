package com.lorlator.appl.course.delivery;

/**
 * The view of a course's reviews in its learning space.
 */
public enum PeerCommentsView {
	VIEW;

	/** Shows the reviews in answer to their request. */
	public void render(final PeerCommentsPage page) {
		// Heads the page with the bundle text under "peerComments".
		page.show("peerComments");
	}
}
