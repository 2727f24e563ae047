/*
 * Runs assessment attempts for a transcript and an exam and answers over HTTP. `submitAttempt` and
 * `buildReviewResponse` follow the same path: `resolveAttempt` finds or creates the attempt, and
 * `checkSubmissionWindow` checks the exam is open (plus retake and attempt-limit checks for a new
 * attempt). A new attempt is then graded through `gradeAnswers`, which records scores and updates
 * transcript progress, and is reloaded before `ResultJsonBuilder` builds the result. All instance
 * methods share one connection, context and bundle; a static state array and a lazily filled table
 * of decoded message keys are shared across instances. A `HandlerException` from resolving the
 * attempt becomes a 400, later rejections become 403s, and an `SQLException` is rethrown
 * unchecked.
 */
package com.lorlator.api.grading;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.lorlator.aicc.runtime.tracking.session.AiccData;
import com.lorlator.api.HttpOutcome;
import com.lorlator.api.assessment.results.ResultJsonBuilder;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.attributes.PageLookup;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.ValidationMode;
import com.lorlator.appl.attributes.interaction.ChoiceInteraction;
import com.lorlator.appl.attributes.response.ResponseType;
import com.lorlator.appl.QueryBuilder;
import com.lorlator.appl.content.ContentItemDao;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.content.Session;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseProgress;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.quiz.AttemptAnswer;
import com.lorlator.appl.quiz.AttemptBlockedException;
import com.lorlator.appl.quiz.AttemptLimitException;
import com.lorlator.appl.quiz.AttemptSection;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.GradingOptions;
import com.lorlator.appl.quiz.ItemLimitException;
import com.lorlator.appl.quiz.PaginationException;
import com.lorlator.appl.quiz.PaginationOverflowException;
import com.lorlator.appl.quiz.RetakeException;
import com.lorlator.appl.quiz.UnknownItemException;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.quiz.store.ItemScoreDao;
import com.lorlator.appl.quiz.store.SubmissionDao;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.cache.CacheStore;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Sequence;
import com.lorlator.dao.appl.rowmap2.GradeRecorder;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.appl.records.SectionInserter;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.io.ContentFilter;
import com.lorlator.io.NamedHandle;
import com.lorlator.net.ErrorStatus;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.HttpResponse;
import com.lorlator.servlet.Servlets;
import com.lorlator.transcript.course.CourseAttemptState;
import com.lorlator.tx.test.manage.EditTest;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Converter;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Messages;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.zip.ZipBundle;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for assessment attempt handlers: validation, scoring and submission of attempts.
 */
public abstract class AbstractAttemptHandler implements ReportFlags {

    public static final int PASS_STATUS_ONE = 1;
    public static final int PASS_STATUS_TWO = 2;
    /**
     * The attempt limit enforced in `checkSubmissionWindow` comes from `exam.getMaxAttempts()`,
     * not from this constant.
     */
    public static final int MAX_ATTEMPTS = 2;
    /**
     * Assigned last in the static initializer, from the same decoded slot that
     * `buildResultsResponse` passes to `Servlets.sitePath`, so both name the same text.
     */
    public static final String RESOURCE_PATH;

    /**
     * Supplies the principal, settings, query builder, calendar factory, account, region, site and
     * client address; nearly every check and write below reads from it.
     */
    protected final ContextManager context;
    /**
     * One JDBC connection shared by every DAO call here. Only `saveAnswers` commits it, and only
     * when auto-commit is off; other methods leave transaction boundaries to the caller.
     */
    protected final Connection connection;
    /**
     * Source of message patterns fetched by decoded key. Its own locale is used when pagination
     * messages are localized, while messages built through `Messages.getMessage` use the user's
     * locale instead.
     */
    protected final ResourceBundle bundle;

    /**
     * Stores the three collaborators as given, with no null checks, so a null argument only fails
     * when a method first uses it.
     */
    public AbstractAttemptHandler(ContextManager context, Connection connection, ResourceBundle bundle) {
        this.context = context;
        this.connection = connection;
        this.bundle = bundle;
    }

    /**
     * Used when `resolveAttempt` or the selection-count check rejects a request, so a malformed
     * request is answered differently from a refused one (see `forbidden`).
     */
    protected static DefaultHttpResponse badRequest(String message) {
        return HttpOutcome
                .badRequest(ErrorStatus.BAD_REQUEST.withMessage(message))
                .build(true);
    }

    /**
     * Every rejection after the attempt has been resolved (closed window, limits, blocked items)
     * is reported through this 403 form.
     */
    protected static DefaultHttpResponse forbidden(String message) {
        return HttpOutcome
                .forbidden(ErrorStatus.FORBIDDEN.withMessage(message))
                .build(true);
    }

    /**
     * Same shape as the two helpers above, with the not-found status and the caller's message.
     */
    protected static DefaultHttpResponse notFound(String message) {
        return HttpOutcome
                .notFound(ErrorStatus.NOT_FOUND.withMessage(message))
                .build(true);
    }

    /**
     * Validates that a user is allowed to take the assessment.
     */
    protected void checkAttemptStatus(Transcript transcript, User user) throws HandlerException {
        // Access is checked first, so a user without access to the course is refused before the
        // completion status is looked at.
        if (!new AccessDao(connection, context)
                .hasAccess(transcript.getCourseKey(), user.getId())) {
            throw new HandlerException(Messages.getMessage(decrypt(16056, 16428), user.getLocale()));
        }

        // A course not yet started may always proceed, whatever the state of the enrollment.
        if (transcript.getCompletionStatus() == CourseStatus.NOT_STARTED) {
            return;
        }

        // A course in progress also proceeds regardless of enrollment state.
        if (transcript.getCompletionStatus() == CourseStatus.IN_PROCESS) {
            return;
        }

        // A terminal status passes only while the enrollment is active. A completed course with an
        // active enrollment returns here; the same course with an inactive enrollment falls
        // through to the error below.
        if (transcript.getEnrollmentInfo().isActive() && CourseStatus.isTerminal(
                transcript.getCompletionStatus())) {
            return;
        }

        // Reached for any status other than the two accepted ones when the enrollment is inactive,
        // or when the status is not terminal.
        throw new HandlerException(Messages.getMessage(decrypt(16042, -8786), user.getLocale()));
    }

