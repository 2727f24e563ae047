package com.lorlator.cache2;

import com.lorlator.net.Content;

/**
 * What the engine client answers for a request it ran: the body of the answer.
 */
public final class RenderResult {

	/** The body answered; it writes nothing for a request of no output format. */
	public final Content content;

	/**
	 * Holds the body unwritten; its bytes are produced only when it is written.
	 */
	public RenderResult(Content content) {
		this.content = content;
	}
}
