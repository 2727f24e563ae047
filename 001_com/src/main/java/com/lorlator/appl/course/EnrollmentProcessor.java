/*
 * Drives one learner's enrollment in a catalog item through validation, entry recording and
 * completion, and writes the results into a shared AttemptTracker. The public entry point
 * startEnrollment prepares the parent EnrollmentRecord and runs an EnrollmentTask in a
 * transaction. Program enrollment recurses: enrollInProgram handles one module, and
 * enrollChildModules builds a fresh EnrollmentProcessor for each child module and calls
 * enrollInProgram on it. A module can then pass through enrollInResource, enrollAndRecord,
 * enrollWithSignature and processEnrollment, while enrollAndValidate is a fully validated path for
 * direct requests. State crosses calls through the tracker's collections, a status map keyed by
 * child item, and the outcome field on each record.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.session.SessionValidator;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.catalog.DueDates;
import com.lorlator.appl.course.approval.ApprovalRequests;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.navigation.WaitlistPolicy;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SequencePosition;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.jlr.appl.validation.CourseRefreshValidator;
import com.lorlator.custom.policy.CustomEnrollmentPolicy;
import com.lorlator.dao.appl.catalog.policy.PolicyLookupDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseEnrollmentDao;
import com.lorlator.dao.appl.course.ESignatureDao;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.layout.base.Layout2;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Processes an enrollment 
 *
 */
public final class EnrollmentProcessor {

	/**
	 * Shared tracker that every processor in one run writes into. Child processors created in
	 * enrollChildModules receive this same instance, so its pending, enrolled and queued
	 * collections build up across the whole module tree.
	 */
	final AttemptTracker enrollmentService;
	/**
	 * The record this processor acts on. Most methods leave their result in its outcome field, and
	 * enrollChildModules returns that field rather than a local status.
	 */
	private final EnrollmentRecord enrollment;
	/**
	 * Passed unchanged to child processors, and used to build child EnrollmentRecords and to look
	 * up their translations.
	 */
	private final UserAssignment learner;
	/**
	 * Holds the first-stage output of the static initializer, one entry per message slot;
	 * decryptString applies a second stage to these entries.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache of fully decoded messages, with the same four slots as encodedStrings; a
	 * null slot means that message has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	static {
		//unpacks the encoded message table in two passes
		String[] decoded = new String[4];
		// Index of the next free slot in decoded. Each chunk fills one slot, so the chunks of both
		// passes together must not exceed the four slots of the array.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first chunk; every later chunk length is read from the character that
		// follows the previous chunk.
		char chunkLength = '\u0017';
		// Starts at -1 because the loop pre-increments, which steps over the length character that
		// comes before every chunk after the first.
		int position = -1;
		// Per-pass base value that is mixed into every mask; the second pass switches to another
		// value.
		int seed = 167;
		boolean lastPass = false;
		while (true) {
			position++;
			// Worked example: with chunkLength 23 and position 0 this takes characters 0 to 22.
			// The next length character then sits at index 23, and the pre-increment moves the
			// start of the next chunk to 24.
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask repeats every seven characters, so character 7 reuses the mask of
				// character 0. Each character is XORed with seed ^ mask.
				switch (i % 7) {
					case 0:
						mask = 229;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 98;
						break;
					case 3:
						mask = 178;
						break;
					case 4:
						mask = 210;
						break;
					case 5:
						mask = 254;
						break;
					default:
						mask = 51;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
				i++;
			} while (i < chars.length);
			// Interning lets equal messages share one String instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// If this pass has more data, the character at position is the length of the next
			// chunk, and the pre-increment on the next iteration steps over it.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPass) {
				break;
			} else {
				// Switches to the second packed string with its own starting length and seed, and
				// marks it as the final pass. count keeps running, so its chunks fill the
				// remaining slots.
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0018';
				position = -1;
				seed = 66;
				lastPass = true;
			}
		}
		encodedStrings = decoded;
		// Same size as the first-stage table and left empty, so each message is decoded only when
		// it is first used.
		decodedStrings = new String[4];
	}
	
	/**
	 * @param enrollmentService tracker that collects the results of the enrollment run
	 * @param enrollment Enrollment to process
	 * @param learner Learner for whom to process enrollment (may be self or someone else)
	 */
	public EnrollmentProcessor(final AttemptTracker enrollmentService, final EnrollmentRecord enrollment, 
			final UserAssignment learner) {
		
		// Stores references only; nothing is validated or loaded until a processing method runs.
		this.enrollmentService = enrollmentService;
		this.enrollment = enrollment;
		this.learner = learner;
	}	
			
	/**
	 * Perform enrollment for the current learner.
	 * @param con Connection to use
	 * @return status from processing
	 */
	final ActionOutcome processEnrollment(final Connection con) {

		final ActionOutcome status;
		
		// Passes the learner's account, resolved through the record for this processor's learner,
		// and the record's origin to the tracker's enroll routine.
		status = AttemptTracker.enroll(this.enrollmentService,
				this.enrollment.getLearnerAccount(con, this.learner), this.enrollment.getOrigin());
		
		// Only a failed outcome is written back; on success the record keeps whatever outcome was
		// set before.
		if (status != ActionOutcome.SUCCESSFUL) { //store any error message
			this.enrollment.setOutcome(status);
		}
		return status;
	}
	
	/**
	 * Enroll the current learner and record the signature if the enrollment has one.
	 * Adds a course registrar entry unless the enrollment is added to the enrolled set
	 * or already has a registrar entry.
	 * @param con Connection to use
	 * @return status from processing
	 * @throws TokenException 
	 * @throws CostException 
	 */
	final ActionOutcome enrollWithSignature(final Connection con, final boolean addToEnrolledSet,
			final SignatureInfo si, Map<String, String> extRefs) 
			throws TokenException, CostException {
		
		final ActionOutcome status;
		final String catalogItemId = this.enrollment.getCatalogItemId();
		final String learnerId = this.enrollment.getItemId();
		String courseId = "";
		
		courseId = this.enrollment.getCourseId();
		// The registrar entry is skipped when the caller adds to the enrolled set or the record
		// already has one. enrollAndRecord passes true only for waitlist upgrades.
		if (!addToEnrolledSet && this.enrollment.getRegistrarEntry() == null) {
			CourseRegistrar cr = new CourseRegistrar(this.enrollmentService.context, con, 
					AttemptTracker.getRegistrarSource(this.enrollmentService), si);
			cr.register(this.enrollment);
		}
		// Registration is done before this call whatever its result; every later step in this
		// method runs only when the status is successful.
		status = processEnrollment(con);
		if (status.successful) {
			// The signature is saved only for records that require one, and it uses the current
			// signature from ESignatureHelper rather than the si argument.
			if (this.enrollment.hasESignature()) {
				ESignatureDao.saveSignature(con, 
						catalogItemId, 
						learnerId, 
						courseId, 
						ESignatureHelper.current()
						);
			}
			CourseEnrollmentDao.recordEnrollment(con, catalogItemId, learnerId);
			// Global pages get the patch applied through CourseDetails; other pages patch only
			// this record.
			if (this.enrollment.getNavPage().isGlobal()) {
				CourseDetails.applyGlobalPatch(con, enrollment, AttemptTracker.getActingUser(this.enrollmentService).getId(), si,
						AttemptTracker.getPatchOptions(this.enrollmentService), extRefs);
			} else {
				this.enrollment.applyPatch(con, null, AttemptTracker.getActingUser(this.enrollmentService).getId(), si,
						AttemptTracker.getPatchOptions(this.enrollmentService), extRefs);
			}
		}
		return status;
	}
	
	/**
	 * Enroll the current learner and queue the enrollment for the pending set.
	 * @param con Connection to use
	 * @return status from processing
	 */
	private ActionOutcome enrollForLearner(final Connection con, Map<String, String> extRefs) {
		// Defers completion: the record is put on the tracker's pending list, and finishEnrollment
		// completes that list when it runs with addToEnrolledSet true.
		return enrollAndRecord(con, extRefs, true);
	}
	
	/**
	 * Enroll the current learner and complete the enrollment right away.
	 * @param con Connection to use
	 * @return status from enrollment
	 */
	private ActionOutcome enrollWithoutRecord(final Connection con, Map<String, String> extRefs) {
		// Completes the enrollment on the tracker right after a successful enrollment.
		return enrollAndRecord(con, extRefs, false);
	}
	
	/**
	 * Enroll the current learner in the enrollment and record the entry ID in the
	 * enrolled set if enrollment was successful.
	 * @param con Connection to use
	 * @param addToEnrolledSet if true, the enrollment is added to the pending enrollments
	 *            of the tracker; if false, the enrollment is completed immediately.
	 * @return status from enrollment
	 */
	private ActionOutcome enrollAndRecord(final Connection con, Map<String, String> extRefs, final boolean addToEnrolledSet) {
		
		// The permission check runs only when an assessor is set. A database failure is logged and
		// reported as SYSTEM_ERROR before any enrollment work is done.
		if (enrollment.getAssessorId() == null) {
			//do nothing
		} else { //check permissions if the assessing supervisor is someone else
			try {
				PermissionChecker.check(con, enrollment.getEntryId(), ObjectType.OTHER_SUPERVISOR_ASSESSMENT, enrollment.getAssessorId());
			} catch (SQLException e) {
				// The log message text is read from the encoded table through decryptString.
				AbstractLogger.getInstance().log(LogLevel.ERROR, decryptString(-2084, -28726), e);
				return ActionOutcome.SYSTEM_ERROR;
			}
		}
		
		try {
			final ActionOutcome status;

			// Waitlist upgrades pass true as addToEnrolledSet, which makes enrollWithSignature
			// skip the course registrar entry; all other origins pass false.
			if (this.enrollment.getOrigin() == EnrollmentOrigin.WAITLIST_UPGRADE) {
				status = enrollWithSignature(con, true, AttemptTracker.getSignatureInfo(enrollmentService), extRefs);
			} else {
				status = enrollWithSignature(con, false, AttemptTracker.getSignatureInfo(enrollmentService), extRefs);
			}

			// Waitlist handlers are called before the failure check, but applyEnrollmentStatus
			// acts only on SUCCESSFUL or WAITLISTED.
			applyEnrollmentStatus(con, status);		
			if (!status.successful) {
				return status;
			}
			
			// The caller decides whether completion happens now or is deferred to the pending
			// list; either way the entry ID goes into the enrolled set.
			if (!addToEnrolledSet) {
				AttemptTracker.completeEnrollment(enrollmentService, con, this.enrollment);
			} else {
				AttemptTracker.getPendingEnrollments(this.enrollmentService).add(this.enrollment);
			}
			
			//put course enrolment in the enrolled courses set
			AttemptTracker.getEnrolledEntryIds(this.enrollmentService).add(this.enrollment.getEntryId());
			return status;
		} catch (TokenException e) {
			return ActionOutcome.INSUFFICIENT_TOKEN_BALANCE;
		} catch (CostException e) {
			return ActionOutcome.UNABLE_TO_DETERMINE_COST;
		}
	}
 