    /**
     * Rejects answers of unsupported types on the enabled pages of the attempt.
     */
    private void validateResponses(AssessmentAttempt attempt) throws PaginationOverflowException {
        // Indexes the test's pages by the key that `PageKeyFunction` yields. Guava's `uniqueIndex`
        // throws `IllegalArgumentException` when two pages give the same key, so duplicate page
        // keys abort validation before any answer is read.
        ImmutableMap<String, PageConfig> pageMap = Maps.uniqueIndex(
                attempt.getTest().getPages(),
                new PageKeyFunction(this));
        for (AttemptSection section : attempt.getSections()) {
            PageConfig page = pageMap.get(section.getPageId());
            // Answers on a disabled page are never checked, whatever their type.
            if (!page.isEnabled()) {
                continue;
            }
            for (AttemptAnswer answer : section.getAnswers()) {
                // Only answer types 1, 2 and 7 pass. The first answer of any other type stops the
                // scan with an exception, so later answers are not examined.
                switch (answer.getType()) {
                    case 1:
                    case 2:
                    case 7:
                        break;
                    default:
                        throw new PaginationOverflowException(decrypt(16045, -12982));
                }
            }
        }
    }

    /**
     * Checks that the exam is open for the user, without the retake and attempt-limit checks.
     */
    protected void checkSubmissionAllowed(User user, Exam exam)
            throws HandlerException {
        // Passes false for the grade check, so only the active/available test, the
        // blocking-section test and the date window apply; retake wait and attempt count are
        // skipped.
        checkSubmissionWindow(user, exam, false);
    }

    /**
     * Comprehensive submission validation. If {@code includeGradeCheck} is true,
     * also checks the retake wait and the attempt limit.
     */
    protected void checkSubmissionWindow(User user,
                                         Exam exam,
                                         boolean includeGradeCheck)
            throws HandlerException {
        // The checks run in a fixed order (exam active and available to the current principal, no
        // blocking sections, start date, end date, then the optional grade checks), and the first
        // one that fails decides the message.
        if (!exam.isActive() || !EditTest.isAvailable(connection, exam, context.getPrincipal())) {
            throw new HandlerException(Messages.getMessage(decrypt(16043, 28654), user.getLocale()));
        }
        // One timestamp is taken so that every comparison below uses the same instant.
        Timestamp now = Clock.now();
        // When this setting is enabled the blocking-section count is not queried at all, so
        // blocking rows cannot refuse the submission.
        boolean impersonating = context.getSettings().getAttemptHold().isEnabled();
        if (!impersonating &&
                (SectionInserter.countBlocking(connection, exam.getId(),
                                                                  now) > 0)) {
            throw new HandlerException(Messages.getMessage(decrypt(16035, -19301), user.getLocale()));
        }
        Date openDate = exam.getStartDate();
        Date closeDate = exam.getEndDate();
        // A null start or end date means no bound on that side. Because `after` and `before` are
        // strict, a start equal to `now` or an end equal to `now` does not reject.
        if (openDate != null && openDate.after(now)) {
            throw new HandlerException(
                    MessageFormat.format(bundle.getString(decrypt(16040, -15929)),
                            openDate));
        }
        if (closeDate != null && closeDate.before(now)) {
            throw new HandlerException(
                    MessageFormat.format(bundle.getString(decrypt(16044, 31722)),
                            closeDate));
        }
        // Only new attempts reach this branch from `submitAttempt` and `buildReviewResponse`, so
        // resubmitting an existing attempt is not limited by retake wait or count.
        if (includeGradeCheck) {
            // A null date means there is no earlier attempt to wait after, and the retake wait is
            // skipped; the attempt count below is still checked.
            Date nextAttemptDate = SubmissionDao.getAttemptDate(connection,
                                                                       exam.getId(),
                                                                       user.getId());
            if (nextAttemptDate != null) {
                // A stored retake timestamp takes precedence. Only when none is stored is the
                // earliest retry date derived from the previous attempt date through the exam's
                // retake-interval converter and the context calendar factory.
                Converter converter = exam.getRetakeInterval();
                Timestamp differentialTS = new SubmissionDao(connection).getRetakeDate(exam.getId(),
                                                                       user.getId());
                Date differentialDate;
                if (differentialTS == null) {
                    differentialDate = converter.convert(nextAttemptDate,
                                                            context.getCalendarFactory());
                } else {
                    differentialDate = new Date(differentialTS.getTime());
                }
                // If the previous attempt was on date D and the derived or stored retry date R is
                // still in the future, the request is refused, and both D and R are formatted into
                // the message pattern.
                if (now.before(differentialDate)) {
                    throw new HandlerException(
                            MessageFormat.format(bundle.getString(decrypt(16036, 8306)),
                                    nextAttemptDate, differentialDate));
                }
            }
            // Uses `>=`: with a maximum of 3, two recorded attempts pass and a third recorded
            // attempt blocks another. A maximum of 0 blocks every submission.
            if (SubmissionDao.countAttempts(connection, user.getId(),
                    exam.getId()) >= exam.getMaxAttempts()) {
                throw new HandlerException(bundle.getString(decrypt(16060, -18342)));
            }
        }
    }

    /**
     * Builds a response bundling the result pages for the transcript.
     */
    protected DefaultHttpResponse buildResultsResponse(
            CacheStore cache,
            String userId,
            Transcript transcript,
            String courseKey,
            boolean suppressEmail) {
        // The transcript's language bundle code is resolved once and handed to the score entry, so
        // the score output follows the transcript's language rather than the user's.
        String languageTag =
                LanguageBundleResolver.transcriptBundle(connection,
                        context.getQueryBuilder(),
                        transcript).getCode();
        // The bundle always holds two named entries, score first and review second; the review
        // entry reads from the given cache for the given user id.
        List<NamedHandle> results = Lists.newArrayList();

        results.add(new NamedHandle(decrypt(16046, -9044),
                new ScoreResultFactory(
                        this,
                        courseKey,
                        languageTag,
                        suppressEmail)));
        results.add(new NamedHandle(decrypt(16032, -17429),
                new ReviewResultFactory(
                        this,
                        cache,
                        userId)));

        // With `suppressEmail` set, the bundle is tied to a site path and applies the constant
        // DEFAULT content filter to every entry; otherwise a plain bundle is returned.
        if (suppressEmail) {
            return HttpResponse.ok(ZipBundle.create(
                    Servlets.sitePath(
                            context.getSite(),
                            decrypt(16063, 32023)),
                    Functions.constant(ContentFilter.DEFAULT), results));
        }
        DefaultHttpResponse response = HttpResponse.ok(ZipBundle.create(results));
        // Only in the non-suppressed branch, and only while a `ViewContext` instance exists, the
        // process-wide state is replaced by a fresh three-element array. `gradeAnswers` reads that
        // same state, so this call affects grading in every instance.
        if (ViewContext.getInstance() != null) {
            setState(new int[3]);
        }
        return response;
    }

