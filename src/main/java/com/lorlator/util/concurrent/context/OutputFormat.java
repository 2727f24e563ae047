package com.lorlator.util.concurrent.context;

/**
 * The kind of work a thread does, named in its SecurityContext: a transaction, or a task run for
 * a domain.
 */
public enum OutputFormat {
	/**
	 * SecurityContext pairs one of these with the name of the work.
	 */
	TX,
	OPML
}
