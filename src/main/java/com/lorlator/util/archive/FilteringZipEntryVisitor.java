package com.lorlator.util.archive;

import java.util.Collections;
import java.util.List;

/**
 * Base of the visitors that take the entries of an archive under include and exclude patterns;
 * it keeps the patterns, whether directories are kept, and the result of the visit.
 */
public abstract class FilteringZipEntryVisitor implements ZipEntryVisitor {

	protected final List<String> includes;
	protected final List<String> excludes;
	protected final boolean preserveDirs;
	private final ExtractResult result = new ExtractResult();

	@SuppressWarnings("unchecked")
	protected FilteringZipEntryVisitor(List includes, List excludes, boolean preserveDirs) {
		// Null lists become empty ones, so subclasses never test for null. A list that is given is
		// kept as it is, so later changes to it show here.
		this.includes = includes == null ? Collections.<String>emptyList() : includes;
		this.excludes = excludes == null ? Collections.<String>emptyList() : excludes;
		this.preserveDirs = preserveDirs;
	}

	@Override
	public ExtractResult getResult() {
		return result;
	}
}