    /**
     * Gets or creates an assessment attempt for the user; the flag tells whether it was created.
     */
    protected Pair<AssessmentAttempt, Boolean> resolveAttempt(
            GradeRecorder gradeTranslator,
            String requestedAttemptId,
            Transcript transcript,
            User user,
            Exam exam) throws HandlerException, UnknownItemException {

        // Looks up an attempt id stored for this exam and transcript. `GradeRecorder` is consulted
        // only if one is found, and an id it cannot load is treated the same as no attempt.
        String existingAttemptId = SubmissionDao.findAttemptId(
                connection, exam.getId(),
                transcript.getId());

        Optional<AssessmentAttempt> existingAttempt =
                (existingAttemptId != null)
                        ? gradeTranslator.find(existingAttemptId)
                        : Optional.<AssessmentAttempt>absent();

        if (existingAttempt.isPresent()) {
            AssessmentAttempt attempt = existingAttempt.get();
            // A blank requested id accepts whatever attempt exists; a non-blank one must equal the
            // existing attempt's id. For example, existing A with requested B is refused, while
            // existing A with requested A or blank returns (A, false).
            if (StringUtils.isNotBlank(requestedAttemptId)
                    && !attempt.getId().equals(requestedAttemptId)) {
                throw new HandlerException(Messages.getMessage(decrypt(16047, 31683), user.getLocale()));
            }
            return Pair.of(attempt, false);
        }

        // With no existing attempt, a non-blank requested id is refused rather than used, so a
        // client cannot name a new attempt. Only a blank request leads to creating one and
        // returning true.
        if (StringUtils.isNotBlank(requestedAttemptId)) {
            throw new HandlerException(Messages.getMessage(decrypt(16047, 31683), user.getLocale()));
        }
        return Pair.of(
                createAttempt(transcript, user, exam),
                true);
    }

    /**
     * Scores the attempt and returns a JSON response with results.
     */
    protected DefaultHttpResponse submitAttempt(
            User user, Transcript transcript, String exerciseKey) {
        // Loads the exam by the given key and builds a recorder on the shared connection; both are
        // reused for the lookup and the reload after grading.
        QueryBuilder queryBuilder = context.getQueryBuilder();
        GradeRecorder gradeTranslator = new GradeRecorder(connection);
        Exam exam = Exam.load(
                connection, exerciseKey);

        try {
            Pair<AssessmentAttempt, Boolean> attemptResult;
            try {
                // A null requested id means the existing attempt is always taken when there is
                // one, and otherwise a new attempt is created.
                attemptResult = resolveAttempt(
                        gradeTranslator, null, transcript, user, exam);
            } catch (HandlerException e) {
                // Only failures while resolving the attempt are answered with 400; a
                // `HandlerException` thrown later reaches the outer catch and becomes 403.
                return badRequest(e.getMessage());
            }
            AssessmentAttempt attempt = attemptResult.getFirst();
            boolean isNewAttempt = attemptResult.getSecond();

            // Answer types are validated before the window check, so an unsupported answer type is
            // reported even when the exam is also closed.
            validateResponses(attempt);
            checkSubmissionWindow(user, exam, isNewAttempt);
            // Only a newly created attempt is graded and recorded here, and it is reloaded
            // afterwards so that scoring and the JSON see the state `gradeAnswers` saved.
            if (isNewAttempt) {
                gradeAnswers(transcript, user.getId(), exam,
                        attempt, user);
                Optional<AssessmentAttempt> graded =
                        gradeTranslator.find(attempt.getId());
                attempt = graded.orNull();
            }

            // The score is recomputed from the exam's page list for new and existing attempts
            // alike, not taken from what `gradeAnswers` recorded.
            float score = calculateScore(exam.getId(), attempt);
            Map<String, PageLookup> pageConfigs =
                    mapItems(queryBuilder, attempt);

            // Statistics are passed as null on this path; the review path supplies a
            // `ScoreSummary`. The boolean tells the builder whether validation runs in
            // warning-only mode.
            JsonObject resultJson = ResultJsonBuilder.build(
                    exam, score, attempt, pageConfigs, bundle,
                    null,
                    context.getSettings().getValidationMode()
                            == ValidationMode.WARNING_ONLY,
                    localizeText(transcript.getId(), attempt.getId()));

            // The score page is added first, followed by one page per looked-up item from
            // `ResultJsonBuilder.itemPages`, and all are returned in one bundle.
            NamedHandle resultsPage = new NamedHandle(
                    decrypt(16058, 6184),
                    new ScoreResultFactory2(this, resultJson));

            List<NamedHandle> pages = Lists.newArrayList();
            pages.add(resultsPage);
            pages.addAll(ResultJsonBuilder.itemPages(context, pageConfigs));
            return HttpResponse.ok(ZipBundle.create(pages));
        } catch (HandlerException e) {
            return forbidden(e.getMessage());
        } catch (UnknownItemException e) {
            try {
                // `rethrow` re-raises the concrete subtype so each case below can build its own
                // message; the `AssertionError` is reached only if `rethrow` returns normally.
                e.rethrow();
                throw new AssertionError();
            } catch (ItemLimitException limit) {
                // The item limit number is formatted into the localized pattern.
                return forbidden(MessageFormat.format(bundle.getString(decrypt(16039, 28933)),
                        limit.getLimit()));
            } catch (AttemptLimitException limit) {
                // The display name of the pool node that hit the limit is looked up so the message
                // can name it alongside the limit.
                String uploadLimit = PoolNodeDao.getDisplayName(connection, limit.getNodeId(),
                        queryBuilder);
                return forbidden(MessageFormat.format(bundle.getString(decrypt(16038, -19399)),
                        limit.getLimit(),
                        uploadLimit));
            } catch (AttemptBlockedException blocked) {
                return forbidden(
                        bundle.getString(decrypt(16037, -9395)));
            } catch (PaginationException | PaginationOverflowException pagination) {
                // Only the first of the exception's messages is shown, localized with the bundle's
                // locale.
                return forbidden(((LocalizedMessage) pagination.getMessages().get(0)).localize(bundle.getLocale()));
            }
        } catch (RetakeException e) {
            // A `RetakeException` carries its own bundle key, which is looked up directly.
            return forbidden(bundle.getString(e.getMessageKey()));
        } catch (SQLException e) {
            // Database failures are not turned into an HTTP response; they propagate unchecked
            // with a localized message and the original exception as cause.
            throw new RuntimeException(Messages.getMessage(
                    decrypt(16061, 30315),
                    user.getLocale()), e);
        }
    }

