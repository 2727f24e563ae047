/*
 * Drives one learner's enrollment in a course item and, through recursion, in the modules of a
 * learning program, writing transcripts and recording outcomes along the way. The public enroll
 * method prepares the root record and runs an EnrollmentTask inside a transaction. On the program
 * path, enrollChild builds one CourseEnrollmentProcessor per course item and calls
 * enrollWithPrerequisites, which calls enrollResource for session-based offerings. Each processor
 * works on one CourseEnrollment but shares a Course3 engine, whose collections (pending
 * enrollments, enrolled ids, started course ids, module maps) accumulate across the whole run.
 * Hard failures inside the tree travel upward as ScheduleException carrying an EnrollmentStatus;
 * most other paths return a status directly.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.validation.VirtualClassroomValidator;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseOffering;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.allocation.SessionSelectionMode;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.catalog.CatalogDates;
import com.lorlator.appl.course.approval.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.items.CourseItem;
import com.lorlator.appl.items.CourseVersion;
import com.lorlator.appl.items.CourseVersionLookup;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.transcript.DateLimit;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.jlr.appl.validation.WaitlistPolicyEvaluator;
import com.lorlator.custom.rules.CustomEnrollmentRule;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.appl.course.CourseEnrollmentDao;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.appl.course.CourseResourceDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptBatchDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.DataAccess;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Messages;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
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
 * A processor is created per enrollment record: enroll works on the record given to the
 * constructor, and enrollChild constructs a fresh processor for every course item it enrolls,
 * passing the same engine and learner.
 */
public final class CourseEnrollmentProcessor
{
  /**
   * The enrollment this processor works on. Almost every step reads and changes it (status, ids,
   * dates, parent links), so its status after a call is part of the result that callers read back.
   */
  private final CourseEnrollment enrollmentRecord;
  /**
   * Passed unchanged to every child processor. enrollChild also uses it to load each item's
   * learning object.
   */
  private final User learner;
  /**
   * Shared by the parent processor and every child it creates. The collections reached through
   * Course3's static accessors therefore collect results from the whole enrollment tree.
   * Package-visible rather than private.
   */
  final Course3 enrollmentEngine;
  /**
   * Filled once by the static initializer. Each slot still needs decodeString's per-call key
   * before it yields its text.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings. A slot stays null until decodeString first computes it;
   * after that the interned result is returned directly.
   */
  private static final String[] decodedStrings;

