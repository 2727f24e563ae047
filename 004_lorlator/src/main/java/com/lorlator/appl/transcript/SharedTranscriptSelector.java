/*
 * Specialises selection for shared enrollments. collectSelected runs a CatalogRecordFinder for
 * each accepted catalog course, takes that course's pick and clears the entry lists before the
 * next course. pickBest is stricter than the base version, rejecting complete rows and rows with
 * failed or optional details. The value passed to setAllowMultiple goes into sharedOnly, while the
 * inherited allowMultiple is always forced to false. copyForCourse passes sharedOnly on, so nested
 * selectors behave the same way.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.course.CourseStatus;

import java.util.List;

/**
 * Selects transcript entries for shared course enrollment.
 */
public class SharedTranscriptSelector extends TranscriptSelector {

	private boolean sharedOnly;

	/**
	 * Returns the open, non-excluded entries for each catalog course of the current record.
	 */
	public List<DisplayRow> collectSelected() {
		int loopFlag = TranscriptEntry3.loopFlag();
		List<DisplayRow> selections = Lists.newArrayList();
		// Nothing is collected unless the current record is pending, or is shared and resolves to
		// a pending record.
		if (isPassing(getCurrentRecord())) {
			for (RecordFinder finder : buildCatalogFinders()) {
				finder.loadAll();
				DisplayRow selection = pickBest();
				if (selection != null) {
					if (!selection.isExcluded()) {
						selections.add(selection);
					}
				}
				// Clearing after each course keeps one course's entries out of the next course's
				// pick.
				clearEntries();
				// When the flag is 0, only the first accepted catalog course is processed.
				if (loopFlag == 0) {
					break;
				}
			}
		}
		return selections;
	}

	@Override
	protected DisplayRow pickBest() {
		Ordering<DisplayRow> ordering = DisplayRow.orderingBy(getConfig().getAsOf());
		if (!getPrimaryEntries().isEmpty()) {
			DisplayRow best = ordering.min(getPrimaryEntries());
			// A primary row wins only if it is incomplete and has no failed or optional detail.
			// When sharedOnly is set, it also must have no accepted or optional detail.
			if ((!sharedOnly || !hasPassedOrSubstitute(best))
					&& !best.isComplete()
					&& !hasFailedOrSubstitute(best)) {
				return best;
			}
		}
		if (getSecondaryEntries().isEmpty()) {
			return null;
		}
		// Otherwise the minimum secondary row is used under the same complete and failed tests;
		// unlike the base class, the fallback list is never consulted.
		DisplayRow best = ordering.min(getSecondaryEntries());
		if (best.isComplete() || hasFailedOrSubstitute(best)) {
			return null;
		}
		return best;
	}

	@Override
	protected boolean isPassing(TranscriptRecord record) {
		if (record == null) {
			return false;
		}
		if (record.getCourseCategory() == CourseStatus.SHARED) {
			// A shared record is resolved through the record table by title and code and checked
			// again. Guava's Table.get gives null for an absent cell, which ends the recursion
			// with false.
			return isPassing(getRecordTable().get(record.getTitle(), record.getCode()));
		}
		return CourseStatus.isPending(record.getCourseCategory());
	}

	private boolean hasPassedOrSubstitute(DisplayRow row) {
		// When breakFlag is nonzero, only the first detail is inspected.
		int breakFlag = TranscriptEntry3.breakFlag();
		for (EntryDetail detail : row.getDetails()) {
			if (CourseStatus.isAccepted(detail.getCourseStatus())
					|| CourseStatus.isOptional(detail.getCourseStatus())) {
				return true;
			}
			if (breakFlag != 0) {
				break;
			}
		}
		return false;
	}

	private boolean hasFailedOrSubstitute(DisplayRow row) {
		// Here the loop goes past the first detail only when loopFlag is nonzero.
		int loopFlag = TranscriptEntry3.loopFlag();
		for (EntryDetail detail : row.getDetails()) {
			if (CourseStatus.isFailed(detail.getCourseStatus())
					|| CourseStatus.isOptional(detail.getCourseStatus())) {
				return true;
			}
			if (loopFlag == 0) {
				break;
			}
		}
		return false;
	}

	private List<RecordFinder> buildCatalogFinders() {
		int loopFlag = TranscriptEntry3.loopFlag();
		List<RecordFinder> result = Lists.newArrayList();
		for (OrderDetail order : FluentIterable.from(getCatalogCourses()).filter(catalogFilter())) {
			result.add(new CatalogRecordFinder(this, order));
			if (loopFlag == 0) {
				break;
			}
		}
		return result;
	}

	@Override
	protected TranscriptSelector copyForCourse(String course) {
		SharedTranscriptSelector selector = new SharedTranscriptSelector();
		selector.setConfig(getConfig());
		// The copy keeps the current record but switches the term to the item name and drops the
		// section. Catalog courses and the selection set are not copied.
		selector.currentRecord = getCurrentRecord();
		selector.term = course;
		selector.subject = null;
		selector.setRecordTable(getRecordTable());
		selector.setSession(session);
		selector.isActive = isActive;
		// Going through the override makes the copy's sharedOnly match this one, while its
		// allowMultiple stays false.
		selector.setAllowMultiple(sharedOnly);
		selector.setMaxResults(maxResults);
		selector.setRequireApproved(isRequireApproved());
		selector.setUseFallback(isUseFallback());
		selector.setIncludeTransfer(isIncludeTransfer());
		selector.strictMatch = strictMatch;
		return selector;
	}

	@Override
	protected boolean isAcceptedStatus(TranscriptRecord record) {
		// Pending records count as accepted in addition to the base rule.
		return super.isAcceptedStatus(record) || CourseStatus.isPending(record.getCourseCategory());
	}

	@Override
	protected boolean isIncluded(TranscriptRecord record) {
		return super.isIncluded(record) || CourseStatus.isPending(record.getCourseCategory());
	}

	@Override
	public TranscriptSelector setAllowMultiple(boolean sharedOnly) {
		this.sharedOnly = sharedOnly;
		// The inherited flag is always false here, which turns off the multi-result branch in
		// RecordFinder.findRecords.
		return super.setAllowMultiple(false);
	}
}
