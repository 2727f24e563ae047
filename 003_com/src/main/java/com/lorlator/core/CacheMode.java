/*
 * Defines three fixed cache modes, each with a name, enabled and cacheable flags, and a label. The
 * labels and the remote mode's name come from packed strings unpacked in the static block.
 * fromName maps a name back to a mode.
 */
package com.lorlator.core;

public class CacheMode
{

	public boolean isEnabled()
	{
		return enabled;
	}

	// xor mask applied to the packed strings, cycling every seven characters
	private static final int[] STRING_MASK = { 26, 235, 17, 51, 18, 190, 50 };

	public static final CacheMode ENABLED;
	public static final CacheMode REMOTE;
	public static final CacheMode DISABLED;

	static
	{
		// Four slots are shared by both decode calls; the second call starts writing where the
		// first one stopped.
		String[] strings = new String[4];
		int count = decodeStrings("", 'E', 237, strings, 0);
		decodeStrings("", '>', 110, strings, count);

		ENABLED = new CacheMode(
				Boolean.toString(true), true, true, strings[0]
		);
		REMOTE = new CacheMode(
				strings[3], true, false, strings[2]
		);
		DISABLED = new CacheMode(
				Boolean.toString(false), false, false, strings[1]
		);
	}

	public final String name;
	public final boolean enabled;
	public final boolean cacheable;
	public final String label;

	private CacheMode(String name, boolean enabled, boolean cacheable, String label)
	{
		this.name = name;
		this.enabled = enabled;
		this.cacheable = cacheable;
		this.label = label;
	}

	/**
	 * Builds a new array on each call, so callers cannot change a shared copy.
	 */
	public static final CacheMode[] values()
	{
		return new CacheMode[]
				{ ENABLED, REMOTE, DISABLED };
	}

	public static final CacheMode fromName(String name)
	{
		// A name that matches no mode, including null, falls back to ENABLED.
		for (CacheMode mode : values())
		{
			if (mode.name.equals(name))
			{
				return mode;
			}
		}

		return ENABLED;
	}

	// Each chunk is preceded by its length; the first length is passed in.
	private static int decodeStrings(String encoded, int firstLength, int key, String[] out, int index)
	{
		// Each character is XORed with key ^ STRING_MASK[j % 7], where j restarts at zero in every
		// chunk. The result is the index after the last string written.
		int chunkLength = firstLength;
		int position = 0;

		while (true)
		{
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

			for (int j = 0; j < chars.length; j++)
			{
				chars[j] = (char) (chars[j] ^ (key ^ STRING_MASK[j % 7]));
			}

			out[index++] = new String(chars).intern();
			position += chunkLength;

			if (position >= encoded.length())
			{
				return index;
			}

			// The character after a chunk holds the next chunk's length and is skipped before that
			// chunk is read.
			chunkLength = encoded.charAt(position);
			position++;
		}
	}
}