    /**
     * Creates a new {@link AssessmentAttempt} for the given exam.
     */
    protected AssessmentAttempt createAttempt(Transcript transcript, User user, Exam exam)
            throws UnknownItemException {
        // The new attempt is stored immediately through the shared connection, keyed by the exam
        // and the transcript, and tagged with the transcript grade, the account's organization id
        // and the region code.
        return AssessmentAttempt.create(connection,
                exam.getId(), false,
                transcript.getId(),
                transcript.getGrade(), user,
                context.getAccount().getOrganization().getId(),
                context.getRegion().getCode(), false, null);
    }

    /**
     * Supplied by subclasses for the transcript and attempt; passed into the result JSON.
     */
    abstract String localizeText(String offeringId, String attemptId);

    /**
     * Returns the requested id, or the second list entry when none was given.
     */
    String pickAnswer(List<String> answerIds,
                      String requestedAnswerId,
                      User user) throws HandlerException {
        // A non-blank requested id wins without looking at the list. With a blank one, ["a", "b",
        // "c"] yields "b", while ["a"] or an empty list is refused.
        if (!Validate.isBlank(requestedAnswerId)) {
            return requestedAnswerId;
        }
        if (answerIds.size() < 2) {
            throw new HandlerException(Messages.getMessage(decrypt(16047, 31683), user.getLocale()));
        }
        return answerIds.get(1);
    }

    /**
     * Returns the third item or null if the list has fewer than three.
     */
    String getThirdItem(List<String> items) {
        // For ["x", "y"] the result is null; for ["x", "y", "z"] it is "z".
        if (items.size() < 3) {
            return null;
        }
        return items.get(2);
    }

    /**
     * Loads the assessment resource from the transcript's enrollment.
     */
    Resource loadResource(Transcript transcript,
                                 Enrollment enrollment, User user)
            throws HandlerException, ResourceException {
        // Any enrollment that is not a `CompositeEnrollment`, null included, is refused before
        // anything is loaded.
        if (!(enrollment instanceof CompositeEnrollment)) {
            throw new HandlerException(Messages.getMessage(decrypt(16034, 14154), user.getLocale()));
        }
        CompositeEnrollment eac = (CompositeEnrollment) enrollment;
        // Course type 5 is required together with a TEST run-time environment. Failing either
        // raises `ResourceException` rather than `HandlerException`, so callers can tell a wrong
        // resource from a refused user.
        boolean enrollmentFromBookstore =
                eac.getCourseType() == 5;
        // The content item is loaded before the type check below, so this lookup runs even when
        // that check then rejects the enrollment.
        Resource resource = new ContentItemDao(connection)
                .load(eac.getContentReference().itemId)
                .getContentObject();
        if (!enrollmentFromBookstore
                || resource.getRunTimeEnvironment()
                != RunTimeEnvironment.TEST) {
            throw new ResourceException(Messages.getMessage(decrypt(16059, 31015), user.getLocale()));
        }
        // Only in an attempt state that allows retakes is a closed transcript refused, and the
        // retake-override setting lifts even that. In other states, closed transcripts pass.
        if (CourseAttemptState.allowsRetake(
                transcript.getAttemptState())) {
            if (transcript.isClosed()
                    && !context.getSettings().getRetakeOverride().isEnabled()) {
                throw new HandlerException(Messages.getMessage(decrypt(16042, -8786), user.getLocale()));
            }
        }
        return resource;
    }

    /**
     * Checks whether the resource is generic and its href has the expected extension.
     */
    protected boolean isGenericResource(Resource resource) {
        // The href is upper-cased before the suffix comparison, and the environment must be
        // GENERIC as well; a resource of any other environment returns false without reading the
        // href.
        return resource.getRunTimeEnvironment() == RunTimeEnvironment.GENERIC &&
                resource.getHref().toUpperCase().endsWith(
                        decrypt(16062, -13740));
    }

    /**
     * Checks that each answer has an allowed number of selections.
     */
    protected void checkSelectionCounts(
            List<List<List<Boolean>>> selectedIds,
            AssessmentAttempt attempt,
            Map<String, PageLookup> map)
            throws HandlerException {
        // Warning-only mode lets an answer have zero selections; otherwise at least one is
        // required.
        int minSelectionCount = (context.getSettings().getValidationMode()
                                               == ValidationMode.WARNING_ONLY) ? 0 : 1;
        // `selectedIds` must mirror the attempt: an entry at [section][answer] for every answer of
        // every section, or the lookup throws. The map must hold every item id, as `mapItems`
        // provides.
        for (int i = 0; i < attempt.getSections().size(); i++) {
            AttemptSection section =
                    attempt.getSections().get(i);
            for (int z = 0; z < section.getAnswers().length; ++z) {
                AttemptAnswer ansObj = section.getAnswers()[z];
                // Defaults to one selection. Only a multi-select `ChoiceInteraction` raises the
                // maximum to its number of choices; single-select choices and other response types
                // keep 1.
                int maxSelectionCount = 1;
                ResponseType config = map.get(ansObj.getItemId()).getDefinition().getResponseType();
                if (config instanceof ChoiceInteraction) {
                    if (!((ChoiceInteraction) config).isSingleSelect()) {
                        maxSelectionCount = ( (ChoiceInteraction) config).getChoices().size();
                    }
                }
                List<Boolean> selectionList = selectedIds.get(i).get(z);
                int selectionCount = 0;
                // Counts true flags, so a list like [true, false, true] counts 2. A null element
                // would fail on unboxing.
                for (Boolean current : selectionList) {
                    if (current) {
                        selectionCount++;
                    }
                }
                Range<Integer> legalSelectionCounts = new Range<>(
                        minSelectionCount,
                        maxSelectionCount);
                // In normal mode, an unanswered item (count 0 against minimum 1) is refused. So is
                // a single-select item with two flags set (count 2 against maximum 1). The first
                // failing answer stops the check.
                if (!legalSelectionCounts.contains(selectionCount)) {
                    throw new HandlerException(bundle.getString(decrypt(16050, -22478)));
                }
            }
        }
    }

    /**
     * Records the final score for a completed assessment attempt.
     */
    protected void recordScore(
            Exam exam,
            AssessmentAttempt attempt,
            String userId,
            String offeringKey,
            String offeringHrid,
            String courseKey,
            String courseHrid,
            float score) {
        // The data-access handler and e-signature are both built for the given user id and passed
        // through to the stored submission.
        DataAccess handler = DataAccessFactory.getHandler(context, userId);
        ESignature esig = ESignature.of(userId);
        String attemptKey = attempt.getId();
        // `record` receives `offeringHrid` before `offeringKey`, the reverse of this method's
        // parameter order, so callers and this call must stay aligned when either changes. The
        // exam's course id, scoring mode and primary bundle id are taken from the exam.
        SubmissionDao.record(connection, offeringHrid,
                offeringKey, attemptKey,
                exam.getCourseId(),
                exam.getId(), courseKey, courseHrid,
                false, exam.scoringMode, handler, esig,
                score,
                false,
                exam.getPrimaryBundle().getId());
    }

