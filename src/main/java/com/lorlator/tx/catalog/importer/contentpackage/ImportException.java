package com.lorlator.tx.catalog.importer.contentpackage;

/**
 * A course's content could not be imported.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportException(final String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, so its stack trace is kept.
	 */
	public ImportException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
