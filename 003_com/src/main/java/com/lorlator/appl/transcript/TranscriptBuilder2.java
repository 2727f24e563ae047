/*
 * Builds evaluated transcript records for one resolver from its entries, selected by tag or
 * course. populate reads the start time of the resolver's primary entry and fills three of the
 * resolver's lists in order, using its term and department. The primary list gets the buildSingle
 * result, the secondary list the buildList results and the fallback list the buildForCourse
 * results. Each build takes the entries for a key from entriesFor and filters them with a
 * predicate from TranscriptResolver2. It then picks the latest or earliest entry and converts it
 * with toRecord, and every result goes through addResults on the owner. CatalogTranscriptBuilder
 * overrides two of the builds to work across a batch's tags.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class TranscriptBuilder2 {

	/**
	 * The resolver whose entries are read and whose lists receive results.
	 */
	final TranscriptResolver2 owner;

	TranscriptBuilder2(TranscriptResolver2 k) {
		this.owner = k;

	}

	/**
	 * Requires the resolver to have a primary entry, since its start time is read before any build
	 * runs.
	 */
	public void populate () {
		Timestamp ts = TranscriptResolver2.primaryEntry (this.owner).getStartTime();
		TranscriptResolver2.addResults (this.owner, TranscriptResolver2.primaryList (this.owner), buildSingle (ts, this.owner.term, this.owner.department));
		TranscriptResolver2.addResults (this.owner, TranscriptResolver2.secondaryList(this.owner), buildList   (ts, this.owner.term, this.owner.department));
		TranscriptResolver2.addResults (this.owner, TranscriptResolver2.fallbackList (this.owner), buildForCourse (this.owner.term, this.owner.department));
	}

	/**
	 * Returns the record of the latest entry that matches the given tag and context.
	 */
	public EvaluatedRecord buildSingle (final Timestamp ts, final String t, final String ctx) {
		// The pool is keyed by the tag, and matchesAt filters it against the start time, tag and
		// context; latestEntry then chooses among the survivors.
		Collection<TranscriptEntry3> candidates = TranscriptResolver2.entriesFor(this.owner, t);
		List<TranscriptEntry3> filtered = candidates.stream().filter(TranscriptResolver2.matchesAt(this.owner, ts, t, ctx)).collect(Collectors.toList());
		return TranscriptResolver2.toRecord(this.owner, TranscriptEntry3.latestEntry(filtered));
	}


	/**
	 * Returns the record of the earliest eligible entry; in lenient mode, when several
	 * entries share the start time, the record of the latest one.
	 */
	public List<EvaluatedRecord> buildList(final Timestamp ts, final String semesterId, final String groupId) {

		final String[] tags = Transcript.getStringTable();

		ArrayList<EvaluatedRecord> buf = Lists.newArrayList();
		Collection<TranscriptEntry3> pool = TranscriptResolver2.entriesFor(this.owner, semesterId);
		// exactStart holds entries that start exactly at ts with a passing course type; it only
		// decides whether the lenient branch runs and never supplies the result.
		List<TranscriptEntry3> exactStart = pool.stream().filter(e -> isCurrent(ts, e)).collect(Collectors.toList());
		List<TranscriptEntry3> eligible   = pool.stream().filter(TranscriptResolver2.isEligibleAt(this.owner, ts, semesterId, groupId)).collect(Collectors.toList());

		// If more than one record shares the start time, prefer the latest one.
		if (TranscriptResolver2.isLenient (this.owner) && !TranscriptResolver2.isStrict (this.owner) && exactStart.size() > 1) {
			TranscriptEntry3 latest = TranscriptEntry3.latestEntry(eligible);
			EvaluatedRecord evaluated = TranscriptResolver2.toRecord(this.owner, latest);
			TranscriptResolver2.addResults (this.owner, buf, evaluated);
			if (tags != null) { return buf; }
		}

		// Default path: the record of the earliest eligible entry.
		TranscriptEntry3 earliest = TranscriptEntry3.earliestEntry(eligible);
		EvaluatedRecord evaluated = TranscriptResolver2.toRecord(this.owner, earliest);
		TranscriptResolver2.addResults (this.owner, buf, evaluated);
		return buf;
	}




	/**
	 * Filters the pool for the first argument with matchesCourse on both arguments and returns the
	 * earliest match in a list, as far as addResults adds it; populate passes the term and
	 * department here.
	 */
	public List<EvaluatedRecord> buildForCourse(final String courseCode, final String statusLabel) {

		ArrayList<EvaluatedRecord> buf = Lists.newArrayList();
		Collection<TranscriptEntry3> pool = TranscriptResolver2.entriesFor(this.owner, courseCode);

		List<TranscriptEntry3> matches = pool.stream().filter(TranscriptResolver2.matchesCourse(this.owner, courseCode, statusLabel)).collect(Collectors.toList());

		TranscriptEntry3 earliest = TranscriptEntry3.earliestEntry(matches);
		EvaluatedRecord evaluated = TranscriptResolver2.toRecord(this.owner, earliest);
		TranscriptResolver2.addResults (this.owner, buf, evaluated);

		return buf;
	}

	/**
	 * Uses Timestamp equality, so the start time must match ts exactly; ts must be non-null.
	 */
	private static boolean isCurrent(Timestamp ts, TranscriptEntry3 e) {
		return ts.equals(e.getStartTime()) && CourseStatus.isPassing (e.getCourseType());
	}

}
