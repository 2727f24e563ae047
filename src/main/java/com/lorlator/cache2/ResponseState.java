package com.lorlator.cache2;

/**
 * The state kept for one response while a loader or opener serves it; each response gets a new one.
 */
public class ResponseState {

	/**
	 * Holds nothing yet; a fresh instance per response keeps responses apart.
	 */
	public ResponseState() {
	}
}
