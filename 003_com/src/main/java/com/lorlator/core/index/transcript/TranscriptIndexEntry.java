/*
 * Holds one transcript read back from the index, together with a set of extra ids and a key.
 * Shared constants sort entries or map them to strings, to the transcript or to a UserProfile.
 * Indexers fill the transcript in applyFilter, and SubstituteIdIndexer adds to the id set.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.manager.UserProfile;
import com.lorlator.appl.transcript.Transcript;

import java.util.Comparator;
import java.util.Set;

public class TranscriptIndexEntry implements IndexResult
{
	public static final Comparator<TranscriptIndexEntry> BY_SORT_KEY = new TranscriptEntryComparator();
	public static final Function<TranscriptIndexEntry, UserProfile> TO_RECORD = new TranscriptRecordFunction();
	public static final Function<TranscriptIndexEntry, String> TO_ID = new TranscriptIdFunction();

	public static final Function<TranscriptIndexEntry, String> TO_CODE = new TranscriptCodeFunction();
	public static final Function<TranscriptIndexEntry, String> TO_SCHOOL = new TranscriptSchoolFunction();
	public static final Function<TranscriptIndexEntry, String> TO_ALIAS = new TranscriptAliasFunction();
	public static final Function<TranscriptIndexEntry, String> TO_CATALOG_NAME = new TranscriptCatalogNameFunction();
	public static final Function<TranscriptIndexEntry, Transcript> TO_TRANSCRIPT = new TranscriptEntryFunction();

	/**
	 * Created with each entry and never reassigned in the code shown, so getTranscript does not
	 * return null and indexers set its fields in place.
	 */
	private Transcript transcript = new Transcript();
	private final Set<String> ids = Sets.newHashSet();
	/**
	 * Null until setKey is called; TO_RECORD copies it into the profile's middle name.
	 */
	private String key;

	public Transcript getTranscript()
	{
		return transcript;
	}

	public Set<String> getIds()
	{
		return ids;
	}

	public void setKey(final String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