    /**
     * Marks the course progress as attempted for the given transcript.
     */
    protected void markAttempted(Transcript transcript, String userId, User user) {
        ESignature esig = ESignature.of(userId);
        // The AICC record and the session update are both keyed by the transcript grade and
        // stamped with the current time and the client address respectively.
        AiccData.recordAttempt(context, connection, transcript.getGrade(), Clock.now());
        Session.markAsAttempted(
                connection, transcript.getGrade(),
                context.getClient().getAddress(), context, esig, user);
    }

    /**
     * Starts a retake when the attempt state allows it and returns the reloaded transcript.
     */
    protected Transcript resolveRetake(Transcript transcript, String userId) {
        // A retake starts only when the attempt state is both finished and retakeable. The
        // transcript is then reloaded by id so the caller sees the new state; otherwise the same
        // object is returned unchanged.
        CourseAttemptState updater =
                new CourseAttemptState(
                        connection, transcript);
        if (updater.isFinished() && updater.canRetake()) {
            ESignature esig =
                    ESignature.of(userId);
            updater.retake(context, esig);
            return new TranscriptDao(connection,
                    context.getQueryBuilder()).load(transcript.getId());
        }
        return transcript;
    }

    /**
     * Records the attempt's score and updates the transcript progress.
     */
    void gradeAnswers(Transcript transcript, String userId, Exam exam,
                      AssessmentAttempt attempt,
                      User user) throws SQLException {
        // Grading runs in this order: read the shared state, start a retake if due, score, record
        // the score, save item scores, save sections, update progress, and mark attempted. The
        // order matters because every write after the retake uses the possibly reloaded
        // transcript.
        int[] loopState = getState();
        // From here on only `retakeTran` is used; the original transcript is not consulted again.
        Transcript retakeTran = resolveRetake(transcript, user.getId());
        ESignature esig = ESignature.of(userId);
        String attemptKey = attempt.getId();
        List<PageConfig> pageConfigs =
                SectionDao.listPages(connection, exam.getId());
        // The score is computed from the exam's page list before anything is written, and the same
        // page list drives the item-score save and the section loop.
        float score = sumItemScores(pageConfigs, attempt);
        recordScore(exam, attempt, userId,
                retakeTran.getId(),
                retakeTran.getOfferingKey(),
                retakeTran.getCourseKey(),
                retakeTran.getGrade(), score);
        ItemScoreDao.saveScores(connection, pageConfigs,
                attempt.getSections(), attemptKey, esig);
        for (PageConfig pageConfig : pageConfigs) {
            // Reference indexes are one-based: a page with index 1 saves section 0 and index 3
            // saves section 2. Index 0, or one above the section count, would throw.
            int index = pageConfig.getReferenceIndex();
            AttemptSection section =
                    attempt.getSections().get(index - 1);
            section.save(connection, attemptKey, index, context, esig, true);
            // With a non-null shared state every page's section is saved. With a null state only
            // the first page's section is saved, then a report is sent and the loop stops.
            if (loopState == null) {
                ViewContext.report(decrypt(16057, -26437));
                break;
            }
        }

        // Not-started transcripts are marked started and in-process ones get a progress update;
        // any other status gets no progress change. `markAttempted` runs in every case.
        if (retakeTran.getCompletionStatus()
                == CourseStatus.NOT_STARTED) {
            CourseProgress.markStarted(connection,
                    retakeTran.getId(), Clock.now(),
                    esig, context.getAccount(),
                    TranscriptSource.API);
        } else if (retakeTran.getCompletionStatus()
                == CourseStatus.IN_PROCESS) {
            new TranscriptDao(connection, context.getQueryBuilder())
                    .updateProgress(retakeTran.getId(), esig);
        }
        markAttempted(retakeTran, userId, user);
    }

    /**
     * Saves the selected answers and submits the attempt.
     */
    void saveAnswers(
            User user,
            AssessmentAttempt attempt,
            List<List<List<Boolean>>> selectedIds,
            Map<String, PageLookup> map) {
        // Page and item numbers are one-based; the page number advances once per section and the
        // item number restarts at 1 in each section.
        ESignature esig = ESignature.of(user.getId());
        QueryBuilder queryBuilder = context.getQueryBuilder();
        Sequence sequence = context.getAccount().getSequence();
        int pageNumber = 1;
        CalendarFactory calFormat = context.getCalendarFactory();
        List<AttemptSection> sections = attempt.getSections();
        for (int i = 0; i < sections.size(); i++) {
            AttemptSection section = sections.get(i);
            AttemptAnswer[] answerObjs = section.getAnswers();
            int itemNumber = 1;
            for (int z = 0; z < answerObjs.length; ++z) {
                AttemptAnswer ansObj = answerObjs[z];
                // Each answer's item is looked up again and stored in the caller's map,
                // overwriting any earlier entry for the same item id.
                PageLookup pageConfig =
                        queryBuilder.lookup(connection, ansObj.getItemId());
                map.put(ansObj.getItemId(), pageConfig);
                List<Boolean> selectedItem =
                        selectedIds.get(i).get(z);
                ResponseType config = pageConfig.getDefinition().getResponseType();
                StringBuilder answer = new StringBuilder();
                // Builds the answer text from the one-based positions of the set flags, in order;
                // for [false, true, true] the digits 2 and 3 are appended.
                for (int j = 0; j < selectedItem.size(); ++j) {
                    boolean isSelected = selectedItem.get(j);
                    if (isSelected) {
                        answer.append(j + 1);
                        if (config instanceof ChoiceInteraction) {
                            answer.append("");
                        }
                    }
                }

                // The response type turns the text into a response, which is saved under the
                // attempt, page and item numbers with the account's sequence.
                config.createResponse(answer.toString()).save(connection, attempt.getId(),
                        pageNumber, itemNumber,
                        ansObj.getItemId(),
                        sequence, esig);
                itemNumber++;
            }
            // A page is saved after all of its answers, and only then does the page counter
            // advance.
            attempt.savePage(pageNumber++,
                    connection, esig);
        }

        // The attempt is submitted only after every page has been saved, with default grading
        // options and the API transcript source.
        attempt.submit(
                connection,
                context,
                esig,
                bundle,
                calFormat,
                user,
                user.getId(),
                120,
                new GradingOptions(),
                TranscriptSource.API);
        try {
            // The commit is issued only when auto-commit is off. Any failure is logged with the
            // attempt id and swallowed, so the caller gets no sign that the commit failed.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }

        } catch (Exception e) {
            BaseLogger.getDefaultLogger().log(
                    LogLevel.ERROR,
                    decrypt(16033, -7027) + attempt.getId() + "", e);
        }

    }

