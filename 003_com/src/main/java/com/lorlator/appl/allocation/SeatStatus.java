package com.lorlator.appl.allocation;

import com.google.common.collect.ImmutableList;
import com.lorlator.tree.ItemGroup;
import com.lorlator.appl.CourseItem;
import com.lorlator.tx.instructor.EnrollmentKey;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides status of eligibility and enrollment capacity.
 */
public class SeatStatus {
	private boolean flagged = false;	//allows the caller to flag one record
	private boolean eligible = true;
	private boolean full = false;
	/**
	 * Stays 9999 only when no constructor assigns it; every constructor shown sets it from the
	 * allocator or the pre-slotted map.
	 */
	private int seatsLeft = 9999;
	private boolean enabled;
	private boolean promptEnabled = false;

	/**
	 * Resolves every session with one allocator call and reuses it, rather than one call per
	 * session; the map is keyed by session code, so sessions sharing a code keep only the last.
	 */
	public static Map<String,SeatStatus> createForAll(Collection<CourseSession> sessions, Timestamp effectiveTime, boolean hasEnrollment, boolean eligible, boolean requireOpenRegistration, SlotAllocator allocator) {
		Map allocations = allocator.resolveAll(sessions);
		
		Map<String,SeatStatus> result = new HashMap<String,SeatStatus>();
		for (CourseSession session : sessions) {
			// A session missing from the allocator result gives null here and the next line
			// throws.
			ScheduleContext context = (ScheduleContext) allocations.get(session.getSessionKey());
			result.put(session.getCode(), new SeatStatus(session, effectiveTime, hasEnrollment, eligible, context.getRemaining(), requireOpenRegistration));
		}
		return result;
	}
	
	/**
	 * Here enabled is stored before the eligibility checks because checkCourseEligibility reads
	 * it; moving it later would make every session ineligible.
	 */
	public SeatStatus(CourseSession session, Timestamp effectiveTime, boolean hasEnrollment, boolean enabled, SlotAllocator allocator, boolean requireOpenRegistration) {
		this.enabled = enabled;
		
		// Eligibility needs no existing enrollment and requireOpenRegistration true, and the
		// course checks must pass; each step is and-ed so a false can never be undone.
		eligible = !hasEnrollment;
		eligible = eligible && requireOpenRegistration;
		eligible = eligible && this.checkCourseEligibility(null, session, effectiveTime);
		
		seatsLeft = allocator.resolveAll(ImmutableList.of(session)).get(session.getSessionKey()).getRemaining();
		// Zero or negative remaining seats mark the session full; it stays eligible only if its
		// waitlist policy allows a waitlist.
		if (seatsLeft <= 0) {
			full = true;
			eligible = eligible && session.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
		}
	}
	
	public SeatStatus(CourseSession session, Timestamp effectiveTime, boolean hasEnrollment, boolean eligible, int remainingSlots, boolean requireOpenRegistration) {
		// The eligible parameter is stored as enabled, not as the result; this.eligible is
		// computed below.
		enabled = eligible;
		
		this.eligible = !hasEnrollment;
		this.eligible = this.eligible && requireOpenRegistration;
		this.eligible = this.eligible && this.checkCourseEligibility(null, session, effectiveTime);
		
		seatsLeft = remainingSlots;
		if (seatsLeft <= 0) {
			full = true;
			this.eligible = this.eligible && session.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
		}
	}
	
