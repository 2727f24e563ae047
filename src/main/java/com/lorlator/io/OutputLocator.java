package com.lorlator.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where extracted content goes: a target for each relative path, opened for writing on demand.
 */
public interface OutputLocator {

	/** The target of the given relative path. */
	Target resolve(String path) throws IOException;

	/** One place to write to. */
	interface Target {

		/** A fresh stream to the target; the caller closes it. */
		OutputStream open() throws IOException;
	}
}
