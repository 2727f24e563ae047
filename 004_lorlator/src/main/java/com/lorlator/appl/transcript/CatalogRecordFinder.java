/*
 * Extends the record search to a catalog course made of several item names. Each item name is
 * searched as its own term, and the per-item rows are merged into one course row by the selector's
 * buildCourseEntry, which returns null unless the rows meet the course's match rules. The code and
 * section arguments of both overrides are ignored, since the item names come from the OrderDetail
 * instead.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.model2.OrderDetail;

import java.sql.Timestamp;
import java.util.List;

/**
 * Finds records for catalog items within transcripts.
 */
class CatalogRecordFinder extends RecordFinder {
	private final OrderDetail course;

	public CatalogRecordFinder(TranscriptSelector selector, OrderDetail course) {
		super(selector);
		this.course = course;
	}

	@Override
	public DisplayRow findBestRecord(Timestamp candidate, String code, String section) {
		// When the flag is 0, only the first item name is searched, so the merged row holds at
		// most one detail.
		int loopFlag = TranscriptEntry3.loopFlag();
		List<DisplayRow> entries = Lists.newArrayList();
		for (String name : course.listItemNames()) {
			// Reuses the inherited single-term search, with the item name as the term and no
			// section.
			selector.addIfNotNull(entries, super.findBestRecord(candidate, name, null));
			if (loopFlag == 0) {
				break;
			}
		}
		return selector.buildCourseEntry(course, entries);
	}

	@Override
	public List<DisplayRow> findRecords(Timestamp candidate, String code, String section) {
		List<DisplayRow> results = Lists.newArrayList();
		int priority = TranscriptEntry3.breakFlag();
		for (String item : course.listItemNames()) {
			List<DisplayRow> matches = Lists.newArrayList();
			// Each item gets its own selector copy, so its search runs against that item's term
			// without touching this selector's entry lists.
			TranscriptSelector copy = selector.copyForCourse(item);
			RecordFinder finder = new RecordFinder(copy);
			selector.addAllNonEmpty(matches, finder.findRecords(candidate, item, null));
			// An item with no inactive matches is skipped unless the priority flag is set. A
			// matched item then pulls in the best pick of every other item, each from a fresh
			// copy.
			if (!matches.isEmpty() || priority != 0) {
				for (String other : course.listItemNames()) {
					if (!item.equals(other)) {
						TranscriptSelector nested = selector.copyForCourse(other);
						RecordFinder nestedFinder = new RecordFinder(nested);
						// loadAll fills the nested copy's entry lists, which pickBest reads on the
						// next line; the copy is then dropped.
						nestedFinder.loadAll();
						selector.addIfNotNull(matches, nested.pickBest());
					}
					if (priority != 0) {
						break;
					}
				}
				selector.addIfNotNull(results, selector.buildCourseEntry(course, matches));
				// With the flag set, the first item's merged row is the only result.
				if (priority != 0) {
					return results;
				}
			}
		}
		return results;
	}
}
