package com.lorlator.appl.transcript;

/**
 * Where a transcript record came from.
 */
public enum TranscriptSource {
	/**
	 * Enum constants are singletons, so returning the argument is the copy; null gives null.
	 */
	SYSTEM,
	SELF,
	API,
	CATALOG_EDITOR,
	DATA_LOADER,
	ENROLLMENT_WIZARD,
	REVIEW,
	MEKP;

	/** A copy of the source; sources are constants, so the same one. */
	public static TranscriptSource copyOf(final TranscriptSource source) {
		return source;
	}
}