	/**
	 * Section variant: either approval flag is enough, but a full section is never eligible;
	 * nested courses are checked only while still eligible.
	 */
	public SeatStatus(boolean approvedByOwnerRule, boolean allowViewerApproval, com.lorlator.appl.enrollment.CourseSession section, ItemGroup<EnrollmentHolder> sectionGroup, Timestamp effectiveTime, boolean sectionFull, SlotAllocator allocator, Map<EnrollmentKey, Integer> preSlotted, boolean preRegistered, boolean promptUser) {
		this.enabled = preRegistered;
		this.promptEnabled = promptUser;
		this.eligible = allowViewerApproval || approvedByOwnerRule;
		this.eligible = this.eligible && !sectionFull;
		
		this.eligible = this.eligible && checkSectionEligibility(null, section, effectiveTime);
		
		//recursively ensures that all courses in the hierarchy are still available
		if (this.eligible) {
			this.evaluateCourses(sectionGroup.children, effectiveTime, allocator, preSlotted);
		}
		
		// With a pre-slotted map, seat counts come from it and the allocator is not called; a
		// missing key unboxes null and throws.
		if (preSlotted != null) {
			seatsLeft = preSlotted.get(section.getSessionKey());
			return;
		}
		
		//determine the number of seats available per this context
		int seatsPerContext = allocator.resolveFromHandles(ImmutableList.of(sectionGroup), null).get(section.getSessionKey()).getRemaining();
		seatsLeft = seatsPerContext;
	}
	
	public SeatStatus(boolean approvedByOwnerRule, boolean allowViewerApproval, com.lorlator.appl.enrollment.CourseSession section, ItemGroup<EnrollmentHolder> sectionGroup, Timestamp effectiveTime, boolean sectionFull, SlotAllocator allocator, boolean preRegistered, boolean promptUser) {
		this(approvedByOwnerRule, allowViewerApproval, section, sectionGroup, effectiveTime, sectionFull, allocator, null, preRegistered, promptUser);
	}
	
	public SeatStatus(boolean approvedByOwnerRule, boolean allowViewerApproval, com.lorlator.appl.enrollment.CourseSession section, ItemGroup<EnrollmentHolder> sectionGroup, Timestamp effectiveTime, boolean sectionFull, SlotAllocator allocator, boolean preRegistered) {
		this(approvedByOwnerRule, allowViewerApproval, section, sectionGroup, effectiveTime, sectionFull, allocator, preRegistered, false);
	}
	
	public SeatStatus(boolean approvedByOwnerRule, boolean allowViewerApproval, com.lorlator.appl.enrollment.CourseSession section, ItemGroup<EnrollmentHolder> sectionGroup, Timestamp effectiveTime, boolean sectionFull, SlotAllocator allocator) {
		this(approvedByOwnerRule, allowViewerApproval, section, sectionGroup, effectiveTime, sectionFull, allocator, true);
	}
	
	public SeatStatus(CourseSession session, Timestamp effectiveTime, boolean requireOpen, SlotAllocator allocator, boolean requireOpenRegistration) {
		this(session, effectiveTime, requireOpen, true, allocator, requireOpenRegistration);
	}

	/**
	 * Walks the section tree, skipping entries with no course or a disabled section item; sessions
	 * check seats and course rules, nested sections recurse first and then check their own rules.
	 */
	private void evaluateCourses(Collection<ItemGroup<EnrollmentHolder>> children, Timestamp effectiveTime, SlotAllocator allocator, Map<EnrollmentKey, Integer> preSlotted) {
		for (ItemGroup<EnrollmentHolder> childGroup : children) {
			EnrollmentHolder holder = childGroup.item;
			CourseItem child = holder.getCourse();
			
			if (child == null) {
				continue;
			}

			com.lorlator.appl.enrollment.CourseItem enrollItem = holder.getSection();			
			if (!enrollItem.isEnabled()) {
				continue; //skip disabled course-elements
			}

			//determine the number of seats available per this context
			if (child instanceof CourseSession) {
				int availableSlots;
				if (preSlotted != null) {
					// Same unboxing rule as in the constructor: every enabled session key must be
					// in preSlotted.
					availableSlots = preSlotted.get(child.getSessionKey());
				} else {
					availableSlots = allocator.resolveAll(ImmutableList.of((CourseSession)child)).get(child.getSessionKey()).getRemaining();
				}
				
				// Any one nested session without seats sets full for the whole result, even when
				// the section itself has seats.
				if (availableSlots <= 0) {
					full = true;
					eligible = eligible && child.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
				}
				
				eligible = eligible && checkCourseEligibility(enrollItem, (CourseSession)child, effectiveTime);
			} else if (child instanceof com.lorlator.appl.enrollment.CourseSession) {
				//evaluate the nested items first
				evaluateCourses(childGroup.children, effectiveTime, allocator, preSlotted);

				eligible = eligible && checkSectionEligibility(enrollItem, (com.lorlator.appl.enrollment.CourseSession)child, effectiveTime);
			}			
		}
	}
	