  // Unpacks the encoded string table read by decodeString.
  static
  {
    // Four slots: the loop stores one entry per chunk across both tables, so the two packed inputs
    // together must yield no more than four chunks.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first chunk only. Later lengths are read from the packed text itself, from the
    // char stored just after each chunk.
    char chunkLength = '\u0018';
    // Starts at -1 because the loop pre-increments it. The first chunk spans 0 to 24; position
    // then lands on 24, which holds the next length, and the next pass steps past it to 25.
    int position = -1;
    int key = 31;
    boolean secondTable = false;
    while (true)
    {
      position++;
      char[] chunk = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles with period 7 over the chunk index and is combined with the table key,
        // so index 0 and index 7 use the same mask.
        switch (index % 7)
        {
        case 0: mask = 51; break;
        case 1: mask = 221; break;
        case 2: mask = 15; break;
        case 3: mask = 159; break;
        case 4: mask = 61; break;
        case 5: mask = 169; break;
        default: mask = 98; break;
        }
        // Each char is XORed with key ^ mask here. decodeString applies a second, per-call pass
        // later.
        chunk[index] = (char)(chunk[index] ^ (key ^ mask));
        index++;
      } while (index < chunk.length);
      // Each chunk becomes one interned entry, stored in order across both tables. decodeString
      // later selects these entries by slot.
      decoded[count++] = new String(chunk).intern();
      position += chunkLength;
      // More packed text remains, so the next chunk's length is read and the loop continues in the
      // same table.
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      // Once the second table is exhausted the loop ends; secondTable prevents a third pass.
      if (secondTable)
      {
        break;
      }
      // Switches to the second packed table. It restarts at position -1 with its own first-chunk
      // length of 23 and key 158, while count keeps running so its entries follow those of the
      // first table.
      secondTable = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0017';
      position = -1;
      key = 158;
    }
    encodedStrings = decoded;
    decodedStrings = new String[4];
  }

  /**
   * Stores the shared engine, the record this processor will change, and the learner. Nothing is
   * loaded or validated until a processing method is called.
   */
  public CourseEnrollmentProcessor(Course3 ce, CourseEnrollment enrollmentRecord, User learner)
  {
    this.enrollmentEngine = ce;
    this.enrollmentRecord = enrollmentRecord;
    this.learner = learner;
  }

  /**
   * Asks Course3.checkEnrollment about the module the record resolves for this learner and the
   * record's assignment type. Only a non-SUCCESSFUL result is written into the record, so on
   * success the record keeps whatever status earlier steps gave it.
   */
  final EnrollmentStatus checkEligibility(Connection sql)
  {
    EnrollmentStatus status = Course3.checkEnrollment(this.enrollmentEngine, 
      this.enrollmentRecord.resolveModule(sql, this.learner), this.enrollmentRecord.getAssignmentType());
    if (status != EnrollmentStatus.SUCCESSFUL) {
      this.enrollmentRecord.setStatus(status);
    }

    return status;
  }

  /**
   * Performs the final enrollment writes once validation has passed: form check, eligibility,
   * e-signature placeholder, resource sync, then component enrollment. Callers in this class reach
   * it through enrollInternal, which turns its two checked exceptions into statuses.
   */
  final EnrollmentStatus processEnrollment(Connection sql, boolean independentAssignment, ESignature2 eSignatureClient, Map<String, String> transferredClassCreditModules)
    throws EnrollmentException, CourseMessageException
  {
    String module = this.enrollmentRecord.getUserId();
    boolean primaryFlag = CourseStatus.primaryFlag();

    String precursor = this.enrollmentRecord.getCourseId();
    String venture = this.enrollmentRecord.getOfferingId();

    // The submitted-form check runs only for a non-independent assignment whose record has no form
    // yet. enrollInternal passes WAITLIST_UPGRADE as independentAssignment, so upgrades from the
    // waitlist skip this check.
    if ((!independentAssignment) && (this.enrollmentRecord.getSubmittedForm() == null))
    {
      SubmissionChecker sFormChecker = new SubmissionChecker(this.enrollmentEngine.context, sql, 
        Course3.submissionContext(this.enrollmentEngine), eSignatureClient);
      sFormChecker.check(this.enrollmentRecord);
    }

    // status.success gates the rest of the method. A failing status is returned before any
    // e-signature, resource or component rows are written.
    EnrollmentStatus status = checkEligibility(sql);
    if (!status.success) {
      return status;
    }

    // When the record needs an e-signature, ESignature.none() is stored for the user, course and
    // offering at this point.
    if (this.enrollmentRecord.requiresESignature()) {
      CourseEnrollmentDao.saveESignature(sql, module, precursor, venture, 
        ESignature.none());
    }

    CourseResourceDao.sync(sql, module, precursor);

    // Composite modules are enrolled through CompositeEnrollment. If primaryFlag is true that
    // finishes the job; otherwise enrollComponents below also runs for the composite.
    if (this.enrollmentRecord.getModule().isComposite()) {
      CompositeEnrollment.enroll(sql, this.enrollmentRecord, 
        Course3.actor(this.enrollmentEngine).getUserId(), eSignatureClient, 
        Course3.options(this.enrollmentEngine), transferredClassCreditModules);

      if (primaryFlag)
      {
        return status;
      }

    }

    this.enrollmentRecord.enrollComponents(sql, null, Course3.actor(this.enrollmentEngine).getUserId(), eSignatureClient, 
      Course3.options(this.enrollmentEngine), transferredClassCreditModules);

    return status;
  }

  /**
   * Variant used by enrollResource. The record is queued in pendingEnrollments for
   * finishEnrollment instead of being completed now.
   */
  private EnrollmentStatus enrollAndValidate(Connection sql, Map<String, String> transferredClassCreditModules)
  {
    return enrollInternal(sql, transferredClassCreditModules, true);
  }

  /**
   * Variant used by processAdministrativeEnrollment. completeEnrollment runs at once, and the
   * record is also queued only when primaryFlag is false.
   */
  private EnrollmentStatus enrollWithoutApproval(Connection sql, Map<String, String> transferredClassCreditModules)
  {
    return enrollInternal(sql, transferredClassCreditModules, false);
  }

  /**
   * Grants assessor permission if needed, runs processEnrollment, notifies the workflow listener,
   * then either completes the record now or defers it. Every successful pass adds the transcript
   * id to the engine's enrolledIds. Checked exceptions from processEnrollment never escape:
   * EnrollmentException becomes INSUFFICIENT_TOKEN_BALANCE and CourseMessageException becomes
   * UNABLE_TO_DETERMINE_COST.
   */
  private EnrollmentStatus enrollInternal(Connection sql, Map<String, String> transferredClassCreditModules, boolean validate)
  {
    boolean primaryFlag = CourseStatus.primaryFlag();

    // When the record has an assessor, that assessor first gets OTHER_SUPERVISOR_ASSESSMENT
    // permission on the transcript. A SQLException here is logged and ends the call with
    // SYSTEM_ERROR before any enrollment work.
    if (this.enrollmentRecord.getAssessorId() != null) {
      try
      {
        PermissionChecker.grant(sql, this.enrollmentRecord.getTranscriptId(), ObjectType.OTHER_SUPERVISOR_ASSESSMENT, this.enrollmentRecord.getAssessorId());
      }
      catch (SQLException sqlEx)
      {
        BaseLogger.getInstance().log(LogLevel.ERROR, decodeString(-20916, 26479), sqlEx);
        return EnrollmentStatus.SYSTEM_ERROR;
      }
    }

    try
    {
      boolean waitlistUpgrade = this.enrollmentRecord.getAssignmentType() == AssignmentType.WAITLIST_UPGRADE;
      EnrollmentStatus status = processEnrollment(sql, waitlistUpgrade, Course3.eSignature(this.enrollmentEngine), transferredClassCreditModules);
      // The listener is called before the success check, so recordOutcome also sees failing
      // statuses, though it acts only on SUCCESSFUL and WAITLISTED.
      recordOutcome(sql, status);
      if (!status.success) return status;

      // validate=false completes the record immediately; validate=true leaves completion to
      // finishEnrollment, which walks pendingEnrollments. When primaryFlag is false and validate
      // is false, the record is both completed and queued.
      if (!validate)
      {
        Course3.completeEnrollment(this.enrollmentEngine, sql, this.enrollmentRecord);
      }
      if ((validate) || (!primaryFlag))
      {
        Course3.pendingEnrollments(this.enrollmentEngine).add(this.enrollmentRecord);
      }

      Course3.enrolledIds(this.enrollmentEngine).add(this.enrollmentRecord.getTranscriptId());

      return status;
    }
    catch (EnrollmentException ex)
    {
      return EnrollmentStatus.INSUFFICIENT_TOKEN_BALANCE;
    }
    catch (CourseMessageException cEx)
    {
      return EnrollmentStatus.UNABLE_TO_DETERMINE_COST;
    }
  }

  /**
   * Does nothing unless the record has both a workflow and a listener. For SUCCESSFUL or
   * WAITLISTED it registers the transcript id with the listener first, then flushes the listener
   * with the engine's e-signature.
   */
  private void recordOutcome(Connection sql, EnrollmentStatus status)
  {
    if ((this.enrollmentRecord.getWorkflow() == null) || (this.enrollmentRecord.getWorkflow().listener == null)) {
      return;
    }

    if ((status == EnrollmentStatus.SUCCESSFUL) || (status == EnrollmentStatus.WAITLISTED))
    {
      this.enrollmentRecord.getWorkflow().listener.register(this.enrollmentRecord.getTranscriptId());
      this.enrollmentRecord.getWorkflow().listener.flush(sql, Course3.eSignature(this.enrollmentEngine));
    }
  }

  /**
   * Validates an offering with the record's validation plan and the virtual-classroom checks,
   * writes or updates the transcript directly, then completes through enrollWithoutApproval. Any
   * validation result other than VALIDATION_OK_SO_FAR is returned unchanged, and in that case
   * nothing is written.
   */
  final EnrollmentStatus processAdministrativeEnrollment(Connection sql, Map<String, String> transferredModules)
  {
    boolean secondaryFlag = CourseStatus.secondaryFlag();

    // Trace mark 10 tags this path; enrollChild uses 11 and enrollResource uses 12.
    this.enrollmentRecord.getTrace().mark(10);

    // The offering and item are read once here and reused by validation, the virtual-classroom
    // check and the session-selection test below.
    CourseOffering admin = this.enrollmentRecord.getOffering(sql);
    Enrollment course = this.enrollmentRecord.getItem(sql);

    Course3.prepareOffering(this.enrollmentEngine, this.enrollmentRecord, admin);
    Course3.loadEnrollment(this.enrollmentEngine, sql, this.enrollmentRecord);

    EnrollmentStatus stageOutcome = this.enrollmentEngine.validateOffering(this.enrollmentRecord, sql, admin, 
      this.enrollmentRecord.validationPlan(this.enrollmentEngine.configuration, course, admin));

    if (stageOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
      return stageOutcome;
    }

    if (course.isVirtualClassroom()) {
      VirtualClassroomValidator webinarPolicy = new VirtualClassroomValidator(this.enrollmentEngine.context, 
        sql);
      stageOutcome = webinarPolicy.validate(this.enrollmentRecord, admin);
      if (stageOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
        return stageOutcome;
      }
    }

    // Data access for this record, used by the transcript writes below.
    DataAccess configuredModule = Course3.dataAccess(this.enrollmentEngine, this.enrollmentRecord);

    // Catalog settings are filled once per record (see loadCatalogSettings) before any transcript
    // is written.
    loadCatalogSettings(sql);

    // For ADMINISTRATOR_SETUP, only a new record gets an ADMINISTRATIVE_ENTRY row, and the regular
    // setup afterwards runs only when secondaryFlag is true. An existing ADMINISTRATOR_SETUP
    // record skips setup entirely. Other assignment types always run setup.
    boolean continueSetup = true;
    if (this.enrollmentRecord.getAssignmentType() == AssignmentType.ADMINISTRATOR_SETUP) {
      continueSetup = false;
      if (this.enrollmentRecord.isNew())
      {
        TranscriptDao transcriptRepository = new TranscriptDao(sql);
        transcriptRepository.writeEntry(this.enrollmentRecord, 
          CourseStatus.ADMINISTRATIVE_ENTRY, 
          Course3.actor(this.enrollmentEngine).getUserId(), 
          configuredModule, 
          Course3.eSignature(this.enrollmentEngine));
        continueSetup = secondaryFlag;
      }

    }

    if (continueSetup)
    {
      // Initial transcript status is NOT_STARTED, or SELECT_SESSION_NEEDED when the offering asks
      // the user to pick a session.
      CourseStatus phaseStatus = CourseStatus.NOT_STARTED;

      if (admin.getSelectionMode() == SessionSelectionMode.PROMPT_USER) {
        phaseStatus = CourseStatus.SELECT_SESSION_NEEDED;
      }

      boolean updateTranscript = true;
      // A new record gets a transcript (created with validation off), a started-course entry, and
      // a status rollup carrying the requester id. Whether the update block then also runs depends
      // on secondaryFlag. Existing records always reach the update block.
      if (this.enrollmentRecord.isNew()) {
        Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, phaseStatus, configuredModule, 
          false);

        // phaseStatus can only be NOT_STARTED or SELECT_SESSION_NEEDED here, so an offering that
        // prompts for a session is not added to startedCourseIds.
        if ((phaseStatus == CourseStatus.NOT_STARTED) || (phaseStatus == CourseStatus.IN_PROCESS)) {
          Course3.startedCourseIds(this.enrollmentEngine).add(this.enrollmentRecord.getCourseId());
        }

        Course3.rollupStatus(sql, this.enrollmentRecord, phaseStatus, Course3.actor(this.enrollmentEngine), 
          Course3.eSignature(this.enrollmentEngine), 
          this.enrollmentRecord.getRequesterId());

        updateTranscript = secondaryFlag;
      }

      if (updateTranscript)
      {
        Transcript transcript = new TranscriptDao(sql).getTranscript(this.enrollmentRecord.getTranscriptId());

        // An APPROVAL assignment copies the approval onto the transcript, unlocks it, sets the due
        // date and signs it for the record's actor before the update.
        if (this.enrollmentRecord.getAssignmentType() == AssignmentType.APPROVAL) {
          transcript.setApproval(this.enrollmentRecord.getApproval());
          transcript.setLocked(false);
          transcript.setDueDate(this.enrollmentRecord.getDueDate());

          transcript.setESignature(ESignature.forActor(this.enrollmentRecord.getActor()));
        }
        Course3.updateTranscript(this.enrollmentEngine, sql, transcript, this.enrollmentRecord, phaseStatus, 
          false, 
          false, null, null, this.enrollmentRecord.getSource());

        // For APPROVAL, the transcript is read again through a directory-aware DAO. If its stored
        // status differs from phaseStatus after updateTranscript, the in-memory transcript is
        // saved explicitly.
        if (this.enrollmentRecord.getAssignmentType() == AssignmentType.APPROVAL) {
          Transcript checkTranscript = new TranscriptDao(sql, this.enrollmentEngine.context.getDirectory()).getTranscript(this.enrollmentRecord.getTranscriptId());

          if (!phaseStatus.equals(checkTranscript.getStatus())) {
            TranscriptDao transcriptDao = new TranscriptDao(sql, this.enrollmentEngine.context.getDirectory());
            transcriptDao.save(transcript, configuredModule, 
              Course3.actor(this.enrollmentEngine), this.enrollmentRecord.getSource());
          }

        }
      }

    }

    // Whichever branch ran above, enrollment finishes through enrollWithoutApproval, which
    // completes the record immediately.
    return enrollWithoutApproval(sql, transferredModules);
  }

  /**
   * Enrolls the record in a session-based offering, or records a plain resource. Along the way it
   * handles prerequisites, administrator setup, linked and credited transcripts, virtual-classroom
   * checks and approval, then finishes through enrollAndValidate. enrollWithPrerequisites calls it
   * with the parent's transcript id as advertiserId and the root's transcript id as sessionGuid.
   */
  final EnrollmentStatus enrollResource(Connection sql, String advertiserId, String sessionGuid, boolean isLmsLaunch, Map<String, String> transferredModules)
  {
    Course3.loadEnrollment(this.enrollmentEngine, sql, this.enrollmentRecord);

    boolean primaryFlag = CourseStatus.primaryFlag();

    this.enrollmentRecord.getTrace().mark(12);

    DataAccess configuredModule = Course3.dataAccess(this.enrollmentEngine, this.enrollmentRecord);

    CourseOffering admin = this.enrollmentRecord.getOffering(sql);

    boolean autoEnroll = false;
    // Auto-enrollment counts only when the assignment type is AUTO_ENROLL and the configuration
    // has auto-enrollment enabled.
    if (this.enrollmentRecord.getAssignmentType() == AssignmentType.AUTO_ENROLL) {
      boolean enableAutoEnroll = this.enrollmentEngine.configuration.getAutoEnrollment().isEnabled();
      if (enableAutoEnroll) {
        autoEnroll = true;
      }
    }

    // Prerequisite checks are skipped for auto-enrollment and LMS launches. Otherwise a failing
    // PREREQUISITES step ends the call with that step's status.
    if ((false == autoEnroll) && (false == isLmsLaunch))
    {
      EnrollmentStep stage = EnrollmentStep.PREREQUISITES;

      EnrollmentStatus stageOutcome = stage.evaluate(sql, this.enrollmentEngine, this.enrollmentRecord, admin);

      if (stageOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
        return stageOutcome;
      }
    }

    loadCatalogSettings(sql);

    Module course = this.enrollmentRecord.getModule();
    // A module that is not session-based only gets a RESOURCE transcript entry and returns
    // SUCCESSFUL at once, with no approval, rollup or enrollAndValidate.
    if (!course.isSessionBased()) {
      TranscriptDao transcriptRepository = new TranscriptDao(sql);

      transcriptRepository.writeEntry(this.enrollmentRecord, 
        CourseStatus.RESOURCE, 
        Course3.actor(this.enrollmentEngine).getUserId(), 
        configuredModule, 
        Course3.eSignature(this.enrollmentEngine));
      return EnrollmentStatus.SUCCESSFUL;
    }
    // A new ADMINISTRATOR_SETUP record gets an ADMINISTRATIVE_ENTRY row and its components
    // enrolled (through CompositeEnrollment first when composite), then returns SUCCESSFUL without
    // approval or transcript creation. When primaryFlag is true, a composite stops after
    // CompositeEnrollment.
    if ((this.enrollmentRecord.getAssignmentType() == AssignmentType.ADMINISTRATOR_SETUP) && 
      (this.enrollmentRecord.isNew())) {
      TranscriptDao transcriptRepository = new TranscriptDao(sql);
      transcriptRepository.writeEntry(this.enrollmentRecord, 
        CourseStatus.ADMINISTRATIVE_ENTRY, 
        Course3.actor(this.enrollmentEngine).getUserId(), 
        configuredModule, 
        Course3.eSignature(this.enrollmentEngine));

      if (course.isComposite()) {
        CompositeEnrollment.enroll(sql, this.enrollmentRecord, Course3.actor(this.enrollmentEngine).getUserId(), 
          Course3.eSignature(this.enrollmentEngine), Course3.options(this.enrollmentEngine), 
          transferredModules);
        if (primaryFlag)
        {
          return EnrollmentStatus.SUCCESSFUL;
        }

      }

      this.enrollmentRecord.enrollComponents(sql, null, Course3.actor(this.enrollmentEngine).getUserId(), 
        Course3.eSignature(this.enrollmentEngine), 
        Course3.options(this.enrollmentEngine), 
        transferredModules);
      return EnrollmentStatus.SUCCESSFUL;
    }

    if (this.enrollmentRecord.isNew())
    {
      // Looks for an existing transcript for the same user, course and offering, linked under the
      // parent transcript id passed in as advertiserId.
      String linkToTranscript = new TranscriptDao(sql).findLinkedTranscriptId(this.enrollmentRecord.getUserId(), 
        this.enrollmentRecord.getCourseId(), this.enrollmentRecord.getOfferingId(), advertiserId, null);

      boolean checkCredit = true;
      // Applies to records that are active and have no credit. A blank link resets the record's
      // link and sets its course status to NOT_STARTED; a present link is followed to its source
      // transcript.
      if ((!this.enrollmentRecord.isDeactivated()) && (!Course3.hasCredit(sql, this.enrollmentRecord)))
      {
        if (Validate.isBlank(linkToTranscript))
        {
          this.enrollmentRecord.setLink(null, null);
          this.enrollmentRecord.setCourseStatus(CourseStatus.NOT_STARTED);
        }

        // find(...).get() on Guava's Optional requires the linked transcript to exist. If the
        // source transcript it points to is a SESSION_TRANSFER whose approval was denied, a SHARED
        // transcript is created for this record.
        if ((!Validate.isBlank(linkToTranscript)) || (!primaryFlag))
        {
          Transcript course2Transcript = 
            (Transcript)new TranscriptDao(sql).find(linkToTranscript).get();
          Optional course2TranscriptOpt = new TranscriptDao(sql).find(
            course2Transcript.getSourceTranscriptId());

          if (course2TranscriptOpt.isPresent()) {
            if ((((Transcript)course2TranscriptOpt.get()).getAssignmentType() == AssignmentType.SESSION_TRANSFER) && 
              (((Transcript)course2TranscriptOpt.get()).getStatus() == CourseStatus.APPROVAL_DENIED))
            {
              Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, CourseStatus.SHARED, 
                configuredModule, true);
            }

          }
        }

        // For active records without credit, the credit block below runs only when primaryFlag is
        // false. Records that are deactivated or already have credit always reach it.
        checkCredit = !primaryFlag;
      }

      // A record already marked CREDIT_GIVEN returns CREDIT_GIVEN without approval or
      // enrollAndValidate. Before returning, it creates a SHARED transcript when no link exists,
      // or when the link's source is a denied session transfer.
      if ((checkCredit) && (this.enrollmentRecord.getStatus() == EnrollmentStatus.CREDIT_GIVEN))
      {
        if (Validate.isBlank(linkToTranscript))
        {
          Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, CourseStatus.SHARED, 
            configuredModule, true);
        }

        if ((!Validate.isBlank(linkToTranscript)) || (!primaryFlag))
        {
          Transcript course2Transcript = 
            (Transcript)new TranscriptDao(sql).find(linkToTranscript).get();
          Optional course2TranscriptOpt = new TranscriptDao(sql).find(
            course2Transcript.getSourceTranscriptId());

          if (course2TranscriptOpt.isPresent()) {
            if ((((Transcript)course2TranscriptOpt.get()).getAssignmentType() == AssignmentType.SESSION_TRANSFER) && 
              (((Transcript)course2TranscriptOpt.get()).getStatus() == CourseStatus.APPROVAL_DENIED))
            {
              Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, CourseStatus.SHARED, 
                configuredModule, true);
            }

          }
        }

        return EnrollmentStatus.CREDIT_GIVEN;
      }

    }

    // Virtual-classroom items get an extra validation against the offering, and any result other
    // than VALIDATION_OK_SO_FAR is returned.
    if (this.enrollmentRecord.getItem(sql).isVirtualClassroom()) {
      VirtualClassroomValidator webinarPolicy = new VirtualClassroomValidator(
        this.enrollmentEngine.context, sql);

      EnrollmentStatus stageOutcome = webinarPolicy.validate(this.enrollmentRecord, admin);

      if (stageOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
        return stageOutcome;
      }
    }

    boolean submittedForApproval = false;

    // If the offering's catalog code needs approval, the record is submitted. submitForApproval
    // returns true only when a request was actually made.
    if (isEnrollmentBlocked(sql, admin.getCatalogCode()))
    {
      submittedForApproval = submitForApproval(sql, admin.getCatalogCode(), true);
    }

    // Without an approval request, the transcript is created with the record's course status
    // (DEACTIVATED for deactivated records). NOT_STARTED or IN_PROCESS courses are noted as
    // started, the status is rolled up with sessionGuid, and afterEnrollment runs.
    if (!submittedForApproval) {
      CourseStatus status;

      if (this.enrollmentRecord.isDeactivated())
        status = CourseStatus.DEACTIVATED;
      else {
        status = this.enrollmentRecord.getCourseStatus();
      }

      Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, status, 
        configuredModule, true);

      if ((this.enrollmentRecord.getCourseStatus() == CourseStatus.NOT_STARTED) || 
        (this.enrollmentRecord.getCourseStatus() == CourseStatus.IN_PROCESS)) {
        Course3.startedCourseIds(this.enrollmentEngine).add(this.enrollmentRecord.getCourseId());
      }
      CourseStatus rollupToStatus;

      if (this.enrollmentRecord.isDeactivated())
        rollupToStatus = CourseStatus.DEACTIVATED;
      else {
        rollupToStatus = this.enrollmentRecord.getCourseStatus();
      }

      Course3.rollupStatus(sql, this.enrollmentRecord, 
        rollupToStatus, Course3.actor(this.enrollmentEngine), 
        Course3.eSignature(this.enrollmentEngine), 
        sessionGuid);

      Course3.afterEnrollment(this.enrollmentEngine, sql, this.enrollmentRecord);
    }

    // Both branches end here, including a record just sent for approval. enrollAndValidate defers
    // completion to finishEnrollment.
    return enrollAndValidate(sql, transferredModules);
  }

  /**
   * Decides whether enrolling under the given catalog code needs approval. It is not needed when
   * the record's course version has an approved enrollment for that code, or, for a learning
   * program, when the code is the version's own. Otherwise the version's requiresApproval flag
   * decides. For example, a learning program whose version code equals the argument returns false
   * without looking at approvals.
   */
  private boolean isEnrollmentBlocked(Connection sql, String userLevelEnrollmentReference)
  {
    CourseVersion course = CourseVersionLookup.find(sql, 
      this.enrollmentRecord.getCatalogType(), this.enrollmentRecord.getCatalogId());

    if (Module.LEARNING_PROGRAM.equals(this.enrollmentRecord.getModule()))
    {
      if (course.getCatalogCode().equals(userLevelEnrollmentReference)) {
        return false;
      }
      if (course.findEnrollment(userLevelEnrollmentReference).isApproved()) {
        return false;
      }
    }
    else
    {
      if (course.findEnrollment(userLevelEnrollmentReference).isApproved()) {
        return false;
      }

    }

    if (course.requiresApproval())
    {
      return true;
    }
    return false;
  }

  /**
   * Starts an approval request for the record and marks it PENDING_APPROVAL, returning true only
   * when the request was made. It returns false when the catalog code resolves to zero or several
   * entries, when the engine already holds an approval for the resolved key, or when the record
   * already has a transcript id.
   */
  private boolean submitForApproval(Connection sql, String userLevelEnrollmentReference, boolean failOnExistingLevel)
  {
    CatalogLookup itemLookup = new CatalogLookup(sql);

    Map remoteEnrollment = itemLookup.resolve(Collections.singletonList(userLevelEnrollmentReference));
    if (remoteEnrollment.size() != 1) {
      return false;
    }
    String userGuid = (String)remoteEnrollment.keySet().iterator().next();

    if (false != this.enrollmentEngine.hasApproval(sql, this.enrollmentRecord, userGuid)) {
      return false;
    }

    // The actor's User is loaded and set on the record before the transcript-id check, so this
    // happens even when the method then returns false.
    User enrolledUser = User.load(this.enrollmentEngine.context, sql, this.enrollmentRecord.getActor());
    this.enrollmentRecord.setUser(enrolledUser);

    String internalId = this.enrollmentRecord.getTranscriptId();
    if (!Validate.isBlank(internalId)) {
      return false;
    }

    ContextManager context = this.enrollmentEngine.context;
    CourseEnrollment enrollment = this.enrollmentRecord;
    // The site id from the context configuration is passed as the session argument of
    // requestApproval.
    String sessionGuid = this.enrollmentEngine.context.getConfiguration().getSiteId();
    NameFormat nameFormat = this.enrollmentEngine.context.getNameFormat();
    CalendarFactory calendarFactory = this.enrollmentEngine.context.getCalendarFactory();
    ContextSettings layoutConfig = this.enrollmentEngine.context.getLayoutConfig();

    String userId;
    // The request is signed for the record's actor and carries the requester id when present,
    // otherwise the transcript id.
    ESignature affiliateESignature = ESignature.forActor(this.enrollmentRecord.getActor());
    if (this.enrollmentRecord.getRequesterId() != null)
      userId = this.enrollmentRecord.getRequesterId();
    else {
      userId = this.enrollmentRecord.getTranscriptId();
    }

    ApprovalWorkflow.requestApproval(context, sql, enrollment, sessionGuid, nameFormat, calendarFactory, 
      layoutConfig, null, false, affiliateESignature, userId);

    // The status is changed in storage through Course3.updateStatus (with failOnExistingLevel
    // passed through) and then on the in-memory record.
    Course3.updateStatus(this.enrollmentEngine, sql, this.enrollmentRecord, CourseStatus.PENDING_APPROVAL, 
      failOnExistingLevel);

    this.enrollmentRecord.setStatus(EnrollmentStatus.PENDING_APPROVAL);

    return true;
  }

  /**
   * Enrolls this child record under the parent enrollment course within the root admin, copying
   * ids and links from the parent. A learning-program child recurses through enrollChild. A
   * session-based child is checked for availability, deadline, selection mode, start date,
   * enrollment period and capacity; it may be waitlisted or sent for approval, and otherwise goes
   * to enrollResource. residualOutcomes stores the outcome per course id, so a course met again
   * skips those checks and reports the stored outcome. Hard failures throw ScheduleException.
   */
  final EnrollmentStatus enrollWithPrerequisites(Connection sql, CourseEnrollment admin, CourseEnrollment course, Map<String, EnrollmentStatus> residualOutcomes, DataAccess transcriptRepository, boolean independentAssignment, Map<String, String> transferredModules)
    throws ScheduleException
  {
    EnrollmentStatus stageOutcome = EnrollmentStatus.VALIDATION_OK_SO_FAR;

    boolean primaryFlag = CourseStatus.primaryFlag();

    AssignmentType assignmentCode = course.getAssignmentType();

    Module classType = this.enrollmentRecord.getModule();
    // The child is added to the parent's children before any check, so it stays there even when a
    // check below fails.
    course.getChildren().add(this.enrollmentRecord);

    // Learning programs keep their current status; other modules start as PRELIM_VALIDATION.
    if (classType != Module.LEARNING_PROGRAM) {
      this.enrollmentRecord.setStatus(EnrollmentStatus.PRELIM_VALIDATION);
    }

    // The child takes the parent's course and offering ids, parent link, overriding flag and
    // transcript id. Later lookups in this method use these ids.
    this.enrollmentRecord.setCourseId(course.getCourseId());
    this.enrollmentRecord.setOfferingId(course.getOfferingId());

    this.enrollmentRecord.setParentLink(Course3.parentLink(this.enrollmentEngine, sql, admin, course));

    this.enrollmentRecord.setOverriding(course.isOverriding());

    this.enrollmentRecord.setParent(course);

    this.enrollmentRecord.setParentTranscriptId(course.getTranscriptId());

    // With the waitlist-policy feature on, the evaluator's result is stored on the record even
    // when it is VALIDATION_OK_SO_FAR, and any other result is returned.
    if ((this.enrollmentEngine.context != null) && 
      (this.enrollmentEngine.context.getConfiguration().getFeatures().isWaitlistPolicyEnabled())) {
      EnrollmentStatus waitlistOutcome = WaitlistPolicyEvaluator.evaluate(sql, course, this.enrollmentRecord);
      this.enrollmentRecord.setStatus(waitlistOutcome);
      if (waitlistOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR)
      {
        return waitlistOutcome;
      }
    }

    Enrollment enrollment = this.enrollmentRecord.getItem(sql);

    // Program children inherit assigner, deadline and assignment type, then enroll their own items
    // through enrollChild. An independent assignment passes the root admin to enrollChild.
    // Otherwise the child acts as its own root, which also makes enrollChild finish it as
    // validated.
    if (classType == Module.LEARNING_PROGRAM)
    {
      this.enrollmentRecord.setAssigner(course.getAssigner());
      this.enrollmentRecord.setDeadline(course.getDeadline());
      this.enrollmentRecord.setAssignmentType(assignmentCode);

      CourseVersion rootProgram = ((CourseContainer)enrollment).getVersion(this.enrollmentRecord.getOfferingId());

      // NO_MODULES_IN_LP is the result when the container has no version for the offering id.
      EnrollmentStatus programOutcome = EnrollmentStatus.NO_MODULES_IN_LP;
      if (rootProgram != null)
      {
        Course3.linkToParent(this.enrollmentEngine, sql, this.enrollmentRecord, course, null);
        this.enrollmentRecord.setVersion(rootProgram);
        this.enrollmentRecord.setCatalogEntry((CatalogEntry)rootProgram);
        if (independentAssignment) {
          programOutcome = enrollChild(sql, admin, residualOutcomes, 
            true, 
            transferredModules);
        }
        else {
          programOutcome = enrollChild(sql, this.enrollmentRecord, residualOutcomes, 
            true, 
            transferredModules);
        }
        this.enrollmentRecord.setStatus(programOutcome);

        // Messages from a program whose prerequisites are unfulfilled are copied to the root.
        if (!Prerequisite.isPrerequisiteFulfilled(programOutcome)) {
          admin.addMessages(this.enrollmentRecord.getMessages());
        }

        boolean recordProgram = true;
        // SUCCESSFUL is turned into VALIDATION_OK_SO_FAR so the check below lets it through; any
        // other outcome, WAITLISTED included, ends in ScheduleException. When primaryFlag is
        // false, the outcome is replaced with NO_MODULES_IN_LP further down, so this branch
        // throws.
        if (programOutcome.equals(EnrollmentStatus.SUCCESSFUL)) {
          programOutcome = EnrollmentStatus.VALIDATION_OK_SO_FAR;

          if (primaryFlag) {
            recordProgram = false;
          }
        }
        // An independent program that came back WAITLISTED has its transcript marked as waitlisted
        // for the program offering.
        if ((recordProgram) && (independentAssignment) && 
          (programOutcome.equals(EnrollmentStatus.WAITLISTED))) {
          new TranscriptDao(sql).markWaitlisted(transcriptRepository, this.enrollmentRecord.getTranscriptId(), this.enrollmentRecord.getOfferingId(), 
            Module.LEARNING_PROGRAM);

          if (primaryFlag)
          {
            recordProgram = false;
          }

        }

        // A nested program (whose parent is not the root) is recorded in the engine's
        // programModules under the parent transcript id, unless recordProgram was cleared above.
        if ((recordProgram) && (course != admin))
        {
          Course3.programModules(this.enrollmentEngine).put(course.getTranscriptId(), course.getModule());
        }

        // Rules are copied from the version before its cache is cleared.
        this.enrollmentRecord.setRules(rootProgram.getRules());
        rootProgram.clearCache();

        if (!primaryFlag) {
          programOutcome = EnrollmentStatus.NO_MODULES_IN_LP;
        }
      }

      // Non-OK outcomes leave through ScheduleException. enroll returns the carried status only
      // when that status is marked as not an expected result.
      if (programOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
        throw new ScheduleException(programOutcome);
      }

      if (primaryFlag) {
        return stageOutcome;
      }

    }

    // Non-program children (and programs when primaryFlag is false) continue here. They take the
    // parent's e-signature requirement and load settings through the engine's lookup cache.
    this.enrollmentRecord.setRequiresESignature(course.requiresESignature());
    this.enrollmentRecord.loadSettings(sql, Course3.lookupCache(this.enrollmentEngine));

    if (classType.isSessionBased())
    {
      // A missing offering is logged with the offering id and ends with SYSTEM_ERROR on both the
      // record and the result.
      CourseOffering offering = this.enrollmentRecord.getOffering(sql);
      if (offering == null) {
        BaseLogger.getInstance().error(
          decodeString(-20914, 32127) + 
          this.enrollmentRecord.getOfferingId());
        this.enrollmentRecord.setStatus(EnrollmentStatus.SYSTEM_ERROR);
        return EnrollmentStatus.SYSTEM_ERROR;
      }

      // Only dependent assignments check module availability. A failure stores
      // ENROLLMENT_NOT_AVAILABLE on the record but returns PROGRAM_MODULE_ENROLL_FAILED, the same
      // pattern used by the deadline, session, start-date and period checks below.
      if (!independentAssignment) {
        stageOutcome = EnrollmentStep.MODULE_ENROLLMENT_AVAILABILITY.evaluate(sql, this.enrollmentEngine, this.enrollmentRecord, offering);

        if (stageOutcome != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
          this.enrollmentRecord.setStatus(EnrollmentStatus.ENROLLMENT_NOT_AVAILABLE);
          return EnrollmentStatus.PROGRAM_MODULE_ENROLL_FAILED;
        }

      }

      Timestamp startDate = (Timestamp)offering.getSessionDates().start.orNull();
      Timestamp endDate = (Timestamp)offering.getSessionDates().end.orNull();

      // Composite and self-paced modules start as to-be-confirmed and keep that when primaryFlag
      // is true. Other modules take the session start (or to-be-confirmed when it is absent) and
      // the session end, converted to the offering's time zone.
      boolean adjustDates = true;
      if ((classType.isComposite()) || (classType == Module.SELF_PACED))
      {
        this.enrollmentRecord.setStartDate(EKPDate.toBeConfirmed());
        adjustDates = !primaryFlag;
      }
      if (adjustDates)
      {
        this.enrollmentRecord.setStartDate(startDate == null ? 
          EKPDate.toBeConfirmed() : 
          Clock.toTimeZone(startDate, offering.getTimeZone()));
        this.enrollmentRecord.setEndDate(Clock.toTimeZone(endDate, offering.getTimeZone()));
      }

      String courseId = this.enrollmentRecord.getCourseId();
      CourseVersion session = course.getVersion(sql);

      // residualOutcomes is keyed by course id. null means this course has not been enrolled yet
      // in this run, so the full set of checks applies.
      EnrollmentStatus residualOutcome = residualOutcomes.get(courseId);

      // A linked transcript is looked up among Course3.linkableStatuses, with transfer allowed
      // only when the version exists and allows it. The pair's first element is the transcript id
      // to update; a non-blank id later exempts the record from the seat check.
      boolean transferAllowed = (session != null) && (session.allowsTransfer());
      Pair pair = Course3.findLinkedTranscript(sql, this.enrollmentRecord, 
        Course3.linkableStatuses, transferAllowed);
      String toUpdate = null;
      if (pair != null) {
        toUpdate = (String)pair.first;
      }

      if (residualOutcome == null) {
        // Deadline example: a deadline before the engine's current time, with an enforced deadline
        // policy, fails with DEADLINE_EXPIRED unless the record is overriding. An overriding
        // record still gets the deadline, and the overdue flag if the deadline is before
        // Clock.now().
        Timestamp unapprovedEnrollmentDate = CatalogDates.enrollmentDeadline(offering, this.enrollmentRecord.getEnrollmentDate());

        if ((!this.enrollmentRecord.isOverriding()) && (unapprovedEnrollmentDate != null)) {
          if ((unapprovedEnrollmentDate.compareTo(this.enrollmentEngine.currentContext().getCurrentTime()) < 0) && 
            (offering.getDeadlinePolicy().isEnforced())) {
            this.enrollmentRecord.setStatus(EnrollmentStatus.DEADLINE_EXPIRED);
            return EnrollmentStatus.PROGRAM_MODULE_ENROLL_FAILED;
          }

        }

        if (unapprovedEnrollmentDate != null) {
          // The deadline set here is replaced by the parent's deadline once the checks pass; the
          // overdue flag remains.
          this.enrollmentRecord.setDeadline(unapprovedEnrollmentDate);

          if (unapprovedEnrollmentDate.compareTo(Clock.now()) < 0) {
            this.enrollmentRecord.setOverdue(true);
          }

        }

        SessionSelectionMode sessionOutcome = offering.getSelectionMode();
        if (sessionOutcome == SessionSelectionMode.PROMPT_USER) {
          this.enrollmentRecord.setCourseStatus(CourseStatus.SELECT_SESSION_NEEDED);
        }

        // Allowed selection modes are ACTIVE, PROMPT_USER, and INVITATION only for GROUP_ENROLL.
        // For example, an INVITATION offering under any other assignment type fails with
        // SESSION_NOT_AVAILABLE unless the record is overriding.
        boolean validEnrollmentStatus = (sessionOutcome == SessionSelectionMode.ACTIVE) || 
          (sessionOutcome == SessionSelectionMode.PROMPT_USER) || 
          ((sessionOutcome == SessionSelectionMode.INVITATION) && 
          (assignmentCode == AssignmentType.GROUP_ENROLL));

        if ((!this.enrollmentRecord.isOverriding()) && (!validEnrollmentStatus)) {
          this.enrollmentRecord.setStatus(EnrollmentStatus.SESSION_NOT_AVAILABLE);
          return EnrollmentStatus.PROGRAM_MODULE_ENROLL_FAILED;
        }

        // Classroom and virtual-classroom sessions that started before the enrollment date fail
        // with PAST_START_DATE when the enrollment period has no end and the record is not
        // overriding; the child's comments are then copied to the parent. A missing start becomes
        // the to-be-confirmed date, which is not after itself, so such sessions never fail here.
        if ((this.enrollmentRecord.getModule() == Module.CLASSROOM) || 
          (this.enrollmentRecord.getModule() == Module.VIRTUAL_CLASSROOM)) {
          Timestamp requestedStartDate = startDate == null ? 
            EKPDate.toBeConfirmed() : 
            startDate;

          if ((requestedStartDate.before(this.enrollmentRecord.getEnrollmentDate())) && 
            (offering.getEnrollmentPeriod().end.orNull() == null) && (!this.enrollmentRecord.isOverriding()) && 
            (requestedStartDate.after(EKPDate.toBeConfirmed())))
          {
            this.enrollmentRecord.setStatus(EnrollmentStatus.PAST_START_DATE);
            course.addComments(this.enrollmentRecord.getComments());
            return EnrollmentStatus.PROGRAM_MODULE_ENROLL_FAILED;
          }
        }

        if (!this.enrollmentRecord.isOverriding())
        {
          // The parent's enrollment date, not the child's, must fall within the offering's
          // enrollment period.
          if (!offering.getEnrollmentPeriod().contains(course.getEnrollmentDate()))
          {
            this.enrollmentRecord.setStatus(EnrollmentStatus.NOT_IN_ENROLLMENT_PERIOD);
            return EnrollmentStatus.PROGRAM_MODULE_ENROLL_FAILED;
          }

          // Waitlist path: either a full capacity-limited offering with no linked transcript to
          // update, or a policy of waitlisting all learners. A full offering whose policy is
          // NO_WAITLIST throws ScheduleException(NO_WAITLIST).
          if (((offering.hasCapacityLimit(sql)) && (Validate.isBlank(toUpdate)) && (offering.getAvailableSeats(sql) <= 0)) || 
            (offering.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS)) {
            if (offering.getWaitlistPolicy() == WaitlistPolicy.NO_WAITLIST) {
              throw new ScheduleException(EnrollmentStatus.NO_WAITLIST);
            }

            boolean waitlist = true;

            // Approval comes before waitlisting. A blocked record goes PENDING_APPROVAL and is
            // waitlisted only when no approval request was made; if a request was made, control
            // falls through to the normal enrollment below.
            if (isEnrollmentBlocked(sql, offering.getCatalogCode())) {
              this.enrollmentRecord.setStatus(EnrollmentStatus.PENDING_APPROVAL);
              waitlist = !submitForApproval(sql, offering.getCatalogCode(), true);
            }

            if (waitlist) {
              this.enrollmentRecord.setStatus(EnrollmentStatus.WAITLISTED);
              // The root's parent transcript id is set from its own transcript when one is found.
              // The engine then adds the child to the waitlist under the root's transcript id.
              Optional mainTranscript = 
                new TranscriptDao(sql).find(admin.getTranscriptId());

              if (mainTranscript.isPresent()) {
                admin.setParentTranscriptId(((Transcript)mainTranscript.get()).getId());
              }

              this.enrollmentEngine.addToWaitlist(sql, admin, this.enrollmentRecord, 
                admin.getTranscriptId(), 
                independentAssignment);

              return EnrollmentStatus.WAITLISTED;
            }
          }
        }
      }

      // Past the checks (or for a repeat course), the child is linked to the parent, reusing the
      // linked transcript id when there is one, and inherits assigner, deadline and assignment
      // type.
      Course3.linkToParent(this.enrollmentEngine, sql, this.enrollmentRecord, course, toUpdate);
      this.enrollmentRecord.setAssigner(course.getAssigner());
      this.enrollmentRecord.setDeadline(course.getDeadline());
      this.enrollmentRecord.setAssignmentType(assignmentCode);

      // selfEnroll is true when there is no limit or the seat count is not zero. Only zero is
      // tested, so a negative count from getAvailableSeats also sets it.
      boolean selfEnroll = false;

      if ((!offering.hasCapacityLimit(sql)) || (offering.getAvailableSeats(sql) != 0)) {
        selfEnroll = true;
      }

      EnrollmentStatus moduleOutcome = EnrollmentStatus.VALIDATION_OK_SO_FAR;

      // enrollResource runs unless a full capacity-limited offering meets a non-overriding
      // WAITLIST_UPGRADE. In that case moduleOutcome stays VALIDATION_OK_SO_FAR.
      if ((!offering.hasCapacityLimit(sql)) || (offering.getAvailableSeats(sql) != 0) || 
        (!AssignmentType.WAITLIST_UPGRADE.equals(this.enrollmentRecord.getAssignmentType())) || 
        (this.enrollmentRecord.isOverriding()))
      {
        moduleOutcome = enrollResource(sql, course.getTranscriptId(), admin.getTranscriptId(), 
          session.isLmsLaunch(), 
          transferredModules);
      }

      // stageOutcome takes the resource outcome only when it is neither CREDIT_GIVEN nor
      // SUCCESSFUL, so credit or success leaves it at VALIDATION_OK_SO_FAR.
      if ((stageOutcome == EnrollmentStatus.VALIDATION_OK_SO_FAR) && 
        (moduleOutcome != EnrollmentStatus.CREDIT_GIVEN) && 
        (moduleOutcome != EnrollmentStatus.SUCCESSFUL)) {
        stageOutcome = moduleOutcome;
      }

      // The first time a course is seen, its outcome is stored in residualOutcomes; a repeat
      // course reports the stored outcome instead of the new one.
      if (residualOutcome == null) {
        residualOutcomes.put(courseId, moduleOutcome);

        if (!primaryFlag) {
          moduleOutcome = residualOutcome;
        }
      }
      else {
        moduleOutcome = residualOutcome;
      }

      this.enrollmentRecord.setStatus(moduleOutcome);

      // The transcript goes into selfEnrolledModules when seats were available, and into
      // enrolledModules and enrolledIds in every case. The offering cache is then cleared.
      if (selfEnroll) {
        Course3.selfEnrolledModules(this.enrollmentEngine).put(this.enrollmentRecord.getTranscriptId(), this.enrollmentRecord.getModule());
      }

      Course3.enrolledModules(this.enrollmentEngine).put(this.enrollmentRecord.getTranscriptId(), this.enrollmentRecord.getModule());

      Course3.enrolledIds(this.enrollmentEngine).add(this.enrollmentRecord.getTranscriptId());

      offering.clearCache();
      if (primaryFlag) {
        return stageOutcome;
      }

    }

    // Non-session-based children end here with the enrollment date as start date and status
    // SUCCESSFUL, returning VALIDATION_OK_SO_FAR. Session-based children reach this point only
    // when primaryFlag is false.
    this.enrollmentRecord.setStartDate(this.enrollmentRecord.getEnrollmentDate());
    this.enrollmentRecord.setStatus(EnrollmentStatus.SUCCESSFUL);
    return stageOutcome;
  }

  /**
   * Public entry point. It prepares the root record admin and this child record, then runs an
   * EnrollmentTask in a transaction through ResourceUtil.runInTransaction. The root is unlocked,
   * given fresh warnings and its container's structure, and takes the profile of the owner of its
   * active transcript. Both records have overriding cleared, and the child takes the root's ids
   * and uses the root's transcript id as its parent.
   */
  public EnrollmentStatus enroll(ContextManager context, Connection sql, CourseEnrollment admin)
  {
    DataAccess transcriptRepository = Course3.dataAccess(this.enrollmentEngine, admin);

    admin.setStructure(((CourseContainer)admin.getItem(sql)).getStructure());
    admin.setWarnings(new ArrayList<>());
    admin.setLocked(false);

    Transcript courseBeingLeft = new TranscriptDao(sql).findActive(admin.getTranscriptId(), admin
      .getUserId());

    admin.setProfile(
      this.enrollmentEngine.context.getDirectory().lookup(sql, 
      courseBeingLeft.getOwnerId()).getProfile());

    admin.setOverriding(false);
    this.enrollmentRecord.setOverriding(false);

    this.enrollmentRecord.setParentTranscriptId(admin.getTranscriptId());

    boolean primaryFlag = CourseStatus.primaryFlag();

    this.enrollmentRecord.setCourseId(admin.getCourseId());
    this.enrollmentRecord.setOfferingId(admin.getOfferingId());

    this.enrollmentRecord.setParentLink(this.enrollmentEngine.parentLinkFor(sql, admin.getUser(sql), admin.getRequesterId()));
    Module classType = this.enrollmentRecord.getModule();

    // Learning programs start at the PREREQUISITES phase, and also at the PREREQUISITES step when
    // primaryFlag is false. Other modules start at the PREREQUISITES step.
    if (classType == Module.LEARNING_PROGRAM) {
      this.enrollmentRecord.setPhase(EnrollmentPhase.PREREQUISITES);
      if (!primaryFlag) {
        this.enrollmentRecord.setStep(EnrollmentStep.PREREQUISITES);
      }
    }
    else {
      this.enrollmentRecord.setStep(EnrollmentStep.PREREQUISITES);
    }

    try
    {
      return ResourceUtil.runInTransaction(sql, new EnrollmentTask(this, EnrollmentStatus.ALREADY_ENROLLED, admin, 
        transcriptRepository, context, this.enrollmentEngine));
    }
    catch (ExecutionException e)
    {
      // A ScheduleException from the task becomes a returned status only when its status is marked
      // as not an expected result. Every other failure, including expected ScheduleExceptions, is
      // rethrown wrapped in RuntimeException.
      if ((e.getCause() instanceof ScheduleException)) {
        EnrollmentStatus innerEx = ((ScheduleException)e.getCause()).getStatus();
        if (!innerEx.programChildEnrollmentStatus.isExpectedResult) {
          return innerEx;
        }
      }

      throw new RuntimeException(e);
    }
  }

  /**
   * Final writes for a record that enrollChild decided can finish: optional form check,
   * eligibility, e-signature placeholder, resource sync and component enrollment. When validated,
   * it also completes the deferred records in pendingEnrollments (only the first when
   * secondaryFlag is true), notifies the listener and finalizes through the engine. A transcript
   * that is not SHARED and has attempts is then moved to IN_PROCESS, with conclusion as its
   * source.
   */
  final EnrollmentStatus finishEnrollment(Connection sql, boolean validated, boolean independentAssignment, TranscriptSource conclusion, Map<String, String> transferredClassCreditModules)
    throws EnrollmentException, CourseMessageException
  {
    String course = this.enrollmentRecord.getUserId();
    String precursor = this.enrollmentRecord.getCourseId();
    String venture = this.enrollmentRecord.getOfferingId();

    boolean secondaryFlag = CourseStatus.secondaryFlag();

    // Unlike processEnrollment, the form check here depends on validated rather than on whether a
    // form was already submitted.
    if ((validated) && (!independentAssignment)) {
      SubmissionChecker sFormChecker = new SubmissionChecker(this.enrollmentEngine.context, sql, 
        Course3.submissionContext(this.enrollmentEngine), Course3.eSignature(this.enrollmentEngine));
      sFormChecker.check(this.enrollmentRecord);
    }

    EnrollmentStatus status = checkEligibility(sql);

    if (!status.success) {
      return status;
    }

    if (this.enrollmentRecord.requiresESignature()) {
      CourseEnrollmentDao.saveESignature(sql, course, precursor, venture, 
        ESignature.none());
    }

    CourseResourceDao.sync(sql, course, precursor);

    this.enrollmentRecord.enrollComponents(sql, null, Course3.actor(this.enrollmentEngine).getUserId(), 
      Course3.eSignature(this.enrollmentEngine), Course3.options(this.enrollmentEngine), transferredClassCreditModules);
    // pendingEnrollments holds records queued by enrollAndValidate, and by enrollWithoutApproval
    // when primaryFlag is false. They are completed after enrollComponents above.
    if (validated) {
      for (CourseEnrollment requirement : (List<CourseEnrollment>)Course3.pendingEnrollments(this.enrollmentEngine)) {
        Course3.completeEnrollment(this.enrollmentEngine, sql, requirement);
        if (secondaryFlag)
          break;
      }
      recordOutcome(sql, status);

      this.enrollmentEngine.finalizeEnrollment(sql, this.enrollmentRecord, null);
    }

    // The transcript is read back after the writes above. SHARED transcripts and transcripts with
    // no attempts keep their status.
    Transcript t = (Transcript)new TranscriptDao(sql).find(this.enrollmentRecord.getTranscriptId()).orNull();
    if ((t.getStatus() == CourseStatus.SHARED) || 
      (!new TranscriptDao(sql).hasAttempts(this.enrollmentRecord.getTranscriptId())))
    {
      return status;
    }

    // The IN_PROCESS update keeps the record's resumable flag; the remaining true and null
    // arguments are passed as they are.
    Course3.updateTranscript(this.enrollmentEngine, sql, t, this.enrollmentRecord, CourseStatus.IN_PROCESS, 
      this.enrollmentRecord.isResumable(), 
      true, null, 
      null, conclusion);

    return status;
  }

  /**
   * Validates this learning-program record against its version, creates or updates its transcript,
   * and enrolls each course item of the program through a new child processor. A switch merges
   * each child's outcome: it continues, waitlists this record, collects messages, or aborts with
   * ScheduleException. Any exception in the body is caught at the end and turned into the record's
   * status by Course3.handleFailure, so callers receive a status rather than an exception.
   */
  private final EnrollmentStatus enrollChild(Connection sql, CourseEnrollment admin, Map<String, EnrollmentStatus> residualOutcomes, boolean validateLearuner, Map<String, String> transferredModules)
  {
    DataAccess transcriptRepository = Course3.dataAccess(this.enrollmentEngine, this.enrollmentRecord);
    CourseVersion configuredCourse = this.enrollmentRecord.getVersion(sql);

    this.enrollmentRecord.getTrace().mark(11);

    boolean secondaryFlag = CourseStatus.secondaryFlag();

    // rollupEnabled follows the session-prompt feature of the current context. It changes the
    // initial transcript statuses and how the final outcome is resolved.
    boolean rollupEnabled = false;
    if ((this.enrollmentEngine.currentContext() != null) && 
      (this.enrollmentEngine.currentContext().getConfiguration().getFeatures().isSessionPromptEnabled())) {
      rollupEnabled = true;
    }

    try
    {
      Course3.loadEnrollment(this.enrollmentEngine, sql, this.enrollmentRecord);

      AssignmentType assignmentCode = this.enrollmentRecord.getAssignmentType();

      // Whether validation is suppressed depends on the item, the assignment type and the record's
      // scope. The flag feeds the plan that the assignment type builds for validateVersion.
      boolean suppressEnrollmentValidation = CourseEnrollment.suppressesValidation(
        this.enrollmentRecord.getItem(sql), assignmentCode, 
        this.enrollmentRecord.getScope());

      this.enrollmentRecord.setComments(admin.getComments());

      String businessCase = this.enrollmentRecord.getCourseId();
      String webinarRrsId = this.enrollmentRecord.getOfferingId();

      EnrollmentStatus accessEligibility = this.enrollmentEngine.validateVersion(this.enrollmentRecord, sql, configuredCourse, 
        assignmentCode.buildPlan(this.enrollmentRecord, admin, suppressEnrollmentValidation, this.enrollmentEngine.currentContext()));

      // A validation failure is thrown here and caught by this method's own catch, which records
      // it through handleFailure.
      if (accessEligibility != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
        throw new ScheduleException(accessEligibility);
      }

      // Custom validation applies only with a context, the feature enabled, and a version that
      // declares custom validation.
      if (this.enrollmentEngine.context != null) {
        if ((this.enrollmentEngine.context.getConfiguration().getFeatures().isCustomValidationEnabled()) && 
          (configuredCourse.hasCustomValidation())) {
          EnrollmentStatus failedValidation = CustomEnrollmentRule.evaluate(sql, 
            this.enrollmentEngine.context, 
            this.enrollmentRecord, 
            Course3.actor(this.enrollmentEngine), 
            ContextSettings.forContext(this.enrollmentEngine.context), 
            Course3.eSignature(this.enrollmentEngine));

          throw new ScheduleException(failedValidation);
        }

      }

      // Catalog settings are loaded before any transcript is written, as on the other paths.
      loadCatalogSettings(sql);

      EnrollmentStatus status = EnrollmentStatus.VALIDATION_OK_SO_FAR;

      this.enrollmentRecord.setWarnings(new ArrayList<>());

      // Course items for the record's course and offering; each one becomes a child enrollment
      // below.
      List<CourseItem> items = CourseModuleDao.findItems(sql, businessCase, webinarRrsId);

      boolean enrollNormally = true;

      // As in enrollResource, a blocked catalog code is sent for approval, with validateLearuner
      // passed as failOnExistingLevel. A successful request skips transcript setup and item
      // enrollment.
      if (isEnrollmentBlocked(sql, configuredCourse.getCatalogCode()))
      {
        enrollNormally = !submitForApproval(sql, configuredCourse.getCatalogCode(), validateLearuner);
      }

      if (enrollNormally)
      {
        Timestamp enrollmentStart;
        // For a new record the initial status is ADMINISTRATIVE_ENTRY for administrator setup,
        // DEACTIVATED for deactivated records, and NOT_STARTED otherwise. SELECT_SESSION_NEEDED
        // replaces any of these when rollupEnabled is set and the version prompts for a session.
        // The course is added to startedCourseIds whatever the status, and item dates count from
        // the enrollment date.
        if (this.enrollmentRecord.isNew()) {
          CourseStatus holdingStatusForNoAction;
          if (assignmentCode == AssignmentType.ADMINISTRATOR_SETUP)
            holdingStatusForNoAction = CourseStatus.ADMINISTRATIVE_ENTRY;
          else if (this.enrollmentRecord.isDeactivated())
            holdingStatusForNoAction = CourseStatus.DEACTIVATED;
          else {
            holdingStatusForNoAction = CourseStatus.NOT_STARTED;
          }

          if ((rollupEnabled) && 
            (SessionSelectionMode.PROMPT_USER.equals(configuredCourse.getSelectionMode())))
          {
            holdingStatusForNoAction = CourseStatus.SELECT_SESSION_NEEDED;
          }

          Course3.createTranscript(this.enrollmentEngine, sql, this.enrollmentRecord, holdingStatusForNoAction, 
            transcriptRepository, 
            validateLearuner);
          Course3.startedCourseIds(this.enrollmentEngine).add(this.enrollmentRecord.getCourseId());

          enrollmentStart = this.enrollmentRecord.getEnrollmentDate();

          // Auto-enrolled or program-updated learning programs are also recorded in
          // enrolledModules here.
          if ((this.enrollmentRecord.getAssignmentType() == AssignmentType.AUTO_ENROLL) || 
            (this.enrollmentRecord.getAssignmentType() == AssignmentType.PROGRAM_UPDATE))
          {
            if (this.enrollmentRecord.getModule() == Module.LEARNING_PROGRAM)
              Course3.enrolledModules(this.enrollmentEngine).put(this.enrollmentRecord.getTranscriptId(), Module.LEARNING_PROGRAM);
          }
        }
        else {
          // For an existing record with an APPROVAL assignment, the transcript takes the approval,
          // the comments when present, an unlock and the due date, and is saved. It is then
          // updated to NOT_STARTED or SELECT_SESSION_NEEDED, and item dates count from the
          // transcript's start date.
          Transcript transcript = new TranscriptDao(sql).getTranscript(this.enrollmentRecord.getTranscriptId());

          if (this.enrollmentRecord.getAssignmentType() == AssignmentType.APPROVAL) {
            transcript.setApproval(this.enrollmentRecord.getApproval());
            if (this.enrollmentRecord.getComments() != null) {
              transcript.setComments(this.enrollmentRecord.getComments());
            }

            transcript.setLocked(false);
            transcript.setDueDate(this.enrollmentRecord.getDueDate());

            TranscriptDao transcriptRepository2 = new TranscriptDao(sql);
            transcriptRepository2.save(transcript, transcriptRepository, 
              Course3.actor(this.enrollmentEngine), 
              this.enrollmentRecord.getSource());
          }

          CourseStatus holdingStatus = CourseStatus.NOT_STARTED;
          if ((rollupEnabled) && 
            (SessionSelectionMode.PROMPT_USER.equals(configuredCourse.getSelectionMode())))
          {
            holdingStatus = CourseStatus.SELECT_SESSION_NEEDED;
          }

          Course3.updateTranscript(this.enrollmentEngine, sql, transcript, this.enrollmentRecord, holdingStatus, 
            false, 
            false, null, 
            null, this.enrollmentRecord.getSource());

          enrollmentStart = transcript.getStartDate();
        }
        // -1 means no item has been chosen. With sharesCompletion, the first item seen sets this
        // to that item's sequence, and only that item receives the value in its DateLimit; the
        // others get -1. Example: sequences 0, 1, 2 give limits 0, -1, -1.
        int estimatedMinutesToBeShared = -1;
        Timestamp requiredCompletionDate = this.enrollmentRecord.getRequiredCompletionDate();

        // A completed root enrolls no items.
        if (!admin.isCompleted()) {
          for (CourseItem element : items)
          {
            if ((estimatedMinutesToBeShared == -1) && 
              (this.enrollmentRecord.sharesCompletion())) {
              estimatedMinutesToBeShared = element.getSequence();
            }

            String launchKey = element.getItemType();
            String launchIssuer = element.getItemId();

            // The item type finds its catalog entry, which loads the learning object for this
            // learner by item id. The child record inherits deactivation, parent transcript and
            // launch mode.
            Enrollment enrollmentSession = this.enrollmentEngine.context.getCatalog().findItem(sql, launchKey);

            LearningObject obj = enrollmentSession.loadObject(this.learner, launchIssuer, sql);

            CourseEnrollment subEnrollmentRecord = new CourseEnrollment(this.learner, enrollmentSession, launchIssuer, 
              obj, 
              Course3.defaults(this.enrollmentEngine), 
              this.enrollmentRecord.getActor(), admin.getEnrollmentDate());
            subEnrollmentRecord.setDeactivated(this.enrollmentRecord.isDeactivated());
            subEnrollmentRecord.setParentTranscriptId(this.enrollmentRecord.getTranscriptId());
            subEnrollmentRecord.setLaunchMode(this.enrollmentRecord.getLaunchMode());

            int estimatedCompletionTime = estimatedMinutesToBeShared == element
              .getSequence() ? 
              estimatedMinutesToBeShared : 
              -1;

            subEnrollmentRecord.setDateLimit(new DateLimit(Integer.valueOf(estimatedCompletionTime), requiredCompletionDate));

            // Items that Course3.isCovered rejects get this record's course and offering ids and
            // parent link. Under ADMINISTRATOR_SETUP they are then skipped, and when linking to
            // this record fails they are skipped unless secondaryFlag is true. Items that are
            // covered bypass this block and are enrolled directly.
            if (!Course3.isCovered(this.enrollmentEngine, element, estimatedMinutesToBeShared, requiredCompletionDate, admin, enrollmentStart))
            {
              subEnrollmentRecord.setCourseId(this.enrollmentRecord.getCourseId());
              subEnrollmentRecord.setOfferingId(this.enrollmentRecord.getOfferingId());
              subEnrollmentRecord.setParentLink(Course3.parentLink(this.enrollmentEngine, sql, admin, this.enrollmentRecord));

              if (assignmentCode == AssignmentType.ADMINISTRATOR_SETUP)
                continue;

              if ((!Course3.linkToParent(this.enrollmentEngine, sql, subEnrollmentRecord, this.enrollmentRecord, null)) && (!secondaryFlag))
              {
                continue;
              }

            }

            // Due-date choice. With a non-empty due-date rule, the parent's due date applies. With
            // an empty rule, items with a non-zero sequence get no due date here, and the
            // sequence-0 item gets the version's fixed due date. When secondaryFlag is true, the
            // sequence-0 item instead goes through every later step, each overwriting the last,
            // and ends with the parent's due date.
            boolean dueDateSet = false;
            if ("".equals(configuredCourse.getDueDateRule()))
            {
              if (element.getSequence() == 0)
              {
                subEnrollmentRecord.setDueDate(configuredCourse.getFixedDueDate());
                dueDateSet = !secondaryFlag;
              }
              else
              {
                dueDateSet = true;
              }
            }
            if ((!dueDateSet) && ("".equals(configuredCourse.getDueDateRule())))
            {
              subEnrollmentRecord.setDueDate(element.getDueDate());
              dueDateSet = !secondaryFlag;
            }
            if ((!dueDateSet) && ("".equals(configuredCourse.getDueDateRule())))
            {
              // Due days are added to the child's enrollment date using the system calendar. The
              // result is then truncated to the start of that day in the default time zone of
              // Calendar.getInstance().
              Timestamp dueDate = 
                EKPDate.getDaysFromInputDate(
                element.getDueDays(), 
                EKPDate.systemCalendarFactory(), subEnrollmentRecord.getEnrollmentDate());

              Calendar finalDueDate = Calendar.getInstance();

              finalDueDate.setTimeInMillis(dueDate.getTime());
              EKPDate.setToStartOfDay(finalDueDate);

              subEnrollmentRecord.setDueDate(new Timestamp(finalDueDate.getTimeInMillis()));
              dueDateSet = !secondaryFlag;
            }
            if (!dueDateSet)
            {
              subEnrollmentRecord.setDueDate(this.enrollmentRecord.getDueDate());
            }

            // Permissions and catalog settings come from this record rather than being looked up
            // for the child.
            subEnrollmentRecord.setPermissions(this.enrollmentRecord.getPermissions(sql));

            subEnrollmentRecord.setCatalogSettings(this.enrollmentRecord.getCatalogSettings());

            CourseEnrollmentProcessor subEnrollmentPipeline = new CourseEnrollmentProcessor(this.enrollmentEngine, subEnrollmentRecord, 
              this.learner);

            // The child runs as an independent assignment with this record as parent, sharing the
            // same root and residualOutcomes map.
            status = subEnrollmentPipeline.enrollWithPrerequisites(sql, admin, this.enrollmentRecord, residualOutcomes, 
              transcriptRepository, true, transferredModules);

            // Failed children are written to the auto-enrollment trace with their course id and
            // the English description of the child's status.
            if (!status.success) {
              BaseLogger.getInstance().autoenrollTrace(
                decodeString(-20915, 15554) + 
                subEnrollmentRecord.getCourseId() + 
                decodeString(-20913, -26104) + 
                Messages.forLocale(Locale.ENGLISH).getString(
                subEnrollmentRecord.getStatus().descBundleKey));
            }

            // case numbers come from the ordinal table in EnrollmentStatusCases
            switch (EnrollmentStatusCases.index[status.ordinal()])
            {
            // When secondaryFlag is false: case 5 accepts the child and moves on; case 6 marks
            // this record WAITLISTED and moves on; cases 7 to 11 copy the child's messages and
            // move on; any other value copies the child's secondary status and aborts with
            // ScheduleException. When secondaryFlag is true, every case falls through to that
            // abort.
            case 5:
              if (!secondaryFlag) break;
            case 6:
              this.enrollmentRecord.setStatus(EnrollmentStatus.WAITLISTED);
              if (!secondaryFlag) break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
              this.enrollmentRecord.addMessages(subEnrollmentRecord.getMessages());
              if (!secondaryFlag) break;
            default:
              EnrollmentStatus subEnrollmentStatus = subEnrollmentRecord.getSecondaryStatus();

              if (subEnrollmentStatus != null) {
                this.enrollmentRecord.setSecondaryStatus(subEnrollmentStatus);
              }

              throw new ScheduleException(status);
            }

            // A child that shares completion and already has a completed credit transcript resets
            // the sequence marker to -1, so the next item can become the shared one. It also moves
            // the required completion date to the later of its current value and that completion
            // date.
            if ((subEnrollmentRecord.sharesCompletion()) && (subEnrollmentRecord.getStatus() == EnrollmentStatus.CREDIT_GIVEN) && 
              (subEnrollmentRecord.getCreditTranscriptId() != null))
            {
              Optional completionTranscript = 
                new TranscriptDao(sql).find(
                subEnrollmentRecord.getCreditTranscriptId());

              if ((completionTranscript.isPresent()) && 
                (CourseStatus.isComplete(((Transcript)completionTranscript.get()).getStatus())))
              {
                estimatedMinutesToBeShared = -1;
                requiredCompletionDate = Clock.later(requiredCompletionDate, 
                  ((Transcript)completionTranscript.get()).getCompletionDate());
              }

            }

            // When secondaryFlag is true, the loop stops after the first item.
            if (secondaryFlag) {
              break;
            }
          }
        }
      }

      // With rollupEnabled, a version that does not prompt for a session is checked by
      // resolveOutcome. Then, when secondaryFlag is true or the version prompts, a non-empty
      // module list turns the status into MODULES_IN_LP. Without rollupEnabled, resolveOutcome is
      // applied unless the assignment is ADMINISTRATOR_SETUP.
      boolean resolveByAssignment = true;
      if (rollupEnabled)
      {
        resolveByAssignment = false;
        boolean checkModules = true;
        if (!SessionSelectionMode.PROMPT_USER.equals(configuredCourse.getSelectionMode()))
        {
          status = resolveOutcome(configuredCourse, status);
          checkModules = secondaryFlag;
        }
        if ((checkModules) && (!configuredCourse.getModules().isEmpty()))
        {
          status = EnrollmentStatus.MODULES_IN_LP;
          resolveByAssignment = secondaryFlag;
        }
      }
      if ((resolveByAssignment) && (assignmentCode != AssignmentType.ADMINISTRATOR_SETUP))
      {
        status = resolveOutcome(configuredCourse, status);
      }

      // An OK status on a record not already WAITLISTED marks it SUCCESSFUL and finishes it. It is
      // finished as validated only when this record is the root, and as independent for
      // WAITLIST_UPGRADE and ADMINISTRATOR_SETUP. When secondaryFlag is false, the record is then
      // added to enrolledModules and enrolledIds and its status is returned.
      if ((status == EnrollmentStatus.VALIDATION_OK_SO_FAR) && 
        (!EnrollmentStatus.WAITLISTED.equals(this.enrollmentRecord.getStatus())))
      {
        this.enrollmentRecord.setStatus(EnrollmentStatus.SUCCESSFUL);

        boolean independent = this.enrollmentRecord == admin;

        boolean assignmentHasException = (this.enrollmentRecord.getAssignmentType() == AssignmentType.WAITLIST_UPGRADE) || 
          (this.enrollmentRecord.getAssignmentType() == AssignmentType.ADMINISTRATOR_SETUP);

        this.enrollmentRecord.setStatus(finishEnrollment(
          sql, independent, assignmentHasException, this.enrollmentRecord
          .getSource(), 
          transferredModules));

        if (!secondaryFlag)
        {
          Course3.enrolledModules(this.enrollmentEngine).put(this.enrollmentRecord.getTranscriptId(), this.enrollmentRecord.getModule());
          Course3.enrolledIds(this.enrollmentEngine).add(this.enrollmentRecord.getTranscriptId());
          return this.enrollmentRecord.getStatus();
        }

      }

      // Any other non-WAITLISTED result aborts. Waitlisted programs persist the engine's
      // self-enrolled modules and ids before returning.
      if ((!EnrollmentStatus.WAITLISTED.equals(status)) && 
        (!EnrollmentStatus.WAITLISTED.equals(this.enrollmentRecord.getStatus()))) {
        throw new ScheduleException(status);
      }
      Course3.persistEnrollments(this.enrollmentEngine, sql, transcriptRepository, Course3.selfEnrolledModules(this.enrollmentEngine), 
        Course3.enrolledIds(this.enrollmentEngine));

      return this.enrollmentRecord.getStatus();
    }
    catch (Exception e)
    {
      // Any exception above, including the ScheduleExceptions thrown by this method, is turned
      // into the record's status by handleFailure.
      this.enrollmentRecord.setStatus(Course3.handleFailure(this.enrollmentEngine, sql, transcriptRepository, e));
    }

    return this.enrollmentRecord.getStatus();
  }

  /**
   * Returns NO_MODULES_IN_LP for a version with no modules, or for one that is not open-ended and
   * requires 0 credits; otherwise it returns the given status. Example: three modules, not
   * open-ended, 0.0 required credits gives NO_MODULES_IN_LP; the same version with 2.0 credits
   * keeps the status.
   */
  private EnrollmentStatus resolveOutcome(CourseVersion course, EnrollmentStatus configurationStatus)
  {
    if ((course.getModules().isEmpty()) || 
      ((!course.isOpenEnded()) && (course
      .getRequiredCredits() == 0.0F))) {
      return EnrollmentStatus.NO_MODULES_IN_LP;
    }
    return configurationStatus;
  }

  /**
   * Fills the record's catalog-settings map once, from the transcript index that
   * TranscriptBatchDao loads for the record's user. A non-empty map is left untouched. If the
   * index has no entries, the map stays empty and the load repeats on the next call.
   */
  private void loadCatalogSettings(Connection sql)
  {
    if (this.enrollmentRecord.getCatalogSettings().isEmpty()) {
      User enrolledUser = this.enrollmentRecord.getUser(sql);
      TranscriptBatchDao organizationSettings = new TranscriptBatchDao(this.enrollmentEngine.context, sql);
      TranscriptIndex courseModuleCache = organizationSettings.loadIndex(enrolledUser.getId());
      this.enrollmentRecord.getCatalogSettings().putAll(courseModuleCache.asMap());
    }
  }

  // Static access to private members for other classes of this package.
  static void recordOutcomeFor(CourseEnrollmentProcessor processor, Connection sql, EnrollmentStatus status)
  {
    processor.recordOutcome(sql, status);
  }

  /**
   * Lets package classes run enrollChild on a processor. The raw maps are passed through
   * unchecked, so callers must supply a String-to-EnrollmentStatus map and a String-to-String map.
   */
  static EnrollmentStatus enrollChildFor(CourseEnrollmentProcessor processor, Connection sql, CourseEnrollment admin, Map residualOutcomes, boolean validateLearuner, Map transferredModules)
  {
    return processor.enrollChild(sql, admin, residualOutcomes, validateLearuner, transferredModules);
  }

  /**
   * Returns the processor's record object itself, so changes made by the caller are visible to
   * this processor.
   */
  static CourseEnrollment enrollmentOf(CourseEnrollmentProcessor processor)
  {
    return processor.enrollmentRecord;
  }

  /**
   * Returns the cached text for slot id, decoding it on first use. The slot is the low 16 bits of
   * id XORed with a fixed constant. The low byte of the stored entry's first char picks a base
   * from a 256-entry table, and two 8-bit keys are the seed's low and high bytes minus that base,
   * wrapped into 0 to 255. Even positions use one key and odd positions the other; after each
   * char, its key is rotated right by 3 within 8 bits and XORed with the char just produced. The
   * result is interned and cached.
   */
  private static String decodeString(int id, int seed)
  {
    int index = (id ^ 0xffffae4c) & 0xffff;
    if (decodedStrings[index] == null)
    {
      char[] chars = encodedStrings[index].toCharArray();
      int base;
      switch (chars[0] & 0xff)
      {
      case 0: base = 110; break;
      case 1: base = 230; break;
      case 2: base = 40; break;
      case 3: base = 140; break;
      case 4: base = 180; break;
      case 5: base = 233; break;
      case 6: base = 53; break;
      case 7: base = 187; break;
      case 8: base = 73; break;
      case 9: base = 107; break;
      case 10: base = 198; break;
      case 11: base = 252; break;
      case 12: base = 207; break;
      case 13: base = 111; break;
      case 14: base = 165; break;
      case 15: base = 128; break;
      case 16: base = 200; break;
      case 17: base = 144; break;
      case 18: base = 178; break;
      case 19: base = 98; break;
      case 20: base = 218; break;
      case 21: base = 100; break;
      case 22: base = 163; break;
      case 23: base = 251; break;
      case 24: base = 104; break;
      case 25: base = 170; break;
      case 26: base = 60; break;
      case 27: base = 223; break;
      case 28: base = 95; break;
      case 29: base = 82; break;
      case 30: base = 241; break;
      case 31: base = 146; break;
      case 32: base = 229; break;
      case 33: base = 48; break;
      case 34: base = 175; break;
      case 35: base = 168; break;
      case 36: base = 54; break;
      case 37: base = 250; break;
      case 38: base = 105; break;
      case 39: base = 30; break;
      case 40: base = 150; break;
      case 41: base = 15; break;
      case 42: base = 143; break;
      case 43: base = 226; break;
      case 44: base = 151; break;
      case 45: base = 125; break;
      case 46: base = 161; break;
      case 47: base = 81; break;
      case 48: base = 113; break;
      case 49: base = 240; break;
      case 50: base = 3; break;
      case 51: base = 152; break;
      case 52: base = 25; break;
      case 53: base = 69; break;
      case 54: base = 133; break;
      case 55: base = 159; break;
      case 56: base = 67; break;
      case 57: base = 205; break;
      case 58: base = 17; break;
      case 59: base = 97; break;
      case 60: base = 156; break;
      case 61: base = 155; break;
      case 62: base = 34; break;
      case 63: base = 184; break;
      case 64: base = 220; break;
      case 65: base = 192; break;
      case 66: base = 57; break;
      case 67: base = 254; break;
      case 68: base = 61; break;
      case 69: base = 19; break;
      case 70: base = 189; break;
      case 71: base = 39; break;
      case 72: base = 173; break;
      case 73: base = 86; break;
      case 74: base = 27; break;
      case 75: base = 243; break;
      case 76: base = 231; break;
      case 77: base = 147; break;
      case 78: base = 134; break;
      case 79: base = 201; break;
      case 80: base = 235; break;
      case 81: base = 56; break;
      case 82: base = 78; break;
      case 83: base = 92; break;
      case 84: base = 102; break;
      case 85: base = 59; break;
      case 86: base = 22; break;
      case 87: base = 0; break;
      case 88: base = 16; break;
      case 89: base = 74; break;
      case 90: base = 183; break;
      case 91: base = 157; break;
      case 92: base = 64; break;
      case 93: base = 42; break;
      case 94: base = 122; break;
      case 95: base = 20; break;
      case 96: base = 117; break;
      case 97: base = 246; break;
      case 98: base = 84; break;
      case 99: base = 135; break;
      case 100: base = 123; break;
      case 101: base = 5; break;
      case 102: base = 138; break;
      case 103: base = 23; break;
      case 104: base = 12; break;
      case 105: base = 154; break;
      case 106: base = 190; break;
      case 107: base = 214; break;
      case 108: base = 32; break;
      case 109: base = 127; break;
      case 110: base = 47; break;
      case 111: base = 179; break;
      case 112: base = 185; break;
      case 113: base = 31; break;
      case 114: base = 58; break;
      case 115: base = 238; break;
      case 116: base = 26; break;
      case 117: base = 206; break;
      case 118: base = 212; break;
      case 119: base = 149; break;
      case 120: base = 216; break;
      case 121: base = 77; break;
      case 122: base = 199; break;
      case 123: base = 109; break;
      case 124: base = 169; break;
      case 125: base = 108; break;
      case 126: base = 51; break;
      case 127: base = 160; break;
      case 128: base = 2; break;
      case 129: base = 217; break;
      case 130: base = 221; break;
      case 131: base = 91; break;
      case 132: base = 70; break;
      case 133: base = 167; break;
      case 134: base = 132; break;
      case 135: base = 142; break;
      case 136: base = 45; break;
      case 137: base = 88; break;
      case 138: base = 245; break;
      case 139: base = 21; break;
      case 140: base = 10; break;
      case 141: base = 9; break;
      case 142: base = 139; break;
      case 143: base = 49; break;
      case 144: base = 224; break;
      case 145: base = 227; break;
      case 146: base = 203; break;
      case 147: base = 195; break;
      case 148: base = 116; break;
      case 149: base = 66; break;
      case 150: base = 90; break;
      case 151: base = 118; break;
      case 152: base = 237; break;
      case 153: base = 71; break;
      case 154: base = 131; break;
      case 155: base = 126; break;
      case 156: base = 124; break;
      case 157: base = 182; break;
      case 158: base = 83; break;
      case 159: base = 13; break;
      case 160: base = 120; break;
      case 161: base = 166; break;
      case 162: base = 253; break;
      case 163: base = 236; break;
      case 164: base = 177; break;
      case 165: base = 46; break;
      case 166: base = 11; break;
      case 167: base = 248; break;
      case 168: base = 137; break;
      case 169: base = 249; break;
      case 170: base = 65; break;
      case 171: base = 93; break;
      case 172: base = 14; break;
      case 173: base = 24; break;
      case 174: base = 89; break;
      case 175: base = 43; break;
      case 176: base = 114; break;
      case 177: base = 55; break;
      case 178: base = 176; break;
      case 179: base = 106; break;
      case 180: base = 228; break;
      case 181: base = 164; break;
      case 182: base = 96; break;
      case 183: base = 136; break;
      case 184: base = 239; break;
      case 185: base = 79; break;
      case 186: base = 191; break;
      case 187: base = 72; break;
      case 188: base = 234; break;
      case 189: base = 38; break;
      case 190: base = 181; break;
      case 191: base = 50; break;
      case 192: base = 99; break;
      case 193: base = 242; break;
      case 194: base = 87; break;
      case 195: base = 174; break;
      case 196: base = 35; break;
      case 197: base = 63; break;
      case 198: base = 222; break;
      case 199: base = 28; break;
      case 200: base = 196; break;
      case 201: base = 171; break;
      case 202: base = 4; break;
      case 203: base = 148; break;
      case 204: base = 115; break;
      case 205: base = 208; break;
      case 206: base = 197; break;
      case 207: base = 85; break;
      case 208: base = 202; break;
      case 209: base = 211; break;
      case 210: base = 162; break;
      case 211: base = 225; break;
      case 212: base = 29; break;
      case 213: base = 6; break;
      case 214: base = 188; break;
      case 215: base = 37; break;
      case 216: base = 130; break;
      case 217: base = 255; break;
      case 218: base = 158; break;
      case 219: base = 94; break;
      case 220: base = 44; break;
      case 221: base = 145; break;
      case 222: base = 210; break;
      case 223: base = 76; break;
      case 224: base = 244; break;
      case 225: base = 209; break;
      case 226: base = 204; break;
      case 227: base = 101; break;
      case 228: base = 52; break;
      case 229: base = 18; break;
      case 230: base = 33; break;
      case 231: base = 7; break;
      case 232: base = 194; break;
      case 233: base = 129; break;
      case 234: base = 75; break;
      case 235: base = 247; break;
      case 236: base = 1; break;
      case 237: base = 215; break;
      case 238: base = 8; break;
      case 239: base = 219; break;
      case 240: base = 62; break;
      case 241: base = 121; break;
      case 242: base = 213; break;
      case 243: base = 80; break;
      case 244: base = 141; break;
      case 245: base = 153; break;
      case 246: base = 41; break;
      case 247: base = 112; break;
      case 248: base = 186; break;
      case 249: base = 36; break;
      case 250: base = 103; break;
      case 251: base = 119; break;
      case 252: base = 172; break;
      case 253: base = 232; break;
      case 254: base = 68; break;
      default: base = 193; break;
      }
      // The subtraction can go negative, and adding 256 wraps it: a low byte of 10 with a base of
      // 30 gives -20, then 236.
      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char)(chars[i] ^ evenKey);
          // The key update uses the char just decoded, so each position depends on all earlier
          // positions of the same parity; decoding has to run front to back.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char)(chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
