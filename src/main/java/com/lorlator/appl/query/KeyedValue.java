package com.lorlator.appl.query;

import java.io.Serializable;

/**
 * A value loaded for a key (an id and, for example, the name or user name found for it).
 * @param <V> the type of the value
 */
public class KeyedValue<V extends Serializable> implements Serializable
{
	/**
	 * Both fields are final, so a pair never changes once built. The value has to be Serializable
	 * for the pair to serialize.
	 */
	private static final long serialVersionUID = 1L;

	private final String key;
	private final V value;

	public KeyedValue(String key, V value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public V getValue()
	{
		return value;
	}
}