	/**
	 * Notifies the record's waitlist handler, if it has one, on SUCCESSFUL or WAITLISTED. The
	 * handler is given this record's entry ID before it is notified.
	 */
	private void applyEnrollmentStatus(final Connection con, final ActionOutcome enrollmentStatus) {
		if (enrollment.getWaitlistInfo() != null && enrollment.getWaitlistInfo().handler != null) {
			if (enrollmentStatus == ActionOutcome.SUCCESSFUL || enrollmentStatus == ActionOutcome.WAITLISTED) {
				enrollment.getWaitlistInfo().handler.setEntryId(this.enrollment.getEntryId());
				enrollment.getWaitlistInfo().handler.notifyEnrolled(con, AttemptTracker.getSignatureInfo(this.enrollmentService));
			}
		}
	}
		
	
	/**
	 * Attempts enrollment of the course with full validation. This should be used
	 * when a new course enrollment is requested.
	 * 
	 * <p>Validates and then calls a routine to complete the enrollment.</p> 
	 * 
	 * @param con <code>Connection</code> to use
	 * @return status from processing
	 */
	final ActionOutcome enrollAndValidate(final Connection con, final Map<String, String> extRefs) {
		
		final ActionOutcome status;		
		
		// Marks trace step 10; enrollChildModules and enrollInResource mark steps 11 and 12 on the
		// same trace.
		this.enrollment.getTrace().mark(10);
		CourseSection cs = this.enrollment.getSection(con);
		final CatalogItem catalogItem = this.enrollment.getCatalogItem(con);
		
		//apply due date and enrollment dates that are not user-selectable
		AttemptTracker.applyDates(this.enrollmentService, this.enrollment, cs);
		
		// The section's validation list comes from the record for the tracker config, the catalog
		// item and the section.
		AttemptTracker.prepare(this.enrollmentService, con, this.enrollment);
		status = this.enrollmentService.validate(this.enrollment, con, cs,
				this.enrollment.getValidations(this.enrollmentService.config, catalogItem, cs));
		// VALIDATION_OK_SO_FAR is the pass signal: any other status ends processing here, before
		// any entry is written.
		if (status != ActionOutcome.VALIDATION_OK_SO_FAR) {
			return status;
		}
		
		// Virtual classroom items get an extra session check that uses the same pass signal.
		if (catalogItem.isVirtualClassroom()) {
			ActionOutcome sessionStatus = new SessionValidator(this.enrollmentService.context, con).validate(enrollment, cs);
			if (sessionStatus != ActionOutcome.VALIDATION_OK_SO_FAR) { 
				return sessionStatus;
			}
		}
		
		// The lock is taken once and passed to every entry write in this method.
		final ConnectionLock dbConnectionLock = AttemptTracker.getLock(this.enrollmentService, this.enrollment); 
		// Completion history is loaded before any entry is recorded; the transcript is read only
		// if the history is still empty.
		loadCompletionData(con);
		// create records of the enrollment and subsequent entry
		if (this.enrollment.getOrigin() == EnrollmentOrigin.ADMINISTRATOR_SETUP) {
			// Administrator setup only writes an administrative entry, and only when the record
			// tracks attendance.
			if (this.enrollment.hasAttendance()) {
				new EnrollmentDao(con).recordEntry(this.enrollment, EntryType.ADMINISTRATIVE_ENTRY, 
						AttemptTracker.getActingUser(this.enrollmentService).getId(), dbConnectionLock,
						AttemptTracker.getSignatureInfo(enrollmentService));
			}
		} else { //all other cases
			// Prompt-user audiences start as SELECT_SESSION_NEEDED; every other audience starts as
			// NOT_STARTED.
			EntryType initialStatus = EntryType.NOT_STARTED;
			if (cs.getAudienceType() == AudienceType.PROMPT_USER) {
				initialStatus = EntryType.SELECT_SESSION_NEEDED;
			}
			
			if (enrollment.hasAttendance()) {
				AttemptTracker.recordEntry(this.enrollmentService, 
						con, enrollment, initialStatus, dbConnectionLock, false); 
				// initialStatus can only be NOT_STARTED or SELECT_SESSION_NEEDED here, so the item
				// is queued only when the entry starts as NOT_STARTED.
				if (initialStatus == EntryType.NOT_STARTED || initialStatus == EntryType.IN_PROCESS) {
					AttemptTracker.getQueuedItemIds(this.enrollmentService).add(this.enrollment.getItemId());
				}
				AttemptTracker.recordCourse(con, this.enrollment, initialStatus, 
						AttemptTracker.getActingUser(this.enrollmentService),
						AttemptTracker.getSignatureInfo(this.enrollmentService), this.enrollment.getSourceEntryId());	
			} else {
				// Without attendance, the existing entry is loaded and updated in place instead of
				// a new entry being recorded.
				Enrollment2 et = new EnrollmentDao(con).loadEntry(this.enrollment.getEntryId());
				// Approval origins carry the approval details onto the entry, unlock it, take the
				// record's due date and sign as the approver.
				if (this.enrollment.getOrigin() == EnrollmentOrigin.APPROVAL) {
					et.setApprovalInfo(this.enrollment.getApprovalInfo()); 

					et.setLocked(false);
					et.setDueDate(this.enrollment.getDueDate());
					et.setSignature(ESignatureHelper.forUser(this.enrollment.getApproverId()));
				}
				AttemptTracker.updateEntry(this.enrollmentService, con, et, this.enrollment, 
						initialStatus, false, false, null, null, enrollment.getSessionOrigin());
				
				// After updateEntry the entry is reloaded. If its stored status differs from
				// initialStatus, the in-memory copy et is written again through a catalog-aware
				// DAO.
				if (this.enrollment.getOrigin() == EnrollmentOrigin.APPROVAL) {
					Enrollment2 et2 = new EnrollmentDao(con, this.enrollmentService.context.getCatalog())
							.loadEntry(this.enrollment.getEntryId());
					if (!initialStatus.equals(et2.getStatus())) {
						new EnrollmentDao(con, this.enrollmentService.context.getCatalog()).update(et, dbConnectionLock,
								AttemptTracker.getActingUser(this.enrollmentService), this.enrollment.getSessionOrigin());
					}
				}
			}
		}
		
		// Every path that passes validation ends here, and the enrollment is completed at once
		// rather than queued.
		return enrollWithoutRecord(con, extRefs);
	}
	
