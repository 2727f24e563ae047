/*
 * Immutable value object grouping a goal's configuration: name and type, date window, flags,
 * owner, scope and rule settings, and reminder and deadline times. The single constructor fixes
 * every value, and afterwards the values are only read through getters. There are no setters or
 * defaults.
 */
package com.lorlator.appl.goal;

import com.lorlator.util.DurationUnit;

import java.sql.Timestamp;

public class GoalSettings
{
	private final String name;
	private final GoalType goalType;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private final boolean enabled;
	private final boolean locked;
	private final String owner;
	private final DurationUnit scopeType;
	private final int scopeId;
	private final DurationUnit rule;
	private final int limit;
	/**
	 * reminderDate and deadline are independent of startDate and endDate, and nothing here orders
	 * them.
	 */
	private final Timestamp reminderDate;
	private final Timestamp deadline;

	/**
	 * No value is checked or defaulted. Nulls for the object arguments and any int for scopeId and
	 * limit are kept as given. The Timestamps are stored by reference, so mutating a passed
	 * Timestamp later changes what the getters return.
	 */
	public GoalSettings(final String name, final GoalType goalType, final Timestamp startDate, final Timestamp endDate, final boolean enabled, final boolean locked, final String owner, final DurationUnit scopeType, final int scopeId, final DurationUnit rule, final int limit, final Timestamp reminderDate, final Timestamp deadline)
	{
		this.name = name;
		this.goalType = goalType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.enabled = enabled;
		this.locked = locked;
		this.owner = owner;
		this.scopeType = scopeType;
		this.scopeId = scopeId;
		this.rule = rule;
		this.limit = limit;
		this.reminderDate = reminderDate;
		this.deadline = deadline;
	}

	public String getName()
	{
		return this.name;
	}

	public GoalType getGoalType()
	{
		return this.goalType;
	}

	public Timestamp getStartDate()
	{
		return this.startDate;
	}

	public Timestamp getEndDate()
	{
		return this.endDate;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	public String getOwner()
	{
		return this.owner;
	}

	public DurationUnit getScopeType()
	{
		return this.scopeType;
	}

	public int getScopeId()
	{
		return this.scopeId;
	}

	public DurationUnit getRule()
	{
		return this.rule;
	}

	public int getLimit()
	{
		return this.limit;
	}

	public Timestamp getReminderDate()
	{
		return this.reminderDate;
	}

	public Timestamp getDeadline()
	{
		return this.deadline;
	}
}
