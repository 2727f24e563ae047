package com.lorlator.core.index.search;

import com.lorlator.appl.transcript.Enrollment2;

import java.util.HashSet;
import java.util.Set;

/**
 * One hit of a transcript index search: the enrollment read from the found document, the ids of the
 * transcript entries it substitutes and the relevance the search gave it.
 */
public class IndexHit {

	/**
	 * Created with the hit and never replaced; callers fill the returned objects in place.
	 */
	private final Enrollment2 enrollment = new Enrollment2();
	private final Set<String> substituteTranIds = new HashSet<>();
	/**
	 * Zero until set.
	 */
	private float relevance;

	public Enrollment2 getEnrollment() {
		return enrollment;
	}

	public Set<String> getSubstituteTranIds() {
		return substituteTranIds;
	}

	public float getRelevance() {
		return relevance;
	}

	public void setRelevance(float relevance) {
		this.relevance = relevance;
	}
}
