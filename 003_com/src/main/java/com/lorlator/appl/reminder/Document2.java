/*
 * Mutable record for a document's name, code, description, group and creation time. Each field is
 * set and read through plain accessors with no checks, so any unset field stays null.
 */
package com.lorlator.appl.reminder;

import java.sql.Timestamp;

public class Document2
{

	private String name;
	private String code;
	private String description;
	private DocumentGroup group;
	/**
	 * getCreated returns this same Timestamp object, so changing it from outside also changes this
	 * document's value.
	 */
	private Timestamp created;

	public String getName ()
	{
		return this.name;
	}

	public void setName (final String name)
	{
		this.name = name;
	}

	public void setCode (final String code)
	{
		this.code = code;
	}

	public void setDescription (final String description)
	{
		this.description = description;
	}

	public void setGroup (final DocumentGroup group)
	{
		this.group = group;
	}

	public void setCreated (final Timestamp created)
	{
		this.created = created;
	}

	public String getCode ()
	{
		return this.code;
	}

	public String getDescription ()
	{
		return this.description;
	}

	public DocumentGroup getGroup ()
	{
		return this.group;
	}

	public Timestamp getCreated ()
	{
		return this.created;
	}

}