    /**
     * Collects the stored per-item scores of the attempt.
     */
    ScoreSummary buildStatistics(AssessmentAttempt attempt,
                                        List<List<List<Boolean>>> selectedIds) {
        // The submission row for the attempt supplies the overall result; the item rows supply the
        // per-item scores.
        String attemptKey = attempt.getId();
        SubmissionDao submission =
                SubmissionDao.load(connection, attemptKey);

        List<ItemScoreDao> itemTrackerData =
                ItemScoreDao.listForAttempt(connection, attemptKey);
        // Scores are placed by one-based item number: rows for items 1 and 2 with scores 1.0 and
        // 0.5 give [1.0, 0.5]. The array is sized by the row count, so an item number above that
        // count would throw, and a skipped number leaves 0.0.
        double[] itemResult = new double[itemTrackerData.size()];
        for (ItemScoreDao data : itemTrackerData) {
            itemResult[data.getItemNumber() - 1] = data.getScore();
        }

        return new ScoreSummary(
                attempt.getMaxScore(),
                submission.getResult(),
                itemResult,
                selectedIds);
    }

    /**
     * Builds and returns an HTTP response containing the assessment review page.
     */
    protected DefaultHttpResponse buildReviewResponse(
            List<List<List<Boolean>>> selectedIds,
            User user,
            String enrollmentId,
            Transcript transcript,
            String offeringKey,
            String requestedAttemptId) {
        // Same loading as `submitAttempt`, but the client's requested attempt id is honoured, and
        // the selections are checked and saved before the review page is built.
        QueryBuilder queryBuilder = context.getQueryBuilder();
        GradeRecorder gradeTranslator = new GradeRecorder(connection);
        Exam exam = Exam.load(
                connection, offeringKey);

        try {
            Pair<AssessmentAttempt, Boolean> attemptResult;
            try {
                attemptResult = resolveAttempt(
                        gradeTranslator,
                        requestedAttemptId,
                        transcript,
                        user,
                        exam);
            } catch (HandlerException e) {
                return badRequest(e.getMessage());
            }

            AssessmentAttempt attempt = attemptResult.getFirst();
            boolean isNewAttempt = attemptResult.getSecond();

            // Runs before the selection check, so a closed window is reported as 403 even if the
            // selections are also invalid.
            checkSubmissionWindow(user, exam, isNewAttempt);

            Map<String, PageLookup> pageConfigs =
                    mapItems(queryBuilder, attempt);

            // Selection-count errors are answered with 400 here, unlike the 403 used for other
            // `HandlerException`s.
            try {
                checkSelectionCounts(selectedIds,
                        attempt, pageConfigs);
            } catch (HandlerException he) {
                return badRequest(he.getMessage());
            }

            // The score is taken before a new attempt is graded and before `saveAnswers` stores
            // the selections, and this value is the one placed in the JSON.
            float score = calculateScore(exam.getId(), attempt);

            // As in `submitAttempt`, only a new attempt is graded and then reloaded from the
            // recorder.
            if (isNewAttempt) {
                gradeAnswers(transcript,
                        user.getId(),
                        exam,
                        attempt,
                        user);
                Optional<AssessmentAttempt> graded =
                        gradeTranslator.find(attempt.getId());
                attempt = graded.orNull();
            }

            // Runs for new and existing attempts alike. It saves every answer, submits the attempt
            // and commits when auto-commit is off, and it refreshes `pageConfigs` with new
            // lookups.
            saveAnswers(user,
                    attempt,
                    selectedIds,
                    pageConfigs);

            // Read after the save, so the per-item scores reflect what was just stored.
            ScoreSummary statistics = buildStatistics(attempt,
                    selectedIds);

            JsonObject resultJson = ResultJsonBuilder.build(
                    exam, score, attempt, pageConfigs, bundle,
                    statistics,
                    context.getSettings().getValidationMode()
                            == ValidationMode.WARNING_ONLY,
                    localizeText(enrollmentId, attempt.getId()));

            // A single review page is returned here, not a bundle.
            return HttpResponse.ok(
                    new ReviewPageFactory(this, resultJson));
        } catch (HandlerException e) {
            return forbidden(e.getMessage());
        } catch (UnknownItemException e) {
            try {
                // Same exception mapping as in `submitAttempt`, except that this path has no
                // `RetakeException` case.
                e.rethrow();
                throw new AssertionError();
            } catch (ItemLimitException limit) {
                return forbidden(MessageFormat.format(bundle.getString(decrypt(16039, 28933)),
                        limit.getLimit()));
            } catch (PaginationException | PaginationOverflowException pagination) {
                return forbidden(((LocalizedMessage) pagination.getMessages().get(0)).localize(bundle.getLocale()));
            } catch (AttemptLimitException limit) {
                String uploadLimit = PoolNodeDao.getDisplayName(connection, limit.getNodeId(),
                        queryBuilder);
                return forbidden(MessageFormat.format(bundle.getString(decrypt(16038, -19399)),
                        limit.getLimit(),
                        uploadLimit));
            } catch (AttemptBlockedException blocked) {
                return forbidden(
                        bundle.getString(decrypt(16037, -9395)));
            }
        } catch (SQLException e) {
            throw new RuntimeException(Messages.getMessage(
                    decrypt(16061, 30315),
                    user.getLocale()), e);
        }
    }

    /**
     * Sums the item scores of the attempt over the exam's pages.
     */
    public float calculateScore(String offeringKey, AssessmentAttempt attempt) {
        // Loads the exam's pages afresh on each call and delegates the summing.
        List<PageConfig> pageConfigs =
                SectionDao.listPages(connection, offeringKey);
        return sumItemScores(pageConfigs, attempt);
    }

    /**
     * Sum all scores awarded in the specified attempt.
     */
    public float sumItemScores(List<PageConfig> pageConfigs,
                               AssessmentAttempt attempt) {
        // Adds each page's weight computed over all sections of the attempt; an empty page list
        // gives 0.
        float itemScoreSum = 0;
        for (PageConfig pageConfig : pageConfigs) {
            itemScoreSum += pageConfig.computeWeight(
                    attempt.getSections());
        }
        return itemScoreSum;
    }

    /**
     * Maps item IDs to their {@link PageLookup} from the query builder.
     */
    protected Map<String, PageLookup> mapItems(
            QueryBuilder queryBuilder, AssessmentAttempt attempt) {
        // Performs one lookup per answer, even when item ids repeat; for a repeated id the last
        // lookup is kept.
        Map<String, PageLookup> map = Maps.newHashMap();
        for (AttemptSection section : attempt.getSections()) {
            for (AttemptAnswer answer : section.getAnswers()) {
                PageLookup pageConfig =
                        queryBuilder.lookup(connection, answer.getItemId());
                map.put(answer.getItemId(), pageConfig);
            }
        }
        return map;
    }

