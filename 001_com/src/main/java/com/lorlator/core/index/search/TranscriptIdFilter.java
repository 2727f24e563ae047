/*
 * Index task that reindexes the transcript index for a single transcript id.
 */
package com.lorlator.core.index.search;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;

public class TranscriptIdFilter extends IndexTask
{
	private final String transcriptId;
	/**
	 * Fixed prefix that toString puts before the id; it is built once in the static initializer
	 * below.
	 */
	private static final String LABEL;

	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		// Each character is XORed with the key and a mask cycling through seven values
		do
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 136;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 239;
					break;
				default:
					mask = 115;
					break;
			}
			chars[index] = (char) (chars[index] ^ (146 ^ mask));
			index++;
		}
		while (index < chars.length);
		LABEL = new String(chars).intern();
	}

	public TranscriptIdFilter(String transcriptId)
	{
		this.transcriptId = transcriptId;
	}

	@Override
	public void applyTo(SearchIndex builder)
	{
		// The id is passed as given; no blank or null check is made here.
		builder.reindex(IndexType.TRANSCRIPT, transcriptId);
	}

	@Override
	public String toString()
	{
		return LABEL + transcriptId + "";
	}
}
