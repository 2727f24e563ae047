package com.lorlator.util.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * What extracting an archive came to: the messages of the entries that could not be extracted.
 */
public class ExtractResult {

	private final List<String> errors = new ArrayList<>();

	/** The error messages, in the order they arose; callers add to the list. */
	public List<String> getErrors() {
		// The list itself is returned, not a copy, so what callers add stays in the result.
		return errors;
	}
}
