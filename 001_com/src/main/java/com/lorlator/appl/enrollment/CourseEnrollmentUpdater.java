package com.lorlator.appl.enrollment;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.catalog.node.CatalogCourseRef;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.CauseOfChangeProvider;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentMessageBuilder;
import com.lorlator.appl.course.EnrollmentOrigin;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.course.TranscriptRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.query.access.AccessCatalogFilter;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.node.CatalogDao;
import com.lorlator.dao.appl.course.TableUtils;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.lookup.ConnectionLock;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.ProgressReporter;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ContextHelper;
import com.lorlator.util.MessageBundle;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

/**
 * Updates course enrollments, either by enrollment or by making administrative entries to transcripts.
 **/
public final class CourseEnrollmentUpdater {
   /**
    * Transcripts recorded during this run, keyed by transcript ID.  Used to recognize shared transcripts.
    */
   private final Map<String, Enrollment2> transcriptsById = Maps.newHashMap();

   private final ContextManager contextManager;
   /** Message lookup passed along when transcripts are written. */
   private final ConnectionLock messageSource;
   /**
    * The administrator assignment of the current logical domain.  Used when sending e-mails.
    */
   private final UserAssignment adminUser;
   private final Connection connection;
   private final String assignmentId;
   private final MessageBundle bundle;
   private final CalendarFactory calendarFactory;
   private final TimeZone timeZone;
   private final AccessEvaluator logicalDomain;
   private final boolean hasAdminRights;
   private final TransactionContext transactionContext;

   // Strings are kept encoded and decoded on first use.
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   static {
      String[] table = new String[9];
      int index = 0;
      String data = "";
      int dataLength = data.length();
      int chunkLength = '\u0006';
      int offset = -1;
      int seed = 113;
      boolean lastBlock = false;
      while (true) {
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int position = 0;
         do {
            chars[position] = (char) (chars[position] ^ (seed ^ blockPad(position % 7)));
            position++;
         } while (position < chars.length);
         table[index++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < dataLength) {
            chunkLength = data.charAt(offset);
         }
         else if (!lastBlock) {
            data = "";
            dataLength = data.length();
            chunkLength = '\u0011';
            offset = -1;
            seed = 140;
            lastBlock = true;
         }
         else {
            break;
         }
      }
      encodedStrings = table;
      decodedStrings = new String[9];
   }

   public CourseEnrollmentUpdater(TransactionContext transactionContext) {
      this.transactionContext = transactionContext;

      contextManager = transactionContext.getContextManager();
      messageSource = LookupFactory.createFromRequest(contextManager, decodeString(13628, 23415));
      adminUser = loadAdminUser(transactionContext);
      connection = transactionContext.getConnection();
      assignmentId = transactionContext.assignmentId().get();
      bundle = transactionContext.getBundle();
      timeZone = transactionContext.timeZone();
      calendarFactory = transactionContext.calendarFactory();
      logicalDomain = transactionContext.getLogicalDomain();
      hasAdminRights = transactionContext.assignment().orNull().hasAdminRights();
   }

