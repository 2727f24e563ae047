/*
 * Pairs a criterion group with the value ScoreSheet computed for it; getScore instead recomputes
 * the group's maximum reachable amount on every call.
 */
package com.lorlator.appl.appraisal.scoring;

public class ScoreResult
{
	final Number value;
	final CriterionGroup group;
	final ScoreSheet owner;
	
	ScoreResult(ScoreSheet owner, CriterionGroup group, Number value)
	{
		this.owner = owner;
		this.group = group;
		this.value = value;
	}
	
	public final String getName()
	{
		return group.name;
	}
	
	public final Number getValue()
	{
		return value;
	}
	
	public float getScore()
	{
		return group.totalAmount();
	}
	
	public CriterionGroup getGroup() {
		return group;
	}
}
