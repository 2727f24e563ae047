package com.lorlator.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An archive that holds no entries at all; the messages say which archive it was.
 */
public class NoEntriesException extends IOException {

	private static final long serialVersionUID = -2310417358821630746L;

	private final List<String> messages;

	public NoEntriesException(List<String> messages) {
		// The messages joined by line breaks form the exception message; a null list gives a null
		// message.
		super(messages == null ? null : String.join("\n", messages));
		// Copied and read-only, so later changes to the caller's list do not show; null becomes an
		// empty list.
		this.messages = messages == null ? Collections.<String>emptyList()
				: Collections.unmodifiableList(new ArrayList<String>(messages));
	}

	public List<String> getMessages() {
		return messages;
	}
}
