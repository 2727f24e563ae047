package com.lorlator.appl.analyticssync;

/**
 * Which items a progress tally counts: the modules, the programs, or the progress through
 * programs.
 */
public enum ItemScope
{
	MODULES,
	PROGRAMS,
	/**
	 * PROGRAM_PROGRESS counts progress through programs rather than the programs themselves.
	 */
	PROGRAM_PROGRESS
}
