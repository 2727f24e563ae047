package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The outcome TranscriptResolver2 gives for one course: the primary entry's codes and status and
 * the assignments (transcript entries) that count for it. A record built for a catalog batch
 * carries the batch's title and one assignment per batch member.
 */
public class EvaluatedRecord {
	private final String primaryCode;
	private final int termId;
	private final CourseStatus courseType;
	private final String codeName;
	private final String keyName;
	private final boolean inProgress;
	private final String title;
	private final List<Assignment> assignments = Lists.newArrayList();
	private boolean pending;

	public EvaluatedRecord( String primaryCode, CourseStatus courseType, String codeName, String keyName,
			boolean inProgress, String title ) {
		this.primaryCode = primaryCode;
		// This constructor starts a batch record: term id 0, the title kept, and no assignments
		// until addAssignment adds them.
		this.termId = 0;
		this.courseType = courseType;
		this.codeName = codeName;
		this.keyName = keyName;
		this.inProgress = inProgress;
		this.title = title;
	}

	public EvaluatedRecord( String primaryCode, int termId, CourseStatus courseType, String codeName, String keyName,
			boolean inProgress, Assignment assignment ) {
		this.primaryCode = primaryCode;
		this.termId = termId;
		this.courseType = courseType;
		this.codeName = codeName;
		this.keyName = keyName;
		this.inProgress = inProgress;
		// A single-course record has no title and starts with exactly the one assignment given.
		this.title = null;
		this.assignments.add( assignment );
	}

	/**
	 * Orders complete records first, then by how near their latest assignment lies to the given
	 * date, so that min gives the best record.
	 */
	public static Ordering<EvaluatedRecord> orderingFor( final Timestamp date ) {
		// Sorting on !isComplete puts complete records first, since false orders before true.
		Comparator<EvaluatedRecord> byComplete = Comparator.comparing( record -> !record.isComplete() );
		// A record with no dated assignment, or a null date, gets Long.MAX_VALUE and comes last
		// within its group.
		Comparator<EvaluatedRecord> byDistance = Comparator.comparingLong( record -> record.distanceTo( date ) );
		return Ordering.from( byComplete.thenComparing( byDistance ) );
	}

	/**
	 * Adds a batch member's assignment; one that takes effect after the given date leaves the
	 * record pending.
	 */
	public void addAssignment( Assignment assignment, Timestamp date ) {
		this.assignments.add( assignment );
		// Pending is only ever set, never cleared; a null date or an undated assignment leaves it
		// as it was.
		if ( date != null && assignment.getEffectiveDate() != null && assignment.getEffectiveDate().after( date ) ) {
			this.pending = true;
		}
	}

	public List<Assignment> getAssignments() {
		// The live list is returned, so adding to it skips the pending check in addAssignment.
		return this.assignments;
	}

	/**
	 * The term codes of the assignments.
	 */
	public Set<String> getSourceCodes() {
		// Keeps the first-seen order and drops duplicate codes.
		Set<String> codes = new LinkedHashSet<>();
		for ( Assignment assignment : this.assignments ) {
			codes.add( assignment.getPrimaryCode() );
		}
		return codes;
	}

	/**
	 * True when there are assignments and each one's status counts as completed.
	 */
	public boolean isComplete() {
		// An empty record is never complete, so it sorts behind complete ones.
		if ( this.assignments.isEmpty() ) {
			return false;
		}
		for ( Assignment assignment : this.assignments ) {
			if ( !CourseStatus.isCompleted( assignment.getStatus() ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the first assignment is waived; throws if there are no assignments.
	 */
	public boolean isWaived() {
		return CourseStatus.isWaived( this.assignments.get( 0 ).getStatus() );
	}

	public boolean isPending() {
		return this.pending;
	}

	public String getPrimaryCode() {
		return this.primaryCode;
	}

	public int getTermId() {
		return this.termId;
	}

	public CourseStatus getCourseType() {
		return this.courseType;
	}

	public String getCodeName() {
		return this.codeName;
	}

	public String getKeyName() {
		return this.keyName;
	}

	public boolean isInProgress() {
		return this.inProgress;
	}

	public String getTitle() {
		return this.title;
	}

	private long distanceTo( Timestamp date ) {
		Timestamp latest = null;
		for ( Assignment assignment : this.assignments ) {
			Timestamp effective = assignment.getEffectiveDate();
			if ( effective != null && ( latest == null || effective.after( latest ) ) ) {
				latest = effective;
			}
		}
		if ( latest == null || date == null ) {
			return Long.MAX_VALUE;
		}
		// Distance ignores direction. Example: a latest of 5 000 ms and a date of 8 000 ms give 3
		// 000, the same as a latest of 11 000.
		return Math.abs( latest.getTime() - date.getTime() );
	}

	/** When the record was completed: the latest effective date of its assignments; null without one. */
	public Timestamp getCompletedAt() {
		Timestamp latest = null;
		for ( Assignment assignment : this.assignments ) {
			Timestamp date = assignment.getEffectiveDate();
			if ( date != null && ( latest == null || date.after( latest ) ) ) {
				latest = date;
			}
		}
		return latest;
	}
}