   /** Updates a series of course enrollments and returns a list of results that can be used to build a report. */
   public final List<ResultRow> updateCourseEnrollments(UpdateRequest updateRequest) throws SQLException {
      List<ResultRow> resultList = new ArrayList<ResultRow>();

      List<CourseItem> programs = TableUtils.findCourses(connection, updateRequest.program.id, updateRequest.program.version);
      List<EnrollmentRow> enrollments = EnrollmentQuery.findEnrollments(connection, updateRequest.program.id, updateRequest.program.version);

      Set<com.lorlator.appl.CourseItem> updatedApplPaths = new HashSet<com.lorlator.appl.CourseItem>();

      PrintWriter out = transactionContext.getWriter();

      ProgressReporter.write(out, ProgressReporter.progressMessage(bundle, 0, enrollments.size()));

      // Load all of the users in a single query.
      ImmutableList<String> allPersonIds = FluentIterable.from(enrollments)
                  .transform(new PersonLookupFunction(this))
                  .toList();

      Map<String, UserAssignment> userLookup = contextManager.getUserAssignments().loadAll(connection, allPersonIds);

      Multimap<String, CatalogCourseRef> personEquivalencies = findPersonEquivalents(updateRequest, allPersonIds);

      EnrollmentDao eDao = new EnrollmentDao(connection, contextManager.getCache());

      int i = 1;
      for (EnrollmentRow enrollment : enrollments) {
         ResultRow row = new ResultRow();
         row.setMode(UpdateMode.UPDATE);
         row.setEnrollment(enrollment);
         ActionRecord[] actions; //Each action is a course
         actions = buildTranscriptActions(connection, enrollment.enrollmentId, programs);
         boolean updatedTranscripts = false;

         String personId = enrollment.personId;
         UserAssignment employee = userLookup.get(personId);
         Collection<CatalogCourseRef> userPersonEquivalencies = personEquivalencies.get(employee.getPersonId());

         if (actions.length > 0) {
            for (ActionRecord action : actions) {
               CatalogItem program = contextManager.getCatalog().getItem(connection, action.courseId);
               LearningObject translation = program.getTranslation(employee, action.pathId, connection);

               EnrollmentRecord enrollmentRecord = new EnrollmentRecord(employee, program, action.pathId, translation, contextManager.getEnrollmentSettings(), assignmentId);
               enrollmentRecord.setOrigin(EnrollmentOrigin.PROGRAM_UPDATE);
               enrollmentRecord.setProgramId(updateRequest.program.id);
               enrollmentRecord.setProgramVersion(updateRequest.program.version);
               enrollmentRecord.setPersonEquivalencies(userPersonEquivalencies);

               ResultStatus actionOutcome = ResultStatus.OK;
               String msgString = "";
               try {
                  switch (action.actionType) {
                     case ACTION_ENROLL:
                        msgString = signAndRunEnrollment(enrollmentRecord, enrollment, program);
                        updatedTranscripts = true;
                        break;
                     case ACTION_MARK_AS_DEACTIVATED:
                        msgString = signAndRunAction(enrollmentRecord, action);
                        updatedTranscripts = true;
                        if (program.getNavPage() != NavPage.homePage) {
                           updatedApplPaths.add(program.getApplicationPaths().get(action.pathId));
                        }
                        break;
                     case ACTION_UPDATE:
                        updatedTranscripts = true;
                        msgString = signAndRunUpdate(updateRequest, enrollment, action);
                        break;
                     case ACTION_REPORT_SHARED_TRANSCRIPT:
                        updatedTranscripts = true;
                        msgString = bundle.getString(decodeString(13629, -8778));
                        break;
                     default:
                        throw new RuntimeException(decodeString(13620, 6316) + action.actionType);
                  }
               }
               catch (ExecutionException ex) {
                  msgString = ex.getCause().getMessage();
                  actionOutcome = ResultStatus.FAIL;
               }
               ActionResult result = new ActionResult(action, msgString, actionOutcome, program.getTitle());
               row.addResult(result);
            }

            if (updateRequest.notifyUsers) {
               sendNotification(adminUser, employee, updateRequest.comments);
            }
         }
         else {
            row.setStatus(ResultStatus.OK);
            row.setMessage(decodeString(13631, -28801));
         }

         if (updatedTranscripts) {
            eDao.recalculate(enrollment.enrollmentId, contextManager, messageSource, employee, userPersonEquivalencies, SessionOrigin.CATALOG_EDITOR, null);
         }
         resultList.add(row);
         if (i % 50 == 0 || i == enrollments.size()) {
            ProgressReporter.write(out, ProgressReporter.progressMessage(bundle, i, enrollments.size()));
         }
         i++;
      }

      if (!updatedApplPaths.isEmpty()) {
         ESignatureHelper esignature = ESignatureHelper.fromContext(transactionContext);
         for (com.lorlator.appl.CourseItem changeListener : updatedApplPaths) {
            CauseOfChangeProvider causeOfChange = contextManager.getCauseOfChangeProvider(esignature);
            changeListener.catalogChanged(connection, causeOfChange);
         }
      }

      return resultList;
   }

