package com.lorlator.cache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A store of cached files, read back by their path.
 */
public interface CacheStore {

	/** Writes the cached file at the given path to the stream. */
	void writeTo(String path, OutputStream os) throws IOException;
}
