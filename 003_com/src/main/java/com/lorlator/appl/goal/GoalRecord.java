/*
 * Mutable bean carrying a goal's key, title, description and start and end timestamps.
 * DateRangeFilter reads the dates and ProgramPermissionFilter reads the key.
 */
package com.lorlator.appl.goal;

import java.sql.Timestamp;

public class GoalRecord
{
	private String key;
	private String title;
	private String description;
	private Timestamp startDate;
	private Timestamp endDate;
	
	/**
	 * The no-argument constructor leaves every field null, to be filled through the setters.
	 */
	public GoalRecord()
	{
	}
	
	/**
	 * Timestamps are stored by reference, so later changes to a passed Timestamp object show
	 * through the getters.
	 */
	public GoalRecord(String key, String title, String description, Timestamp startDate, Timestamp endDate)
	{
		this.key = key;
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Timestamp getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Timestamp startDate)
	{
		this.startDate = startDate;
	}

	public Timestamp getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Timestamp endDate)
	{
		this.endDate = endDate;
	}
}