   private Multimap<String, CatalogCourseRef> findPersonEquivalents(UpdateRequest updateRequest, ImmutableList<String> allPersonIds) {
      if (allPersonIds.isEmpty()) {
         //nothing to do
         return ImmutableMultimap.of();
      }
      CatalogDao catalogDao = new CatalogDao(contextManager, connection);
      ListMultimap<String, CatalogCourseRef> nodeCourseMappings = catalogDao.findNodeCourseMappings();
      if (nodeCourseMappings.isEmpty()) {
         return ImmutableMultimap.of();
      }
      Map<String, CatalogCourseRef> catalogNodeLookup = CatalogCourseRef.indexById(nodeCourseMappings);
      AccessCatalogFilter filter = new AccessCatalogFilter(contextManager, connection, catalogNodeLookup, nodeCourseMappings, HashMultimap.create());
      filter.restrictTo(Collections.singletonList(updateRequest.program.id));
      Multimap<String,String> personEquivalencyRuleLookup = new PermittedObjectPool(contextManager, connection, null)
                  .findPermitted(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET,
                              allPersonIds,
                              filter.getTargets());
      Multimap<String, CatalogCourseRef> persons = Multimaps.transformValues(personEquivalencyRuleLookup, Functions.forMap(catalogNodeLookup));
      return persons;
   }

   private ActionRecord[] buildTranscriptActions(Connection connection, String enrollmentId, List<CourseItem> programs) throws SQLException {
      List<ActionRecord> actions = new ArrayList<ActionRecord>();

      List<ActionRecord> enrolledProgramIds = EnrollmentQuery.findEnrollmentStates(connection, enrollmentId);

      for (ActionRecord enrollmentState : enrolledProgramIds) {
         //First, interrogate the enrolled status
         //  Then go through the list of courses in this program
         boolean associated = false;
         for (CourseItem program : programs) {
            if (enrollmentState.courseId.equals(program.getCourseId())) {
               associated = true;
               break;
            }
         }

         if (!associated) {
            //Inactivate existing transcripts of courses no longer in the program.
            if (enrollmentState.status == CourseStatus.SHARED) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
            if (enrollmentState.status == CourseStatus.WAITLISTED) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
            if (enrollmentState.status == CourseStatus.SELECT_SESSION_NEEDED) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
            if (enrollmentState.status == CourseStatus.PENDING_APPROVAL) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
            if (enrollmentState.status == CourseStatus.IN_PROCESS) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
            if (enrollmentState.status == CourseStatus.NOT_STARTED) {
               enrollmentState.actionType = ActionType.ACTION_MARK_AS_DEACTIVATED;
               actions.add(enrollmentState);
               continue;
            }
         }
         // Administrative entries are updated whether or not the course is still in the program.
         if (enrollmentState.status == CourseStatus.ADMINISTRATIVE_ENTRY) {
            enrollmentState.actionType = ActionType.ACTION_UPDATE;
            actions.add(enrollmentState);
         }
      }

      // Walk the courses, see which ones are missing... figure out if that course has a shared transcript
      for (CourseItem course : programs) {
         if (course.isRequired() == false) {
            continue;
         }

         ActionType actionType = null;
         if (hasSharedTranscript(enrolledProgramIds, course)) {
            actionType = ActionType.ACTION_REPORT_SHARED_TRANSCRIPT;
         }
         else if (!hasActiveEnrollment(enrolledProgramIds, course)) {
            actionType = ActionType.ACTION_ENROLL;
         }

         if (actionType != null) {
            ActionRecord record = new ActionRecord("",
                        course.getCourseId(),
                        course.getNavPage(),
                        course.getPathId(),
                        CourseStatus.NOT_STARTED,
                        actionType);
            actions.add(record);
         }
      }
      return actions.toArray(new ActionRecord[actions.size()]);
   }

