/*
 * Loads, for one save request, the enrollment, its user, its catalog item with the matching
 * program or course offering, and the enrollment policy with its notices. An instance starts empty
 * through the package constructor and is filled by the static load. Every getter returns null
 * until then, and getCatalogForType and getCatalogService need catalogItem to be loaded.
 */
package com.lorlator.appl.course.approval;

import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.notice.Notice;
import com.lorlator.appl.offering.CourseOffering;
import com.lorlator.appl.offering.ItemKind;
import com.lorlator.appl.program.Program;
import com.lorlator.appl.program.ProgramOffering;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.util.Validate;

import java.sql.Connection;

public final class SaveAction {
	private Enrollment2 enrollment;
	private UserAssignment userAssignment;
	private Course catalogItem;
	private CourseOffering courseOffering;
	private ProgramOffering programOffering;
	private EnrollmentPolicy policy;
	private Notice courseNotice;
	private Notice sessionNotice;
	private Notice enrollNotice;
	/**
	 * Despite its name, this holds the whole request; the enrollment and course ids are read from
	 * it through SaveRequest.
	 */
	final SaveRequest enrollment2Id;

	private SaveAction(SaveRequest request) {
		this.enrollment2Id = request;
	}

	public final Notice getCourseNotice() {
		return this.courseNotice;
	}

	public final Notice getSessionNotice() {
		return this.sessionNotice;
	}

	public final Notice getEnrollNotice() {
		return this.enrollNotice;
	}

	public final UserAssignment getUser() {
		return this.userAssignment;
	}

	public final Enrollment2 getTranscript() {
		return this.enrollment;
	}

	public final Course getCatalogType() {
		return this.catalogItem;
	}

	public final CourseItem getCatalogForType() {
		// Both this and getCatalogService pick the program offering for PROGRAM items and the
		// course offering otherwise.
		return ItemKind.PROGRAM.equals(this.catalogItem.getKind()) ? this.programOffering : this.courseOffering;
	}

	public final CatalogEntry getCatalogService() {
		return this.catalogItem.getKind() == ItemKind.PROGRAM ? this.programOffering : this.courseOffering;
	}

	public final EnrollmentPolicy getCatalogRecord() {
		return this.policy;
	}

	/**
	 * The enrollment must load first, because the user, catalog item and offerings are all keyed
	 * by its fields.
	 */
	private final void load(ContextManager context, Connection connection) {
		this.enrollment = new EnrollmentDao(connection).load(SaveRequest.enrollmentIdOf(this.enrollment2Id));
		int[] guard = ApprovalStep.getFlowFlags();
		this.userAssignment = UserAssignment.lookup(context, connection, this.enrollment.getUserId());
		// Without a context, items are resolved through Course.DEFAULT, and the policy block below
		// is skipped.
		this.catalogItem = (context == null ? Course.DEFAULT : context.getCatalog().getKind()).find(connection, this.enrollment.getCatalogItemId());

		if (this.catalogItem.getKind() == ItemKind.PROGRAM) {
			this.programOffering = ((Program) this.catalogItem).getOffering(this.enrollment.getOfferingId());
			// With no flow flags, a program item is also read as course details, so both offerings
			// get filled.
			if (guard == null) {
				this.courseOffering = ((CourseDetails) this.catalogItem).getOffering(this.enrollment.getOfferingId());
			}
		} else {
			this.courseOffering = ((CourseDetails) this.catalogItem).getOffering(this.enrollment.getOfferingId());
		}
		if (context != null) {
			this.policy = context.getPolicies().find(connection, SaveRequest.courseIdOf(this.enrollment2Id));
			// A missing policy leaves every notice null.
			if (this.policy == null) {
				return;
			}
			if (!Validate.isBlank(this.policy.getEnrollNoticeCode())) {
				this.enrollNotice = Notice.load(context, connection, this.policy.getEnrollNoticeCode(), context.getLayout());
			}
			if (!Validate.isBlank(this.policy.getSessionNoticeCode())) {
				this.sessionNotice = Notice.load(context, connection, this.policy.getSessionNoticeCode(), context.getLayout());
			}
			// This notice is loaded but not stored, so no getter returns it.
			if (!Validate.isBlank(this.policy.getExtraNoticeCode())) {
				Notice.load(context, connection, this.policy.getExtraNoticeCode(), context.getLayout());
			}
			// The policy is kept when the course notice code is blank or the flow flags exist. It
			// is cleared only when a course notice was loaded with no flags, or when there is no
			// context, where it was already null.
			if (Validate.isBlank(this.policy.getCourseNoticeCode())) {
				return;
			}
			this.courseNotice = Notice.load(context, connection, this.policy.getCourseNoticeCode(), context.getLayout());
			if (guard != null) {
				return;
			}
		}
		this.policy = null;
	}

	/**
	 * Package entry point that builds an empty action; call the static load before using any
	 * getter.
	 */
	SaveAction(SaveRequest request, SaveActionAccess access) {
		this(request);
	}

	static void load(SaveAction action, ContextManager context, Connection connection) {
		action.load(context, connection);
	}
}
