/*
 * Orders transcripts by the first argument alone: -1 when its grading method maps to a module
 * other than ROOT, otherwise 1, and never 0.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;

import java.util.Comparator;

public class TranscriptComparator implements Comparator<Transcript> {
	public TranscriptComparator() {
	}

	@Override
	public int compare(Transcript transcript, Transcript other) {
		return Module.fromLabel(transcript.getGradingMethod()) != Module.ROOT ? -1 : 1;
	}
}