   private final String signAndRunAction(EnrollmentRecord enrollment, ActionRecord actionRecord) throws ExecutionException {
      ESignatureHelper eSignature = ESignatureHelper.fromContext(transactionContext);

      SignableRunnable<String> sTask = new SignRequest(enrollment, actionRecord, eSignature);
      return contextManager.getSignatureService().runSigned(sTask,
                  Optional.ofNullable(connection),
                  eSignature);
   }

   private String signAndRunEnrollment(EnrollmentRecord enrollment,
               EnrollmentRow enrollmentRow,
               CatalogItem program) throws ExecutionException {
      ESignatureHelper eSignature = ESignatureHelper.fromContext(transactionContext);

      SignableRunnable<String> sTask = new SignRequestWithUnit(enrollment, enrollmentRow, program);
      return contextManager.getSignatureService().runSigned(sTask,
                  Optional.ofNullable(connection),
                  eSignature);
   }

   /**
    * Enrolls the employee of the given record and returns the resulting message.
    *
    * @param conn the connection the enrollment is written with.
    */
   private String applyEnrollmentAction(EnrollmentRecord enrollmentRecord,
               EnrollmentRow enrollmentRow,
               CatalogItem program,
               Connection conn) throws EnrollmentException {
      enrollmentRecord.setBatchMode(true);
      enrollmentRecord.setEnrollmentId(enrollmentRow.enrollmentId);
      enrollmentRecord.setTransactionContext(transactionContext);

      if (!NavPage.homePage.equals(enrollmentRecord.getNavPage())) {
         com.lorlator.appl.CourseItem course = (com.lorlator.appl.CourseItem) program.getApplicationPaths().get(enrollmentRecord.getPathId());
         if (AudienceType.INVITATION.equals(course.getAudienceType())) {
            // Invitation-only courses get the flag set.
            enrollmentRecord.setSkipApproval(true);
         }
      }

      // Rows flagged for administrator setup are enrolled with that origin.
      if (enrollmentRow.administratorSetup) {
         enrollmentRecord.setOrigin(EnrollmentOrigin.ADMINISTRATOR_SETUP);
         enrollmentRecord.setSkipApproval(true);
         enrollmentRecord.setSendEmail(false);
      }

      ESignatureHelper eSignatureHelper = ESignatureHelper.fromContext(transactionContext);
      CauseOfChangeProvider cause = contextManager.getCauseOfChangeProvider(eSignatureHelper);
      ActionOutcome outcome = cause.enroll(conn, enrollmentRecord);
      EnrollmentMessageBuilder emb = new EnrollmentMessageBuilder(enrollmentRecord);
      String msg = emb.build(conn, bundle, outcome, calendarFactory, timeZone);

      switch (outcome) {
         case OK:
            //record other enrollments we may have in memory
            EnrollmentDao enrollmentDao = new EnrollmentDao(conn, contextManager.getCache());
            cacheOtherTranscripts(enrollmentRecord, enrollmentDao);
            break;
         case ACTIVE_EXISTS:
         case COMPLETE_EXISTS:
            break;
         default:
            throw new EnrollmentException(msg);
      }
      return msg;
   }

   private final String signAndRunUpdate(UpdateRequest updateRequest, EnrollmentRow row, ActionRecord action) throws ExecutionException {
      ESignatureHelper esignature = ESignatureHelper.fromContext(transactionContext);
      SignableRunnable<String> sTask = new SignRequestForUpdate(updateRequest, action, row);
      return contextManager.getSignatureService().runSigned(sTask,
                  Optional.ofNullable(connection),
                  esignature);
   }

