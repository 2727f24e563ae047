package com.lorlator.api.handler;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.lorlator.aicc.core.session.tracking.AiccSessionTracker;
import com.lorlator.api.ApiResponses;
import com.lorlator.api.rest.json.ResponseBuilder;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.AnswerValidationException;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.Attempt;
import com.lorlator.appl.assessment.AttemptBlockedException;
import com.lorlator.appl.assessment.AttemptLimitException;
import com.lorlator.appl.assessment.AttemptRuleException;
import com.lorlator.appl.assessment.AttemptSink;
import com.lorlator.appl.assessment.AttemptTimeException;
import com.lorlator.appl.assessment.QuestionException;
import com.lorlator.appl.assessment.QuestionGroup;
import com.lorlator.appl.assessment.QuestionRef;
import com.lorlator.appl.assessment.ResponseValidationException;
import com.lorlator.appl.assessment.section.Section;
import com.lorlator.appl.assessment.store.AttemptDao;
import com.lorlator.appl.assessment.store.ScoreDao;
import com.lorlator.appl.content.ContentItemDao;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.content.Session;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.model.Question;
import com.lorlator.appl.model.QuestionPools;
import com.lorlator.appl.model.ScoringMode;
import com.lorlator.appl.model.item.MultiAnswerItem;
import com.lorlator.appl.model.scoring.ItemScoring;
import com.lorlator.appl.registry.CourseRegistry;
import com.lorlator.appl.transcript.Enrollment;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseRuntime;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.appl.attempt.AttemptStore;
import com.lorlator.dao.appl.attempt.score.AttemptScores;
import com.lorlator.dao.appl.attempt.score.ScoreCalculator;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.launch.LaunchRequest;
import com.lorlator.net.HttpStatus;
import com.lorlator.output.ResponseFormat;
import com.lorlator.output.ResponsePart;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;
import com.lorlator.servlet.Servlets;
import com.lorlator.hierarchy.Clock;
import com.lorlator.tracking.TrackingInfo;
import com.lorlator.tracking.TrackingInfoFactory;
import com.lorlator.tx.course.EnrollmentMigration;
import com.lorlator.tx.test.manage.EditTest;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.TimeInterval;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.render.ResponseRenderer;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSubmissionHandler implements ReportFlags {

   public static final int itemIdParam = 1;
   public static final int SECOND_FLAG = 2;
   public static final int EMPTY = 2;
   public static final String TYPE_NAME;
   protected final ContextManager context;
   protected final Connection connection;
   protected final ResourceBundle bundle;
   private static String marker;
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   // builds the encoded string table used by decode(int, int)
   static {
      String[] table = new String[26];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0006';
      setMarker("");
      int position = -1;
      int key = 230;
      boolean secondBlock = false;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0: mask = 19; break;
               case 1: mask = 76; break;
               case 2: mask = 50; break;
               case 3: mask = 29; break;
               case 4: mask = 1; break;
               case 5: mask = 39; break;
               default: mask = 33; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         table[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }
         if (secondBlock) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         chunkLength = ';';
         position = -1;
         key = 30;
         secondBlock = true;
      }
      encodedStrings = table;
      decodedStrings = new String[26];
      TYPE_NAME = decode(-5736, 20451);
   }

   public AbstractSubmissionHandler(ContextManager context, Connection connection, ResourceBundle bundle) {
      this.context = context;
      this.connection = connection;
      this.bundle = bundle;
   }

   protected static DefaultHttpResponse badRequest(String message) {
      return ApiResponses.badRequest(HttpStatus.BAD_REQUEST.withMessage(message)).asError(true);
   }

   protected static DefaultHttpResponse forbidden(String message) {
      return ApiResponses.forbidden(HttpStatus.FORBIDDEN.withMessage(message)).asError(true);
   }

   protected static DefaultHttpResponse notFound(String message) {
      return ApiResponses.notFound(HttpStatus.NOT_FOUND.withMessage(message)).asError(true);
   }

   protected void checkEnrollment(Enrollment enrollment, UserAssignment user) throws RequestException {
      if (!new AssignmentDao(connection, context).isAssigned(enrollment.getCourseId(), user.getUserId())) {
         throw new RequestException(BundleLoader.getMessage(decode(-5739, -2571), user.getLocale()));
      }
      if (enrollment.getStatus() == CourseStatus.NOT_STARTED) {
         return;
      }
      if (enrollment.getStatus() == CourseStatus.IN_PROCESS) {
         return;
      }
      if (enrollment.getRetakePolicy().isAllowed() && CourseStatus.isFinished(enrollment.getStatus())) {
         return;
      }
      throw new RequestException(BundleLoader.getMessage(decode(-5750, -11105), user.getLocale()));
   }

   private void checkQuestionTypes(Attempt attempt) throws ResponseValidationException {
      String currentMarker = getMarker();
      ImmutableMap sections = Maps.uniqueIndex(attempt.getDefinition().getSections(), new SectionKeyFunction(this));
      Iterator iterator = attempt.getQuestionGroups().iterator();
      while (iterator.hasNext()) {
         QuestionGroup group = (QuestionGroup) iterator.next();
         if (((Section) sections.get(group.getSectionKey())).isValidated()) {
            QuestionRef[] questions = group.getQuestions();
            for (int index = 0; index < questions.length; index++) {
               // only question types 1, 2 and 7 are accepted in these sections
               switch (questions[index].getType()) {
                  case 1:
                  case 2:
                  case 7:
                     if (currentMarker == null) {
                        throw new ResponseValidationException(decode(-5733, 17576));
                     }
                     break;
                  default:
                     throw new ResponseValidationException(decode(-5733, 17576));
               }
            }
         }
         if (currentMarker == null) {
            break;
         }
      }
   }

   protected void checkAssessment(UserAssignment user, Assessment assessment) throws RequestException {
      checkAssessment(user, assessment, false);
   }

   protected void checkAssessment(UserAssignment user, Assessment assessment, boolean newAttempt) throws RequestException {
      if (!assessment.isPublished() || !EditTest.isAvailable(connection, assessment, context.getUserId())) {
         throw new RequestException(BundleLoader.getMessage(decode(-5729, -25886), user.getLocale()));
      }
      Timestamp now = Clock.now();
      boolean skipPendingCheck = context.getSettings().getPendingAttemptCheck().isEnabled();
      if (!skipPendingCheck && AttemptScores.countPending(connection, assessment.getId(), now) > 0) {
         throw new RequestException(BundleLoader.getMessage(decode(-5740, -636), user.getLocale()));
      }
      Date startDate = assessment.getStartDate();
      Date endDate = assessment.getEndDate();
      if (startDate != null && startDate.after(now)) {
         throw new RequestException(MessageFormat.format(bundle.getString(decode(-5754, 13722)), startDate));
      }
      if (endDate != null && endDate.before(now)) {
         throw new RequestException(MessageFormat.format(bundle.getString(decode(-5753, 5839)), endDate));
      }
      if (newAttempt) {
         Date lastAttempt = AttemptDao.getLastAttemptDate(connection, assessment.getId(), user.getUserId());
         if (lastAttempt != null) {
            TimeInterval retakeInterval = assessment.getRetakeInterval();
            Timestamp nextAllowed = new AttemptDao(connection).getNextAllowedTime(assessment.getId(), user.getUserId());
            Date retakeDate;
            if (nextAllowed == null) {
               retakeDate = retakeInterval.addTo(lastAttempt, context.getTimeOffset());
            } else {
               retakeDate = new Date(nextAllowed.getTime());
            }
            if (now.before(retakeDate)) {
               throw new RequestException(MessageFormat.format(bundle.getString(decode(-5730, -31352)), lastAttempt, retakeDate));
            }
         }
         if (AttemptDao.countAttempts(connection, user.getUserId(), assessment.getId()) >= assessment.getMaxAttempts()) {
            throw new RequestException(bundle.getString(decode(-5757, 19426)));
         }
      }
   }

   protected DefaultHttpResponse buildLaunchResponse(LaunchRequest launchRequest, String launchId, Enrollment enrollment, String returnUrl, boolean fullPage) {
      String languageCode = BundleResolver.resolve(connection, context.getRegistry(), enrollment).getCode();
      List parts = Lists.newArrayList();
      parts.add(new ResponsePart(decode(-5735, -22061), new LaunchSettingsWriter(this, returnUrl, languageCode, fullPage)));
      parts.add(new ResponsePart(decode(-5743, 22924), new LaunchRequestWriter(this, launchRequest, launchId)));
      if (fullPage) {
         return HttpResponse.ok(ResponseRenderer.render(Servlets.sitePath(context.getRequest(), decode(-5759, -21392)),
               Functions.constant(ResponseFormat.DEFAULT), parts));
      }
      DefaultHttpResponse response = HttpResponse.ok(ResponseRenderer.render(parts));
      if (ViewContext.current() != null) {
         setMarker(decode(-5742, 7160));
      }
      return response;
   }

   protected Pair<Attempt, Boolean> resolveAttempt(AttemptStore store, String attemptId, Enrollment enrollment, UserAssignment user, Assessment assessment) throws RequestException, AttemptRuleException {
      String openAttemptId = AttemptDao.findOpenAttemptId(connection, assessment.getId(), enrollment.getId());
      Optional existing;
      if (openAttemptId != null) {
         existing = store.find(openAttemptId);
      } else {
         existing = Optional.absent();
      }
      boolean created;
      Attempt attempt;
      if (existing.isPresent()) {
         created = false;
         attempt = (Attempt) existing.get();
         if (StringUtils.isNotBlank(attemptId) && !attempt.getId().equals(attemptId)) {
            throw new RequestException(BundleLoader.getMessage(decode(-5758, 5806), user.getLocale()));
         }
      } else {
         if (StringUtils.isNotBlank(attemptId)) {
            throw new RequestException(BundleLoader.getMessage(decode(-5758, 5806), user.getLocale()));
         }
         created = true;
         attempt = newAttempt(enrollment, user, assessment);
      }
      return Pair.of(attempt, created);
   }

   protected DefaultHttpResponse startAttempt(UserAssignment user, Enrollment enrollment, String testId) {
      CourseRegistry registry = context.getRegistry();
      AttemptStore store = new AttemptStore(connection);
      Assessment assessment = Assessment.load(connection, testId);
      try {
         Pair<Attempt, Boolean> pair;
         try {
            pair = resolveAttempt(store, null, enrollment, user, assessment);
         } catch (RequestException e) {
            return badRequest(e.getMessage());
         }
         Attempt attempt = pair.getFirst();
         boolean created = pair.getSecond();
         checkQuestionTypes(attempt);
         checkAssessment(user, assessment, created);
         if (created) {
            createAttempt(enrollment, user.getUserId(), assessment, attempt, user);
            attempt = (Attempt) store.find(attempt.getId()).orNull();
         }
         float score = calculateScore(assessment.getId(), attempt);
         Map<String, Question> questions = loadQuestions(registry, attempt);
         boolean warningOnly = context.getSettings().getScoringMode() == ScoringMode.WARNING_ONLY;
         JsonObject object = ResponseBuilder.buildResult(assessment, score, attempt, questions, bundle, null, warningOnly,
               getAttemptLink(enrollment.getId(), attempt.getId()));
         ResponsePart part = new ResponsePart(decode(-5741, -3513), new JsonPartWriter(this, object));
         List parts = Lists.newArrayList();
         parts.add(part);
         parts.addAll(ResponseBuilder.buildQuestionParts(context, questions));
         return HttpResponse.ok(ResponseRenderer.render(parts));
      } catch (RequestException e) {
         return forbidden(e.getMessage());
      } catch (AttemptRuleException e) {
         try {
            e.rethrow();
            throw new AssertionError();
         } catch (AttemptLimitException limit) {
            return forbidden(MessageFormat.format(bundle.getString(decode(-5737, 31552)), Integer.valueOf(limit.getLimit())));
         } catch (QuestionException question) {
            String poolName = QuestionPools.getName(connection, question.getPoolId(), registry);
            return forbidden(MessageFormat.format(bundle.getString(decode(-5744, 24779)), Integer.valueOf(question.getCount()), poolName));
         } catch (AttemptBlockedException blocked) {
            return forbidden(bundle.getString(decode(-5731, -27640)));
         } catch (AnswerValidationException | ResponseValidationException validation) {
            return forbidden(((ErrorMessage) validation.getErrors().get(0)).localize(bundle.getLocale()));
         }
      } catch (AttemptTimeException e) {
         return forbidden(bundle.getString(e.getMessageKey()));
      } catch (SQLException e) {
         throw new RuntimeException(BundleLoader.getMessage(decode(-5749, 25532), user.getLocale()), e);
      }
   }

   protected Attempt newAttempt(Enrollment enrollment, UserAssignment user, Assessment assessment) throws AttemptRuleException {
      return Attempt.create(connection, assessment.getId(), false, enrollment.getId(), enrollment.getSessionId(), user,
            context.getUserSession().getOrganization().getId(), context.getServerInfo().getCode(), false, null);
   }

   abstract String getAttemptLink(String enrollmentId, String attemptId);

   String resolveAttemptId(List<String> pathParts, String attemptId, UserAssignment user) throws RequestException {
      if (!Validate.isBlank(attemptId)) {
         return attemptId;
      }
      if (pathParts.size() < 2) {
         throw new RequestException(BundleLoader.getMessage(decode(-5758, 5806), user.getLocale()));
      }
      return pathParts.get(1);
   }

   String getOptionalPathPart(List<String> pathParts) {
      if (pathParts.size() < 3) {
         return null;
      }
      return pathParts.get(2);
   }

   Resource loadContent(Enrollment enrollment, Course item, UserAssignment user) throws RequestException, ContentNotSupportedException {
      if (!(item instanceof CourseDetails)) {
         throw new RequestException(BundleLoader.getMessage(decode(-5760, 22035), user.getLocale()));
      }
      CourseDetails course = (CourseDetails) item;
      // delivery type 5 marks test delivery
      boolean testDelivery = course.getDeliveryType() == 5;
      Resource contentObject = new ContentItemDao(connection).load(course.getContentLink().itemId).getContentObject();
      if (!testDelivery || contentObject.getRunTimeEnvironment() != RunTimeEnvironment.TEST) {
         throw new ContentNotSupportedException(BundleLoader.getMessage(decode(-5734, 30657), user.getLocale()));
      }
      if (!EnrollmentMigration.isSupported(enrollment.getVersionId())) {
         return contentObject;
      }
      if (!enrollment.isPassed()) {
         return contentObject;
      }
      if (context.getSettings().getCompletedRetake().isEnabled()) {
         return contentObject;
      }
      throw new RequestException(BundleLoader.getMessage(decode(-5750, -11105), user.getLocale()));
   }

   protected boolean isLaunchableFile(Resource resource) {
      if (resource.getRunTimeEnvironment() != RunTimeEnvironment.GENERIC) {
         return false;
      }
      if (!resource.getHref().toUpperCase().endsWith(decode(-5755, 27315))) {
         return false;
      }
      return true;
   }

   protected void validateAnswers(List<List<List<Boolean>>> answers, Attempt attempt, Map<String, Question> questions) throws RequestException {
      String currentMarker = getMarker();
      int minimum = context.getSettings().getScoringMode() == ScoringMode.WARNING_ONLY ? 0 : 1;
      for (int groupIndex = 0; groupIndex < attempt.getQuestionGroups().size(); groupIndex++) {
         QuestionGroup group = (QuestionGroup) attempt.getQuestionGroups().get(groupIndex);
         for (int questionIndex = 0; questionIndex < group.getQuestions().length; questionIndex++) {
            QuestionRef ref = group.getQuestions()[questionIndex];
            int maximum = 1;
            ItemScoring scoring = questions.get(ref.getQuestionId()).getItem().getScoring();
            if (scoring instanceof MultiAnswerItem && !((MultiAnswerItem) scoring).isSingleAnswer()) {
               maximum = ((MultiAnswerItem) scoring).getChoices().size();
            }
            List<Boolean> selections = answers.get(groupIndex).get(questionIndex);
            int selected = 0;
            for (Boolean choice : selections) {
               if (choice) {
                  selected++;
               }
               if (currentMarker == null) {
                  break;
               }
            }
            Range<Integer> range = new Range<>(minimum, maximum);
            if (!range.contains(Integer.valueOf(selected))) {
               throw new RequestException(bundle.getString(decode(-5756, -2682)));
            }
            if (currentMarker == null) {
               break;
            }
         }
         if (currentMarker == null) {
            return;
         }
      }
   }

   protected void recordAttempt(Assessment assessment, Attempt attempt, String userId, String enrollmentId, String moduleId, String courseId, String sessionId, float score) {
      TrackingInfo trackingInfo = TrackingInfoFactory.create(context, userId);
      ESignatureHelper signature = ESignatureHelper.forUser(userId);
      String attemptId = attempt.getId();
      AttemptDao.create(connection, moduleId, enrollmentId, attemptId, assessment.getCode(), assessment.getId(), courseId, sessionId, false,
            assessment.mode, trackingInfo, signature, score, false, assessment.getPrimaryBundle().getId());
   }

   protected void markSessionAttempted(Enrollment enrollment, String userId, UserAssignment user) {
      ESignatureHelper signature = ESignatureHelper.forUser(userId);
      AiccSessionTracker.recordAttempt(context, connection, enrollment.getSessionId(), Clock.now());
      Session.markAsAttempted(connection, enrollment.getSessionId(), context.getRequestInfo().getRemoteAddress(), context, signature, user);
   }

   protected Enrollment upgradeEnrollment(Enrollment enrollment, String userId) {
      EnrollmentMigration migration = new EnrollmentMigration(connection, enrollment);
      if (!migration.isAvailable()) {
         return enrollment;
      }
      if (!migration.isRequired()) {
         return enrollment;
      }
      migration.apply(context, ESignatureHelper.forUser(userId));
      return new EnrollmentDao(connection, context.getRegistry()).load(enrollment.getId());
   }

   void createAttempt(Enrollment enrollment, String userId, Assessment assessment, Attempt attempt, UserAssignment user) throws SQLException {
      String currentMarker = getMarker();
      Enrollment upgraded = upgradeEnrollment(enrollment, user.getUserId());
      ESignatureHelper signature = ESignatureHelper.forUser(userId);
      String attemptId = attempt.getId();
      List<Section> sections = ScoreCalculator.loadSections(connection, assessment.getId());
      float score = calculateScore(sections, attempt);
      recordAttempt(assessment, attempt, userId, upgraded.getId(), upgraded.getModuleId(), upgraded.getCourseId(), upgraded.getSessionId(), score);
      ScoreDao.saveSectionScores(connection, sections, attempt.getQuestionGroups(), attemptId, signature);
      for (Section section : sections) {
         int number = section.getNumber();
         ((QuestionGroup) attempt.getQuestionGroups().get(number - 1)).save(connection, attemptId, number, context, signature, true);
         if (currentMarker == null) {
            ViewContext.trace(decode(-5738, 10989));
            break;
         }
      }
      boolean notStarted = upgraded.getStatus() == CourseStatus.NOT_STARTED;
      if (notStarted) {
         AttemptTracker.markStarted(connection, upgraded.getId(), Clock.now(), signature, context.getUserSession(), SessionOrigin.API);
      }
      if ((!notStarted || currentMarker == null) && upgraded.getStatus() == CourseStatus.IN_PROCESS) {
         new EnrollmentDao(connection, context.getRegistry()).markInProgress(upgraded.getId(), signature);
      }
      markSessionAttempted(upgraded, userId, user);
   }

   void saveAnswers(UserAssignment user, Attempt attempt, List<List<List<Boolean>>> answers, Map<String, Question> questions) {
      ESignatureHelper signature = ESignatureHelper.forUser(user.getUserId());
      CourseRegistry registry = context.getRegistry();
      String currentMarker = getMarker();
      CourseRuntime runtime = context.getUserSession().getRuntime();
      TimeOffset timeOffset = context.getTimeOffset();
      ImmutableList groups = attempt.getQuestionGroups();
      for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
         QuestionRef[] refs = ((QuestionGroup) groups.get(groupIndex)).getQuestions();
         for (int questionIndex = 0; questionIndex < refs.length; questionIndex++) {
            QuestionRef ref = refs[questionIndex];
            Question question = registry.getQuestion(connection, ref.getQuestionId());
            questions.put(ref.getQuestionId(), question);
            List<Boolean> selections = answers.get(groupIndex).get(questionIndex);
            ItemScoring scoring = question.getItem().getScoring();
            // selected choices are stored by their 1-based position
            StringBuilder builder = new StringBuilder();
            for (int choiceIndex = 0; choiceIndex < selections.size(); choiceIndex++) {
               if (selections.get(choiceIndex)) {
                  builder.append(choiceIndex + 1);
                  if (scoring instanceof MultiAnswerItem) {
                     builder.append("");
                  }
               }
               if (currentMarker == null) {
                  break;
               }
            }
            scoring.withAnswer(builder.toString()).save(connection, attempt.getId(), groupIndex + 1, questionIndex + 1, ref.getQuestionId(), runtime, signature);
            if (currentMarker == null) {
               break;
            }
         }
         attempt.markGroupSaved(groupIndex + 1, connection, signature);
         if (currentMarker == null) {
            break;
         }
      }
      attempt.submit(connection, context, signature, bundle, timeOffset, user, user.getUserId(), 120, new AttemptSink(), SessionOrigin.API);
      try {
         if (!connection.getAutoCommit()) {
            connection.commit();
         }
      } catch (Exception e) {
         AbstractLogger.getInstance().log(LogLevel.ERROR, decode(-5732, 31994) + attempt.getId() + "", e);
      }
   }

   SubmissionResult loadSubmissionResult(Attempt attempt, List<List<List<Boolean>>> answers) {
      String attemptId = attempt.getId();
      AttemptDao record = AttemptDao.load(connection, attemptId);
      List sectionScores = ScoreDao.loadForAttempt(connection, attemptId);
      double[] scores = new double[sectionScores.size()];
      String currentMarker = getMarker();
      for (ScoreDao sectionScore : (List<ScoreDao>) sectionScores) {
         scores[sectionScore.getSectionNumber() - 1] = sectionScore.getScore();
         if (currentMarker == null) {
            break;
         }
      }
      return new SubmissionResult(attempt.getSummary(), record.getOutcome(), scores, answers);
   }

   protected DefaultHttpResponse submitAttempt(List<List<List<Boolean>>> answers, UserAssignment user, String enrollmentId, Enrollment enrollment, String testId, String attemptId) {
      CourseRegistry registry = context.getRegistry();
      AttemptStore store = new AttemptStore(connection);
      Assessment assessment = Assessment.load(connection, testId);
      try {
         Pair<Attempt, Boolean> pair;
         try {
            pair = resolveAttempt(store, attemptId, enrollment, user, assessment);
         } catch (RequestException e) {
            return badRequest(e.getMessage());
         }
         Attempt attempt = pair.getFirst();
         boolean created = pair.getSecond();
         checkAssessment(user, assessment, created);
         Map<String, Question> questions = loadQuestions(registry, attempt);
         try {
            validateAnswers(answers, attempt, questions);
         } catch (RequestException e) {
            return badRequest(e.getMessage());
         }
         float score = calculateScore(assessment.getId(), attempt);
         if (created) {
            createAttempt(enrollment, user.getUserId(), assessment, attempt, user);
            attempt = (Attempt) store.find(attempt.getId()).orNull();
         }
         saveAnswers(user, attempt, answers, questions);
         SubmissionResult result = loadSubmissionResult(attempt, answers);
         boolean warningOnly = context.getSettings().getScoringMode() == ScoringMode.WARNING_ONLY;
         JsonObject object = ResponseBuilder.buildResult(assessment, score, attempt, questions, bundle, result, warningOnly,
               getAttemptLink(enrollmentId, attempt.getId()));
         return HttpResponse.ok(new JsonResponseBody(this, object));
      } catch (RequestException e) {
         return forbidden(e.getMessage());
      } catch (AttemptRuleException e) {
         try {
            e.rethrow();
            throw new AssertionError();
         } catch (AttemptLimitException limit) {
            return forbidden(MessageFormat.format(bundle.getString(decode(-5737, 31552)), Integer.valueOf(limit.getLimit())));
         } catch (AnswerValidationException | ResponseValidationException validation) {
            return forbidden(((ErrorMessage) validation.getErrors().get(0)).localize(bundle.getLocale()));
         } catch (QuestionException question) {
            String poolName = QuestionPools.getName(connection, question.getPoolId(), registry);
            return forbidden(MessageFormat.format(bundle.getString(decode(-5744, 24779)), Integer.valueOf(question.getCount()), poolName));
         } catch (AttemptBlockedException blocked) {
            return forbidden(bundle.getString(decode(-5731, -27640)));
         }
      } catch (SQLException e) {
         throw new RuntimeException(BundleLoader.getMessage(decode(-5749, 25532), user.getLocale()), e);
      }
   }

   public float calculateScore(String testId, Attempt attempt) {
      return calculateScore(ScoreCalculator.loadSections(connection, testId), attempt);
   }

   public float calculateScore(List<Section> sections, Attempt attempt) {
      String currentMarker = getMarker();
      float total = 0.0F;
      for (Section section : sections) {
         total += section.getScore(attempt.getQuestionGroups());
         if (currentMarker == null) {
            break;
         }
      }
      return total;
   }

   protected Map<String, Question> loadQuestions(CourseRegistry registry, Attempt attempt) {
      Map<String, Question> questions = Maps.newHashMap();
      String currentMarker = getMarker();
      Iterator iterator = attempt.getQuestionGroups().iterator();
      while (iterator.hasNext()) {
         QuestionRef[] refs = ((QuestionGroup) iterator.next()).getQuestions();
         for (QuestionRef ref : refs) {
            Question question = registry.getQuestion(connection, ref.getQuestionId());
            questions.put(ref.getQuestionId(), question);
            if (currentMarker == null) {
               break;
            }
         }
         if (currentMarker == null) {
            break;
         }
      }
      return questions;
   }

   public static void setMarker(String value) {
      AbstractSubmissionHandler.marker = value;
   }

   public static String getMarker() {
      return marker;
   }

   // decodes an entry of the encoded string table and caches the result
   private static String decode(int id, int seed) {
      int slot = (id ^ 0xffffe992) & 0xffff;
      if (decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int offset;
         switch (chars[0] & 0xff) {
            case 0: offset = 145; break;
            case 1: offset = 226; break;
            case 2: offset = 68; break;
            case 3: offset = 169; break;
            case 4: offset = 208; break;
            case 5: offset = 82; break;
            case 6: offset = 27; break;
            case 7: offset = 110; break;
            case 8: offset = 229; break;
            case 9: offset = 19; break;
            case 10: offset = 165; break;
            case 11: offset = 121; break;
            case 12: offset = 190; break;
            case 13: offset = 119; break;
            case 14: offset = 216; break;
            case 15: offset = 217; break;
            case 16: offset = 35; break;
            case 17: offset = 203; break;
            case 18: offset = 182; break;
            case 19: offset = 161; break;
            case 20: offset = 39; break;
            case 21: offset = 34; break;
            case 22: offset = 146; break;
            case 23: offset = 218; break;
            case 24: offset = 134; break;
            case 25: offset = 111; break;
            case 26: offset = 179; break;
            case 27: offset = 24; break;
            case 28: offset = 77; break;
            case 29: offset = 184; break;
            case 30: offset = 144; break;
            case 31: offset = 247; break;
            case 32: offset = 176; break;
            case 33: offset = 30; break;
            case 34: offset = 127; break;
            case 35: offset = 56; break;
            case 36: offset = 95; break;
            case 37: offset = 249; break;
            case 38: offset = 67; break;
            case 39: offset = 131; break;
            case 40: offset = 97; break;
            case 41: offset = 17; break;
            case 42: offset = 239; break;
            case 43: offset = 108; break;
            case 44: offset = 38; break;
            case 45: offset = 194; break;
            case 46: offset = 242; break;
            case 47: offset = 137; break;
            case 48: offset = 237; break;
            case 49: offset = 128; break;
            case 50: offset = 122; break;
            case 51: offset = 197; break;
            case 52: offset = 172; break;
            case 53: offset = 66; break;
            case 54: offset = 147; break;
            case 55: offset = 238; break;
            case 56: offset = 185; break;
            case 57: offset = 42; break;
            case 58: offset = 244; break;
            case 59: offset = 79; break;
            case 60: offset = 69; break;
            case 61: offset = 245; break;
            case 62: offset = 9; break;
            case 63: offset = 74; break;
            case 64: offset = 222; break;
            case 65: offset = 103; break;
            case 66: offset = 253; break;
            case 67: offset = 206; break;
            case 68: offset = 86; break;
            case 69: offset = 43; break;
            case 70: offset = 189; break;
            case 71: offset = 174; break;
            case 72: offset = 124; break;
            case 73: offset = 125; break;
            case 74: offset = 115; break;
            case 75: offset = 192; break;
            case 76: offset = 138; break;
            case 77: offset = 202; break;
            case 78: offset = 2; break;
            case 79: offset = 173; break;
            case 80: offset = 37; break;
            case 81: offset = 62; break;
            case 82: offset = 210; break;
            case 83: offset = 45; break;
            case 84: offset = 31; break;
            case 85: offset = 13; break;
            case 86: offset = 186; break;
            case 87: offset = 240; break;
            case 88: offset = 23; break;
            case 89: offset = 84; break;
            case 90: offset = 75; break;
            case 91: offset = 85; break;
            case 92: offset = 233; break;
            case 93: offset = 207; break;
            case 94: offset = 93; break;
            case 95: offset = 167; break;
            case 96: offset = 166; break;
            case 97: offset = 101; break;
            case 98: offset = 89; break;
            case 99: offset = 60; break;
            case 100: offset = 14; break;
            case 101: offset = 11; break;
            case 102: offset = 48; break;
            case 103: offset = 162; break;
            case 104: offset = 133; break;
            case 105: offset = 7; break;
            case 106: offset = 149; break;
            case 107: offset = 246; break;
            case 108: offset = 71; break;
            case 109: offset = 117; break;
            case 110: offset = 204; break;
            case 111: offset = 47; break;
            case 112: offset = 33; break;
            case 113: offset = 52; break;
            case 114: offset = 211; break;
            case 115: offset = 28; break;
            case 116: offset = 209; break;
            case 117: offset = 25; break;
            case 118: offset = 175; break;
            case 119: offset = 76; break;
            case 120: offset = 123; break;
            case 121: offset = 135; break;
            case 122: offset = 154; break;
            case 123: offset = 227; break;
            case 124: offset = 1; break;
            case 125: offset = 109; break;
            case 126: offset = 49; break;
            case 127: offset = 73; break;
            case 128: offset = 61; break;
            case 129: offset = 80; break;
            case 130: offset = 183; break;
            case 131: offset = 0; break;
            case 132: offset = 118; break;
            case 133: offset = 12; break;
            case 134: offset = 57; break;
            case 135: offset = 205; break;
            case 136: offset = 236; break;
            case 137: offset = 241; break;
            case 138: offset = 251; break;
            case 139: offset = 94; break;
            case 140: offset = 232; break;
            case 141: offset = 151; break;
            case 142: offset = 120; break;
            case 143: offset = 100; break;
            case 144: offset = 177; break;
            case 145: offset = 200; break;
            case 146: offset = 8; break;
            case 147: offset = 153; break;
            case 148: offset = 230; break;
            case 149: offset = 129; break;
            case 150: offset = 219; break;
            case 151: offset = 92; break;
            case 152: offset = 29; break;
            case 153: offset = 40; break;
            case 154: offset = 223; break;
            case 155: offset = 54; break;
            case 156: offset = 112; break;
            case 157: offset = 105; break;
            case 158: offset = 116; break;
            case 159: offset = 160; break;
            case 160: offset = 252; break;
            case 161: offset = 243; break;
            case 162: offset = 90; break;
            case 163: offset = 136; break;
            case 164: offset = 46; break;
            case 165: offset = 228; break;
            case 166: offset = 187; break;
            case 167: offset = 18; break;
            case 168: offset = 193; break;
            case 169: offset = 126; break;
            case 170: offset = 214; break;
            case 171: offset = 148; break;
            case 172: offset = 215; break;
            case 173: offset = 113; break;
            case 174: offset = 156; break;
            case 175: offset = 96; break;
            case 176: offset = 140; break;
            case 177: offset = 231; break;
            case 178: offset = 171; break;
            case 179: offset = 191; break;
            case 180: offset = 36; break;
            case 181: offset = 250; break;
            case 182: offset = 164; break;
            case 183: offset = 130; break;
            case 184: offset = 139; break;
            case 185: offset = 20; break;
            case 186: offset = 152; break;
            case 187: offset = 221; break;
            case 188: offset = 88; break;
            case 189: offset = 254; break;
            case 190: offset = 198; break;
            case 191: offset = 142; break;
            case 192: offset = 51; break;
            case 193: offset = 199; break;
            case 194: offset = 235; break;
            case 195: offset = 104; break;
            case 196: offset = 6; break;
            case 197: offset = 70; break;
            case 198: offset = 255; break;
            case 199: offset = 65; break;
            case 200: offset = 16; break;
            case 201: offset = 150; break;
            case 202: offset = 22; break;
            case 203: offset = 81; break;
            case 204: offset = 10; break;
            case 205: offset = 102; break;
            case 206: offset = 159; break;
            case 207: offset = 143; break;
            case 208: offset = 141; break;
            case 209: offset = 58; break;
            case 210: offset = 132; break;
            case 211: offset = 59; break;
            case 212: offset = 106; break;
            case 213: offset = 3; break;
            case 214: offset = 4; break;
            case 215: offset = 114; break;
            case 216: offset = 195; break;
            case 217: offset = 163; break;
            case 218: offset = 213; break;
            case 219: offset = 225; break;
            case 220: offset = 32; break;
            case 221: offset = 87; break;
            case 222: offset = 41; break;
            case 223: offset = 72; break;
            case 224: offset = 107; break;
            case 225: offset = 212; break;
            case 226: offset = 26; break;
            case 227: offset = 91; break;
            case 228: offset = 98; break;
            case 229: offset = 196; break;
            case 230: offset = 201; break;
            case 231: offset = 168; break;
            case 232: offset = 248; break;
            case 233: offset = 15; break;
            case 234: offset = 155; break;
            case 235: offset = 158; break;
            case 236: offset = 78; break;
            case 237: offset = 234; break;
            case 238: offset = 224; break;
            case 239: offset = 44; break;
            case 240: offset = 21; break;
            case 241: offset = 188; break;
            case 242: offset = 53; break;
            case 243: offset = 157; break;
            case 244: offset = 220; break;
            case 245: offset = 181; break;
            case 246: offset = 99; break;
            case 247: offset = 63; break;
            case 248: offset = 50; break;
            case 249: offset = 180; break;
            case 250: offset = 83; break;
            case 251: offset = 178; break;
            case 252: offset = 170; break;
            case 253: offset = 55; break;
            case 254: offset = 5; break;
            default: offset = 64; break;
         }
         int evenKey = (seed & 0xff) - offset;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - offset;
         if (oddKey < 0) {
            oddKey += 256;
         }
         for (int index = 0; index < chars.length; index++) {
            if (index % 2 == 0) {
               chars[index] = (char) (chars[index] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
            } else {
               chars[index] = (char) (chars[index] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
            }
         }
         decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
   }
}