	/**
	 * Perform enrollment and completion for an item the user selected in the
	 * resource hierarchy.
	 * @param con <code>Connection</code> to use
	 * @param recordCourseId ID of the record the entry lookup is made against
	 * @param enrollmentCourseSelection selected course ID, recorded with the course
	 * @param hasSessions if true, the prerequisite check is skipped
	 * @return updated status; the enrollment record is updated as needed
	 */
	final ActionOutcome enrollInResource(final Connection con, final String recordCourseId,
			final String enrollmentCourseSelection, 
			final boolean hasSessions, Map<String, String> extRefs) {

		// Unlike enrollAndValidate, this path runs only the prerequisite rule, not the record's
		// full validation list.
		AttemptTracker.prepare(enrollmentService, con, enrollment);
		
		this.enrollment.getTrace().mark(12);
		final ConnectionLock dbConnectionLock = AttemptTracker.getLock(this.enrollmentService, this.enrollment); 
		
		CourseSection ls = this.enrollment.getSection(con);
		
		boolean fullValidation = false;
		//auto-enrollments skip the prerequisite check when the configuration says so
		fullValidation |= (this.enrollment.getOrigin() == EnrollmentOrigin.AUTO_ENROLL 
				&& this.enrollmentService.config.getEnrollmentSettings().skipsAutoEnrollValidation());
		
		ActionOutcome status;
		// fullValidation is true only for auto-enrollments whose settings skip validation. In that
		// case, or when the record has sessions, the prerequisite rule is not run.
		if (!fullValidation && !hasSessions) {
			status = EnrollmentRule.PREREQUISITES.validate(con, this.enrollmentService, this.enrollment, ls);
			if (status != ActionOutcome.VALIDATION_OK_SO_FAR) {
				return status;
			}
		}
		
		// Completion history must be present before entries are written below; the transcript is
		// read again only when the history is empty.
		loadCompletionData(con);
		NavPage np = this.enrollment.getNavPage();
		
		// Non-selectable pages get only a RESOURCE entry and report success without enrolling
		// through the tracker.
		if (!np.isSelectable()) {
			new EnrollmentDao(con).recordEntry(this.enrollment, EntryType.RESOURCE,
					AttemptTracker.getActingUser(this.enrollmentService).getId(), dbConnectionLock,
					AttemptTracker.getSignatureInfo(enrollmentService));
			return ActionOutcome.SUCCESSFUL;
		} else if (this.enrollment.getOrigin() == EnrollmentOrigin.ADMINISTRATOR_SETUP && this.enrollment.hasAttendance()) {
			// Administrator setup with attendance writes an administrative entry, applies the
			// patch and reports success, without going through enrollForLearner.
			new EnrollmentDao(con).recordEntry(this.enrollment, EntryType.ADMINISTRATIVE_ENTRY, 
						AttemptTracker.getActingUser(this.enrollmentService).getId(), dbConnectionLock,
						AttemptTracker.getSignatureInfo(enrollmentService));
			
			if (np.isGlobal()) {
				CourseDetails.applyGlobalPatch(con, enrollment, AttemptTracker.getActingUser(this.enrollmentService).getId(), 
						AttemptTracker.getSignatureInfo(enrollmentService), AttemptTracker.getPatchOptions(this.enrollmentService), extRefs);
			} else {
				this.enrollment.applyPatch(con, null, AttemptTracker.getActingUser(this.enrollmentService).getId(), 
						AttemptTracker.getSignatureInfo(enrollmentService), AttemptTracker.getPatchOptions(this.enrollmentService), extRefs);
			}
			
			return ActionOutcome.SUCCESSFUL;
		} else {
			if (this.enrollment.hasAttendance()) {
				// Looks up an existing entry for this item and course, scoped to recordCourseId; a
				// blank result means no entry exists yet.
				String resultXcriptEnttyId = new EnrollmentDao(con).findEntryId(this.enrollment.getCatalogItemId(), 
						this.enrollment.getItemId(), this.enrollment.getCourseId(), recordCourseId, null);
				
				// For an active, unscheduled record: with no entry, the record is reset to no
				// selection and NOT_STARTED. With an entry, a SHARED entry is added only if the
				// parent entry came from a session transfer whose approval was denied.
				if (!this.enrollment.isRetired() && !AttemptTracker.isScheduled(con, this.enrollment)) {
					if (Validate.isBlank(resultXcriptEnttyId)) {
						this.enrollment.setSelection((String) null, (String) null);
						this.enrollment.setEntryStatus(EntryType.NOT_STARTED);
					} else {
						Enrollment2 et = new EnrollmentDao(con).findEntry(resultXcriptEnttyId).get();
						Optional et2 = new EnrollmentDao(con).findEntry(et.getParentEntryId());
						if (et2.isPresent()  
								&& ((Enrollment2) et2.get()).getOrigin() == EnrollmentOrigin.SESSION_TRANSFER 
								&& ((Enrollment2) et2.get()).getStatus() == EntryType.APPROVAL_DENIED) {
							AttemptTracker.recordEntry(this.enrollmentService, 
									con, enrollment, EntryType.SHARED, dbConnectionLock, true);
						}
					}
				} else if (this.enrollment.getOutcome() == ActionOutcome.CREDIT_GIVEN) { //retired or scheduled
					// Retired or scheduled records that already have CREDIT_GIVEN get a SHARED
					// entry: always when no entry exists, otherwise under the same denied-transfer
					// rule. They then stop here with CREDIT_GIVEN, while other retired or
					// scheduled records go on to normal enrollment.
					if (Validate.isBlank(resultXcriptEnttyId)) {
						AttemptTracker.recordEntry(this.enrollmentService, 
								con, enrollment, EntryType.SHARED, dbConnectionLock, true);
					} else {
						Enrollment2 et = new EnrollmentDao(con).findEntry(resultXcriptEnttyId).get();
						Optional et2 = new EnrollmentDao(con).findEntry(et.getParentEntryId());
						if (et2.isPresent()
								&& ((Enrollment2) et2.get()).getOrigin() == EnrollmentOrigin.SESSION_TRANSFER 
								&& ((Enrollment2) et2.get()).getStatus() == EntryType.APPROVAL_DENIED) {
							AttemptTracker.recordEntry(this.enrollmentService, 
									con, enrollment, EntryType.SHARED, dbConnectionLock, true);
						}
					}
					return ActionOutcome.CREDIT_GIVEN;
				}
			}
			CatalogItem learnerCatalogItem = this.enrollment.getCatalogItem(con);
			// Virtual classroom items get the same session check as in enrollAndValidate.
			if (learnerCatalogItem.isVirtualClassroom()) {
				ActionOutcome sessionStatus = new SessionValidator(this.enrollmentService.context, con).validate(enrollment, ls);
				if (sessionStatus != ActionOutcome.VALIDATION_OK_SO_FAR) {
					return sessionStatus;
				}
			}
			
			// requestApproval returns true when it created a request, which sets createEntry to
			// false so no in-progress entry is written. When no approval is needed, or no request
			// was created, the entry is written as usual.
			boolean createEntry = true;
			if (hasPendingEnrollment(con, ls.getCourseId())) {
				createEntry = !requestApproval(con, ls.getCourseId(), true); //returns true if created ok
			}
			// create records of the enrollment and in-progress entry unless an approval request was created
			if (createEntry) {
				// Retired records are recorded as DEACTIVATED in both the entry and the course
				// row; otherwise the record's own entry status is used.
				EntryType ett = this.enrollment.isRetired() ? EntryType.DEACTIVATED : this.enrollment.getEntryStatus();
				AttemptTracker.recordEntry(this.enrollmentService, 
						con, enrollment, ett, dbConnectionLock, true); 
				if (this.enrollment.getEntryStatus() == EntryType.NOT_STARTED
						|| this.enrollment.getEntryStatus() == EntryType.IN_PROCESS) {
					AttemptTracker.getQueuedItemIds(this.enrollmentService).add(this.enrollment.getItemId()); 
				}
				EntryType es2 = this.enrollment.isRetired() ? EntryType.DEACTIVATED : this.enrollment.getEntryStatus();
				AttemptTracker.recordCourse(con, this.enrollment, es2, 
						AttemptTracker.getActingUser(this.enrollmentService),
						AttemptTracker.getSignatureInfo(this.enrollmentService), enrollmentCourseSelection);
				AttemptTracker.refreshRecord(this.enrollmentService, con, this.enrollment);
			}
			
			// Even when an approval request took the place of the entry, the record still goes
			// through enrollForLearner and is put on the pending list.
			return enrollForLearner(con, extRefs);
		}
	}	

	/**
	 * Check whether enrolling in the course needs an approval request.
	 * @param con connection to use
	 * @param courseId id of the course
	 * @return true if the course is not yet taken in the session and approval is required
	 */
	private boolean hasPendingEnrollment(final Connection con, final String courseId) {
		
		EnrollmentRecord ar = enrollment;
		// The session comes from the record's session catalog and course IDs, not from the
		// courseId argument.
		CourseSession cs = EnrollmentQuery.findSession(con, ar.getSessionCatalogId(), ar.getSessionCourseId()); 		
		
		// On the home page the course counts as taken if it is the session's own course or an
		// enrolled section; elsewhere only an enrolled section counts. A course not taken returns
		// the session's approval requirement.
		if (NavPage.homePage.equals(ar.getNavPage())) {
			if (cs.getCourseId().equals(courseId)
					|| cs.getSection(courseId).isEnrolled()) {
				return false;
			}
		} else if (cs.getSection(courseId).isEnrolled()) {
			return false;
		}
		return cs.requiresApproval();
	}
	
	/**
	 * Create an approval request for a course whose enrollment has no entry yet. 
	 * @param con Connection to use
	 * @param courseId Course for which to ask for approval to enroll
	 * @param canAutopay passed on when the pending entry is recorded
	 * @return boolean, true if successfully created, false otherwise
	 */
	private boolean requestApproval(final Connection con, final String courseId, final boolean canAutopay) {
		
		final PolicyLookupDao attributeLookup;
		Map costMap;
		String newEntryId;
		
		attributeLookup = new PolicyLookupDao(con);
		costMap = attributeLookup.lookup(Collections.singletonList(courseId));
		
		// Policy data is looked up for just this course, and anything other than exactly one
		// result means no request. For example, an empty map or a map with two keys both return
		// false.
		if (costMap.size() != 1) {
			return false;
		}
		// The single key is used as the entry ID for the approval-policy check.
		final String resultXcriptEnttyId = (String) costMap.keySet().iterator().next();
		boolean hasPolicy = enrollmentService.hasApprovalPolicy(con, this.enrollment, resultXcriptEnttyId);
		// If an approval policy already exists for that key, no request is created here.
		if (hasPolicy) {
			return false;
		}
		// The approver is loaded and stored on the record before the entry check, so it is set
		// even when the method then returns false.
		final UserAssignment aprover = UserAssignment.load(this.enrollmentService.context, con, this.enrollment.getApproverId());
		this.enrollment.setApprover(aprover);

		newEntryId = this.enrollment.getEntryId();
		// A record that already has an entry ID gets no request; requests are made only for
		// records without an entry.
		if (!Validate.isBlank(newEntryId)) { //already has an entry
			return false;
		}
		// The request's reference is the source entry ID when there is one, otherwise the record's
		// own entry ID.
		ApprovalRequests.create(
				this.enrollmentService.context, 
				con, 
				this.enrollment, 
				this.enrollmentService.context.getSettings().getSiteName(), 
				this.enrollmentService.context.getNameFormat(),
				this.enrollmentService.context.getDisplayOptions(), 
				this.enrollmentService.context.getLayout(), 
				null,
				false, 
				ESignatureHelper.forUser(this.enrollment.getApproverId()),
				(this.enrollment.getSourceEntryId() != null ? this.enrollment.getSourceEntryId() : this.enrollment.getEntryId())
				);
		// After the request, a PENDING_APPROVAL entry is recorded and the outcome is set to
		// PENDING_APPROVAL, which callers can read to see that approval is pending.
		AttemptTracker.recordPendingEntry(this.enrollmentService, con, 
				this.enrollment, EntryType.PENDING_APPROVAL, canAutopay);
		this.enrollment.setOutcome(ActionOutcome.PENDING_APPROVAL);
		
		return true;
	}
	