   private final String applyAdministrativeEntry(Connection connection, EnrollmentRow row, ActionRecord action, String applicationPath) throws EnrollmentException {
      String messageCode = "";
      TranscriptRecord transcript = createAdminEntry(row, action, applicationPath);
      ESignatureHelper esignatureHelper = ESignatureHelper.fromContext(transactionContext);
      CauseOfChangeProvider causeOfChangeProvider = contextManager.getCauseOfChangeProvider(esignatureHelper);

      Boolean result = causeOfChangeProvider.createAdministrativeEntry(connection,
                  transcript,
                  action.courseId,
                  action.pathId,
                  action.navPage,
                  ContextHelper.currentUserId(transactionContext),
                  hasAdminRights,
                  transactionContext,
                  SessionOrigin.CATALOG_EDITOR);
      if (result) {
         messageCode = bundle.getString(decodeString(13630, 25252));
      }
      else {
         throw new EnrollmentException(bundle.getString(decodeString(13624, 9350)));
      }

      return messageCode;
   }

   private String dropEnrollmentRecords(Connection connection, EnrollmentRow row, ActionRecord action, ConnectionLock lookup) {
      EnrollmentDao enrollmentDao = new EnrollmentDao(connection, contextManager.getCache());
      if (action.navPage == NavPage.homePage) {
         List<String> transcriptIds = enrollmentDao.findRelatedTranscriptIds(action.transcriptId, row.personId);

         transcriptIds.add(action.transcriptId);

         for (String id : transcriptIds) {
            Enrollment2 transcript = enrollmentDao.load(id);
            enrollmentDao.drop(transcript, lookup);
         }
      }
      else {
         Enrollment2 transcript = enrollmentDao.load(action.transcriptId);
         enrollmentDao.drop(transcript, lookup);
      }
      return bundle.getString(decodeString(13625, 25467));
   }

   private TranscriptRecord createAdminEntry(EnrollmentRow row, ActionRecord action, String applicationPath) {
      TranscriptRecord transcript = new TranscriptRecord();
      transcript.setPersonId(row.personId);
      transcript.setTranscriptId(action.transcriptId);
      transcript.setApplicationPath(applicationPath);
      transcript.setStatus(CourseStatus.ADMINISTRATIVE_ENTRY);
      return transcript;
   }

   /**
    * The assignment object used when writing e-mails to employees.
    */
   private final UserAssignment loadAdminUser(TransactionContext context) {
      UserAssignment user = UserAssignment.load(context.getContextManager(),
                  context.getConnection(),
                  context.getLogicalDomain().getAdminAssignmentId());
      user.loadPrivileges(context.getContextManager(), context.getConnection());
      context.getContextManager().getCache().load(context.getConnection());
      return user;
   }

   /**
    * Sends an e-mail notification to the specified user so they know the administrator has modified
    * their transcripts.
    *
    * @param admin the administrator who is modifying the transcripts.
    * @param user the learner.
    * @param comments comments made by the administrator.
    */
   private final void sendNotification(UserAssignment admin, UserAssignment user, String comments) {
      //We need to send an e-mail to the user notifying them about this change.
      List<String> recipients = Collections.singletonList(user.getPersonId());

      List<String> emptyIterable = Collections.<String>emptyList();
      String subject = BundleLoader.getString(decodeString(13626, -20519), user.getLocale());
      Object[] arguments = {contextManager.getNameFormatter().formatNameAndPid(user.getUser()),
                            comments,
                            "",
                            BooleanStrings.formatName(admin, contextManager.getNameFormatter())};
      String bodyTemplate = BundleLoader.getString(decodeString(13627, 3339), user.getLocale());
      String body = MessageFormat.format(bodyTemplate, arguments);
      contextManager.getMailer().send(connection,
                  logicalDomain.getMailSender(),
                  recipients,
                  emptyIterable,
                  subject,
                  body,
                  user.getLocale());
   }


