package com.lorlator.core;

/**
 * The loop flags of the core classes: while the level is 0 (as it always is) loops run on;
 * runFlag() is then non-zero and haltFlag() zero.
 */
public final class FlowFlags
{
	private static int level;

	private FlowFlags()
	{
	}

	public static void setLevel(int level)
	{
		FlowFlags.level = level;
	}

	public static int getLevel()
	{
		return level;
	}

	/** Non-zero while loops should run on. */
	public static int runFlag()
	{
		// Any level other than 0 gives 0, so loops testing for non-zero stop.
		return level == 0 ? 61 : 0;
	}

	/** Zero while loops should run on. */
	public static int haltFlag()
	{
		return level;
	}

	/** The flags of the current flow: none (null) while the level is 0, as it always is. */
	public static String[] current()
	{
		// Callers must check for null at level 0; other levels give an empty array.
		return level == 0 ? null : new String[0];
	}
}
