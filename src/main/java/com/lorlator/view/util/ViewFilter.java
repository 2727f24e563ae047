package com.lorlator.view.util;

import com.lorlator.appl.transcript.TranscriptEntry;

/**
 * Which transcript entries a view shows.
 */
public interface ViewFilter {

	/** Whether the view shows the entry. */
	boolean accepts(TranscriptEntry entry);
}