	/**
	 * Enroll the current enrollment as a part of a program. From the home page the
	 * child modules of the global session are enrolled; for selectable pages the
	 * module itself is validated, waitlisted if needed, and enrolled.
	 * @param con <code>Connection</code> to use
	 * @param existingEnrollment enrollment to which the child is added
	 * @param parentCourseEnrollment parent enrollment of the course being enrolled
	 * @param statusMap Map that maps a child item to the outcome of its enrollment
	 * @param dbConnectionLock lock used when recording entries
	 * @param modifyParentParent true if the enrollment is tied to the existing enrollment
	 * @return ActionOutcome indicating status of enrollment
	 * @throws EnrollmentException wrapper for ActionOutcome
	 */
	final ActionOutcome enrollInProgram(final Connection con, 
			final EnrollmentRecord existingEnrollment,
			final EnrollmentRecord parentCourseEnrollment,
			final Map<String, ActionOutcome> statusMap,
			final ConnectionLock dbConnectionLock,
			final boolean modifyParentParent,
			final Map<String, String> extRefs) throws EnrollmentException { 
		
		ActionOutcome status;
		ActionOutcome secondaryStatus;
	
		// status stays VALIDATION_OK_SO_FAR unless the module path replaces it with a non-success
		// result from enrollInResource; the home-page path returns it unchanged or throws.
		status = ActionOutcome.VALIDATION_OK_SO_FAR;
		
		// The parent's origin is copied onto this record later, so child modules inherit it.
		EnrollmentOrigin enrollmentOrigin = parentCourseEnrollment.getOrigin();
		NavPage np = this.enrollment.getNavPage(); 
		// The record is attached to the parent's children before any validation, so it stays
		// listed even if its enrollment fails.
		parentCourseEnrollment.getChildren().add(this.enrollment);
		if (np != NavPage.homePage) {
			// Non-home pages start with PRELIM_VALIDATION until a real result is set.
			this.enrollment.setOutcome(ActionOutcome.PRELIM_VALIDATION);
		}
		// Item and course IDs are taken from the parent, so the child is tracked under the
		// parent's item and course.
		this.enrollment.setItemId(parentCourseEnrollment.getItemId());
		this.enrollment.setCourseId(parentCourseEnrollment.getCourseId());
		
		//current assessor allocation for the enrollment to which the new course is being added
		this.enrollment.setAssessor(AttemptTracker.getAssessorFor(this.enrollmentService, con, existingEnrollment, parentCourseEnrollment));
		this.enrollment.setOverride(parentCourseEnrollment.isOverride());
		this.enrollment.setParent(parentCourseEnrollment);
		this.enrollment.setParentEntryId(parentCourseEnrollment.getEntryId()); 
		// When the optional unit check is enabled, its result becomes the outcome, and anything
		// other than VALIDATION_OK_SO_FAR stops here. The null test on the context comes before
		// the settings call.
		if (this.enrollmentService.context != null 
				&& this.enrollmentService.context.getSettings().getFeatures().isOptionalUnitCheckEnabled()) {
			ActionOutcome optionalEnrollStatus = CourseRefreshValidator.checkOptionalUnit(con, parentCourseEnrollment, this.enrollment);
			this.enrollment.setOutcome(optionalEnrollStatus);
			if (optionalEnrollStatus != ActionOutcome.VALIDATION_OK_SO_FAR) {
				return optionalEnrollStatus;
			}
		}
		CatalogItem catalogItem = this.enrollment.getCatalogItem(con);
		
		// From the home page the record stands for a global session of the program rather than a
		// single module.
		if (np == NavPage.homePage) { //enrolling from landing page
			this.enrollment.setEnrollmentGroup(parentCourseEnrollment.getEnrollmentGroup());
			this.enrollment.setCompletionRule(parentCourseEnrollment.getCompletionRule());
			this.enrollment.setOrigin(enrollmentOrigin);
			// The catalog item is cast to CourseRecord, and the global session is looked up by the
			// record's course ID; it may be null.
			CourseSession globalSession = ((CourseRecord) catalogItem).getSession(this.enrollment.getCourseId());
			
			if (globalSession != null) {
				AttemptTracker.createChildEntry(
						this.enrollmentService, 
						con, 
						this.enrollment, 
						parentCourseEnrollment,
						null
						);
				
				this.enrollment.setCourseSession(globalSession); 
				this.enrollment.setCatalogListener((CatalogListener) globalSession);
				
				// With modifyParentParent, child modules attach to the existing enrollment instead
				// of this record. enrollChildModules always passes true, so nested home-page
				// sessions hang off the existing enrollment.
				EnrollmentRecord startingEnrollment;
				if (modifyParentParent) {
					startingEnrollment = existingEnrollment;
				} else {
					startingEnrollment = this.enrollment;
				}
				
				// Recursion: enrollChildModules builds one processor per module and calls
				// enrollInProgram on each.
				secondaryStatus = this.enrollChildModules(con, startingEnrollment, statusMap, true, extRefs);
				this.enrollment.setOutcome(secondaryStatus);
				// When the child outcome does not fulfil prerequisites, the existing enrollment
				// takes this record's progress.
				if (!Prerequisite.isPrerequisiteFulfilled(secondaryStatus)) {
					existingEnrollment.setProgress(this.enrollment.getProgress());
				}
				
				// SUCCESSFUL is turned back into VALIDATION_OK_SO_FAR so the check below passes. A
				// waitlisted nested session expires its home-page entries, and other outcomes
				// record the parent's page when the parent is not the existing enrollment.
				if (secondaryStatus.equals(ActionOutcome.SUCCESSFUL)) {
					secondaryStatus = ActionOutcome.VALIDATION_OK_SO_FAR;
				} else if (modifyParentParent && secondaryStatus.equals(ActionOutcome.WAITLISTED)) {
					new EnrollmentDao(con).expireEntries(dbConnectionLock, this.enrollment.getEntryId(),
							this.enrollment.getCourseId(), NavPage.homePage);
				} else {
					if (parentCourseEnrollment != existingEnrollment) {
						AttemptTracker.getChildPages(this.enrollmentService).put(parentCourseEnrollment.getEntryId(), parentCourseEnrollment.getNavPage());
					}
				}
				// Selected modules are copied from the session before its cache is released.
				this.enrollment.setSelectedModules(globalSession.getSelectedModules());
				globalSession.releaseCache();
			} else {
				secondaryStatus = ActionOutcome.NO_MODULES_IN_LP;
			}
			// Any outcome other than VALIDATION_OK_SO_FAR, including WAITLISTED and
			// NO_MODULES_IN_LP, leaves this method as an EnrollmentException.
			if (secondaryStatus != ActionOutcome.VALIDATION_OK_SO_FAR) {
				throw new EnrollmentException(secondaryStatus);
			}
			return status;
			
		} else {
			
			// Module pages inherit the parent's signature requirement and load defaults from the
			// tracker.
			this.enrollment.setESignature(parentCourseEnrollment.hasESignature());
			this.enrollment.loadDefaults(con, AttemptTracker.getEnrollmentDefaults(this.enrollmentService));
			
			if (np.isSelectable()) {
				CourseSection cs = this.enrollment.getSection(con);
				// A missing section is logged with the course ID and reported as SYSTEM_ERROR.
				if (cs == null) {
					AbstractLogger.getInstance().error(decryptString(-2082, 25477) + this.enrollment.getCourseId());
					this.enrollment.setOutcome(ActionOutcome.SYSTEM_ERROR);
					return ActionOutcome.SYSTEM_ERROR;
				}
				
				// Availability is checked only when modifyParentParent is false; nested calls from
				// enrollChildModules pass true and skip it. A failure stores
				// ENROLLMENT_NOT_AVAILABLE on the record but returns PROGRAM_MODULE_ENROLL_FAILED.
				if (!modifyParentParent) {
					ActionOutcome availabilityStatus = EnrollmentRule.MODULE_ENROLLMENT_AVAILABILITY.validate(con, this.enrollmentService, this.enrollment, cs);
					if (availabilityStatus != ActionOutcome.VALIDATION_OK_SO_FAR) {
						this.enrollment.setOutcome(ActionOutcome.ENROLLMENT_NOT_AVAILABLE);
						return ActionOutcome.PROGRAM_MODULE_ENROLL_FAILED;
					}
				}
				
				// Session dates are optional; a missing start date becomes the to-be-confirmed
				// date below.
				Timestamp startDate = (Timestamp) cs.getSessionDates().start.orNull();
				Timestamp endDate = (Timestamp) cs.getSessionDates().end.orNull();
				
				// Global and undated pages get a to-be-confirmed start date and no end date. Dated
				// pages get the session times adjusted to the section's time zone.
				if (np.isGlobal() || np == NavPage.undatedPage) {
					this.enrollment.setStartDate(EKPDate.toBeConfirmed());
				} else {
					this.enrollment.setStartDate(startDate == null ? EKPDate.toBeConfirmed() : Clock.adjust(startDate, cs.getTimeZone()));
					this.enrollment.setEndDate(Clock.adjust(endDate, cs.getTimeZone()));
				}
	
				String childCourseId = this.enrollment.getItemId();
				CourseSession startingSession = parentCourseEnrollment.getCourseSession(con);
				// preStatus is the outcome already stored for this item in the shared map. When it
				// is present, the validation block is skipped and that outcome is reused as this
				// record's result.
				ActionOutcome preStatus = statusMap.get(childCourseId);
				// The prior-entry search honours retakes only if the starting session tracks them.
				// Its first element is the prior entry ID, or null when nothing was found.
				Pair entryGetResult = AttemptTracker.findPriorEntry(con, 
						this.enrollment, AttemptTracker.priorStatuses, startingSession != null ? startingSession.tracksRetakes() : false);
				String priorEntryOnLPId = entryGetResult != null ? (String) entryGetResult.first : null;
				
				if (preStatus == null) {
					Timestamp dueDate = DueDates.calculate(cs, this.enrollment.getEnrollmentDate());
					// A passed due date blocks the module only when the deadline policy is
					// enforced and the record is not an override. Example: a due date yesterday
					// with an enforced policy gives DEADLINE_EXPIRED.
					if (!this.enrollment.isOverride() && dueDate != null) {
						if (dueDate.compareTo(this.enrollmentService.getRequestContext().getCurrentTime()) < 0 && cs.getDeadlinePolicy().isEnforced()) {
							this.enrollment.setOutcome(ActionOutcome.DEADLINE_EXPIRED);
							return ActionOutcome.PROGRAM_MODULE_ENROLL_FAILED;
						}
					}
					// A passed due date that is not enforced still allows enrollment, but the
					// record is marked as past due.
					if (dueDate != null) {
						this.enrollment.setCalculatedDueDate(dueDate);
						if (dueDate.compareTo(Clock.now()) < 0) { //due date is in past
							this.enrollment.setPastDue(true); //we allow the enrollment to happen but mark it
						}
					}
					
					AudienceType at = cs.getAudienceType();
					if (at == AudienceType.PROMPT_USER) 
					{ 
						this.enrollment.setEntryStatus(EntryType.SELECT_SESSION_NEEDED);
					}
					boolean addEntryToShow = false;
					// Only active or prompt-user audiences, or invitation audiences reached
					// through group enrollment, accept the learner; overrides skip this test.
					if (at == AudienceType.ACTIVE 
							|| at == AudienceType.PROMPT_USER 
									|| (at == AudienceType.INVITATION 
										&& enrollmentOrigin == EnrollmentOrigin.GROUP_ENROLL)) {
							addEntryToShow = true;
					}
					if (!this.enrollment.isOverride() && !addEntryToShow) {
						this.enrollment.setOutcome(ActionOutcome.SESSION_NOT_AVAILABLE);
						return ActionOutcome.PROGRAM_MODULE_ENROLL_FAILED;				
					}
					
					// On dated pages, a session that has already started blocks enrollment when
					// the enrollment period has no end, unless the record is an override. A
					// to-be-confirmed start never blocks, because it is not after the
					// to-be-confirmed date.
					if (this.enrollment.getNavPage() == NavPage.datedPage || this.enrollment.getNavPage() == NavPage.datedListPage) {
						Timestamp effectiveStartDate = startDate == null ? EKPDate.toBeConfirmed() : startDate;
						if (effectiveStartDate.before(this.enrollment.getEnrollmentDate())
								&& cs.getEnrollmentPeriod().end.orNull() == null
								&& !this.enrollment.isOverride()
								&& effectiveStartDate.after(EKPDate.toBeConfirmed())) {
							this.enrollment.setOutcome(ActionOutcome.PAST_START_DATE);
							parentCourseEnrollment.setStartDate(this.enrollment.getStartDate());
							return ActionOutcome.PROGRAM_MODULE_ENROLL_FAILED;
						}
					}
					
					if (this.enrollment.isOverride()) {
						//proceed with the flow below without performing other validation
					} else {
						// The enrollment period is tested against the parent's enrollment date,
						// not this record's.
						if (!cs.getEnrollmentPeriod().contains(parentCourseEnrollment.getEnrollmentDate())) {
							this.enrollment.setOutcome(ActionOutcome.NOT_IN_ENROLLMENT_PERIOD);
							return ActionOutcome.PROGRAM_MODULE_ENROLL_FAILED;
						}
						
						//no seats left for a first-time enrollment, or every learner is waitlisted
						if ((cs.hasSeatLimit(con) && Validate.isBlank(priorEntryOnLPId) && cs.getAvailableSeats(con) <= 0)
								|| cs.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS) {
							
							// A prior entry exempts the learner from the seat check. Sessions that
							// have no waitlist fail with NO_WAITLIST as an exception rather than a
							// returned status.
							if (cs.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST) {	
								boolean createEntry = true;
								// When approval is needed, the outcome is set to PENDING_APPROVAL
								// first. If a request was created, the waitlist is not used, and
								// processing goes on to create the child entry and enroll.
								if (hasPendingEnrollment(con, cs.getCourseId())) {
									this.enrollment.setOutcome(ActionOutcome.PENDING_APPROVAL);
									createEntry = !requestApproval(con, cs.getCourseId(), true);
								}
								if (!createEntry) {
								} else {
									this.enrollment.setOutcome(ActionOutcome.WAITLISTED);
									// Before waitlisting, the existing enrollment's parent entry
									// ID is set to the ID of its stored entry, when that entry
									// exists.
									Enrollment2 et = new EnrollmentDao(con).findEntry(existingEnrollment.getEntryId()).orNull();
									if (et != null) {
										existingEnrollment.setParentEntryId(et.getId());
									}
									this.enrollmentService.addToWaitlist(con, existingEnrollment, this.enrollment, 
											existingEnrollment.getEntryId(), modifyParentParent);
									return ActionOutcome.WAITLISTED;
								}
							} else {
								throw new EnrollmentException(ActionOutcome.NO_WAITLIST);
							}
						}
					}
				}
				
				// create records of the enrollment and in-progress entry
				AttemptTracker.createChildEntry(this.enrollmentService, 
						con, 
						this.enrollment, 
						parentCourseEnrollment,
						priorEntryOnLPId);
				// Group, completion rule and origin are copied from the parent after the child
				// entry is created.
				this.enrollment.setEnrollmentGroup(parentCourseEnrollment.getEnrollmentGroup());
				this.enrollment.setCompletionRule(parentCourseEnrollment.getCompletionRule());
				this.enrollment.setOrigin(enrollmentOrigin);
				// hasSeats is computed before enrollInResource runs, and is used below to decide
				// whether the entry goes on the update list.
				boolean hasSeats = !(cs.hasSeatLimit(con) && cs.getAvailableSeats(con) == 0);
				
				secondaryStatus = ActionOutcome.VALIDATION_OK_SO_FAR;
				//a waitlist upgrade into a full session is not enrolled again
				if (!(cs.hasSeatLimit(con) && cs.getAvailableSeats(con) == 0
						&& EnrollmentOrigin.WAITLIST_UPGRADE.equals(this.enrollment.getOrigin())
						&& !this.enrollment.isOverride())) {
					// enrollInResource gets the parent's entry ID for the entry lookup and the
					// existing enrollment's entry ID as the course selection.
					secondaryStatus = enrollInResource(con, parentCourseEnrollment.getEntryId(), existingEnrollment.getEntryId(),
							startingSession.hasSessions(), extRefs);
				}
				
				// CREDIT_GIVEN and SUCCESSFUL count as success and leave status as
				// VALIDATION_OK_SO_FAR; any other result becomes the return value.
				if (status == ActionOutcome.VALIDATION_OK_SO_FAR
						&& secondaryStatus != ActionOutcome.CREDIT_GIVEN
						&& secondaryStatus != ActionOutcome.SUCCESSFUL) {
					status = secondaryStatus;
				}
				// Only the first result for an item is stored in the shared map; later calls for
				// the same item reuse it.
				if (preStatus == null) {
					statusMap.put(childCourseId, secondaryStatus);
				} else {
					secondaryStatus = preStatus;
				}
				
				this.enrollment.setOutcome(secondaryStatus); 
				if (hasSeats) {
					AttemptTracker.getEnrollmentsToUpdate(this.enrollmentService).put(this.enrollment.getEntryId(), this.enrollment.getNavPage());
				}
				
				// Every module that reaches this point is recorded as enrolled, whatever
				// secondaryStatus was.
				AttemptTracker.getEnrolledPages(this.enrollmentService).put(
						this.enrollment.getEntryId(),
						this.enrollment.getNavPage()); //enrolled list, for reporting
				//put course enrolment in the enrolled courses set
				AttemptTracker.getEnrolledEntryIds(this.enrollmentService).add(this.enrollment.getEntryId());
				cs.releaseCache();
				return status;
			}
		}
		// Reached only for non-home pages that are not selectable: the start date becomes the
		// enrollment date, and the record is marked successful without writing entries.
		this.enrollment.setStartDate(this.enrollment.getEnrollmentDate());
		this.enrollment.setOutcome(ActionOutcome.SUCCESSFUL);
		return status;
	}
	
