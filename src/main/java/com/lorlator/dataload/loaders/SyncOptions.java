package com.lorlator.dataload.loaders;

import com.lorlator.core.data.AccessLevel;

/**
 * How a load of synchronized data runs: with caching, logging and compression, the two further
 * switches its callers set, whether the peer's certificate is verified, and the access level.
 */
public class SyncOptions {

	private final boolean cache;
	private final boolean logging;
	private final boolean compression;
	private final boolean fourth;
	private final boolean fifth;
	private final boolean verifyPeer;
	private final AccessLevel accessLevel;

	/**
	 * The arguments follow the field order; fourth and fifth are neighbouring booleans, so callers
	 * must take care not to swap them.
	 */
	public SyncOptions(boolean cache, boolean logging, boolean compression, boolean fourth, boolean fifth, boolean verifyPeer,
			AccessLevel accessLevel) {
		this.cache = cache;
		this.logging = logging;
		this.compression = compression;
		this.fourth = fourth;
		this.fifth = fifth;
		this.verifyPeer = verifyPeer;
		this.accessLevel = accessLevel;
	}
}
