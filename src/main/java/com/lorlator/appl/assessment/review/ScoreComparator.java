package com.lorlator.appl.assessment.review;

import com.lorlator.util.Pair;

import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Orders the entries of a score item as their ratings are shown: by the participant's role
 * (in the order of {@link ParticipantRole#ordered()}), then by the participant's name.
 */
class ScoreComparator implements Comparator<Pair<Participant, Integer>> {
	final ScoreItem owner;

	ScoreComparator(ScoreItem owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Pair<Participant, Integer> a, Pair<Participant, Integer> b) {
		// A role missing from ordered() gets index -1 and sorts first.
		int byRole = Integer.compare(ParticipantRole.ordered().indexOf(a.first.getRole()),
				ParticipantRole.ordered().indexOf(b.first.getRole()));
		if (byRole != 0) {
			return byRole;
		}
		// ObjectUtils.compare puts a null name before any other; equal names compare as 0.
		return ObjectUtils.compare(a.first.getName(), b.first.getName());
	}
}
