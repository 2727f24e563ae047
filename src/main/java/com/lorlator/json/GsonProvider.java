package com.lorlator.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson instance the program converts its objects to and from JSON with.
 */
public final class GsonProvider
{
	/**
	 * One instance with Gson's default settings, built once and shared by every caller.
	 */
	private static final Gson GSON = new GsonBuilder().create();

	private GsonProvider()
	{
	}

	public static Gson getGson()
	{
		return GSON;
	}
}
