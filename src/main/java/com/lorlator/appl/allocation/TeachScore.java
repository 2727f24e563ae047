package com.lorlator.appl.allocation;

/**
 * The score a teach review gave one instructor for one activity.
 */
public class TeachScore
{
	private final int value;

	public TeachScore(int value)
	{
		// Stored as given; no range is enforced on the score.
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
