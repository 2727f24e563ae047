/*
 * Final, mutable holder for a reminder's name, code, label, date and remark. It is built with the
 * no-argument constructor and filled through setters. Nothing is validated, so any field left
 * unset reads as null.
 */
package com.lorlator.appl.reminder;

import java.sql.Timestamp;

public final class Reminder
{
	private String name;
	private String code;
	private String label;
	/**
	 * Stored and returned as the same Timestamp object.
	 */
	private Timestamp date;
	private String remark;

	public Reminder ()
	{
		super ();
	}

	public String getName ()
	{
		return this.name;
	}

	public void setName (final String name)
	{
		this.name = name;
	}

	public String getCode ()
	{
		return this.code;
	}

	public void setLabel (final String label)
	{
		this.label = label;
	}

	public String getLabel ()
	{
		return label;
	}

	public void setCode (final String code)
	{
		this.code = code;
	}

	public Timestamp getDate ()
	{
		return this.date;
	}

	public void setDate (final Timestamp date)
	{
		this.date = date;
	}

	public String getRemark ()
	{
		return this.remark;
	}

	public void setRemark (final String remark)
	{
		this.remark = remark;
	}
}
