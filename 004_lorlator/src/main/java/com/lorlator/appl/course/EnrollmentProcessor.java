package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.adapters.virtualclassroom.validation.VirtualClassroomValidator;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.catalog.DeadlineCalculator;
import com.lorlator.appl.course.approval.ApprovalRequests;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.program.ProgramCourse;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.allocation.WaitlistPolicy;
import com.lorlator.appl.transcript.ScheduleSlot;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.enrollment.CustomEnrollment;
import com.lorlator.custom.jlr.appl.validation.UnitRegistrationChecks;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.DaoImpl;
import com.lorlator.dao.appl.course.EnrollmentSyncDao;
import com.lorlator.dao.session.SessionRecord;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.dao.transcript.TranscriptMapDao;
import com.lorlator.db.TransactionRunner;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.localization.message.MessageContext;
import com.lorlator.logging.Roster;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.EKPDate;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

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

import org.apache.commons.lang3.StringUtils;

public final class EnrollmentProcessor {
    private final CourseModule2 enrollment;
    private final User learner;
    final CourseConfig service;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the encoded string table used by decryptString.
    static {
        String[] strings = new String[5];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0003';
        int position = -1;
        outer: while (true) {
            int key = 236;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] target = chars;
                int keyValue = key;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (limit <= charIndex) {
                            String decoded = new String(target).intern();
                            switch (currentStage) {
                                case 0:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    encryptedStrings = strings;
                                    decryptedStrings = new String[5];
                                    break outer;
                                default:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u0019';
                                    position = -1;
                                    break;
                            }
                            key = 228;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mask = keyValue;
                    char[] buffer = target;
                    int bufferIndex = charIndex;
                    while (true) {
                        char current = buffer[bufferIndex];
                        int salt;
                        switch (charIndex % 7) {
                            case 0:
                                salt = 162;
                                break;
                            case 1:
                                salt = 217;
                                break;
                            case 2:
                                salt = 201;
                                break;
                            case 3:
                                salt = 97;
                                break;
                            case 4:
                                salt = 171;
                                break;
                            case 5:
                                salt = 178;
                                break;
                            default:
                                salt = 168;
                                break;
                        }
                        buffer[bufferIndex] = (char) (current ^ (mask ^ salt));
                        charIndex++;
                        if (keyValue != 0) {
                            pending = 1;
                            break;
                        }
                        mask = keyValue;
                        buffer = target;
                        bufferIndex = keyValue;
                    }
                }
            }
        }
    }

    public EnrollmentProcessor(final CourseConfig service, final CourseModule2 enrollment, final User learner) {
        super();
        this.service = service;
        this.enrollment = enrollment;
        this.learner = learner;
    }

    final EnrollmentOutcome processEnrollment(final Connection connection) {
        final EnrollmentOutcome outcome = CourseConfig.checkEligibility(this.service, this.enrollment.resolveLearner(connection, this.learner), this.enrollment.getOperation());
        if (outcome != EnrollmentOutcome.SUCCESSFUL) {
            this.enrollment.setOutcome(outcome);
        }
        return outcome;
    }

    final EnrollmentOutcome completeEnrollment(final Connection connection, final boolean upgrade, final SignatureContext esignatureContext, final Map<String, String> map) throws ConstraintException, CourseFailureException {
        final String userId = this.enrollment.getUserId();
        final String courseId = this.enrollment.getProgramCourseId();
        final String sessionId = this.enrollment.getProgramSessionId();
        if (!upgrade && this.enrollment.getPaymentRecord() == null) {
            new EnrollmentCharger(this.service.context, connection, CourseConfig.getChargeContext(this.service), esignatureContext).charge(this.enrollment);
        }
        final EnrollmentOutcome processEnrollment = this.processEnrollment(connection);
        if (!processEnrollment.accepted) {
            return processEnrollment;
        }
        if (this.enrollment.requiresESignature()) {
            DaoImpl.insertSignature(connection, userId, courseId, sessionId, ESignatureContext.createDefault());
        }
        EnrollmentSyncDao.sync(connection, userId, courseId);
        if (this.enrollment.getMode().isSelfContained()) {
            ModeEnrollmentHandler.complete(connection, this.enrollment, CourseConfig.getUserContext(this.service).getActorName(), esignatureContext, CourseConfig.getNotifier(this.service), map);
            return processEnrollment;
        }
        this.enrollment.finishEnrollment(connection, null, CourseConfig.getUserContext(this.service).getActorName(), esignatureContext, CourseConfig.getNotifier(this.service), map);
        return processEnrollment;
    }

    private EnrollmentOutcome enrollWithParent(final Connection connection, final Map<String, String> map, final CourseModule2 courseModule2) {
        return this.enrollCore(connection, map, true, courseModule2);
    }

    private EnrollmentOutcome enrollLearner(final Connection connection, final Map<String, String> map) {
        return this.enrollCore(connection, map, false, null);
    }

    private EnrollmentOutcome enrollCore(final Connection connection, final Map<String, String> map, final boolean studentInitiated, final CourseModule2 enrollments) {
        if (this.enrollment.getSupervisorId() != null) {
            try {
                PermissionManager.grant(connection, this.enrollment.getTranscriptId(), ObjectType.OTHER_SUPERVISOR_ASSESSMENT, this.enrollment.getSupervisorId());
            } catch (IllegalStateException ex) {
                LoggerFactory.getLogger().log(LogLevel.ERROR, decryptString(17928, -1177), ex);
                return EnrollmentOutcome.SYSTEM_ERROR;
            }
        }
        try {
            final boolean upgrade = this.enrollment.getOperation() == AssignmentStatus.WAITLIST_UPGRADE;
            final EnrollmentOutcome result = this.completeEnrollment(connection, upgrade, CourseConfig.getSignatureContext(this.service), map);
            this.notifyEnrollmentResult(connection, result);
            if (!result.accepted) {
                return result;
            }
            if (!studentInitiated || this.canAutoEnroll(connection, enrollments)) {
                CourseConfig.completeModuleEnrollment(this.service, connection, this.enrollment);
            } else {
                // Auto-enrolled modules that are not due yet are finished later.
                CourseConfig.getDeferredModules(this.service).add(this.enrollment);
            }
            CourseConfig.getEnrolledTranscriptIds(this.service).add(this.enrollment.getTranscriptId());
            return result;
        } catch (ConstraintException e) {
            return EnrollmentOutcome.INSUFFICIENT_TOKEN_BALANCE;
        } catch (CourseFailureException e) {
            return EnrollmentOutcome.UNABLE_TO_DETERMINE_COST;
        }
    }

    private boolean canAutoEnroll(final Connection connection, final CourseModule2 courseModule2) {
        if (this.enrollment.getOperation() != AssignmentStatus.AUTO_ENROLL) {
            return false;
        }
        final ChargeItem item = CourseItemDao.findModule(connection, this.enrollment.getCourseId(), this.enrollment.getSessionId(), this.enrollment.getProgramCourseId(), this.enrollment.getProgramSessionId());
        MeetingSchedule schedule = null;
        if (item != null) {
            schedule = item.getSchedule();
        }
        if (item == null || schedule == null) {
            return false;
        }
        if (schedule.getOffsetDays() <= 0 && schedule.getFixedDate() == null && schedule.getOrdering() != ModuleOrdering.ASSIGNED_MODULE_ORDER) {
            return false;
        }
        final CourseConfig service = this.service;
        final int sequence;
        if (this.enrollment.isSequential()) {
            sequence = item.getSequence();
        } else {
            sequence = -1;
        }
        return CourseConfig.isModuleDue(service, item, sequence, this.enrollment.getScheduleBaseDate(), courseModule2, this.enrollment.getReferenceDate());
    }

    private void notifyEnrollmentResult(final Connection connection, final EnrollmentOutcome enrollmentOutcome) {
        if (this.enrollment.getCompletionCallback() == null) {
            return;
        }
        if (this.enrollment.getCompletionCallback().listener == null) {
            return;
        }
        if (enrollmentOutcome != EnrollmentOutcome.SUCCESSFUL && enrollmentOutcome != EnrollmentOutcome.WAITLISTED) {
            return;
        }
        this.enrollment.getCompletionCallback().listener.setTranscriptId(this.enrollment.getTranscriptId());
        this.enrollment.getCompletionCallback().listener.execute(connection, CourseConfig.getSignatureContext(this.service));
    }

    final EnrollmentOutcome enrollCourse(final Connection connection, final Map map) {
        this.enrollment.getProgress().setStage(10);
        final AssessmentItem sTy = this.enrollment.getAssessmentItem(connection);
        final Course c = this.enrollment.getCourse(connection);
        CourseConfig.prepareSession(this.service, this.enrollment, sTy);
        CourseConfig.loadEnrollment(this.service, connection, this.enrollment);
        final EnrollmentOutcome validation = this.service.validate(this.enrollment, connection, sTy, this.enrollment.getValidationStages(this.service.settings, c, sTy));
        if (validation != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
            return validation;
        }
        if (c.isVirtualClassroom()) {
            final EnrollmentOutcome classroomValidation = new VirtualClassroomValidator(this.service.context, connection).validate(this.enrollment, sTy);
            if (classroomValidation != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                return classroomValidation;
            }
        }
        final Roster msgWaitListed = CourseConfig.createRoster(this.service, this.enrollment);
        this.loadTranscriptMap(connection);
        if (this.enrollment.getOperation() == AssignmentStatus.ADMINISTRATOR_SETUP) {
            if (this.enrollment.isNewEnrollment()) {
                new ApprovalDao(connection).recordStatus(this.enrollment, CourseStatus.ADMINISTRATIVE_ENTRY, CourseConfig.getUserContext(this.service).getActorName(), msgWaitListed, CourseConfig.getSignatureContext(this.service));
            }
        }
        else {
            CourseStatus significantCI = CourseStatus.NOT_STARTED;
            if (sTy.getStatus() == SessionStatus.PROMPT_USER) {
                significantCI = CourseStatus.SELECT_SESSION_NEEDED;
            }
            if (this.enrollment.isNewEnrollment()) {
                CourseConfig.saveStatus(this.service, connection, this.enrollment, significantCI, msgWaitListed, false);
                if (significantCI == CourseStatus.NOT_STARTED || significantCI == CourseStatus.IN_PROCESS) {
                    CourseConfig.getStartedCourseIds(this.service).add(this.enrollment.getProgramCourseId());
                }
                CourseConfig.recordHistory(connection, this.enrollment, significantCI, CourseConfig.getUserContext(this.service), CourseConfig.getSignatureContext(this.service), this.enrollment.getParentTranscriptId());
            }
            else {
                final TranscriptEntry3 transcriptEntry3 = new ApprovalDao(connection).findTranscriptEntry(this.enrollment.getTranscriptId());
                if (this.enrollment.getOperation() == AssignmentStatus.APPROVAL) {
                    transcriptEntry3.setApprovalNote(this.enrollment.getApprovalNote());
                    transcriptEntry3.setPending(false);
                    transcriptEntry3.setDueDate(this.enrollment.getDueDate());
                    transcriptEntry3.setSignature(ESignatureContext.forUser(this.enrollment.getActorId()));
                }
                CourseConfig.updateTranscript(this.service, connection, transcriptEntry3, this.enrollment, significantCI, false, false, null, null, this.enrollment.getTranscriptOptions());
                if (this.enrollment.getOperation() == AssignmentStatus.APPROVAL) {
                    final TranscriptEntry3 current = new ApprovalDao(connection, this.service.context.getAccessContext()).findTranscriptEntry(this.enrollment.getTranscriptId());
                    if (!significantCI.equals(current.getCourseType())) {
                        new ApprovalDao(connection, this.service.context.getAccessContext()).updateApproval(transcriptEntry3, msgWaitListed, CourseConfig.getUserContext(this.service), this.enrollment.getTranscriptOptions());
                    }
                }
            }
        }
        return this.enrollLearner(connection, map);
    }

    final EnrollmentOutcome enrollWithSession(final Connection connection, final String key, final CourseModule2 enrollments, final boolean isStudentInitiatedEnrollment, final Map<String, String> map) {
        CourseConfig.loadEnrollment(this.service, connection, this.enrollment);
        this.enrollment.getProgress().setStage(12);
        final Roster msgWaitListed = CourseConfig.createRoster(this.service, this.enrollment);
        final AssessmentItem sTy = this.enrollment.getAssessmentItem(connection);
        final boolean skipPrerequisites = this.enrollment.getOperation() == AssignmentStatus.AUTO_ENROLL && this.service.settings.getAutoEnrollSettings().isPrerequisiteCheckSkipped();
        if (!skipPrerequisites && !isStudentInitiatedEnrollment) {
            final EnrollmentOutcome prerequisiteOutcome = ValidationStage.PREREQUISITES.validate(connection, this.service, this.enrollment, sTy);
            if (prerequisiteOutcome != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                return prerequisiteOutcome;
            }
        }
        this.loadTranscriptMap(connection);
        final Module mode = this.enrollment.getMode();
        if (!Module.hasSessions(mode)) {
            new ApprovalDao(connection).recordStatus(this.enrollment, CourseStatus.RESOURCE, CourseConfig.getUserContext(this.service).getActorName(), msgWaitListed, CourseConfig.getSignatureContext(this.service));
            return EnrollmentOutcome.SUCCESSFUL;
        }
        if (this.enrollment.getOperation() == AssignmentStatus.ADMINISTRATOR_SETUP && this.enrollment.isNewEnrollment()) {
            new ApprovalDao(connection).recordStatus(this.enrollment, CourseStatus.ADMINISTRATIVE_ENTRY, CourseConfig.getUserContext(this.service).getActorName(), msgWaitListed, CourseConfig.getSignatureContext(this.service));
            if (mode.isSelfContained()) {
                ModeEnrollmentHandler.complete(connection, this.enrollment, CourseConfig.getUserContext(this.service).getActorName(), CourseConfig.getSignatureContext(this.service), CourseConfig.getNotifier(this.service), map);
            }
            else {
                this.enrollment.finishEnrollment(connection, null, CourseConfig.getUserContext(this.service).getActorName(), CourseConfig.getSignatureContext(this.service), CourseConfig.getNotifier(this.service), map);
            }
            return EnrollmentOutcome.SUCCESSFUL;
        }
        if (this.enrollment.isNewEnrollment()) {
            final String existingTranscriptId = new ApprovalDao(connection).findTranscriptId(this.enrollment.getUserId(), this.enrollment.getProgramCourseId(), this.enrollment.getProgramSessionId(), key, null);
            if (!this.enrollment.isDeactivated() && !CourseConfig.hasExistingEnrollment(connection, this.enrollment)) {
                if (StringUtils.isBlank(existingTranscriptId)) {
                    this.enrollment.setExistingTranscript((String) null, (String) null);
                    this.enrollment.setStatus(CourseStatus.NOT_STARTED);
                }
                else {
                    final TranscriptEntry3 transcript = new ApprovalDao(connection).findTranscript(existingTranscriptId).get();
                    final Optional source = new ApprovalDao(connection).findTranscript(transcript.getSourceTranscriptId());
                    if (source.isPresent() && ((TranscriptEntry3) source.get()).getOperation() == AssignmentStatus.SESSION_TRANSFER && ((TranscriptEntry3) source.get()).getCourseType() == CourseStatus.APPROVAL_DENIED) {
                        CourseConfig.saveStatus(this.service, connection, this.enrollment, CourseStatus.SHARED, msgWaitListed, true);
                    }
                }
            }
            else if (this.enrollment.getOutcome() == EnrollmentOutcome.CREDIT_GIVEN) {
                if (!StringUtils.isBlank(existingTranscriptId)) {
                    final TranscriptEntry3 transcript = new ApprovalDao(connection).findTranscript(existingTranscriptId).get();
                    if (!CourseStatus.isClosed(transcript.getCourseType())) {
                        final Optional source = new ApprovalDao(connection).findTranscript(transcript.getSourceTranscriptId());
                        if (source.isPresent() && ((TranscriptEntry3) source.get()).getOperation() == AssignmentStatus.SESSION_TRANSFER && ((TranscriptEntry3) source.get()).getCourseType() == CourseStatus.APPROVAL_DENIED) {
                            CourseConfig.saveStatus(this.service, connection, this.enrollment, CourseStatus.SHARED, msgWaitListed, true);
                        }
                    }
                    else {
                        CourseConfig.saveStatus(this.service, connection, this.enrollment, CourseStatus.SHARED, msgWaitListed, true);
                    }
                }
                else {
                    CourseConfig.saveStatus(this.service, connection, this.enrollment, CourseStatus.SHARED, msgWaitListed, true);
                }
                return EnrollmentOutcome.CREDIT_GIVEN;
            }
        }

        if (this.enrollment.getCourse(connection).isVirtualClassroom()) {
            final EnrollmentOutcome enrollmentOutcome = new VirtualClassroomValidator(this.service.context, connection).validate(this.enrollment, sTy);
            if (enrollmentOutcome != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                return enrollmentOutcome;
            }
        }

        boolean waitlistedForApproval = false;
        if (this.checkCapacity(connection, sTy.getApprovalPolicyId())) {
            waitlistedForApproval = this.submitForApproval(connection, sTy.getApprovalPolicyId(), true);
        }
        if (!waitlistedForApproval) {
            final CourseModule2 courseModule2 = this.enrollment;
            CourseStatus courseStatus;
            if (this.enrollment.isDeactivated()) {
                courseStatus = CourseStatus.DEACTIVATED;
            }
            else {
                courseStatus = this.enrollment.getStatus();
            }
            CourseConfig.saveStatus(this.service, connection, courseModule2, courseStatus, msgWaitListed, true);
            if (this.enrollment.getStatus() == CourseStatus.NOT_STARTED || this.enrollment.getStatus() == CourseStatus.IN_PROCESS) {
                CourseConfig.getStartedCourseIds(this.service).add(this.enrollment.getProgramCourseId());
            }
            final CourseModule2 courseModule2Copy = this.enrollment;
            CourseStatus courseStatus2;
            if (this.enrollment.isDeactivated()) {
                courseStatus2 = CourseStatus.DEACTIVATED;
            }
            else {
                courseStatus2 = this.enrollment.getStatus();
            }
            CourseConfig.recordHistory(connection, courseModule2Copy, courseStatus2, CourseConfig.getUserContext(this.service), CourseConfig.getSignatureContext(this.service), enrollments.getTranscriptId());
            CourseConfig.finalizeSession(this.service, connection, this.enrollment);
        }
        return this.enrollWithParent(connection, map, enrollments);
    }

    private boolean checkCapacity(final Connection connection, final String policyId) {
        final LearningSession program = EnrollmentQueries.findProgram(connection, this.enrollment.getCourseId(), this.enrollment.getSessionId());
        if (Module.ROOT.equals(this.enrollment.getMode())) {
            if (program.getApprovalPolicyId().equals(policyId)) {
                return false;
            }
            if (program.findPolicy(policyId).isSatisfied()) {
                return false;
            }
        }
        else if (program.findPolicy(policyId).isSatisfied()) {
            return false;
        }
        if (program.requiresApproval()) {
            return true;
        }
        return false;
    }

    private boolean submitForApproval(final Connection connection, final String policyId, final boolean studentInitiated) {
        final Map policies = new PolicyLookup(connection).findPolicies(Collections.singletonList(policyId));
        if (policies.size() == 1) {
            final String matchedPolicyId = (String) policies.keySet().iterator().next();
            if (false == this.service.isPreApproved(connection, this.enrollment, matchedPolicyId)) {
                this.enrollment.setActor(User.load(this.service.context, connection, this.enrollment.getActorId()));
                final String transcriptId = this.enrollment.getTranscriptId();
                if (StringUtils.isBlank(transcriptId)) {
                    ApprovalRequests.submit(this.service.context, connection, this.enrollment, this.service.context.getConfiguration().getTitle(), this.service.context.getNameFormat(), this.service.context.getTextFormatter(), MessageContext.forContext(this.service.context), null, false, ESignatureContext.forUser(this.enrollment.getActorId()), (this.enrollment.getParentTranscriptId() == null) ? this.enrollment.getTranscriptId() : this.enrollment.getParentTranscriptId());
                    CourseConfig.savePendingStatus(this.service, connection, this.enrollment, CourseStatus.PENDING_APPROVAL, studentInitiated);
                    this.enrollment.setOutcome(EnrollmentOutcome.PENDING_APPROVAL);
                    return true;
                }
            }
        }
        return false;
    }

    final EnrollmentOutcome enrollModule(final Connection connection, final CourseModule2 parent2, final CourseModule2 module, final Map<String, EnrollmentOutcome> map, final Roster msgWaitListed, final boolean isStudentInitiatedEnrollment, final Map<String, String> references) throws EnrollmentException {
        EnrollmentOutcome result = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
        final AssignmentStatus operation = module.getOperation();
        final Module tm = this.enrollment.getMode();
        module.getChildModules().add(this.enrollment);
        if (!Module.ROOT.equals(tm)) {
            this.enrollment.setOutcome(EnrollmentOutcome.PRELIM_VALIDATION);
        }
        this.enrollment.setProgramCourseId(module.getProgramCourseId());
        this.enrollment.setProgramSessionId(module.getProgramSessionId());
        this.enrollment.setPlan(CourseConfig.resolvePlan(this.service, connection, parent2, module));
        this.enrollment.setAdministrativeOverride(module.isAdministrativeOverride());
        this.enrollment.setParent(module);
        this.enrollment.setParentTranscriptId(module.getTranscriptId());

        if (this.service.context != null && this.service.context.getConfiguration().getFeatures().isUnitRegistrationEnabled()) {
            final EnrollmentOutcome unitOutcome = UnitRegistrationChecks.validateOptionalRegistration(connection, module, this.enrollment);
            this.enrollment.setOutcome(unitOutcome);
            if (unitOutcome != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                return unitOutcome;
            }
        }
        final Course c = this.enrollment.getCourse(connection);

        if (Module.ROOT.equals(tm)) {
            // The module is itself a program: enroll into its own modules.
            this.enrollment.setInheritedOptions(module.getInheritedOptions());
            this.enrollment.setEndDate(module.getEndDate());
            this.enrollment.setOperation(operation);
            final LearningSession v = ((ProgramCourse) c).findSessionProgram(this.enrollment.getProgramSessionId());
            EnrollmentOutcome enrollmentOutcome;
            if (v != null) {
                CourseConfig.linkToParent(this.service, connection, this.enrollment, module, null);
                this.enrollment.setProgram(v);
                this.enrollment.setCatalogItem(v);
                final SessionStatus q1 = v.getStatus();
                final boolean available = q1 == SessionStatus.ACTIVE || q1 == SessionStatus.PROMPT_USER || (q1 == SessionStatus.INVITATION && operation == AssignmentStatus.GROUP_ENROLL);
                if (this.enrollment.isAdministrativeOverride() || available) {
                    final CourseModule2 target = isStudentInitiatedEnrollment ? parent2 : this.enrollment;
                    enrollmentOutcome = this.enrollModules(connection, target, map, true, references);
                    this.enrollment.setOutcome(enrollmentOutcome);
                    if (!Prerequisite.isPrerequisiteFulfilled(enrollmentOutcome)) {
                        parent2.setOutcome(this.enrollment.getFailureReason());
                    }
                    if (enrollmentOutcome.equals(EnrollmentOutcome.SUCCESSFUL)) {
                        enrollmentOutcome = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
                    }
                    else if (isStudentInitiatedEnrollment && enrollmentOutcome.equals(EnrollmentOutcome.WAITLISTED)) {
                        new ApprovalDao(connection).recordWaitlist(msgWaitListed, this.enrollment.getTranscriptId(), this.enrollment.getProgramSessionId(), Module.ROOT);
                    }
                    else if (module != parent2) {
                        CourseConfig.getProgramModes(this.service).put(module.getTranscriptId(), module.getMode());
                    }
                    if (!CourseConfig.isStartDateDeferred(this.service, this.enrollment, parent2)) {
                        this.enrollment.setStartDate(v.getStartDate());
                    }
                    v.release();
                }
                else {
                    this.enrollment.setOutcome(EnrollmentOutcome.SESSION_NOT_AVAILABLE);
                    enrollmentOutcome = EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                }
            }
            else {
                enrollmentOutcome = EnrollmentOutcome.NO_MODULES_IN_LP;
            }
            if (enrollmentOutcome != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                throw new EnrollmentException(enrollmentOutcome);
            }
            return result;
        }

        this.enrollment.setRequiresESignature(module.requiresESignature());
        this.enrollment.loadSession(connection, CourseConfig.getSessionContext(this.service));
        if (Module.hasSessions(tm)) {
            final AssessmentItem t1 = this.enrollment.getAssessmentItem(connection);
            if (t1 == null) {
                LoggerFactory.getLogger().error(decryptString(17931, 21612) + this.enrollment.getProgramSessionId());
                this.enrollment.setOutcome(EnrollmentOutcome.SYSTEM_ERROR);
                return EnrollmentOutcome.SYSTEM_ERROR;
            }
            if (!isStudentInitiatedEnrollment) {
                final EnrollmentOutcome availability = ValidationStage.MODULE_ENROLLMENT_AVAILABILITY.validate(connection, this.service, this.enrollment, t1);
                if (availability != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                    this.enrollment.setOutcome(EnrollmentOutcome.ENROLLMENT_NOT_AVAILABLE);
                    return EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                }
            }
            final Timestamp startDate = t1.getDateRange().start.orNull();
            final Timestamp endDate = t1.getDateRange().end.orNull();

            if (tm.isSelfContained() || Module.PAIRED.equals(tm)) {
                this.enrollment.setStartDate(EKPDate.toBeConfirmed());
            }
            else {
                if (startDate == null) {
                    this.enrollment.setStartDate(EKPDate.toBeConfirmed());
                }
                else {
                    this.enrollment.setStartDate(Clock.toTimeZone(startDate, t1.getTimeZone()));
                }
                this.enrollment.setEndDate(Clock.toTimeZone(endDate, t1.getTimeZone()));
            }
            if (CourseConfig.isStartDateDeferred(this.service, this.enrollment, parent2)) {
                this.enrollment.setStartDate(EKPDate.toBeConfirmed());
            }

            final String programCourseId = this.enrollment.getProgramCourseId();
            final LearningSession f = module.getProgram(connection);
            final EnrollmentOutcome cachedOutcome = map.get(programCourseId);
            final boolean retakeAllowed = f != null && f.isRetakeAllowed();
            final Pair pair = CourseConfig.findExistingTranscript(connection, this.enrollment, CourseConfig.activeStatuses, retakeAllowed);
            final String existingTranscriptId = pair != null ? (String) pair.first : null;

            if (cachedOutcome == null) {
                final Timestamp deadline = DeadlineCalculator.calculate(t1, this.enrollment.getEnrollmentDate());
                if (!this.enrollment.isAdministrativeOverride() && deadline != null && deadline.compareTo(this.service.getCurrentContext().getCurrentTime()) < 0 && t1.getDeadlinePolicy().isEnforced()) {
                    this.enrollment.setOutcome(EnrollmentOutcome.DEADLINE_EXPIRED);
                    return EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                }
                if (deadline != null) {
                    this.enrollment.setDeadline(deadline);
                    if (deadline.compareTo(Clock.now()) < 0) {
                        this.enrollment.setDeadlinePassed(true);
                    }
                }

                final SessionStatus y = t1.getStatus();
                if (y == SessionStatus.PROMPT_USER) {
                    this.enrollment.setStatus(CourseStatus.SELECT_SESSION_NEEDED);
                }
                final boolean available = y == SessionStatus.ACTIVE || y == SessionStatus.PROMPT_USER
                        || (y == SessionStatus.INVITATION && operation == AssignmentStatus.GROUP_ENROLL);
                if (!this.enrollment.isAdministrativeOverride() && !available) {
                    this.enrollment.setOutcome(EnrollmentOutcome.SESSION_NOT_AVAILABLE);
                    return EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                }

                if (this.enrollment.getMode().isScheduled()) {
                    final Timestamp sessionStart = startDate == null ? EKPDate.toBeConfirmed() : startDate;
                    if (sessionStart.before(this.enrollment.getEnrollmentDate()) && t1.getEnrollmentPeriod().end.orNull() == null
                            && !this.enrollment.isAdministrativeOverride() && sessionStart.after(EKPDate.toBeConfirmed())) {
                        this.enrollment.setOutcome(EnrollmentOutcome.PAST_START_DATE);
                        module.setStartDate(this.enrollment.getRequiredDate());
                        return EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                    }
                }

                if (!this.enrollment.isAdministrativeOverride()) {
                    if (!t1.getEnrollmentPeriod().contains(module.getEnrollmentDate())) {
                        this.enrollment.setOutcome(EnrollmentOutcome.NOT_IN_ENROLLMENT_PERIOD);
                        return EnrollmentOutcome.PROGRAM_MODULE_ENROLL_FAILED;
                    }
                    // A full session (or one that waitlists everyone) puts the learner on the waitlist.
                    if ((t1.hasCapacityLimit(connection) && StringUtils.isBlank(existingTranscriptId) && t1.getAvailableSeats(connection) <= 0)
                            || t1.getWaitlistPolicy() == WaitlistPolicy.WAITLIST_ALL_LEARNERS) {
                        if (t1.getWaitlistPolicy() == WaitlistPolicy.NO_WAITLIST) {
                            throw new EnrollmentException(EnrollmentOutcome.NO_WAITLIST);
                        }
                        boolean waitlist = true;
                        if (this.checkCapacity(connection, t1.getApprovalPolicyId())) {
                            this.enrollment.setOutcome(EnrollmentOutcome.PENDING_APPROVAL);
                            waitlist = !this.submitForApproval(connection, t1.getApprovalPolicyId(), true);
                        }
                        if (waitlist) {
                            this.enrollment.setOutcome(EnrollmentOutcome.WAITLISTED);
                            final Optional parentTranscript = new ApprovalDao(connection).findTranscript(parent2.getTranscriptId());
                            if (parentTranscript.isPresent()) {
                                parent2.setWaitlisted(((TranscriptEntry3) parentTranscript.get()).isWaitlisted());
                            }
                            this.service.waitlist(connection, parent2, this.enrollment, parent2.getTranscriptId(), isStudentInitiatedEnrollment);
                            return EnrollmentOutcome.WAITLISTED;
                        }
                    }
                }
            }

            CourseConfig.linkToParent(this.service, connection, this.enrollment, module, existingTranscriptId);
            this.enrollment.setInheritedOptions(module.getInheritedOptions());
            this.enrollment.setEndDate(module.getEndDate());
            this.enrollment.setOperation(operation);
            final boolean hasSeats = !(t1.hasCapacityLimit(connection) && t1.getAvailableSeats(connection) == 0);

            EnrollmentOutcome outcome = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
            if (!(t1.hasCapacityLimit(connection) && t1.getAvailableSeats(connection) == 0
                    && AssignmentStatus.WAITLIST_UPGRADE.equals(this.enrollment.getOperation()) && !this.enrollment.isAdministrativeOverride())) {
                if (f == null) {
                    throw new AppException(decryptString(17929, 31770));
                }
                outcome = this.enrollWithSession(connection, module.getTranscriptId(), parent2, f.isStudentInitiated(), references);
            }
            if (result == EnrollmentOutcome.VALIDATION_OK_SO_FAR && outcome != EnrollmentOutcome.CREDIT_GIVEN && outcome != EnrollmentOutcome.SUCCESSFUL) {
                result = outcome;
            }
            if (cachedOutcome == null) {
                map.put(programCourseId, outcome);
            }
            else {
                outcome = cachedOutcome;
            }
            this.enrollment.setOutcome(outcome);
            if (hasSeats) {
                CourseConfig.getAvailableModes(this.service).put(this.enrollment.getTranscriptId(), this.enrollment.getMode());
            }
            CourseConfig.getEnrolledModes(this.service).put(this.enrollment.getTranscriptId(), this.enrollment.getMode());
            CourseConfig.getEnrolledTranscriptIds(this.service).add(this.enrollment.getTranscriptId());
            t1.release();
            return result;
        }
        if (CourseConfig.isStartDateDeferred(this.service, this.enrollment, parent2)) {
            this.enrollment.setStartDate(EKPDate.toBeConfirmed());
        }
        else {
            this.enrollment.setStartDate(this.enrollment.getEnrollmentDate());
        }
        this.enrollment.setOutcome(EnrollmentOutcome.SUCCESSFUL);
        return result;
    }

    public EnrollmentOutcome enrollInTransaction(final ContextManager context, final Connection connection, final CourseModule2 courseModule2) {
        final Roster roster = CourseConfig.createRoster(this.service, courseModule2);
        courseModule2.setProgramSettings(((ProgramCourse) courseModule2.getCourse(connection)).getProgramSettings());
        courseModule2.setModules(new ArrayList());
        courseModule2.setWaitlisted(false);
        final TranscriptEntry3 t = new ApprovalDao(connection).findUserTranscript(courseModule2.getTranscriptId(), courseModule2.getUserId());
        courseModule2.setUserLocale(User.load(this.service.context, connection, t.getUserId()).getLocale());
        courseModule2.setAdministrativeOverride(false);
        this.enrollment.setAdministrativeOverride(false);
        this.enrollment.setParentTranscriptId(courseModule2.getTranscriptId());
        this.enrollment.setProgramCourseId(courseModule2.getProgramCourseId());
        this.enrollment.setProgramSessionId(courseModule2.getProgramSessionId());
        this.enrollment.setPlan(this.service.loadPlan(connection, courseModule2.getLearner(connection), courseModule2.getParentTranscriptId()));
        final Module mode = this.enrollment.getMode();
        if (Module.ROOT.equals(mode)) {
            this.enrollment.setPrerequisiteCheck(FacilityKeyFunction.PREREQUISITES);
        }
        else {
            this.enrollment.setValidationStage(ValidationStage.PREREQUISITES);
        }
        final CourseConfig service = this.service;
        final EnrollmentOutcome enrollmentOutcome = EnrollmentOutcome.ALREADY_ENROLLED;
        try {
            return new TransactionRunner(context).run(new ProgramEnrollmentWork(this, enrollmentOutcome, courseModule2, roster, context, service), java.util.Optional.of(connection));
        }
        catch (ExecutionException ex) {
            if (ex.getCause() instanceof EnrollmentException) {
                final EnrollmentOutcome outcome = ((EnrollmentException) ex.getCause()).getOutcome();
                if (!outcome.programChildEnrollmentStatus.isExpectedResult) {
                    return outcome;
                }
            }
            throw new RuntimeException(ex);
        }
    }

    final EnrollmentOutcome finalizeEnrollment(final Connection connection, final boolean rootEnrollment, final boolean skipCharge, final TranscriptOptions transcriptOptions, final Map<String, String> map) throws ConstraintException, CourseFailureException {
        final String userId = this.enrollment.getUserId();
        final String courseId = this.enrollment.getProgramCourseId();
        final String sessionId = this.enrollment.getProgramSessionId();
        if (rootEnrollment && !skipCharge) {
            new EnrollmentCharger(this.service.context, connection, CourseConfig.getChargeContext(this.service), CourseConfig.getSignatureContext(this.service)).charge(this.enrollment);
        }
        final EnrollmentOutcome enrollmentOutcome = this.processEnrollment(connection);
        if (!enrollmentOutcome.accepted) {
            return enrollmentOutcome;
        }
        if (this.enrollment.requiresESignature()) {
            DaoImpl.insertSignature(connection, userId, courseId, sessionId, ESignatureContext.createDefault());
        }
        EnrollmentSyncDao.sync(connection, userId, courseId);
        this.enrollment.finishEnrollment(connection, null, CourseConfig.getUserContext(this.service).getActorName(), CourseConfig.getSignatureContext(this.service), CourseConfig.getNotifier(this.service), map);
        if (rootEnrollment) {
            for (final CourseModule2 deferredModule : (List<CourseModule2>) CourseConfig.getDeferredModules(this.service)) {
                CourseConfig.completeModuleEnrollment(this.service, connection, deferredModule);
            }
            this.notifyEnrollmentResult(connection, enrollmentOutcome);
            this.service.refreshEnrollment(connection, this.enrollment, (String) null);
        }
        final TranscriptEntry3 transcriptEntry3 = (TranscriptEntry3) new ApprovalDao(connection).findTranscript(this.enrollment.getTranscriptId()).orNull();
        if (transcriptEntry3.getCourseType() == CourseStatus.SHARED || !new ApprovalDao(connection).hasActivity(this.enrollment.getTranscriptId())) {
            return enrollmentOutcome;
        }
        CourseConfig.updateTranscript(this.service, connection, transcriptEntry3, this.enrollment, CourseStatus.IN_PROCESS, this.enrollment.isReEnrollment(), true, null, null, transcriptOptions);
        return enrollmentOutcome;
    }

    private EnrollmentOutcome enrollModules(final Connection connection, final CourseModule2 courseModule2, final Map<String, EnrollmentOutcome> map, final boolean propagate, final Map<String, String> references) {
        final Roster transcriptRosterKey = CourseConfig.createRoster(this.service, this.enrollment);
        final LearningSession program = this.enrollment.getProgram(connection);
        this.enrollment.getProgress().setStage(11);
        final boolean promptEnabled = this.service.getCurrentContext() != null && this.service.getCurrentContext().getConfiguration().getFeatures().isSessionPromptEnabled();
        try {
            CourseConfig.loadEnrollment(this.service, connection, this.enrollment);
            final AssignmentStatus operation = this.enrollment.getOperation();
            final boolean sessionRequired = CourseModule2.isSessionRequired(this.enrollment.getCourse(connection), operation, this.enrollment.isSelfEnrolled());
            this.enrollment.setRequiredDate(courseModule2.getRequiredDate());
            final String programCourseId = this.enrollment.getProgramCourseId();
            final String programSessionId = this.enrollment.getProgramSessionId();

            final EnrollmentOutcome validation = this.service.validate(this.enrollment, connection, program, operation.getModuleValidationStages(this.enrollment, courseModule2, sessionRequired, this.service.getCurrentContext()));
            if (validation != EnrollmentOutcome.VALIDATION_OK_SO_FAR) {
                throw new EnrollmentException(validation);
            }
            if (this.service.context != null && this.service.context.getConfiguration().getFeatures().isCustomEnrollmentEnabled() && program.isCustomEnrollment()) {
                final EnrollmentOutcome customOutcome = CustomEnrollment.enroll(connection, this.service.context, this.enrollment, CourseConfig.getUserContext(this.service), MessageContext.forContext(this.service.context), CourseConfig.getSignatureContext(this.service));
                throw new EnrollmentException(customOutcome);
            }
            this.loadTranscriptMap(connection);
            EnrollmentOutcome valid = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
            this.enrollment.setModules(new ArrayList());
            final List modules = CourseItemDao.findModules(connection, programCourseId, programSessionId);
            boolean proceed = true;
            if (this.checkCapacity(connection, program.getApprovalPolicyId())) {
                proceed = !this.submitForApproval(connection, program.getApprovalPolicyId(), propagate);
            }
            if (proceed) {
                Timestamp timestamp;
                if (this.enrollment.isNewEnrollment()) {
                    CourseStatus a4;
                    if (operation == AssignmentStatus.ADMINISTRATOR_SETUP) {
                        a4 = CourseStatus.ADMINISTRATIVE_ENTRY;
                    }
                    else if (this.enrollment.isDeactivated()) {
                        a4 = CourseStatus.DEACTIVATED;
                    }
                    else {
                        a4 = CourseStatus.NOT_STARTED;
                    }
                    CourseStatus current = a4;
                    if (promptEnabled && SessionStatus.PROMPT_USER.equals(program.getStatus())) {
                        current = CourseStatus.SELECT_SESSION_NEEDED;
                    }
                    CourseConfig.saveStatus(this.service, connection, this.enrollment, current, transcriptRosterKey, propagate);
                    CourseConfig.getStartedCourseIds(this.service).add(this.enrollment.getProgramCourseId());
                    timestamp = this.enrollment.getEnrollmentDate();
                    if (this.enrollment.getOperation() == AssignmentStatus.AUTO_ENROLL || this.enrollment.getOperation() == AssignmentStatus.PROGRAM_UPDATE) {
                        if (Module.ROOT.equals(this.enrollment.getMode())) {
                            CourseConfig.getEnrolledModes(this.service).put(this.enrollment.getTranscriptId(), Module.ROOT);
                        }
                    }
                }
                else {
                    final TranscriptEntry3 t1 = new ApprovalDao(connection).findTranscriptEntry(this.enrollment.getTranscriptId());
                    if (this.enrollment.getOperation() == AssignmentStatus.APPROVAL) {
                        t1.setApprovalNote(this.enrollment.getApprovalNote());
                        if (this.enrollment.getRequiredDate() != null) {
                            t1.setRequiredDate(this.enrollment.getRequiredDate());
                        }
                        t1.setPending(false);
                        t1.setDueDate(this.enrollment.getDueDate());
                        new ApprovalDao(connection).updateApproval(t1, transcriptRosterKey, CourseConfig.getUserContext(this.service), this.enrollment.getTranscriptOptions());
                    }
                    CourseStatus status = CourseStatus.NOT_STARTED;
                    if (promptEnabled && SessionStatus.PROMPT_USER.equals(program.getStatus())) {
                        status = CourseStatus.SELECT_SESSION_NEEDED;
                    }
                    CourseConfig.updateTranscript(this.service, connection, t1, this.enrollment, status, false, false, null, null, this.enrollment.getTranscriptOptions());
                    timestamp = t1.getEnrollmentDate();
                }
                int sequence = -1;
                Timestamp baseDate = this.enrollment.getScheduleBaseDate();
                if (!courseModule2.isSkipModules()) {
                    for (final ChargeItem chargeItem : (List<ChargeItem>) modules) {
                        if (sequence == -1 && this.enrollment.isSequential()) {
                            sequence = chargeItem.getSequence();
                        }
                        final String moduleCourseId = chargeItem.getCourseId();
                        final String moduleSessionId = chargeItem.getSessionId();
                        final Course course = this.service.context.getCourse(connection, moduleCourseId);
                        final SessionRecord record = course.loadSessionRecord(this.learner, moduleSessionId, connection);
                        final CourseModule2 child = new CourseModule2(this.learner, course, moduleSessionId, record, CourseConfig.getEnrollmentSettings(this.service), this.enrollment.getActorId(), courseModule2.getEnrollmentDate());
                        child.setDeactivated(this.enrollment.isDeactivated());
                        child.setParentTranscriptId(this.enrollment.getTranscriptId());
                        child.setStudentInitiated(this.enrollment.isStudentInitiated());
                        final int slot = sequence == chargeItem.getSequence() ? sequence : -1;
                        child.setSchedule(new ScheduleSlot(Integer.valueOf(slot), baseDate));
                        if (!CourseConfig.isModuleDue(this.service, chargeItem, sequence, baseDate, courseModule2, timestamp)) {
                            child.setProgramCourseId(this.enrollment.getProgramCourseId());
                            child.setProgramSessionId(this.enrollment.getProgramSessionId());
                            child.setPlan(CourseConfig.resolvePlan(this.service, connection, courseModule2, this.enrollment));
                            if (operation == AssignmentStatus.ADMINISTRATOR_SETUP) {
                                continue;
                            }
                            if (!CourseConfig.linkToParent(this.service, connection, child, this.enrollment, null)) {
                                continue;
                            }
                        }
                        // The module's due date follows the program's due date rule.
                        if ("".equals(program.getDueDateRule())) {
                            if (chargeItem.getSequence() == 0) {
                                child.setDueDate(program.getDueDate());
                            }
                        }
                        else if ("".equals(program.getDueDateRule())) {
                            child.setDueDate(chargeItem.getDueDate());
                        }
                        else if ("".equals(program.getDueDateRule())) {
                            final Timestamp daysFromInputDate = EKPDate.getDaysFromInputDate(chargeItem.getDueDays(),
                                    EKPDate.systemCalendarFactory(), child.getEnrollmentDate());
                            final Calendar instance = Calendar.getInstance();
                            instance.setTimeInMillis(daysFromInputDate.getTime());
                            EKPDate.setToStartOfDay(instance);
                            child.setDueDate(new Timestamp(instance.getTimeInMillis()));
                        }
                        else {
                            child.setDueDate(this.enrollment.getDueDate());
                        }
                        child.setEnrollmentContext(this.enrollment.getEnrollmentContext(connection));
                        child.setTranscriptMap(this.enrollment.getTranscriptMap());
                        valid = new EnrollmentProcessor(this.service, child, this.learner).enrollModule(connection, courseModule2, this.enrollment, map, transcriptRosterKey, true, references);
                        if (!valid.accepted) {
                            LoggerFactory.getLogger().autoenrollTrace(decryptString(17934, -22266) + child.getProgramCourseId() + decryptString(17930, -8031)
                                    + BundleLoader.getBundle(Locale.ENGLISH).getString(child.getOutcome().descBundleKey));
                        }
                        switch (valid) {
                            case SUCCESSFUL:
                                break;
                            case WAITLISTED:
                                this.enrollment.setOutcome(EnrollmentOutcome.WAITLISTED);
                                break;
                            case PENDING_APPROVAL:
                            case PENDING_APPROVAL_NO_APPRAISER:
                            case CREDIT_GIVEN:
                            case ALREADY_ENROLLED:
                            case OPTIONAL_UNIT_ALREADY_TAKEN:
                                this.enrollment.setOutcome(child.getFailureReason());
                                break;
                            default: {
                                final EnrollmentOutcome secondary = child.getSecondaryOutcome();
                                if (secondary != null) {
                                    this.enrollment.setSecondaryOutcome(secondary);
                                }
                                throw new EnrollmentException(valid);
                            }
                        }
                        if (child.isSequential() && child.getOutcome() == EnrollmentOutcome.CREDIT_GIVEN && child.getCompletedTranscriptId() != null) {
                            final Optional completed = new ApprovalDao(connection).findTranscript(child.getCompletedTranscriptId());
                            if (completed.isPresent() && CourseStatus.isComplete(((TranscriptEntry3) completed.get()).getCourseType())) {
                                sequence = -1;
                                baseDate = Clock.later(baseDate, ((TranscriptEntry3) completed.get()).getEndTime());
                            }
                        }
                    }
                }
            }
            if (promptEnabled) {
                if (SessionStatus.PROMPT_USER.equals(program.getStatus())) {
                    if (!program.getModules().isEmpty()) {
                        valid = EnrollmentOutcome.MODULES_IN_LP;
                    }
                }
                else {
                    valid = this.resolveEmptyProgram(program, valid);
                }
            }
            else if (operation != AssignmentStatus.ADMINISTRATOR_SETUP) {
                valid = this.resolveEmptyProgram(program, valid);
            }
            if (valid == EnrollmentOutcome.VALIDATION_OK_SO_FAR && !EnrollmentOutcome.WAITLISTED.equals(this.enrollment.getOutcome())) {
                this.enrollment.setOutcome(EnrollmentOutcome.SUCCESSFUL);
                final CourseModule2 target = this.enrollment;
                final boolean isRoot = this.enrollment == courseModule2;
                final boolean skipCharge = this.enrollment.getOperation() == AssignmentStatus.WAITLIST_UPGRADE
                        || this.enrollment.getOperation() == AssignmentStatus.ADMINISTRATOR_SETUP;
                target.setOutcome(this.finalizeEnrollment(connection, isRoot, skipCharge, this.enrollment.getTranscriptOptions(), references));
                CourseConfig.getEnrolledModes(this.service).put(this.enrollment.getTranscriptId(), this.enrollment.getMode());
                CourseConfig.getEnrolledTranscriptIds(this.service).add(this.enrollment.getTranscriptId());
            }
            else {
                if (!EnrollmentOutcome.WAITLISTED.equals(valid) && !EnrollmentOutcome.WAITLISTED.equals(this.enrollment.getOutcome())) {
                    throw new EnrollmentException(valid);
                }
                CourseConfig.recordWaitlistedModules(this.service, connection, transcriptRosterKey, CourseConfig.getAvailableModes(this.service), CourseConfig.getEnrolledTranscriptIds(this.service));
                return this.enrollment.getOutcome();
            }
        }
        catch (Exception ex) {
            this.enrollment.setOutcome(CourseConfig.handleFailure(this.service, connection, transcriptRosterKey, ex));
        }
        return this.enrollment.getOutcome();
    }

    private EnrollmentOutcome resolveEmptyProgram(final LearningSession learningSession, final EnrollmentOutcome enrollmentOutcome) {
        if (learningSession.getModules().isEmpty() || (!learningSession.isOptional() && learningSession.getRequiredCredits() == 0.0F)) {
            return EnrollmentOutcome.NO_MODULES_IN_LP;
        }
        return enrollmentOutcome;
    }

    private void loadTranscriptMap(final Connection connection) {
        if (!this.enrollment.getTranscriptMap().isEmpty()) {
            return;
        }
        final User user = this.enrollment.getLearner(connection);
        this.enrollment.getTranscriptMap().putAll(new TranscriptMapDao(this.service.context, connection).loadSummary(user.getId()).getEntries());
    }

    static void accessNotifyEnrollmentResult(final EnrollmentProcessor processor, final Connection connection, final EnrollmentOutcome outcome) {
        processor.notifyEnrollmentResult(connection, outcome);
    }

    static EnrollmentOutcome accessEnrollModules(final EnrollmentProcessor processor, final Connection connection, final CourseModule2 courseModule2, final Map map, final boolean propagate, final Map references) {
        return processor.enrollModules(connection, courseModule2, map, propagate, references);
    }

    static CourseModule2 accessEnrollment(final EnrollmentProcessor processor) {
        return processor.enrollment;
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decryptString(int id, int seed) {
        int slot = (id ^ 0x460a) & 0xffff;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0:
                    base = 181;
                    break;
                case 1:
                    base = 193;
                    break;
                case 2:
                    base = 213;
                    break;
                case 3:
                    base = 52;
                    break;
                case 4:
                    base = 43;
                    break;
                case 5:
                    base = 228;
                    break;
                case 6:
                    base = 39;
                    break;
                case 7:
                    base = 86;
                    break;
                case 8:
                    base = 21;
                    break;
                case 9:
                    base = 250;
                    break;
                case 10:
                    base = 155;
                    break;
                case 11:
                    base = 79;
                    break;
                case 12:
                    base = 163;
                    break;
                case 13:
                    base = 48;
                    break;
                case 14:
                    base = 144;
                    break;
                case 15:
                    base = 65;
                    break;
                case 16:
                    base = 26;
                    break;
                case 17:
                    base = 179;
                    break;
                case 18:
                    base = 1;
                    break;
                case 19:
                    base = 116;
                    break;
                case 20:
                    base = 231;
                    break;
                case 21:
                    base = 226;
                    break;
                case 22:
                    base = 190;
                    break;
                case 23:
                    base = 141;
                    break;
                case 24:
                    base = 150;
                    break;
                case 25:
                    base = 58;
                    break;
                case 26:
                    base = 218;
                    break;
                case 27:
                    base = 11;
                    break;
                case 28:
                    base = 148;
                    break;
                case 29:
                    base = 122;
                    break;
                case 30:
                    base = 44;
                    break;
                case 31:
                    base = 170;
                    break;
                case 32:
                    base = 70;
                    break;
                case 33:
                    base = 204;
                    break;
                case 34:
                    base = 185;
                    break;
                case 35:
                    base = 57;
                    break;
                case 36:
                    base = 230;
                    break;
                case 37:
                    base = 223;
                    break;
                case 38:
                    base = 205;
                    break;
                case 39:
                    base = 111;
                    break;
                case 40:
                    base = 54;
                    break;
                case 41:
                    base = 95;
                    break;
                case 42:
                    base = 198;
                    break;
                case 43:
                    base = 10;
                    break;
                case 44:
                    base = 237;
                    break;
                case 45:
                    base = 112;
                    break;
                case 46:
                    base = 74;
                    break;
                case 47:
                    base = 168;
                    break;
                case 48:
                    base = 255;
                    break;
                case 49:
                    base = 80;
                    break;
                case 50:
                    base = 220;
                    break;
                case 51:
                    base = 128;
                    break;
                case 52:
                    base = 16;
                    break;
                case 53:
                    base = 137;
                    break;
                case 54:
                    base = 62;
                    break;
                case 55:
                    base = 139;
                    break;
                case 56:
                    base = 160;
                    break;
                case 57:
                    base = 84;
                    break;
                case 58:
                    base = 38;
                    break;
                case 59:
                    base = 6;
                    break;
                case 60:
                    base = 159;
                    break;
                case 61:
                    base = 138;
                    break;
                case 62:
                    base = 83;
                    break;
                case 63:
                    base = 23;
                    break;
                case 64:
                    base = 108;
                    break;
                case 65:
                    base = 194;
                    break;
                case 66:
                    base = 8;
                    break;
                case 67:
                    base = 235;
                    break;
                case 68:
                    base = 34;
                    break;
                case 69:
                    base = 45;
                    break;
                case 70:
                    base = 107;
                    break;
                case 71:
                    base = 49;
                    break;
                case 72:
                    base = 13;
                    break;
                case 73:
                    base = 212;
                    break;
                case 74:
                    base = 25;
                    break;
                case 75:
                    base = 202;
                    break;
                case 76:
                    base = 252;
                    break;
                case 77:
                    base = 61;
                    break;
                case 78:
                    base = 192;
                    break;
                case 79:
                    base = 40;
                    break;
                case 80:
                    base = 91;
                    break;
                case 81:
                    base = 127;
                    break;
                case 82:
                    base = 47;
                    break;
                case 83:
                    base = 28;
                    break;
                case 84:
                    base = 29;
                    break;
                case 85:
                    base = 77;
                    break;
                case 86:
                    base = 53;
                    break;
                case 87:
                    base = 151;
                    break;
                case 88:
                    base = 82;
                    break;
                case 89:
                    base = 68;
                    break;
                case 90:
                    base = 201;
                    break;
                case 91:
                    base = 165;
                    break;
                case 92:
                    base = 124;
                    break;
                case 93:
                    base = 94;
                    break;
                case 94:
                    base = 37;
                    break;
                case 95:
                    base = 71;
                    break;
                case 96:
                    base = 0;
                    break;
                case 97:
                    base = 227;
                    break;
                case 98:
                    base = 69;
                    break;
                case 99:
                    base = 187;
                    break;
                case 100:
                    base = 24;
                    break;
                case 101:
                    base = 166;
                    break;
                case 102:
                    base = 171;
                    break;
                case 103:
                    base = 182;
                    break;
                case 104:
                    base = 251;
                    break;
                case 105:
                    base = 7;
                    break;
                case 106:
                    base = 145;
                    break;
                case 107:
                    base = 66;
                    break;
                case 108:
                    base = 143;
                    break;
                case 109:
                    base = 2;
                    break;
                case 110:
                    base = 35;
                    break;
                case 111:
                    base = 92;
                    break;
                case 112:
                    base = 154;
                    break;
                case 113:
                    base = 209;
                    break;
                case 114:
                    base = 195;
                    break;
                case 115:
                    base = 157;
                    break;
                case 116:
                    base = 216;
                    break;
                case 117:
                    base = 123;
                    break;
                case 118:
                    base = 103;
                    break;
                case 119:
                    base = 110;
                    break;
                case 120:
                    base = 177;
                    break;
                case 121:
                    base = 249;
                    break;
                case 122:
                    base = 50;
                    break;
                case 123:
                    base = 211;
                    break;
                case 124:
                    base = 4;
                    break;
                case 125:
                    base = 186;
                    break;
                case 126:
                    base = 225;
                    break;
                case 127:
                    base = 9;
                    break;
                case 128:
                    base = 214;
                    break;
                case 129:
                    base = 56;
                    break;
                case 130:
                    base = 129;
                    break;
                case 131:
                    base = 173;
                    break;
                case 132:
                    base = 115;
                    break;
                case 133:
                    base = 203;
                    break;
                case 134:
                    base = 106;
                    break;
                case 135:
                    base = 51;
                    break;
                case 136:
                    base = 136;
                    break;
                case 137:
                    base = 161;
                    break;
                case 138:
                    base = 30;
                    break;
                case 139:
                    base = 117;
                    break;
                case 140:
                    base = 197;
                    break;
                case 141:
                    base = 76;
                    break;
                case 142:
                    base = 97;
                    break;
                case 143:
                    base = 196;
                    break;
                case 144:
                    base = 236;
                    break;
                case 145:
                    base = 33;
                    break;
                case 146:
                    base = 176;
                    break;
                case 147:
                    base = 20;
                    break;
                case 148:
                    base = 14;
                    break;
                case 149:
                    base = 134;
                    break;
                case 150:
                    base = 22;
                    break;
                case 151:
                    base = 119;
                    break;
                case 152:
                    base = 162;
                    break;
                case 153:
                    base = 96;
                    break;
                case 154:
                    base = 184;
                    break;
                case 155:
                    base = 244;
                    break;
                case 156:
                    base = 169;
                    break;
                case 157:
                    base = 78;
                    break;
                case 158:
                    base = 132;
                    break;
                case 159:
                    base = 183;
                    break;
                case 160:
                    base = 174;
                    break;
                case 161:
                    base = 221;
                    break;
                case 162:
                    base = 114;
                    break;
                case 163:
                    base = 109;
                    break;
                case 164:
                    base = 149;
                    break;
                case 165:
                    base = 100;
                    break;
                case 166:
                    base = 189;
                    break;
                case 167:
                    base = 238;
                    break;
                case 168:
                    base = 164;
                    break;
                case 169:
                    base = 207;
                    break;
                case 170:
                    base = 239;
                    break;
                case 171:
                    base = 85;
                    break;
                case 172:
                    base = 210;
                    break;
                case 173:
                    base = 222;
                    break;
                case 174:
                    base = 234;
                    break;
                case 175:
                    base = 18;
                    break;
                case 176:
                    base = 175;
                    break;
                case 177:
                    base = 104;
                    break;
                case 178:
                    base = 60;
                    break;
                case 179:
                    base = 243;
                    break;
                case 180:
                    base = 19;
                    break;
                case 181:
                    base = 36;
                    break;
                case 182:
                    base = 67;
                    break;
                case 183:
                    base = 215;
                    break;
                case 184:
                    base = 72;
                    break;
                case 185:
                    base = 191;
                    break;
                case 186:
                    base = 59;
                    break;
                case 187:
                    base = 41;
                    break;
                case 188:
                    base = 121;
                    break;
                case 189:
                    base = 135;
                    break;
                case 190:
                    base = 12;
                    break;
                case 191:
                    base = 99;
                    break;
                case 192:
                    base = 5;
                    break;
                case 193:
                    base = 206;
                    break;
                case 194:
                    base = 55;
                    break;
                case 195:
                    base = 15;
                    break;
                case 196:
                    base = 217;
                    break;
                case 197:
                    base = 248;
                    break;
                case 198:
                    base = 200;
                    break;
                case 199:
                    base = 27;
                    break;
                case 200:
                    base = 253;
                    break;
                case 201:
                    base = 113;
                    break;
                case 202:
                    base = 89;
                    break;
                case 203:
                    base = 46;
                    break;
                case 204:
                    base = 3;
                    break;
                case 205:
                    base = 118;
                    break;
                case 206:
                    base = 152;
                    break;
                case 207:
                    base = 90;
                    break;
                case 208:
                    base = 105;
                    break;
                case 209:
                    base = 241;
                    break;
                case 210:
                    base = 156;
                    break;
                case 211:
                    base = 81;
                    break;
                case 212:
                    base = 245;
                    break;
                case 213:
                    base = 246;
                    break;
                case 214:
                    base = 64;
                    break;
                case 215:
                    base = 17;
                    break;
                case 216:
                    base = 120;
                    break;
                case 217:
                    base = 178;
                    break;
                case 218:
                    base = 131;
                    break;
                case 219:
                    base = 146;
                    break;
                case 220:
                    base = 126;
                    break;
                case 221:
                    base = 73;
                    break;
                case 222:
                    base = 153;
                    break;
                case 223:
                    base = 140;
                    break;
                case 224:
                    base = 88;
                    break;
                case 225:
                    base = 180;
                    break;
                case 226:
                    base = 133;
                    break;
                case 227:
                    base = 188;
                    break;
                case 228:
                    base = 93;
                    break;
                case 229:
                    base = 229;
                    break;
                case 230:
                    base = 224;
                    break;
                case 231:
                    base = 130;
                    break;
                case 232:
                    base = 219;
                    break;
                case 233:
                    base = 158;
                    break;
                case 234:
                    base = 125;
                    break;
                case 235:
                    base = 32;
                    break;
                case 236:
                    base = 142;
                    break;
                case 237:
                    base = 102;
                    break;
                case 238:
                    base = 254;
                    break;
                case 239:
                    base = 208;
                    break;
                case 240:
                    base = 75;
                    break;
                case 241:
                    base = 31;
                    break;
                case 242:
                    base = 98;
                    break;
                case 243:
                    base = 167;
                    break;
                case 244:
                    base = 172;
                    break;
                case 245:
                    base = 232;
                    break;
                case 246:
                    base = 242;
                    break;
                case 247:
                    base = 42;
                    break;
                case 248:
                    base = 101;
                    break;
                case 249:
                    base = 247;
                    break;
                case 250:
                    base = 199;
                    break;
                case 251:
                    base = 87;
                    break;
                case 252:
                    base = 147;
                    break;
                case 253:
                    base = 240;
                    break;
                case 254:
                    base = 63;
                    break;
                default:
                    base = 233;
                    break;
            }
            int baseKey = base;
            int evenKey = (seed & 0xff) - baseKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - baseKey;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                int parity = index % 2;
                int position = index;
                char current = chars[position];
                if (parity == 0) {
                    chars[position] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[position] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }
}