    // Shared state array, set during class initialisation.
    private static int[] state;

    /**
     * Replaces the array for every instance in the process at once, with no synchronization;
     * `gradeAnswers` checks it for null.
     */
    public static void setState(int[] s) {
        state = s;
    }

    /**
     * Returns the shared array itself, so a change to its elements is seen by every holder.
     */
    public static int[] getState() {
        return state;
    }

    // ── Runtime string decryption ──────────────────────────────────────

    private static final String[] ENC_STRINGS;
    /**
     * Holds decoded text per slot, filled lazily on first use; it has 25 slots, the same as the
     * encoded table.
     */
    private static final String[] DEC_CACHE;

    /**
     * The slot is `idx` XOR `0x3eaa`, masked to 16 bits; for example, 16042 (`0x3EAA`) maps to
     * slot 0. The slot must be below 25. Once a slot is decoded, later calls return the cached
     * string whatever `key` they pass, so the key only matters on the first call for that slot.
     */
    private static String decrypt(int idx, int key) {
        int slot = (idx ^ 0x3eaa) & 0xFFFF;
        if (DEC_CACHE[slot] == null) {
            char[] encoded = ENC_STRINGS[slot].toCharArray();
            int seed;
            // The low byte of the first encoded character selects a starting seed from this table,
            // and any value not listed falls to the default.
            switch (encoded[0] & 255) {
                case 0: seed = 94; break;
                case 1: seed = 194; break;
                case 2: seed = 139; break;
                case 3: seed = 235; break;
                case 4: seed = 162; break;
                case 5: seed = 195; break;
                case 6: seed = 36; break;
                case 7: seed = 47; break;
                case 8: seed = 115; break;
                case 9: seed = 91; break;
                case 10: seed = 225; break;
                case 11: seed = 180; break;
                case 12: seed = 227; break;
                case 13: seed = 2; break;
                case 14: seed = 127; break;
                case 15: seed = 49; break;
                case 16: seed = 224; break;
                case 17: seed = 122; break;
                case 18: seed = 204; break;
                case 19: seed = 228; break;
                case 20: seed = 148; break;
                case 21: seed = 24; break;
                case 22: seed = 41; break;
                case 23: seed = 142; break;
                case 24: seed = 170; break;
                case 25: seed = 88; break;
                case 26: seed = 176; break;
                case 27: seed = 245; break;
                case 28: seed = 141; break;
                case 29: seed = 85; break;
                case 30: seed = 158; break;
                case 31: seed = 54; break;
                case 32: seed = 246; break;
                case 33: seed = 243; break;
                case 34: seed = 251; break;
                case 35: seed = 169; break;
                case 36: seed = 32; break;
                case 37: seed = 95; break;
                case 38: seed = 184; break;
                case 39: seed = 181; break;
                case 40: seed = 35; break;
                case 41: seed = 114; break;
                case 42: seed = 75; break;
                case 43: seed = 186; break;
                case 44: seed = 164; break;
                case 45: seed = 216; break;
                case 46: seed = 239; break;
                case 47: seed = 134; break;
                case 48: seed = 249; break;
                case 49: seed = 145; break;
                case 50: seed = 183; break;
                case 51: seed = 207; break;
                case 52: seed = 206; break;
                case 53: seed = 187; break;
                case 54: seed = 192; break;
                case 55: seed = 159; break;
                case 56: seed = 212; break;
                case 57: seed = 19; break;
                case 58: seed = 3; break;
                case 59: seed = 240; break;
                case 60: seed = 38; break;
                case 61: seed = 197; break;
                case 62: seed = 173; break;
                case 63: seed = 110; break;
                case 64: seed = 7; break;
                case 65: seed = 113; break;
                case 66: seed = 118; break;
                case 67: seed = 37; break;
                case 68: seed = 60; break;
                case 69: seed = 138; break;
                case 70: seed = 238; break;
                case 71: seed = 68; break;
                case 72: seed = 255; break;
                case 73: seed = 107; break;
                case 74: seed = 93; break;
                case 75: seed = 27; break;
                case 76: seed = 4; break;
                case 77: seed = 58; break;
                case 78: seed = 160; break;
                case 79: seed = 129; break;
                case 80: seed = 92; break;
                case 81: seed = 53; break;
                case 82: seed = 5; break;
                case 83: seed = 96; break;
                case 84: seed = 87; break;
                case 85: seed = 250; break;
                case 86: seed = 241; break;
                case 87: seed = 178; break;
                case 88: seed = 48; break;
                case 89: seed = 175; break;
                case 90: seed = 165; break;
                case 91: seed = 64; break;
                case 92: seed = 168; break;
                case 93: seed = 42; break;
                case 94: seed = 78; break;
                case 95: seed = 208; break;
                case 96: seed = 76; break;
                case 97: seed = 230; break;
                case 98: seed = 67; break;
                case 99: seed = 73; break;
                case 100: seed = 121; break;
                case 101: seed = 234; break;
                case 102: seed = 40; break;
                case 103: seed = 52; break;
                case 104: seed = 74; break;
                case 105: seed = 15; break;
                case 106: seed = 71; break;
                case 107: seed = 44; break;
                case 108: seed = 106; break;
                case 109: seed = 147; break;
                case 110: seed = 59; break;
                case 111: seed = 79; break;
                case 112: seed = 203; break;
                case 113: seed = 23; break;
                case 114: seed = 133; break;
                case 115: seed = 16; break;
                case 116: seed = 131; break;
                case 117: seed = 89; break;
                case 118: seed = 108; break;
                case 119: seed = 102; break;
                case 120: seed = 191; break;
                case 121: seed = 30; break;
                case 122: seed = 125; break;
                case 123: seed = 22; break;
                case 124: seed = 242; break;
                case 125: seed = 151; break;
                case 126: seed = 112; break;
                case 127: seed = 213; break;
                case 128: seed = 1; break;
                case 129: seed = 229; break;
                case 130: seed = 179; break;
                case 131: seed = 161; break;
                case 132: seed = 84; break;
                case 133: seed = 210; break;
                case 134: seed = 135; break;
                case 135: seed = 146; break;
                case 136: seed = 188; break;
                case 137: seed = 193; break;
                case 138: seed = 156; break;
                case 139: seed = 199; break;
                case 140: seed = 100; break;
                case 141: seed = 219; break;
                case 142: seed = 86; break;
                case 143: seed = 144; break;
                case 144: seed = 221; break;
                case 145: seed = 14; break;
                case 146: seed = 248; break;
                case 147: seed = 104; break;
                case 148: seed = 226; break;
                case 149: seed = 13; break;
                case 150: seed = 209; break;
                case 151: seed = 33; break;
                case 152: seed = 201; break;
                case 153: seed = 39; break;
                case 154: seed = 177; break;
                case 155: seed = 124; break;
                case 156: seed = 149; break;
                case 157: seed = 171; break;
                case 158: seed = 101; break;
                case 159: seed = 205; break;
                case 160: seed = 77; break;
                case 161: seed = 128; break;
                case 162: seed = 63; break;
                case 163: seed = 223; break;
                case 164: seed = 220; break;
                case 165: seed = 11; break;
                case 166: seed = 215; break;
                case 167: seed = 21; break;
                case 168: seed = 17; break;
                case 169: seed = 217; break;
                case 170: seed = 167; break;
                case 171: seed = 157; break;
                case 172: seed = 174; break;
                case 173: seed = 99; break;
                case 174: seed = 120; break;
                case 175: seed = 232; break;
                case 176: seed = 98; break;
                case 177: seed = 69; break;
                case 178: seed = 222; break;
                case 179: seed = 253; break;
                case 180: seed = 10; break;
                case 181: seed = 218; break;
                case 182: seed = 182; break;
                case 183: seed = 254; break;
                case 184: seed = 43; break;
                case 185: seed = 90; break;
                case 186: seed = 12; break;
                case 187: seed = 236; break;
                case 188: seed = 81; break;
                case 189: seed = 247; break;
                case 190: seed = 163; break;
                case 191: seed = 202; break;
                case 192: seed = 26; break;
                case 193: seed = 31; break;
                case 194: seed = 200; break;
                case 195: seed = 116; break;
                case 196: seed = 123; break;
                case 197: seed = 172; break;
                case 198: seed = 244; break;
                case 199: seed = 46; break;
                case 200: seed = 237; break;
                case 201: seed = 190; break;
                case 202: seed = 119; break;
                case 203: seed = 154; break;
                case 204: seed = 62; break;
                case 205: seed = 50; break;
                case 206: seed = 9; break;
                case 207: seed = 61; break;
                case 208: seed = 70; break;
                case 209: seed = 137; break;
                case 210: seed = 28; break;
                case 211: seed = 126; break;
                case 212: seed = 66; break;
                case 213: seed = 196; break;
                case 214: seed = 45; break;
                case 215: seed = 189; break;
                case 216: seed = 185; break;
                case 217: seed = 132; break;
                case 218: seed = 51; break;
                case 219: seed = 25; break;
                case 220: seed = 155; break;
                case 221: seed = 55; break;
                case 222: seed = 117; break;
                case 223: seed = 97; break;
                case 224: seed = 111; break;
                case 225: seed = 56; break;
                case 226: seed = 105; break;
                case 227: seed = 18; break;
                case 228: seed = 150; break;
                case 229: seed = 29; break;
                case 230: seed = 20; break;
                case 231: seed = 166; break;
                case 232: seed = 130; break;
                case 233: seed = 143; break;
                case 234: seed = 0; break;
                case 235: seed = 153; break;
                case 236: seed = 72; break;
                case 237: seed = 233; break;
                case 238: seed = 211; break;
                case 239: seed = 82; break;
                case 240: seed = 6; break;
                case 241: seed = 103; break;
                case 242: seed = 152; break;
                case 243: seed = 231; break;
                case 244: seed = 140; break;
                case 245: seed = 109; break;
                case 246: seed = 8; break;
                case 247: seed = 198; break;
                case 248: seed = 65; break;
                case 249: seed = 136; break;
                case 250: seed = 83; break;
                case 251: seed = 80; break;
                case 252: seed = 34; break;
                case 253: seed = 214; break;
                case 254: seed = 252; break;
                default: seed = 57; break;
            }
            // even and odd positions each use their own rolling key byte
            int evenKey = (key & 0xff) - seed;
            // Wraps into 0..255: a key low byte of 10 with seed 30 gives -20, which becomes 236.
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Takes the second-lowest byte of the key; for key `0x1234` this is `0x12`, while the
            // even key starts from `0x34`.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < encoded.length; i++) {
                if (i % 2 == 0) {
                    encoded[i] = (char) (encoded[i] ^ evenKey);
                    // After XOR with the current key, the key is rotated right by 3 within eight
                    // bits and mixed with the decoded character. For example, 1 rotates to 32
                    // before the XOR, so each decoded character changes the key used two positions
                    // later.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ encoded[i]) & 0xff;
                } else {
                    encoded[i] = (char) (encoded[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ encoded[i]) & 0xff;
                }
            }
            // The decoded text is interned and cached, so repeated lookups of the same slot return
            // the same string instance.
            DEC_CACHE[slot] = new String(encoded).intern();
        }
        return DEC_CACHE[slot];
    }

