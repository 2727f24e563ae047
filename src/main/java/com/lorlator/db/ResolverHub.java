package com.lorlator.db;

import java.util.Date;

/**
 * How the connection entries of a pool are described in its log: the time an entry was handed
 * out, and the key of its holder.
 */
public final class ResolverHub {

	/** Formats a time of the entry with the given id. */
	interface TimeFormatter {
		String format(long time, long id);
	}

	/** Formats the key of an entry's holder. */
	interface KeyFormatter {
		String format(Object key);
	}

	/** The entry's id and the time as a date; the holder's key as its text. */
	static final ResolverHub PLAIN = new ResolverHub((time, id) -> "#" + id + " since " + new Date(time), String::valueOf);

	final TimeFormatter timeFormatter;
	final KeyFormatter keyFormatter;

	ResolverHub(final TimeFormatter timeFormatter, final KeyFormatter keyFormatter) {
		this.timeFormatter = timeFormatter;
		this.keyFormatter = keyFormatter;
	}
}
