/*
 * Works out the start timestamp for a transcript entry. An ordinary entry keeps its own start
 * date. An entry whose reference number names a different registration is combined with the
 * referenced registration's start date. A ROOT-mode entry is combined, through Clock.latest, with
 * the timestamps of its child registrations, found through charge items cached in the
 * ProgressContext. A static guard-state array shared across the class steers several of these
 * loops.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.registration.derived.DerivedRecords;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class TimestampResolver {

	/**
	 * Static, so one value serves every instance; it starts non-null and is replaced by
	 * findRecordWithFallback when no ViewContext is current.
	 */
	private static int[] guardState = new int[5];
	/**
	 * A Timestamp at zero milliseconds, returned when a ROOT-mode entry's child registration
	 * cannot be found.
	 */
	public static final Timestamp epoch = new Timestamp(0L);
	
	protected Connection connection;
	private ProgressContext context;
	
	public TimestampResolver(Connection connection, ProgressContext context) {
		this.connection = connection;
		this.context = context;
	}
	
	public Timestamp getTimestamp(TranscriptEntry3 entry) {
		return this.computeTimestamp(entry, false);
	}

	/**
	 * An entry is overridden when its reference number is non-blank and differs from its
	 * registration id. isChild is true only on recursion, so child entries never look up a
	 * referenced registration.
	 */
	private Timestamp computeTimestamp(TranscriptEntry3 entry, boolean isChild) {
		Timestamp start = entry.getStartDate();
		
		int[] guardState = TimestampResolver.getGuardState();
		
		String code = entry.getOwnerId();
		
		boolean guestMode = Module.ROOT.equals(entry.getMode());
		String referenceNumber = entry.getReferenceNumber();
		boolean overridden = !Validate.isBlank(referenceNumber) && !entry.getRegistrationId().equals(referenceNumber);
		
		if (!guestMode && !overridden) {
			return start;
		}
		
		// If overridden, check for an original registration based on the reference number
		if (overridden & !isChild) {
			EnrollmentRecord origin = this.findRecord(referenceNumber, code, this.context);
			
			if (origin != null) {
				start = Clock.latest(start, origin.getEntry().getStartDate());
			}
		}
		
		if (guestMode) {
			// Guest-mode section: combine the timestamps of the section's children
			
			// Find the guest charge map for this section
			Collection<ChargeItem> credits = this.loadEnrollments(Pair.of(entry.getCourseId(), entry.getCourseVersion()));
			
			for (ChargeItem credit : credits) {
				
				EnrollmentRecord reg = this.findRecordWithFallback(entry.getRegistrationId(), credit.getCourseId(), credit.getCourseVersion(), code, this.context);
				
				// One missing child registration makes the whole result epoch, discarding anything
				// combined so far.
				if (reg == null) {
					return epoch;
				}
				
				// Completed children don't contribute a timestamp
				if (CourseStatus.isCompleted(reg.getEntry().getStatus())) {
					start = Clock.latest(start, (Timestamp) null);
					if (guardState != null) {
						continue;
					}
				}
				
				// Recurses with isChild set, so a ROOT-mode child is expanded through its own
				// charge items in turn.
				start = Clock.latest(start, this.computeTimestamp(reg.getEntry(), true));
				
				if (guardState == null) break;
			}
		}
		
		return start;
	}

	/**
	 * On a cache miss, queries CourseItemDao and stores each item under its parent course id and
	 * version; the return value is whatever the cache then holds for pair, so a query whose items
	 * carry other parents leaves pair unfilled and it is queried again next time.
	 */
	protected Collection<ChargeItem> loadEnrollments(Pair<String, String> pair) {
		
		int[] guardState = TimestampResolver.getGuardState();
		
		// Retrieve guest-mode charges
		if (!this.context.getChargeItems().containsKey(pair)) {
			Collection<ChargeItem> items = CourseItemDao.findItems(this.connection, pair.first, pair.second, true);
			
			for (ChargeItem item : items) {
				this.context.getChargeItems().put(Pair.of(item.getParentCourseId(), item.getParentCourseVersion()), item);
				if (guardState == null) break;
			}
		}
		
		return this.context.getChargeItems().get(pair);
	}
	
	/**
	 * First of attr's enrollments accepted by RecordKeyPredicate for entryCode, or null when none
	 * matches.
	 */
	protected EnrollmentRecord findRecord(String entryCode, String attr, ProgressContext context) {
		Iterable<EnrollmentRecord> iterable = context.getEnrollments(attr);
		return FluentIterable.from(iterable).firstMatch(this.byKeyPredicate(entryCode)).orNull();
	}

	/**
	 * Related records from DerivedRecords take precedence, and the first one is returned;
	 * otherwise the first of entryTitle's enrollments accepted by FieldMatchPredicate for
	 * entryCode, attr and cat, or null. computeTimestamp passes the entry's owner id as
	 * entryTitle.
	 */
	protected EnrollmentRecord findRecordWithFallback(String entryCode, String attr, String cat, String entryTitle, ProgressContext context) {
		DerivedRecords finder = new DerivedRecords(context);
		List<EnrollmentRecord> relations = finder.findRelated(entryTitle, attr);
		int[] guardState = getGuardState();
		
		if (relations == null || relations.isEmpty()) {
			
			// Fall back to the user's enrollments matching the credit's course
			Iterable<EnrollmentRecord> er = context.getEnrollments(entryTitle);
			Predicate<EnrollmentRecord> pred = this.matchesFields(entryCode, attr, cat);
			
			FluentIterable<EnrollmentRecord> records = FluentIterable.from(er);
			Optional<EnrollmentRecord> result = records.firstMatch(pred);
			
			EnrollmentRecord orNull = result.orNull();
			boolean reg = orNull!=null;
	
			// Replaces the class-wide guard state, visible to every instance from then on.
			if (ViewContext.getCurrent() == null) {
				int[] state = new int[1];
				setGuardState(state);
			}
			
			if (reg) {
				return orNull;
			}
			
			else {
				return null;
			}
		}
		
		else {
			return relations.iterator().next();
		}
	}
	
	private Predicate<EnrollmentRecord> byKeyPredicate(String val) {
		return new RecordKeyPredicate(this, val);
	}
	
	protected Predicate<EnrollmentRecord> matchesFields(String val, String attrName, String entryTitle) {
		return new FieldMatchPredicate(this, val, attrName, entryTitle);
	}
	
	protected ProgressContext getContext() {
		return this.context;
	}

	/**
	 * Static, so the new array applies to every resolver and to the rules that read it.
	 */
	public static void setGuardState(int[] guardState) {
		TimestampResolver.guardState = guardState;
	}

	public static int[] getGuardState() {
		return guardState;
	}
	
}