    static {
        // Fills the encoded table that `decrypt` reads; the arrays must be assigned before
        // `RESOURCE_PATH` is computed at the end of this block.
        String[] encrypted = new String[25];
        int count = 0;
        // Gives the shared state a non-null five-element array before any instance exists.
        setState(new int[5]);
        // Seven mask values are cycled by position within each chunk, so position 8 reuses
        // `mask[1]`.
        int[] mask = {110, 102, 81, 13, 15, 31, 190};
        String blob = "";
        int blobLength = "".length();
        // The first chunk's length is given here rather than read from the blob; each later
        // chunk's length is the character that precedes it.
        char chunkLength = ';';
        int key = 203;
        boolean secondBlob = false;
        int pos = -1;
        // each blob is a sequence of length-prefixed chunks, unmasked with the blob's key
        while (true) {
            // Moves past the length character; from the starting value of -1 it lands on position
            // 0 for the first chunk.
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with the blob's key combined with the mask value for its
                // position.
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
                i++;
            } while (i < chars.length);
            encrypted[count++] = new String(chars).intern();
            pos += chunkLength;
            // While characters remain, the next one is read as the following chunk's length and
            // the loop continues within the same blob.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // The loop ends after the second blob is exhausted, so at most two blobs are read.
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            // Switches to the second blob with its own first-chunk length and key, restarting the
            // position at -1.
            blob = "";
            blobLength = "".length();
            chunkLength = '.';
            pos = -1;
            key = 184;
        }
        // Both tables are assigned here, before the `decrypt` call on the next lines needs them.
        ENC_STRINGS = encrypted;
        DEC_CACHE = new String[25];
        RESOURCE_PATH = decrypt(16063, 32023);
    }
}
