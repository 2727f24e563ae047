package com.lorlator.appl.analyticssync;

/**
 * The diagnostic entries of the analytics sync, shared by the threads that run its row mappers.
 * None (null) in this build.
 */
final class StringTable
{
	private static final String[] entries = null;

	private StringTable()
	{
	}

	static String[] getEntries()
	{
		// Returns null, not an empty array, so callers must check it before use.
		return entries;
	}
}
