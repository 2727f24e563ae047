package com.lorlator.core;

/**
 * A question pool as listed by the pool registry: its key, title, name, number and whether it is
 * active.
 */
public class PoolItem
{
	/**
	 * All fields are final and set only by the constructor, so an item can be shared between
	 * threads once it is built.
	 */
	private final String key;
	private final String title;
	private final String name;
	private final int id;
	private final boolean activated;

	public PoolItem( final String key, final String title, final String name, final int id, final boolean activated )
	{
		this.key = key;
		this.title = title;
		this.name = name;
		this.id = id;
		this.activated = activated;
	}

	public String getKey()
	{
		return key;
	}

	public String getTitle()
	{
		return title;
	}

	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}

	public boolean isActivated()
	{
		return activated;
	}
}