	/**
	 * Start enrollment in the program modules of an existing enrollment. The
	 * enrollment itself runs in a transaction.
	 * @param context context of the request
	 * @param con <code>Connection</code> to use
	 * @param existingEnrollment enrollment record
	 * @return ActionOutcome indicating status of transaction
	 */
	public ActionOutcome startEnrollment(
			final ContextManager context,
			final Connection con,
			final EnrollmentRecord existingEnrollment) {

		ActionOutcome status;
		// The lock is keyed on the existing enrollment, not on this processor's record.
		final ConnectionLock dbConnectionLock = AttemptTracker.getLock(this.enrollmentService, existingEnrollment);
		
		// Programs come from the existing enrollment's catalog item, cast to CourseRecord.
		existingEnrollment.setPrograms(((CourseRecord) existingEnrollment.getCatalogItem(con)).getPrograms()); 
		
		//Clear the preset list of children, if present.
		existingEnrollment.setChildren(new ArrayList<EnrollmentRecord>());
		existingEnrollment.setRefreshed(false);
		
		// The item of the user's stored entry decides which catalog item's status is copied to the
		// existing enrollment.
		Enrollment2 trackEntry = new EnrollmentDao(con).loadUserEntry(
				existingEnrollment.getEntryId(), existingEnrollment.getCatalogItemId()); 
		String childItemId = trackEntry.getItemId(); 

		CatalogItem childCatalogItem = this.enrollmentService.context.getCatalog().findItem(con, childItemId); 
		existingEnrollment.setItemStatus(childCatalogItem.getStatus()); 
		// Override is cleared on both records, so the override shortcuts in enrollInProgram do not
		// apply.
		existingEnrollment.setOverride(false);
		enrollment.setOverride(false);
		
		// This record becomes a child of the existing enrollment: it shares that enrollment's item
		// and course IDs and gets an assessor from the tracker for its user.
		enrollment.setParentEntryId(existingEnrollment.getEntryId());
		enrollment.setItemId(existingEnrollment.getItemId());
		enrollment.setCourseId(existingEnrollment.getCourseId());
		
		enrollment.setAssessor(this.enrollmentService.getAssessor(con, existingEnrollment.getUser(con), existingEnrollment.getSourceEntryId()));
		
		// Home-page records start at the PREREQUISITES step; other pages get the PREREQUISITES
		// rule.
		if (enrollment.getNavPage() == NavPage.homePage) {
			enrollment.setStep(EnrollmentStep.PREREQUISITES);
		} else {
			enrollment.setRule(EnrollmentRule.PREREQUISITES);
		}
		final AttemptTracker ps = this.enrollmentService;
		// ALREADY_ENROLLED is the starting status handed to EnrollmentTask.
		status = ActionOutcome.ALREADY_ENROLLED;
		try {
			// The task runs inside a transaction and its result is returned; an ExecutionException
			// is unwrapped below.
			return ResourceUtil.runInTransaction(con, new EnrollmentTask(this, status,
					existingEnrollment, dbConnectionLock, context, ps));
		} catch (ExecutionException e) {
			// An EnrollmentException whose outcome is not an expected result for program child
			// enrollment is returned as a status. Expected outcomes and every other cause are
			// rethrown as a RuntimeException.
			if (e.getCause() instanceof EnrollmentException) {
				status = ((EnrollmentException) e.getCause()).getOutcome();
				if (!status.programChildEnrollmentStatus.isExpectedResult) {
					return status;
				}
			}
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Finishes enrollment for a course or program: 
	 * -- enrolls the learner and records the signature, if any
	 * -- applies the patch for the enrollment
	 * -- when adding to the enrolled set, completes the pending enrollments and
	 * updates the waitlist
	 * -- updates the transcript entry if its due date still needs to be set
	 * @param con <code>Connection</code> to use
	 * @param addToEnrolledSet boolean indicating that pending enrollments are completed
	 * @param checkForCourseRegistrarEntry boolean, if true no course registrar entry is added
	 * @param creditEntryOrigin origin recorded with the updated entry
	 * @return ActionOutcome of the enrollment
	 * @throws TokenException 
	 * @throws CostException 
	 */
	final ActionOutcome finishEnrollment(final Connection con,
			final boolean addToEnrolledSet,
			final boolean checkForCourseRegistrarEntry,
			final SessionOrigin creditEntryOrigin, Map<String, String> extRefs) 
			throws TokenException, CostException {

		final ActionOutcome status;
		
		final String catalogItemId = this.enrollment.getCatalogItemId(); 
		final String learnerId = this.enrollment.getItemId();
		String courseId = "";
		
		courseId = this.enrollment.getCourseId();
		// Unlike enrollWithSignature, the registrar entry is written when adding to the enrolled
		// set, unless the caller asks to skip it. enrollChildModules asks to skip it for waitlist
		// upgrades and administrator setups.
		if (addToEnrolledSet && !checkForCourseRegistrarEntry) {
			CourseRegistrar cr = new CourseRegistrar(this.enrollmentService.context, con, 
					AttemptTracker.getRegistrarSource(this.enrollmentService), AttemptTracker.getSignatureInfo(this.enrollmentService));
			cr.register(this.enrollment);
		}
		status = processEnrollment(con);
		if (status.successful) {
			if (this.enrollment.hasESignature()) {
				ESignatureDao.saveSignature(con, 
						catalogItemId, 
						learnerId, 
						courseId, 
						ESignatureHelper.current()
						);
			}
			CourseEnrollmentDao.recordEnrollment(con, catalogItemId, learnerId);
			// The patch goes to this record directly here; unlike enrollWithSignature, there is no
			// global-page branch.
			this.enrollment.applyPatch(con, null, AttemptTracker.getActingUser(this.enrollmentService).getId(), 
					AttemptTracker.getSignatureInfo(this.enrollmentService), AttemptTracker.getPatchOptions(this.enrollmentService), extRefs); 

			// Only with addToEnrolledSet are the tracker's pending enrollments completed, waitlist
			// handlers notified and the waitlist updated.
			if (addToEnrolledSet) {
				for (EnrollmentRecord pe : (List<EnrollmentRecord>) AttemptTracker.getPendingEnrollments(this.enrollmentService)) {
					AttemptTracker.completeEnrollment(
							this.enrollmentService, 
							con, 
							pe);
				}
				applyEnrollmentStatus(con, status);
				this.enrollmentService.updateWaitlist(con, this.enrollment, (String) null);
			} 
			
			// The stored entry decides the last step: SHARED entries are left alone, and others
			// move to IN_PROCESS only if their due date still needs to be set.
			Enrollment2 et = new EnrollmentDao(con).findEntry(this.enrollment.getEntryId()).orNull(); 
			if (et.getStatus() != EntryType.SHARED) {
				
				boolean dueDateToBeSet = new EnrollmentDao(con).needsDueDate(this.enrollment.getEntryId());
				if (dueDateToBeSet) {
					AttemptTracker.updateEntry(this.enrollmentService, 
							con, 
							et, 
							this.enrollment,
							EntryType.IN_PROCESS,
							this.enrollment.isLaunched(),  
							true,
							null,
							null,
							creditEntryOrigin);
				}
			}
		}
		return status;
	}	
	
	/**
	 * Enroll in the child modules of the current enrollment, recording each
	 * enrollment in the process. Failures are turned into the outcome of the
	 * current enrollment.
	 *
	 * @param con connection to use 
	 * @param existingChildEnrollment enrollment the child modules are attached to
	 * @param statusMap map of child item to the outcome of its enrollment
	 * @param trackEnrollmentContext passed on when entries and approvals are recorded
	 * @return the outcome stored on the current enrollment
	 */
	private ActionOutcome enrollChildModules(final Connection con,
			final EnrollmentRecord existingChildEnrollment,
			final Map<String, ActionOutcome> statusMap, 
			final boolean trackEnrollmentContext,
			final Map<String, String> extRefs) {
		
		final ConnectionLock dbConnectionLock = AttemptTracker.getLock(this.enrollmentService, this.enrollment);
		
		CourseSession existingChildSection = this.enrollment.getCourseSession(con);
		
		this.enrollment.getTrace().mark(11);
		// translate is true only when a request context exists and its session-prompt feature is
		// enabled. It controls SELECT_SESSION_NEEDED entries and the no-modules check at the end.
		boolean translate = false;
		if (this.enrollmentService.getRequestContext() != null) {
			translate = this.enrollmentService.getRequestContext().getSettings().getFeatures().isSessionPromptEnabled();
		}
		
		try {
			AttemptTracker.prepare(this.enrollmentService, con, this.enrollment);
			
			EnrollmentOrigin enrollmentOrigin = this.enrollment.getOrigin(); 
			
			// Whether autopay is allowed feeds into the origin's validation list below.
			boolean autopayEnabled = EnrollmentRecord.allowsAutopay(this.enrollment.getCatalogItem(con), enrollmentOrigin, this.enrollment.getPaymentInfo());
					
			// The reference date is the existing enrollment's start date.
			this.enrollment.setReferenceDate(existingChildEnrollment.getStartDate());
			String parentCourseId = this.enrollment.getItemId();
			String parentParticipantId = this.enrollment.getCourseId();
			
			// A validation failure throws, and the catch at the end turns it into an outcome, as
			// it does for every other exception in this method.
			ActionOutcome moduleEnrollmentStatus = this.enrollmentService.validate(
					this.enrollment, con, 
					existingChildSection, 
					enrollmentOrigin.getValidations(this.enrollment, 
					 existingChildEnrollment, 
					  autopayEnabled, 
					  this.enrollmentService.getRequestContext()));
			
			if (moduleEnrollmentStatus != ActionOutcome.VALIDATION_OK_SO_FAR) {
				throw new EnrollmentException(moduleEnrollmentStatus);
			}
			if (this.enrollmentService.context != null) {
				// A custom enrollment section hands the whole enrollment to the custom policy.
				// That branch always leaves through an EnrollmentException carrying the policy's
				// result, so no modules are enrolled.
				if (this.enrollmentService.context.getSettings().getFeatures().isCustomPolicyEnabled()
						&& existingChildSection.isCustomEnrollment()) {
					ActionOutcome customStatus = CustomEnrollmentPolicy.apply(con, this.enrollmentService.context, this.enrollment,
							AttemptTracker.getActingUser(this.enrollmentService),
							Layout2.forContext(this.enrollmentService.context),
							AttemptTracker.getSignatureInfo(this.enrollmentService));
					throw new EnrollmentException(customStatus);
				}
			}
			
			this.loadCompletionData(con);
			
			ActionOutcome resultStatus = ActionOutcome.VALIDATION_OK_SO_FAR;
			
			// Children are reset before modules are enrolled; each nested enrollInProgram call
			// adds its record to this list.
			this.enrollment.setChildren(new ArrayList<EnrollmentRecord>());
			// Modules are listed by the record's item ID and course ID.
			List<CourseItem> nss = CourseDao.getModules(con, parentCourseId, 
					parentParticipantId);
			
			boolean createEntry = true;
			// Same approval rule as in enrollInResource: a created request replaces the entry
			// written below.
			if (hasPendingEnrollment(con, existingChildSection.getCourseId())) {
				createEntry = !requestApproval(con, existingChildSection.getCourseId(), trackEnrollmentContext); //returns true if created ok
			}

			if (createEntry) {
				EntryType entryTypeToRecord;
				Timestamp autoAgreementLastUpdated;
				// With attendance a new entry is written: administrative for setup, DEACTIVATED
				// for retired records, otherwise NOT_STARTED. SELECT_SESSION_NEEDED replaces any
				// of these for prompt-user sections when translate is on.
				if (this.enrollment.hasAttendance()) {
					if (enrollmentOrigin == EnrollmentOrigin.ADMINISTRATOR_SETUP) {
						entryTypeToRecord = EntryType.ADMINISTRATIVE_ENTRY;
					} else if (this.enrollment.isRetired()) {
						entryTypeToRecord = EntryType.DEACTIVATED; 
					} else {
						entryTypeToRecord = EntryType.NOT_STARTED;
					}

					if (translate && AudienceType.PROMPT_USER.equals(existingChildSection.getAudienceType())) {
						entryTypeToRecord = EntryType.SELECT_SESSION_NEEDED;
					}
					
					AttemptTracker.recordEntry(this.enrollmentService, 
							con, this.enrollment, entryTypeToRecord,
							dbConnectionLock, 
							trackEnrollmentContext);
					// Unlike enrollAndValidate, the item is queued whatever entry type was
					// written.
					AttemptTracker.getQueuedItemIds(this.enrollmentService).add(this.enrollment.getItemId());
					// autoAgreementLastUpdated is the enrollment date here and the entry's start
					// date in the no-attendance branch; isSkipped uses it for each module.
					autoAgreementLastUpdated = this.enrollment.getEnrollmentDate();
					if (this.enrollment.getOrigin() == EnrollmentOrigin.AUTO_ENROLL 
						|| this.enrollment.getOrigin() == EnrollmentOrigin.PROGRAM_UPDATE) {
						if (this.enrollment.getNavPage() == NavPage.homePage) {
							AttemptTracker.getEnrolledPages(this.enrollmentService).put(this.enrollment.getEntryId(), NavPage.homePage);
						}
					}
				} else { //course row gets created without entry for courses without attendance
					Enrollment2 et = new EnrollmentDao(con).loadEntry(
							this.enrollment.getEntryId());
					if (this.enrollment.getOrigin() == EnrollmentOrigin.APPROVAL) {
						et.setApprovalInfo(this.enrollment.getApprovalInfo()); 
						if (this.enrollment.getStartDate() != null) {
							et.setStartDate(this.enrollment.getStartDate());
						}
						et.setLocked(false); 
						et.setDueDate(this.enrollment.getDueDate());
						new EnrollmentDao(con).update(et, 
								dbConnectionLock, 
								AttemptTracker.getActingUser(this.enrollmentService), this.enrollment.getSessionOrigin());
						
					}
					entryTypeToRecord = EntryType.NOT_STARTED;
					if (translate && AudienceType.PROMPT_USER.equals(existingChildSection.getAudienceType())) {
						entryTypeToRecord = EntryType.SELECT_SESSION_NEEDED;
					}
						
					AttemptTracker.updateEntry(this.enrollmentService, 
							con, 
							et, 
							this.enrollment,
							entryTypeToRecord,
							false,
							false,
							null,
							null,
							this.enrollment.getSessionOrigin());
					autoAgreementLastUpdated = et.getStartDate(); 
				}
						
				// -1 means no sequence position is set. For sequential records the first module
				// reached sets the position to its order, and only the module whose order equals
				// it gets a sequence ordinal. Example: orders 0, 1, 2 give module 0 ordinal 0 and
				// the others -1. After a completed, credited module the position resets to -1, so
				// the next module takes over.
				int autoAgreementOrdinal = -1;
				Timestamp autoAgreementDueDate = this.enrollment.getAgreementDueDate();
				
				// Standalone enrollments enroll no modules; the module list is not used.
				if (!existingChildEnrollment.isStandalone()) {
					for (CourseItem ns : nss) { 
						if ((autoAgreementOrdinal == -1 && this.enrollment.isSequential())) {
							autoAgreementOrdinal = ns.getOrder(); 
						}
						String currentCourseId = ns.getCatalogItemId();
						String courseParticipationGroupId = ns.getGroupId();
		
						// Each module gets its own EnrollmentRecord, built from the cached catalog
						// item and the learner's translation for the module's group.
						CatalogItem resourceCatalogItem = this.enrollmentService.context.getItemCache().getItem(con, currentCourseId);
						LearningObjectTranslation ct = resourceCatalogItem.getTranslation(
								this.learner, 
								courseParticipationGroupId,
								con);
		
						EnrollmentRecord foundResourceEnrollment = new EnrollmentRecord(this.learner,
								resourceCatalogItem,
								courseParticipationGroupId,
								ct,
								AttemptTracker.getEnrollmentSource(this.enrollmentService), 
								this.enrollment.getApproverId(), 
								existingChildEnrollment.getEnrollmentDate());
						
						// The child takes its retired and suspended flags from this record and
						// points to this record's entry as its parent.
						foundResourceEnrollment.setRetired(this.enrollment.isRetired()); 
						foundResourceEnrollment.setParentEntryId(this.enrollment.getEntryId());
						foundResourceEnrollment.setSuspended(this.enrollment.isSuspended());
						int sequenceOrdinal = autoAgreementOrdinal == ns.getOrder() ? autoAgreementOrdinal : -1;
						foundResourceEnrollment.setSequencePosition(
								new SequencePosition(Integer.valueOf(sequenceOrdinal), autoAgreementDueDate));
						
						// Modules that isSkipped does not skip get IDs and an assessor, and their
						// child entry is created first. Administrator setups, and modules whose
						// child entry was not created, go no further. Skipped modules miss these
						// steps but are still enrolled below.
						if (!AttemptTracker.isSkipped(this.enrollmentService, ns, 
								autoAgreementOrdinal, 
								autoAgreementDueDate, 
								existingChildEnrollment, 
								autoAgreementLastUpdated)) {
							foundResourceEnrollment.setItemId(this.enrollment.getItemId());
							foundResourceEnrollment.setCourseId(this.enrollment.getCourseId());
							foundResourceEnrollment.setAssessor(AttemptTracker.getAssessorFor(this.enrollmentService, con, existingChildEnrollment, this.enrollment)); //child node assessor
							if (enrollmentOrigin == EnrollmentOrigin.ADMINISTRATOR_SETUP) {
								continue;
							}
							if (!AttemptTracker.createChildEntry(this.enrollmentService, con, foundResourceEnrollment, this.enrollment, null)) {
								continue;
							}
						}
						
						if ("".equals(existingChildSection.getDurationRule())) {
							if (ns.getOrder() == 0) {
								foundResourceEnrollment.setModuleDueDate(existingChildSection.getControlEndDate()); //control end date for the first module
							}
						} else if ("".equals(existingChildSection.getDurationRule())) {
							foundResourceEnrollment.setModuleDueDate(ns.getDueDate());
						} else if ("".equals(existingChildSection.getDurationRule())) {
							final Timestamp lithiumEndDate = EKPDate.getDaysFromInputDate(ns.getDueDays(), 
									EKPDate.systemCalendarFactory(), foundResourceEnrollment.getEnrollmentDate());
							
							final Calendar systemDueDate = Calendar.getInstance();
							systemDueDate.setTimeInMillis(lithiumEndDate.getTime());
							EKPDate.setToStartOfDay(systemDueDate);
							foundResourceEnrollment.setModuleDueDate(new Timestamp(systemDueDate.getTimeInMillis()));
						} else {
							foundResourceEnrollment.setModuleDueDate(this.enrollment.getDueDate());
						}
						// Assignments and completion history come from this record; if that
						// history is not empty, nested calls to loadCompletionData skip the
						// transcript read.
						foundResourceEnrollment.setAssignments(this.enrollment.getAssignments(con));
						foundResourceEnrollment.setCompletionHistory(this.enrollment.getCompletionHistory());
						
						// Each module is enrolled by a new processor with modifyParentParent true,
						// sharing the tracker, learner, status map and lock.
						resultStatus = new EnrollmentProcessor(this.enrollmentService, 
								foundResourceEnrollment, this.learner).enrollInProgram(
								con,
								existingChildEnrollment,
								this.enrollment,
								statusMap, 
								dbConnectionLock,
								true,
								extRefs);
						// Failures are traced with the module's item ID and the English
						// description of its outcome.
						if (!resultStatus.successful) {
							AbstractLogger.getInstance().autoenrollTrace(decryptString(-2083, -16362) + foundResourceEnrollment.getItemId()
									+ decryptString(-2081, 4261)
									+ BundleLoader.getBundle(Locale.ENGLISH).getString(foundResourceEnrollment.getOutcome().descBundleKey));
						}
						
						//case numbers come from the switch table generated for ActionOutcome
						switch (EnrollmentSwitchMap.outcomeCases[resultStatus.ordinal()]) {
							// Case 5 moves on to the next module, case 6 marks this record
							// WAITLISTED and moves on, and cases 7 to 11 copy the module's
							// progress. Any other case copies the module's prerequisite outcome,
							// if present, and aborts through EnrollmentException.
							case 5:
								break;
							case 6:
								this.enrollment.setOutcome(ActionOutcome.WAITLISTED);
								break;
							case 7:
							case 8:
							case 9:
							case 10:
							case 11:
								this.enrollment.setProgress(foundResourceEnrollment.getProgress());
								break;
							default: {
								ActionOutcome prereqs = foundResourceEnrollment.getPrerequisiteOutcome(); 
								if (prereqs != null) {
									this.enrollment.setPrerequisiteOutcome(prereqs);
								} 
								throw new EnrollmentException(resultStatus);
							} 
						}
						// A sequential module credited with a completed entry frees the sequence
						// position, and its completion date is merged into the agreement due date
						// through Clock.merge.
						if (foundResourceEnrollment.isSequential()
								&& foundResourceEnrollment.getOutcome() == ActionOutcome.CREDIT_GIVEN
								&& foundResourceEnrollment.getCreditEntryId() != null) { 
							Optional et2 = new EnrollmentDao(con).findEntry(
									foundResourceEnrollment.getCreditEntryId());
							if (et2.isPresent() 
									&& EntryType.isCompleted(((Enrollment2) et2.get()).getStatus())) {
									autoAgreementOrdinal = -1;
									autoAgreementDueDate = Clock.merge(autoAgreementDueDate, ((Enrollment2) et2.get()).getCompletionDate());
							}
						}
					}
				}
			}
			// Without translate, the no-modules check is skipped for administrator setups. With
			// translate, prompt-user sections that have modules report MODULES_IN_LP, and other
			// sections get the no-modules check.
			if (!translate) {
				if (enrollmentOrigin != EnrollmentOrigin.ADMINISTRATOR_SETUP) {
					resultStatus = this.resolveNoModulesStatus(existingChildSection, resultStatus);
				}
			} else if (AudienceType.PROMPT_USER.equals(existingChildSection.getAudienceType())) {
				if (!existingChildSection.getModules().isEmpty()) {
					resultStatus = ActionOutcome.MODULES_IN_LP;
				}
			} else {
				resultStatus = this.resolveNoModulesStatus(existingChildSection, resultStatus);
			}
			
			// Waitlisted results save the waitlist and return the record's outcome; any other
			// non-pass result throws into the catch below.
			if (resultStatus != ActionOutcome.VALIDATION_OK_SO_FAR
					|| ActionOutcome.WAITLISTED.equals(this.enrollment.getOutcome())) {
				if (ActionOutcome.WAITLISTED.equals(resultStatus)
					|| ActionOutcome.WAITLISTED.equals(this.enrollment.getOutcome())) {
					//waitlisted enrollments are saved below
				} else {
					throw new EnrollmentException(resultStatus);
				}
				AttemptTracker.saveWaitlist(this.enrollmentService, con, dbConnectionLock,
						AttemptTracker.getEnrollmentsToUpdate(this.enrollmentService),
						AttemptTracker.getEnrolledEntryIds(this.enrollmentService));
				return this.enrollment.getOutcome();
			} else {
				// On a clean pass the outcome is set to SUCCESSFUL and then replaced by
				// finishEnrollment's result.
				this.enrollment.setOutcome(ActionOutcome.SUCCESSFUL);
				
				// Only a record that is also the existing child enrollment completes pending
				// enrollments in finishEnrollment. Waitlist upgrades and administrator setups pass
				// true to skip the registrar entry.
				final boolean isStartingEnrollment = this.enrollment == existingChildEnrollment;
				boolean wasMysterySeatingEnrollment = false;
				if (this.enrollment.getOrigin() != EnrollmentOrigin.WAITLIST_UPGRADE
						&& this.enrollment.getOrigin() != EnrollmentOrigin.ADMINISTRATOR_SETUP) {
				} else {
					wasMysterySeatingEnrollment = true;
				}
				this.enrollment.setOutcome(this.finishEnrollment(con, 
						isStartingEnrollment, 
						wasMysterySeatingEnrollment,
						this.enrollment.getSessionOrigin(),
						extRefs));
				AttemptTracker.getEnrolledPages(this.enrollmentService).put(this.enrollment.getEntryId(), this.enrollment.getNavPage());
				AttemptTracker.getEnrolledEntryIds(this.enrollmentService).add(this.enrollment.getEntryId());
			}
		} catch (Exception e) {
			// Any exception, including the EnrollmentExceptions thrown above, becomes an outcome
			// through the tracker's failure handler, so this method returns an outcome instead of
			// throwing.
			this.enrollment.setOutcome(AttemptTracker.handleFailure(this.enrollmentService, con, dbConnectionLock, e));
		}
		return this.enrollment.getOutcome();
	}
	
	/**
	 * Returns NO_MODULES_IN_LP if the session has no modules, or if it is not
	 * optional and requires no credits; otherwise returns the given status.
	 * @param cs session to check
	 * @param status current status
	 * @return NO_MODULES_IN_LP or the existing status
	 */
	private ActionOutcome resolveNoModulesStatus(CourseSession cs, ActionOutcome status) {
		// Example: a required session with three modules and a minimum of 0 credits gives
		// NO_MODULES_IN_LP; with a minimum of 2 credits the given status passes through.
		if (cs.getModules().isEmpty()) {
		} else if (cs.isOptional()) {
			return status;
		} else if (cs.getMinimumCredits() != 0) {
			return status;
		}
		return ActionOutcome.NO_MODULES_IN_LP;
	}
	
	private void loadCompletionData(final Connection con) {
		// The transcript is read only when the history is empty, so repeated calls during one run
		// read it once as long as it returned entries.
		if (this.enrollment.getCompletionHistory().isEmpty()) {
			UserAssignment curUser = this.enrollment.getUser(con);
			TranscriptTable trackItem = new TranscriptDao(this.enrollmentService.context, con).getTranscript(curUser.getId());
			this.enrollment.getCompletionHistory().putAll(trackItem.getEntries());
		}
		
	}

	/**
	 * Static bridges that let other classes reach private members: the waitlist notification, the
	 * child-module enrollment and the record.
	 */
	static void applyEnrollmentStatus(EnrollmentProcessor processor, Connection con, ActionOutcome enrollmentStatus) {
		processor.applyEnrollmentStatus(con, enrollmentStatus);
	}

	static ActionOutcome enrollChildModules(EnrollmentProcessor processor, Connection con,
			EnrollmentRecord existingChildEnrollment, Map statusMap, boolean trackEnrollmentContext, Map extRefs) {
		return processor.enrollChildModules(con, existingChildEnrollment, statusMap, trackEnrollmentContext, extRefs);
	}

	static EnrollmentRecord getEnrollment(EnrollmentProcessor processor) {
		return processor.enrollment;
	}

	private static String decryptString(int id, int key) {
		// The low 16 bits of id XORed with the constant choose the table slot; only four slots
		// exist.
		int index = (id ^ 0xfffff7de) & 0xffff;
		// Each slot is decoded on its first request and served from the cache afterwards.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the first stored character selects a seed from a fixed 256-entry
			// table.
			switch (chars[0] & 0xff) {
				case 0: seed = 32; break;
				case 1: seed = 137; break;
				case 2: seed = 14; break;
				case 3: seed = 118; break;
				case 4: seed = 135; break;
				case 5: seed = 214; break;
				case 6: seed = 163; break;
				case 7: seed = 37; break;
				case 8: seed = 221; break;
				case 9: seed = 170; break;
				case 10: seed = 216; break;
				case 11: seed = 104; break;
				case 12: seed = 144; break;
				case 13: seed = 9; break;
				case 14: seed = 117; break;
				case 15: seed = 218; break;
				case 16: seed = 126; break;
				case 17: seed = 196; break;
				case 18: seed = 112; break;
				case 19: seed = 40; break;
				case 20: seed = 165; break;
				case 21: seed = 142; break;
				case 22: seed = 217; break;
				case 23: seed = 195; break;
				case 24: seed = 91; break;
				case 25: seed = 121; break;
				case 26: seed = 27; break;
				case 27: seed = 149; break;
				case 28: seed = 50; break;
				case 29: seed = 95; break;
				case 30: seed = 169; break;
				case 31: seed = 191; break;
				case 32: seed = 75; break;
				case 33: seed = 194; break;
				case 34: seed = 206; break;
				case 35: seed = 139; break;
				case 36: seed = 246; break;
				case 37: seed = 8; break;
				case 38: seed = 192; break;
				case 39: seed = 88; break;
				case 40: seed = 122; break;
				case 41: seed = 115; break;
				case 42: seed = 82; break;
				case 43: seed = 97; break;
				case 44: seed = 103; break;
				case 45: seed = 129; break;
				case 46: seed = 203; break;
				case 47: seed = 172; break;
				case 48: seed = 180; break;
				case 49: seed = 100; break;
				case 50: seed = 2; break;
				case 51: seed = 197; break;
				case 52: seed = 19; break;
				case 53: seed = 193; break;
				case 54: seed = 6; break;
				case 55: seed = 225; break;
				case 56: seed = 222; break;
				case 57: seed = 64; break;
				case 58: seed = 253; break;
				case 59: seed = 113; break;
				case 60: seed = 102; break;
				case 61: seed = 39; break;
				case 62: seed = 201; break;
				case 63: seed = 46; break;
				case 64: seed = 44; break;
				case 65: seed = 21; break;
				case 66: seed = 202; break;
				case 67: seed = 54; break;
				case 68: seed = 17; break;
				case 69: seed = 238; break;
				case 70: seed = 219; break;
				case 71: seed = 124; break;
				case 72: seed = 74; break;
				case 73: seed = 248; break;
				case 74: seed = 186; break;
				case 75: seed = 57; break;
				case 76: seed = 90; break;
				case 77: seed = 241; break;
				case 78: seed = 24; break;
				case 79: seed = 72; break;
				case 80: seed = 79; break;
				case 81: seed = 70; break;
				case 82: seed = 20; break;
				case 83: seed = 166; break;
				case 84: seed = 18; break;
				case 85: seed = 94; break;
				case 86: seed = 22; break;
				case 87: seed = 215; break;
				case 88: seed = 67; break;
				case 89: seed = 58; break;
				case 90: seed = 130; break;
				case 91: seed = 123; break;
				case 92: seed = 43; break;
				case 93: seed = 56; break;
				case 94: seed = 237; break;
				case 95: seed = 0; break;
				case 96: seed = 29; break;
				case 97: seed = 200; break;
				case 98: seed = 52; break;
				case 99: seed = 184; break;
				case 100: seed = 178; break;
				case 101: seed = 220; break;
				case 102: seed = 76; break;
				case 103: seed = 109; break;
				case 104: seed = 223; break;
				case 105: seed = 15; break;
				case 106: seed = 55; break;
				case 107: seed = 255; break;
				case 108: seed = 96; break;
				case 109: seed = 5; break;
				case 110: seed = 171; break;
				case 111: seed = 207; break;
				case 112: seed = 25; break;
				case 113: seed = 146; break;
				case 114: seed = 182; break;
				case 115: seed = 13; break;
				case 116: seed = 213; break;
				case 117: seed = 111; break;
				case 118: seed = 227; break;
				case 119: seed = 160; break;
				case 120: seed = 132; break;
				case 121: seed = 145; break;
				case 122: seed = 61; break;
				case 123: seed = 204; break;
				case 124: seed = 12; break;
				case 125: seed = 66; break;
				case 126: seed = 143; break;
				case 127: seed = 71; break;
				case 128: seed = 162; break;
				case 129: seed = 78; break;
				case 130: seed = 105; break;
				case 131: seed = 69; break;
				case 132: seed = 77; break;
				case 133: seed = 233; break;
				case 134: seed = 199; break;
				case 135: seed = 245; break;
				case 136: seed = 138; break;
				case 137: seed = 7; break;
				case 138: seed = 230; break;
				case 139: seed = 242; break;
				case 140: seed = 228; break;
				case 141: seed = 92; break;
				case 142: seed = 93; break;
				case 143: seed = 48; break;
				case 144: seed = 254; break;
				case 145: seed = 33; break;
				case 146: seed = 243; break;
				case 147: seed = 53; break;
				case 148: seed = 65; break;
				case 149: seed = 231; break;
				case 150: seed = 1; break;
				case 151: seed = 198; break;
				case 152: seed = 120; break;
				case 153: seed = 73; break;
				case 154: seed = 89; break;
				case 155: seed = 249; break;
				case 156: seed = 212; break;
				case 157: seed = 26; break;
				case 158: seed = 45; break;
				case 159: seed = 210; break;
				case 160: seed = 98; break;
				case 161: seed = 239; break;
				case 162: seed = 59; break;
				case 163: seed = 251; break;
				case 164: seed = 60; break;
				case 165: seed = 134; break;
				case 166: seed = 81; break;
				case 167: seed = 147; break;
				case 168: seed = 141; break;
				case 169: seed = 185; break;
				case 170: seed = 151; break;
				case 171: seed = 181; break;
				case 172: seed = 156; break;
				case 173: seed = 99; break;
				case 174: seed = 114; break;
				case 175: seed = 188; break;
				case 176: seed = 152; break;
				case 177: seed = 234; break;
				case 178: seed = 208; break;
				case 179: seed = 168; break;
				case 180: seed = 189; break;
				case 181: seed = 164; break;
				case 182: seed = 247; break;
				case 183: seed = 38; break;
				case 184: seed = 150; break;
				case 185: seed = 28; break;
				case 186: seed = 10; break;
				case 187: seed = 30; break;
				case 188: seed = 157; break;
				case 189: seed = 68; break;
				case 190: seed = 108; break;
				case 191: seed = 42; break;
				case 192: seed = 80; break;
				case 193: seed = 153; break;
				case 194: seed = 179; break;
				case 195: seed = 3; break;
				case 196: seed = 35; break;
				case 197: seed = 174; break;
				case 198: seed = 235; break;
				case 199: seed = 62; break;
				case 200: seed = 106; break;
				case 201: seed = 41; break;
				case 202: seed = 83; break;
				case 203: seed = 148; break;
				case 204: seed = 16; break;
				case 205: seed = 11; break;
				case 206: seed = 107; break;
				case 207: seed = 51; break;
				case 208: seed = 244; break;
				case 209: seed = 252; break;
				case 210: seed = 183; break;
				case 211: seed = 119; break;
				case 212: seed = 49; break;
				case 213: seed = 127; break;
				case 214: seed = 173; break;
				case 215: seed = 154; break;
				case 216: seed = 131; break;
				case 217: seed = 4; break;
				case 218: seed = 110; break;
				case 219: seed = 175; break;
				case 220: seed = 133; break;
				case 221: seed = 159; break;
				case 222: seed = 224; break;
				case 223: seed = 158; break;
				case 224: seed = 85; break;
				case 225: seed = 232; break;
				case 226: seed = 211; break;
				case 227: seed = 116; break;
				case 228: seed = 176; break;
				case 229: seed = 125; break;
				case 230: seed = 187; break;
				case 231: seed = 101; break;
				case 232: seed = 36; break;
				case 233: seed = 190; break;
				case 234: seed = 23; break;
				case 235: seed = 177; break;
				case 236: seed = 250; break;
				case 237: seed = 140; break;
				case 238: seed = 205; break;
				case 239: seed = 128; break;
				case 240: seed = 34; break;
				case 241: seed = 161; break;
				case 242: seed = 229; break;
				case 243: seed = 155; break;
				case 244: seed = 226; break;
				case 245: seed = 136; break;
				case 246: seed = 240; break;
				case 247: seed = 63; break;
				case 248: seed = 31; break;
				case 249: seed = 84; break;
				case 250: seed = 209; break;
				case 251: seed = 47; break;
				case 252: seed = 87; break;
				case 253: seed = 236; break;
				case 254: seed = 167; break;
				default: seed = 86; break;
			}
			// Both running keys start from one byte of key minus the seed, wrapped into 0 to 255.
			// Example: a low byte of 10 and a seed of 20 give -10, which wraps to 246.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// oddKey is built the same way from the second byte of key.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each keep their own key. After each character, the key is
			// rotated right by three bits within a byte and XORed with the decoded character, so
			// each output depends on all earlier characters in its lane.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded text is interned and cached in its slot for later calls.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