   private final boolean hasActiveEnrollment(List<ActionRecord> actions, CourseItem course) {
      for (ActionRecord action : actions) {
         if (action.courseId.equals(course.getCourseId())) {
            //We have the same course.
            if (action.status == CourseStatus.IN_PROCESS ||
                        action.status == CourseStatus.WAITLISTED ||
                        action.status == CourseStatus.NOT_STARTED ||
                        action.status == CourseStatus.SHARED ||
                        action.status == CourseStatus.PENDING_APPROVAL ||
                        action.status == CourseStatus.ADMINISTRATIVE_ENTRY ||
                        CourseStatus.isActiveStatus(action.status) ||
                        action.status == CourseStatus.SELECT_SESSION_NEEDED ||
                        CourseStatus.isOpenStatus(action.status)) {
               return true;
            }
         }
      }
      return false;
   }

   private boolean hasSharedTranscript(List<ActionRecord> actions, CourseItem course) {
      for (ActionRecord action : actions) {
         if (action.courseId.equals(course.getCourseId())) {
            if (action.status == CourseStatus.SHARED) {
               if (transcriptsById.containsKey(action.transcriptId)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Writes the enrollment into memory so that we can recognize other possible shared enrollments.
    */
   private void cacheOtherTranscripts(EnrollmentRecord newTranscript, EnrollmentDao enrollmentDao) {
      //read all transcripts and write into memory
      for (Enrollment2 enrollment : enrollmentDao.findLinkedTranscripts(newTranscript.getTranscriptId())) {
         if (!enrollment.getTranscriptId().equals(newTranscript.getTranscriptId())) {
            transcriptsById.put(enrollment.getTranscriptId(), enrollment);
         }
      }
   }

   private static int blockPad(int position) {
      switch (position) {
         case 0: return 38;
         case 1: return 58;
         case 2: return 60;
         case 3: return 8;
         case 4: return 231;
         case 5: return 167;
         default: return 218;
      }
   }

   private static int keyByte(int value) {
      switch (value) {
         case 0: return 214;
         case 1: return 111;
         case 2: return 186;
         case 3: return 126;
         case 4: return 13;
         case 5: return 163;
         case 6: return 195;
         case 7: return 94;
         case 8: return 82;
         case 9: return 236;
         case 10: return 211;
         case 11: return 201;
         case 12: return 116;
         case 13: return 160;
         case 14: return 245;
         case 15: return 68;
         case 16: return 18;
         case 17: return 49;
         case 18: return 219;
         case 19: return 102;
         case 20: return 6;
         case 21: return 44;
         case 22: return 0;
         case 23: return 7;
         case 24: return 42;
         case 25: return 22;
         case 26: return 77;
         case 27: return 137;
         case 28: return 247;
         case 29: return 183;
         case 30: return 156;
         case 31: return 243;
         case 32: return 54;
         case 33: return 239;
         case 34: return 101;
         case 35: return 20;
         case 36: return 170;
         case 37: return 43;
         case 38: return 181;
         case 39: return 133;
         case 40: return 146;
         case 41: return 168;
         case 42: return 41;
         case 43: return 71;
         case 44: return 159;
         case 45: return 65;
         case 46: return 178;
         case 47: return 127;
         case 48: return 76;
         case 49: return 252;
         case 50: return 51;
         case 51: return 157;
         case 52: return 221;
         case 53: return 222;
         case 54: return 152;
         case 55: return 69;
         case 56: return 196;
         case 57: return 217;
         case 58: return 187;
         case 59: return 237;
         case 60: return 148;
         case 61: return 164;
         case 62: return 206;
         case 63: return 99;
         case 64: return 203;
         case 65: return 125;
         case 66: return 89;
         case 67: return 224;
         case 68: return 70;
         case 69: return 110;
         case 70: return 91;
         case 71: return 72;
         case 72: return 232;
         case 73: return 28;
         case 74: return 172;
         case 75: return 249;
         case 76: return 26;
         case 77: return 131;
         case 78: return 61;
         case 79: return 93;
         case 80: return 241;
         case 81: return 113;
         case 82: return 129;
         case 83: return 38;
         case 84: return 79;
         case 85: return 36;
         case 86: return 147;
         case 87: return 153;
         case 88: return 109;
         case 89: return 118;
         case 90: return 244;
         case 91: return 174;
         case 92: return 240;
         case 93: return 56;
         case 94: return 59;
         case 95: return 60;
         case 96: return 2;
         case 97: return 254;
         case 98: return 67;
         case 99: return 64;
         case 100: return 31;
         case 101: return 255;
         case 102: return 124;
         case 103: return 166;
         case 104: return 123;
         case 105: return 45;
         case 106: return 84;
         case 107: return 150;
         case 108: return 242;
         case 109: return 75;
         case 110: return 142;
         case 111: return 1;
         case 112: return 248;
         case 113: return 226;
         case 114: return 87;
         case 115: return 29;
         case 116: return 58;
         case 117: return 98;
         case 118: return 251;
         case 119: return 107;
         case 120: return 34;
         case 121: return 136;
         case 122: return 21;
         case 123: return 130;
         case 124: return 188;
         case 125: return 9;
         case 126: return 50;
         case 127: return 47;
         case 128: return 33;
         case 129: return 218;
         case 130: return 167;
         case 131: return 104;
         case 132: return 143;
         case 133: return 223;
         case 134: return 100;
         case 135: return 132;
         case 136: return 210;
         case 137: return 73;
         case 138: return 199;
         case 139: return 204;
         case 140: return 173;
         case 141: return 213;
         case 142: return 86;
         case 143: return 193;
         case 144: return 10;
         case 145: return 145;
         case 146: return 103;
         case 147: return 197;
         case 148: return 96;
         case 149: return 225;
         case 150: return 119;
         case 151: return 25;
         case 152: return 205;
         case 153: return 135;
         case 154: return 200;
         case 155: return 182;
         case 156: return 228;
         case 157: return 16;
         case 158: return 17;
         case 159: return 112;
         case 160: return 53;
         case 161: return 141;
         case 162: return 3;
         case 163: return 179;
         case 164: return 46;
         case 165: return 8;
         case 166: return 191;
         case 167: return 238;
         case 168: return 246;
         case 169: return 97;
         case 170: return 24;
         case 171: return 177;
         case 172: return 140;
         case 173: return 209;
         case 174: return 216;
         case 175: return 81;
         case 176: return 114;
         case 177: return 176;
         case 178: return 15;
         case 179: return 115;
         case 180: return 55;
         case 181: return 108;
         case 182: return 139;
         case 183: return 161;
         case 184: return 162;
         case 185: return 231;
         case 186: return 171;
         case 187: return 62;
         case 188: return 250;
         case 189: return 184;
         case 190: return 190;
         case 191: return 208;
         case 192: return 185;
         case 193: return 229;
         case 194: return 4;
         case 195: return 14;
         case 196: return 227;
         case 197: return 235;
         case 198: return 233;
         case 199: return 40;
         case 200: return 207;
         case 201: return 189;
         case 202: return 106;
         case 203: return 35;
         case 204: return 154;
         case 205: return 212;
         case 206: return 27;
         case 207: return 48;
         case 208: return 63;
         case 209: return 85;
         case 210: return 151;
         case 211: return 149;
         case 212: return 92;
         case 213: return 30;
         case 214: return 155;
         case 215: return 144;
         case 216: return 39;
         case 217: return 128;
         case 218: return 83;
         case 219: return 52;
         case 220: return 88;
         case 221: return 90;
         case 222: return 180;
         case 223: return 234;
         case 224: return 66;
         case 225: return 19;
         case 226: return 169;
         case 227: return 23;
         case 228: return 253;
         case 229: return 117;
         case 230: return 158;
         case 231: return 230;
         case 232: return 215;
         case 233: return 121;
         case 234: return 57;
         case 235: return 78;
         case 236: return 5;
         case 237: return 202;
         case 238: return 192;
         case 239: return 175;
         case 240: return 32;
         case 241: return 134;
         case 242: return 37;
         case 243: return 12;
         case 244: return 165;
         case 245: return 11;
         case 246: return 80;
         case 247: return 105;
         case 248: return 194;
         case 249: return 95;
         case 250: return 220;
         case 251: return 198;
         case 252: return 74;
         case 253: return 138;
         case 254: return 122;
         default: return 120;
      }
   }

   private static String decodeString(int id, int key) {
      int slot = (id ^ 0x353c) & 0xffff;
      if (decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int base = keyByte(chars[0] & 0xff);
         int evenKey = (key & 0xff) - base;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((key & 0xffff) >>> 8) - base;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int position = 0; position < chars.length; position++) {
            if (position % 2 == 0) {
               chars[position] = (char) (chars[position] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
            }
            else {
               chars[position] = (char) (chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
            }
         }
         decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
   }

   /**
    * Signs an action such as deactivating or dropping a transcript.
    */
   private class SignRequest implements SignableRunnable<String> {
      private final EnrollmentRecord enrollment;
      private final ActionRecord action;
      private final ESignatureHelper eSignature;

      public SignRequest(EnrollmentRecord enrollment, ActionRecord action, ESignatureHelper eSignature) {
         this.enrollment = enrollment;
         this.action = action;
         this.eSignature = eSignature;
      }

      @Override
      public String run(Connection connection, ConnectionLock messageSource) throws EnrollmentException {
         String message = "Command OK.";

         switch (action.actionType) {
            case ACTION_REPORT_SHARED_TRANSCRIPT:
               break;
            case ACTION_DROP:
               message = dropEnrollmentRecords(connection, enrollment.getEnrollmentRow(), action, messageSource);
               break;
            case ACTION_OVERRIDE:
               throw new EnrollmentException("Action not implemented: " + action.actionType);
            case ACTION_MARK_AS_DEACTIVATED:
               //Make an administrative entry that marks the transcript as inactive.
               message = applyAdministrativeEntry(connection, enrollment.getEnrollmentRow(), action, assignmentId);
               break;
            default:
               throw new EnrollmentException("Action not recognized: " + action.actionType);
         }
         return message;
      }
   }

   /**
    * Runs an enrollment under an e-signature.
    */
   private class SignRequestWithUnit implements SignableRunnable<String> {
      private final EnrollmentRecord enrollmentRecord;
      private final EnrollmentRow enrollmentRow;
      private final CatalogItem program;

      public SignRequestWithUnit(EnrollmentRecord enrollmentRecord,
                  EnrollmentRow enrollmentRow,
                  CatalogItem program) {
         this.enrollmentRecord = enrollmentRecord;
         this.enrollmentRow = enrollmentRow;
         this.program = program;
      }

      @Override
      public String run(Connection connection, ConnectionLock messageSource) throws EnrollmentException {
         return applyEnrollmentAction(enrollmentRecord,
                     enrollmentRow,
                     program,
                     connection);
      }
   }

   /**
    * Makes an administrative entry under an e-signature.
    */
   private final class SignRequestForUpdate implements SignableRunnable<String> {
      private final UpdateRequest updateRequest;
      private final ActionRecord actionRecord;
      private final EnrollmentRow enrollmentRow;

      public SignRequestForUpdate(UpdateRequest updateRequest, ActionRecord actionRecord, EnrollmentRow enrollmentRow) {
         this.updateRequest = updateRequest;
         this.actionRecord = actionRecord;
         this.enrollmentRow = enrollmentRow;
      }

      @Override
      public String run(Connection connection, ConnectionLock lcm) throws EnrollmentException {
         return applyAdministrativeEntry(connection, enrollmentRow, actionRecord, assignmentId);
      }

   }
}