	/**
	 * A null enrollment skips the section-level enabled test, so only the course availability is
	 * checked.
	 */
	private boolean checkCourseEligibility(com.lorlator.appl.enrollment.CourseItem enrollment, CourseSession session, Timestamp effectiveTime) {
		boolean eligible = true;
		
		//the section check must pass for this item
		eligible = eligible && passesSectionCheck(enrollment, session);
		
		//verify whether there is an active status that is assigned to this item
		eligible = eligible && this.hasActiveStatus(session);
		
		//verify the applicable date-range and date-window
		Module module = session.getModule();
		// Date checks apply only to these three modules; other modules skip both the range and the
		// window test.
		if (module == Module.COURSE || module == Module.SECTION || module == Module.SESSION) {
			// Eligibility requires the effective time to fall outside the date range and inside an
			// open window.
			eligible = eligible && !session.getDateRange().contains(effectiveTime);
			eligible = eligible && session.getWindow().isOpenAt(effectiveTime);
		}
		
		//verify that enrollment is enabled
		eligible = eligible && enabled;
		
		return eligible;
	}
	
	/**
	 * Same as the course check but the date checks always apply, whatever the module.
	 */
	private boolean checkSectionEligibility(com.lorlator.appl.enrollment.CourseItem enrollment, com.lorlator.appl.enrollment.CourseSession session, Timestamp effectiveTime) {
		boolean eligible = true;
		
		//the section check must pass for this section
		eligible = eligible && passesSectionCheck(enrollment, session);
		
		//verify whether there is an active status that is assigned to this item
		eligible = eligible && this.hasActiveStatus(session);
		
		//verify the applicable date-range and date-window
		eligible = eligible && !session.getDateRange().contains(effectiveTime);
		eligible = eligible && session.getWindow().isOpenAt(effectiveTime);
		
		//verify that enrollment is enabled
		eligible = eligible && enabled;
		
		return eligible;
	}
	
	/**
	 * Sessions accept PROMPT_USER as well as ACTIVE; other items accept PROMPT_USER only when
	 * promptEnabled is set.
	 */
	private boolean hasActiveStatus(CourseItem item) {
		EnrollmentStatus status = item.getStatus();
		
		if (item instanceof CourseSession) {
			return status == EnrollmentStatus.ACTIVE || status == EnrollmentStatus.PROMPT_USER;
		} else {
			if (promptEnabled) {
				return status == EnrollmentStatus.ACTIVE || status == EnrollmentStatus.PROMPT_USER;
			} else {
				return status == EnrollmentStatus.ACTIVE;
			}
	
		}
	}
	
	private boolean passesSectionCheck(com.lorlator.appl.enrollment.CourseItem enrollment, CourseItem item) {
		//verification @ section level (i.e. enrollmentCourseItem)
		if (enrollment != null && !enrollment.isEnabled()) {
			return false;
		}
		
		//verification @ course level
		return item.isAvailable();
	}
	
	public boolean getEligible() {
		return eligible;
	}
	
	public boolean getFull() {
		return full;
	}
	
	public int getSeatsLeft() {
		return seatsLeft;
	}
	
	public boolean getFlagged() {
		return flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/** Whether the user can enroll: eligible, with a seat left. */
	public boolean canAdd() {
		return eligible && !full;
	}

	/**
	 * Whether the user can join the waitlist: eligible while full (a full item stays eligible only
	 * when its policy has a waitlist), or flagged so by the caller.
	 */
	public boolean canWaitlist() {
		return flagged || eligible && full;
	}

	/** Whether the availability is shown whatever the display settings: the item is eligible. */
	public boolean isAlwaysShown() {
		return eligible;
	}
}
