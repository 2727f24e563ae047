/*
 * Pairs a name with a list of string values, built from several values, one value or none.
 */
package com.lorlator.util;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class KeyedValues
{
	private final String name;
	private final List<String> values;

	/**
	 * Copies the varargs into a new mutable list; a single String argument selects the
	 * two-argument constructor instead.
	 */
	public KeyedValues(String name, String... values)
	{
		this.name = name;
		this.values = Lists.newArrayList(values);
	}

	public KeyedValues(String name, String value)
	{
		this.name = name;
		// The single-value and empty lists cannot be modified, unlike the varargs list.
		this.values = Collections.singletonList(value);
	}

	public KeyedValues(String name)
	{
		this.name = name;
		this.values = Collections.emptyList(); // NOSONAR
	}

	public String getName()
	{
		return name;
	}

	public List<String> getValues()
	{
		return values;
	}
}
