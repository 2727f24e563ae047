/*
 * Record of one goal event: code, source, message, timestamp, progress, status and owner. A goal
 * id and a user name can be attached after construction. GoalWriter builds these for created goals
 * and saves batches of them, and GoalReminderNotifier inserts completed ones for overdue goals.
 */
package com.lorlator.appl.goal;

import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public class GoalTask
{
	/**
	 * goalId and user are the only non-final fields, so a record built without them can be
	 * completed later through the setters.
	 */
	private String goalId;
	private final String code;
	private final GoalSource type;
	private final String message;
	private final Timestamp timestamp;
	private final GoalStatus status;
	private final String owner;
	private UserName user;
	/**
	 * progress is set only by the constructor; it has no setter.
	 */
	private int progress;
	
	public GoalTask(final String goalId, final String code, final GoalSource type, final String message, final Timestamp timestamp, final int progress, final GoalStatus status, final String owner, final UserName user)
	{
		this.goalId = goalId;
		this.code = code;
		this.type = type;
		this.message = message;
		this.timestamp = timestamp;
		this.status = status;
		this.owner = owner;
		this.progress = progress;
		this.user = user;
	}
	
	/**
	 * The shorter form leaves goalId and user null. Its first argument is the code, not the goal
	 * id.
	 */
	public GoalTask(final String code, final GoalSource type, final String message, final Timestamp timestamp, final int progress, final GoalStatus status, final String owner)
	{
		this(null, code, type, message, timestamp, progress, status, owner, null);
	}

	public void setGoalId(final String goalId)
	{
		this.goalId = goalId;
	}
	
	public String getGoalId()
	{
		return this.goalId;
	}

	public String getCode()
	{
		return this.code;
	}

	public GoalSource getType()
	{
		return this.type;
	}

	public String getMessage()
	{
		return this.message;
	}

	public Timestamp getTimestamp()
	{
		return this.timestamp;
	}

	public GoalStatus getStatus()
	{
		return this.status;
	}

	public String getOwner()
	{
		return this.owner;
	}

	public UserName getUser()
	{
		return this.user;
	}
	
	public void setUser(final UserName user)
	{
		this.user = user;
	}

	public int getProgress()
	{
		return this.progress;
	}
}
