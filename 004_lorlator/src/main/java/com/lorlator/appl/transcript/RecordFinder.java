/*
 * Runs the transcript queries for one selector context, reading the selector's record table by
 * term and using its filter predicates. loadAll is the entry point: it takes the config's as-of
 * time and fills the selector's three entry lists, which the selector's pickBest later reads. The
 * primary list gets the latest active record, the secondary list gets findRecords' result and the
 * fallback list gets the earliest course match. CatalogRecordFinder overrides the two search
 * methods, and loadAll dispatches to those overrides.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds relevant transcript records for a context.
 */
class RecordFinder {

	/**
	 * Results are written into this selector's lists rather than returned by loadAll.
	 */
	final TranscriptSelector selector;

	RecordFinder(TranscriptSelector selector) {
		this.selector = selector;
	}

	/**
	 * Loads records for the current context.
	 */
	public void loadAll() {
		Timestamp candidate = selector.config.getAsOf();
		// The three calls only append, so entries from earlier runs stay until the caller runs
		// clearEntries.
		selector.addIfNotNull(selector.primaryEntries, findBestRecord(candidate, selector.term, selector.subject));
		selector.addAllNonEmpty(selector.secondaryEntries, findRecords(candidate, selector.term, selector.subject));
		selector.addAllNonEmpty(selector.fallbackEntries, findByCourse(selector.term, selector.subject));
	}

	/**
	 * Finds active records in a term and section.
	 */
	public DisplayRow findBestRecord(Timestamp candidate, String code, String section) {
		// Keeps the term's records that the active-in-term filter accepts and converts the latest
		// one to a row. toEntry returns null when nothing is found, and addIfNotNull in loadAll
		// then skips it.
		List<TranscriptRecord> active = selector.recordsForTerm(code).stream()
				.filter(selector.activeInTermFilter(candidate, code, section))
				.collect(Collectors.toList());
		TranscriptRecord match = TranscriptRecord.findLatest(active);
		return selector.toEntry(match);
	}

	/**
	 * Finds the earliest or latest inactive record in a term and section.
	 */
	public List<DisplayRow> findRecords(Timestamp candidate, String code, String section) {
		List<DisplayRow> entries = Lists.newArrayList();
		Collection<TranscriptRecord> records = selector.recordsForTerm(code);
		int loopFlag = TranscriptEntry3.loopFlag();
		// log holds accepted records whose end date falls on the candidate's day. It only decides
		// whether the latest inactive record is also reported.
		List<TranscriptRecord> log = records.stream()
				.filter(rec -> startsOnDay(candidate, rec))
				.filter(RecordFinder::isAccepted)
				.collect(Collectors.toList());
		int priority = loopFlag;
		List<TranscriptRecord> log2 = records.stream()
				.filter(selector.inactiveInTermFilter(candidate, code, section))
				.collect(Collectors.toList());
		// Example: with multiple results allowed, transfers excluded and two same-day accepted
		// records, the latest inactive record is added. With the flag set that row is returned
		// alone; otherwise the earliest is appended too, which can be the same record twice.
		if (selector.allowMultiple && !selector.includeTransfer && log.size() > 1) {
			selector.addIfNotNull(entries, selector.toEntry(TranscriptRecord.findLatest(log2)));
			if (priority != 0) {
				return entries;
			}
		}
		selector.addIfNotNull(entries, selector.toEntry(TranscriptRecord.findEarliest(log2)));
		return entries;
	}

	/**
	 * Compares only the days given by Clock.dayOf. A null start gives false, so a record without
	 * an end date never counts as same-day.
	 */
	private boolean sameDay(Timestamp start, Timestamp end) {
		if (start != null) {
			return Clock.dayOf(start).equals(Clock.dayOf(end));
		} else {
			return false;
		}
	}

	/**
	 * Finds records for a specific course and section.
	 */
	public List<DisplayRow> findByCourse(String code, String section) {
		// Ignores the as-of time: any record of the term that passes the course filter qualifies.
		// The result is a list holding only the earliest such record, or an empty list.
		List<DisplayRow> matches = Lists.newArrayList();
		List<TranscriptRecord> paths = selector.recordsForTerm(code).stream()
				.filter(selector.courseFilter(code, section))
				.collect(Collectors.toList());
		TranscriptRecord earliest = TranscriptRecord.findEarliest(paths);
		selector.addIfNotNull(matches, selector.toEntry(earliest));
		return matches;
	}

	private static boolean isAccepted(TranscriptRecord record) {
		return CourseStatus.isAccepted(record.getCourseCategory());
	}

	/**
	 * The record's end date is passed as the first argument, so a null end date means no match.
	 */
	private boolean startsOnDay(Timestamp start, TranscriptRecord record) {
		return sameDay(record.getEndDate(), start);
	}
}
