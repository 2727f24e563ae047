package com.lorlator.api.certification;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.api.response.Elements;
import com.lorlator.api.response.ParamSection;
import com.lorlator.api.response.RequestParams;
import com.lorlator.appl.AppArea;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeTypeEnum;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.ApprovalState;
import com.lorlator.appl.course.AssignmentRecord;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseWindow;
import com.lorlator.appl.course.EntryRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.lookup.LearningEvaluator;
import com.lorlator.appl.metrics.MetricsRegistry;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.User;
import com.lorlator.hierarchy.Clock;
import com.lorlator.common.PagedQuery;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.certification.AttemptRecord;
import com.lorlator.custom.porsche.certification.AttributeKeys;
import com.lorlator.custom.porsche.certification.CertificationManager;
import com.lorlator.custom.porsche.certification.CertificationMode;
import com.lorlator.custom.porsche.certification.CertificationOutcome;
import com.lorlator.custom.porsche.certification.LearnerRecord;
import com.lorlator.custom.porsche.learner.query.LearnerSelector;
import com.lorlator.custom.porsche.learner.query.PagedLearners2;
import com.lorlator.custom.porsche.tx.manager.selection.SelectionState;
import com.lorlator.custom.porsche.tx.manager.selection.request.CertificationRequest;
import com.lorlator.custom.porsche.tx.manager.selection.request.CertificationRequestBuilder;
import com.lorlator.custom.porsche.tx.manager.selection.request.CertificationRequestHandler;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.dao.jobprofile.CompetencyLink;
import com.lorlator.dao.course.TranscriptQuery;
import com.lorlator.net.NameValuePair;
import com.lorlator.s.compare.Item2;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CertificationProcessor {
    /**
     * Outcomes mapped by level option key
     */
    private final LinkedHashMap<String, CertificationOutcome> outcomesByKey = Maps.newLinkedHashMap();
    /**
     * List to store error messages during processing
     */
    private final List<String> errorMessages = Lists.newArrayList();
    /**
     * List to store pairs of deferred entries
     */
    private final List<Pair<User, CertificationOutcome>> deferredEntries = Lists.newArrayList();
    /**
     * List to store pairs of certify entries
     */
    private final List<Pair<User, CertificationOutcome>> certifyEntries = Lists.newArrayList();
    /**
     * List to store pairs of recertify entries
     */
    private final List<Pair<User, CertificationOutcome>> recertifyEntries = Lists.newArrayList();
    /**
     * Map to store deactivated items
     */
    private final Map<User, List<Course>> deactivatedItems = Maps.newHashMap();

    /**
     * Session key used for signatures and transcript updates
     */
    private final String sessionKey;

    /**
     * Manager for handling certification status
     */
    private CertificationManager statusManager = null;

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Builds the table of encoded string constants
    static {
        String[] strings = new String[22];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int seed = 233;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int length = buffer.length;
                int index = 0;
                int end = length;
                int key = seed;
                int ready;
                if (length <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (end <= index) {
                            String decoded = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    strings[count++] = decoded;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    ENCODED_STRINGS = strings;
                                    DECODED_STRINGS = new String[22];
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
                                    chunkLength = '\u000e';
                                    position = -1;
                                    break;
                            }
                            seed = 162;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int charKey = key;
                    int charIndex = index;
                    while (true) {
                        char current = buffer[charIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 72;
                                break;
                            case 1:
                                mask = 207;
                                break;
                            case 2:
                                mask = 164;
                                break;
                            case 3:
                                mask = 131;
                                break;
                            case 4:
                                mask = 245;
                                break;
                            case 5:
                                mask = 154;
                                break;
                            default:
                                mask = 250;
                                break;
                        }
                        buffer[charIndex] = (char) (current ^ (charKey ^ mask));
                        index++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        charKey = key;
                        charIndex = key;
                    }
                }
            }
        }
    }

    /**
     * Constructor for CertificationProcessor
     * @param sessionKey The session key for the current user session
     */
    public CertificationProcessor(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Processes certification for all eligible learners
     * @param connection Database connection
     * @param contextManager Context manager instance
     * @param bundle Resource bundle for localized strings
     * @return Request parameters containing processing results
     */
    public final RequestParams processCertification(Connection connection, ContextManager contextManager,
                                                    ResourceBundle bundle) {
        return processCertificationFor(connection, contextManager, bundle, Collections.emptySet());
    }

    /**
     * Processes certification for specific learners
     * @param connection Database connection
     * @param contextManager Context manager instance
     * @param bundle Resource bundle for localized strings
     * @param specificLearnerIds Set of specific learner IDs to process
     * @return Request parameters containing processing results
     */
    public final RequestParams processCertificationFor(Connection connection, ContextManager contextManager,
                                                       ResourceBundle bundle, Set<String> specificLearnerIds) {
        // Obtain competency ID
        String competencyId = CertificationManager.getCompetencyId(contextManager.getSettings());
        if (Validate.isBlank(competencyId)) {
            addErrorMessage(bundle, decode(-18150, 22318));
        }
        // Validate competency existence
        if (CompetencyDao.findCompetency(connection, competencyId) == null) {
            addErrorMessage(bundle, decode(-18170, 10745));
        }
        // Obtain the current time
        Timestamp currentTime = contextManager.getCurrentTime();
        // Create learner selector for filtering learners
        LearnerSelector learnerSelector = new LearnerSelector(connection, contextManager.getSettings());
        // Load attempts for the selected learners
        Multimap<String, AttemptRecord> expiredReenrollmentPeriodAttempts =
                learnerSelector.findAttempts(specificLearnerIds, DateRange.current());

        // Get outcomes for current module
        populateOutcomes(connection, contextManager.getLearningEvaluator(), contextManager.getSettings(), bundle);

        // Create electronic signature helper
        ESignatureHelper signatureHelper = ESignatureHelper.forSession(sessionKey);
        // Get paged learners with specific learner IDs
        PagedQuery pagedLearnerQuery = new PagedLearners2(connection, contextManager).forLearners(specificLearnerIds);
        int limit = 1000;
        int pageNumber = 1;
        String paging = decode(-18159, 27857);
        // Create transcript query object
        TranscriptQuery transcriptQuery = new TranscriptQuery(contextManager, connection);

        // Learners with pending certifications
        Set<String> pendingCertifiedLearnerIds = learnerSelector.findPendingLearnerIds(currentTime);
        LoggerFactory.getLogger().info(decode(-18147, 17436) + StringUtils.join(pendingCertifiedLearnerIds, ' '));

        // Index outcomes by level
        final Map<Integer, CertificationOutcome> modulePriority =
                CertificationOutcome.byLevel(outcomesByKey.values());

        for (; ; ) {
            // Retrieve batch of learners up to the specified limit and page number
            final List<LearnerRecord> learnerBatch = pagedLearnerQuery.fetch(pageNumber, limit, paging);

            if (Validate.isEmpty(learnerBatch)) {
                break;
            }
            LoggerFactory.getLogger().info(decode(-18156, 12707) + learnerBatch.size()
                    + decode(-18158, -27689) + StringUtils.join(learnerBatch.stream().map
                    (LearnerRecord::getUserId).collect(Collectors.toList()), ' '));
            pageNumber += limit;

            // Extract user IDs from the batch and find corresponding users
            final Set<String> userIds = learnerBatch.stream().map(LearnerRecord::getUserId).collect(Collectors.toSet());
            final Map<String, User> userById = contextManager.getLearningEvaluator().findUsers(connection,
                    userIds);
            final Set<String> learnerIds = userById.values().stream().map(User::getId)
                    .collect(ImmutableSet.toImmutableSet());

            // Fetch and apply outcomes for learners in the batch
            final Map<String, TranscriptIndex> userTranscripts = fetchTranscriptsByKey(transcriptQuery,
                    learnerIds);
            applyOutcomes(connection, contextManager, learnerBatch, userTranscripts, userById, bundle,
                    currentTime, signatureHelper);

            // Perform certification processing
            certifyFiltered(connection, contextManager, learnerBatch, pendingCertifiedLearnerIds,
                    modulePriority, bundle, currentTime, signatureHelper);
            recertifyExpired(connection, contextManager, learnerBatch, transcriptQuery, userById,
                    modulePriority, bundle, currentTime, signatureHelper, expiredReenrollmentPeriodAttempts);
            certifyExpiring(connection, contextManager, learnerBatch,
                    fetchTranscriptsByKey(transcriptQuery, learnerIds), userById,
                    modulePriority, bundle, currentTime, signatureHelper, expiredReenrollmentPeriodAttempts);
            processDeactivations(connection, contextManager, learnerBatch, transcriptQuery, userById,
                    bundle, currentTime, signatureHelper, expiredReenrollmentPeriodAttempts);
        }

        // Build report and return request parameters
        final RequestParams requestParams = buildReport(contextManager.getSettings(), bundle);
        return requestParams;
    }

    /**
     * Extracts learner IDs from a collection of LearnerRecords and user mapping.
     *
     * @param learners A collection of LearnerRecords.
     * @param userById Mapping of user IDs to User objects.
     * @return A set of learner IDs.
     */
    private static Set<String> toLearnerIds(Collection<LearnerRecord> learners,
                                            Map<String, User> userById) {
        return learners.stream().map(learner -> learnerIdOf(userById, learner)).collect(Collectors.toSet());
    }

    /**
     * Helper method to extract the learner ID from a user mapping and LearnerRecord.
     *
     * @param userById Mapping of user IDs to User objects.
     * @param learner  A LearnerRecord.
     * @return The learner ID.
     */
    private static String learnerIdOf(Map<String, User> userById, LearnerRecord learner) {
        return userById.get(learner.getUserId()).getId();
    }

    /**
     * Fetches transcripts for a set of learner IDs. Wrapper for transcriptQuery.findByLearnerIds(learnerIds).
     *
     * @param transcriptQuery The TranscriptQuery object.
     * @param learnerIds      A set of learner IDs.
     * @return A map of learner IDs to TranscriptIndex objects.
     */
    private Map<String, TranscriptIndex> fetchTranscriptsByKey(TranscriptQuery transcriptQuery, Collection<String> learnerIds) {
        return transcriptQuery.findByLearnerIds(learnerIds);
    }

    /**
     * Populates outcomes for a given module attribute.
     *
     * @param connection        Database connection.
     * @param learningEvaluator LearningEvaluator instance.
     * @param settings          Context settings.
     * @param bundle            Resource bundle.
     */
    private void populateOutcomes(Connection connection, LearningEvaluator learningEvaluator,
                                  ContextSettings settings, ResourceBundle bundle) {

        AttributeDao attributeDao = new AttributeDao(connection);

        // Get module key
        String moduleKey = attributeDao.findAttributeId(AttributeKeys.moduleAttribute(),
                DynamicAttributeTypeEnum.MODULE);

        // Validate module key
        if (Validate.isBlank(moduleKey)) {
            addErrorMessage(bundle, decode(-18171, -30482));
        }

        // Get module attribute
        DynamicAttribute attribute = attributeDao.getAttribute(moduleKey);

        // Get status manager and validate module options
        CertificationManager manager = getStatusManager(connection, settings);

        List<CompetencyLink> competencies = manager.getCompetencyLinks();
        List<Item2> options = manager.getLevelOptions();

        if (options.isEmpty()) {
            addErrorMessage(bundle, decode(-18149, -4592));
        }

        // Populate outcomes by key
        outcomesByKey.clear();
        Map<String, Course> cache = learningEvaluator.findCourses(connection,
                competencies.stream().map(LearningObject::getLearningId)
                        .collect(Collectors.toSet()));

        for (Item2 option : options) {
            CertificationOutcome outcome = new CertificationOutcome();
            outcome.key = option.getKey();
            outcome.label = option.getLabel();
            outcome.level = option.getLevel();

            for (CompetencyLink competency : competencies) {
                if (!(option.getKey().equals(competency.getLevelKey()))) {
                    continue;
                }

                Course course = cache.get(competency.getLearningId());

                String llc = course.getAttributeValue(moduleKey);
                AttributeChoice choice = attribute.getChoice(llc);
                if (null == choice) {
                    continue;
                }

                if (choice.getCode().equals(AttributeKeys.primaryChoice())) {
                    outcome.primary = course;
                } else if (choice.getCode().equals(AttributeKeys.secondaryChoice())) {
                    outcome.secondary = course;
                }
            }

            outcomesByKey.put(option.getKey(), outcome);
        }

    }

    /**
     * Applies outcomes to a list of learners.
     *
     * @param connection        Database connection.
     * @param contextManager    ContextManager instance.
     * @param learners          List of learners.
     * @param userTranscriptMap Mapping of learner IDs to TranscriptIndex objects.
     * @param userByIdMap       Mapping of user IDs to User objects.
     * @param bundle            Resource bundle.
     * @param currentTime       Current timestamp.
     * @param signatureHelper   SignatureContext instance.
     */
    private void applyOutcomes(Connection connection, ContextManager contextManager,
                               List<LearnerRecord> learners, Map<String, TranscriptIndex> userTranscriptMap,
                               Map<String, User> userByIdMap, ResourceBundle bundle,
                               Timestamp currentTime, SignatureContext signatureHelper) {
        for (CertificationOutcome outcome : outcomesByKey.values()) {
            for (LearnerRecord learner : learners) {
                User user = userByIdMap.get(learner.getUserId());
                TranscriptIndex userTranscripts = userTranscriptMap.get(user.getId());
                processLearnerTranscript(contextManager, connection, userTranscripts, user,
                        outcome.primary.getCode(), bundle, currentTime, signatureHelper);
                processLearnerTranscript(contextManager, connection, userTranscripts, user,
                        outcome.secondary.getCode(), bundle, currentTime, signatureHelper);
            }
        }
    }

    /**
     * Processes learner's transcript for a given course code.
     *
     * @param contextManager  ContextManager instance.
     * @param connection      Database connection.
     * @param userTranscripts TranscriptIndex for the learner.
     * @param user            User object corresponding to the learner.
     * @param courseCode      Course code to process.
     * @param bundle          Localization bundle for error reporting.
     * @param currentTime     Current timestamp.
     * @param signatureHelper Signature context for logging signatures.
     */
    private void processLearnerTranscript(ContextManager contextManager, Connection connection,
                                          TranscriptIndex userTranscripts, User user,
                                          String courseCode, ResourceBundle bundle, Timestamp currentTime,
                                          SignatureContext signatureHelper) {
        // Fetch transcript record for the given course code
        final Optional<TranscriptRecord> transcriptRecordOpt =
                userTranscripts.findCurrent(courseCode);

        if (!transcriptRecordOpt.isPresent()) {
            return;
        }

        if (!TranscriptRecord.active().apply(transcriptRecordOpt.get())) {
            return;
        }

        final TranscriptRecord transcriptRecord = transcriptRecordOpt.get();
        FluentIterable<TranscriptRecord> transcriptAttempts = userTranscripts.getAttempts(transcriptRecord);

        Optional<TranscriptRecord> hasTranscriptPassCheck_retrieve = transcriptAttempts.stream()
                .filter(TranscriptRecord.passed()).findAny();

        if (hasTranscriptPassCheck_retrieve.isPresent()) {
            return;
        }

        if (transcriptAttempts.isEmpty()) {
            return;
        }

        for (TranscriptRecord transcriptRecord2 : transcriptAttempts) {
            TranscriptEntry3 transcriptRecord4 = userTranscripts.resolve(transcriptRecord2).getEntry();

            if (CourseStatus.isOpen(transcriptRecord4.getStatus())) {
                Map filter = getStatusManager(connection, contextManager.getSettings())
                                .findEnrollments(contextManager, transcriptRecord.getItemId(),
                                        transcriptRecord.getOfferingId(),
                                        user, CertificationMode.CERT_OR_RECERT, true);
                Map matching = Maps.filterEntries(filter,
                        new CertificationOutcomeFilter(this, transcriptRecord4));

                if (!matching.isEmpty()) {
                    continue;
                }

                try {
                    EntryRecord update;
                    boolean oldAutoCommit = connection.getAutoCommit();
                    try {
                        connection.setAutoCommit(false);
                        // Create the failed entry update
                        update = new EntryRecord();
                        update.setStatusDate(currentTime);
                        update.setSystemUpdate(true);
                        update.setEnrollmentId(transcriptRecord.getEnrollmentId());
                        update.setStatus(CourseStatus.FAILED);
                        update.setUserId(user.getLoginId());
                        update.setCompletionDate(transcriptRecord.getCompletionDate());

                        // Record the failed status
                        contextManager.getActionOutcome(signatureHelper).updateEntry(contextManager, connection,
                                update, transcriptRecord.getItemId(), transcriptRecord.getOfferingId(),
                                true, currentTime, sessionKey, signatureHelper, TranscriptSource.API);
                    } finally {
                        connection.setAutoCommit(oldAutoCommit);
                    }
                } catch (SQLException e) {
                    logError(bundle, e);
                }
                return;
            }
        }
    }

    /**
     * Processes certifications that are expiring within a certain time frame.
     *
     * @param connection          Database connection object.
     * @param contextManager      ContextManager instance.
     * @param learners            List of learners to process.
     * @param userTranscriptMap   Mapping of learner IDs to TranscriptIndex objects.
     * @param userByIdMap         Mapping of user IDs to User objects.
     * @param modulePriority      Outcomes by level.
     * @param bundle              Localization bundle for error reporting.
     * @param currentTime         Current timestamp.
     * @param signatureHelper     Signature context for logging signatures.
     * @param expiringAttemptsMap Map of user IDs to AttemptRecord objects.
     */
    private void certifyExpiring(Connection connection, ContextManager contextManager,
                                 List<LearnerRecord> learners, Map<String, TranscriptIndex> userTranscriptMap,
                                 Map<String, User> userByIdMap,
                                 Map<Integer, CertificationOutcome> modulePriority, ResourceBundle bundle,
                                 Timestamp currentTime, SignatureContext signatureHelper,
                                 Multimap<String, AttemptRecord> expiringAttemptsMap) {
        CertificationOutcome nextModule = null;
        List<CertificationOutcome> moduleOutcomeList = ImmutableList.copyOf(outcomesByKey.values());
        for (LearnerRecord learner : learners) {
            try {
                User currentUserById = userByIdMap.get(learner.getUserId());
                TranscriptIndex currentTranscripts = userTranscriptMap.get(currentUserById.getId());
                final Optional<AttemptRecord> expiringAttempt =
                        AttemptRecord.latest(expiringAttemptsMap.get(learner.getUserId()));

                if ((null != learner.getLevelState()) || (expiringAttempt.isPresent())) {
                    int attemptLevel = (expiringAttempt.isPresent()) ? expiringAttempt.get().getState().getLevel() : 0;
                    int learnerLevel = (null != learner.getLevelState()) ? learner.getLevelState().getLevel() : 0;
                    nextModule = modulePriority.get(Math.min(Math.max(attemptLevel, learnerLevel) + 1,
                            moduleOutcomeList.get(moduleOutcomeList.size() - 1).level));
                } else {
                    final Map<String, SelectionState> modules = Maps.newHashMap();
                    moduleOutcomeList.forEach(outcome -> putCertificationDate(modules, outcome));

                    Optional<SelectionState> eligibleModule = findMatchingAttempt(
                            contextManager.getCalendarFactory(), learner, currentTranscripts, modules,
                            contextManager.getCurrentTime());
                    if (eligibleModule.isPresent()) {
                        nextModule = modulePriority.get(eligibleModule.get().getLevel());
                    } else {
                        nextModule =
                                moduleOutcomeList.get(0);
                    }
                }

                if (null != nextModule) {
                    Optional<TranscriptRecord> nextModuleRecord =
                            currentTranscripts.findRecord(nextModule.primary.getCode());
                    if ((nextModuleRecord.isPresent())
                            && (CourseStatus.isOpen(nextModuleRecord.get().getEntry().getStatus()))) {
                        processOutcome(connection, contextManager, nextModule, bundle, true, currentTime,
                                currentUserById, signatureHelper, true);
                    }
                }
            } catch (Exception e) {
                logError(bundle, e);
            }
        }
    }

    /**
     * Certifies learners whose certification is pending and is before expiry.
     *
     * @param connection            Database connection.
     * @param contextManager        ContextManager instance.
     * @param learners              List of learners.
     * @param pendingCertifications Set of pending certifications.
     * @param modulePriority        Outcomes by level.
     * @param bundle                Localization bundle for error reporting.
     * @param currentTime           Current timestamp.
     * @param signatureHelper       Signature context for logging signatures.
     */
    private void certifyFiltered(Connection connection, ContextManager contextManager,
                                 List<LearnerRecord> learners, Set<String> pendingCertifications,
                                 Map<Integer, CertificationOutcome> modulePriority, ResourceBundle bundle,
                                 Timestamp currentTime, SignatureContext signatureHelper) {
        // Filter learners by pending certifications, and process them
        Set<LearnerRecord> learnersBeforeExpiry =
                learners.stream().filter(learner -> hasPendingExpiry(pendingCertifications, learner))
                        .collect(Collectors.toSet());
        for (LearnerRecord learner : learnersBeforeExpiry) {
            CertificationOutcome certify = (null == learner.getLevelState()) ? null
                    : modulePriority.get(Integer.valueOf(learner.getLevelState().getLevel()));
            if (null != certify) {
                processOutcome(connection, contextManager, certify, bundle, false, currentTime,
                        User.load(contextManager, connection, learner.getUserId()), signatureHelper, false);
            }
        }
    }

    /**
     * Finds a matching attempt for certification.
     *
     * @param calendarFactory   CalendarFactory instance.
     * @param learner           LearnerRecord to find a matching attempt for.
     * @param userTranscripts   TranscriptIndex for the learner.
     * @param modulePriority    Selection states by course code.
     * @param transactionSystem Current timestamp.
     */
    Optional<SelectionState> findMatchingAttempt(CalendarFactory calendarFactory, LearnerRecord learner,
                                                 TranscriptIndex userTranscripts, Map<String, SelectionState> modulePriority,
                                                 Timestamp transactionSystem) {

        // Determine the most recent attempt among eligible records
        Timestamp latestAttemptDate = null;
        SelectionState highestCertification = null;
        if ((learner.getCurrentAttempt().isPresent())
                && (Clock.startOfDay((Date) transactionSystem).after(learner.getCurrentAttempt().get().getExpiryDate()))) {
            latestAttemptDate = learner.getCurrentAttempt().get().getExpiryDate();
            highestCertification = learner.getCurrentAttempt().get().getState();
        } else if (learner.getLastAttempt().isPresent()) {
            latestAttemptDate = learner.getLastAttempt().get().getExpiryDate();
            highestCertification = learner.getLastAttempt().get().getState();
        }

        // Check for valid attempt date and certification
        if ((null != latestAttemptDate) && (null != highestCertification)) {
            Optional<TranscriptRecord> matchingAttempt =
                    userTranscripts.findLatestAfter(modulePriority.keySet(), latestAttemptDate,
                            computeDueDate(calendarFactory, transactionSystem, latestAttemptDate,
                                    highestCertification.getValidityPeriod()));

            // Verify the presence and eligibility of the matching attempt
            if (!matchingAttempt.isPresent()) {
                return Optional.empty();
            } else {
                TranscriptEntry3 matchedEntry = matchingAttempt.get().getEntry();
                if (!isEligibleStatus(matchedEntry.getStatus())) {
                    return Optional.empty();
                }
                return modulePriority.get(matchedEntry.getItemId()).toOptional(true);
            }
        }
        // If no attempt is found or no certification, return empty
        return Optional.empty();
    }

    /**
     * Get method for certification status.
     */
    boolean isEligibleStatus(CourseStatus courseStatus) {
        return CourseStatus.isPassed(courseStatus);
    }

    /**
     * Computes the due date for certification.
     */
    Timestamp computeDueDate(CalendarFactory calendarFactory, Timestamp transactionSystem,
                             Timestamp latestAttemptDate, int validityPeriod) {
        return Clock.addPeriod(calendarFactory, transactionSystem, latestAttemptDate, validityPeriod);
    }

    /**
     * Processes recertification for expired certifications.
     *
     * @param connection          Database connection.
     * @param contextManager      ContextManager instance.
     * @param learners            List of learners.
     * @param transcriptQuery     TranscriptQuery object for fetching transcripts.
     * @param userByIdMap         Mapping of user IDs to User objects.
     * @param modulePriority      Outcomes by level.
     * @param bundle              Localization bundle for error reporting.
     * @param currentTime         Current timestamp.
     * @param signatureHelper     Signature context for logging signatures.
     * @param expiringAttemptsMap Multimap of user IDs to AttemptRecord objects.
     */

    private void recertifyExpired(Connection connection, ContextManager contextManager,
                                  List<LearnerRecord> learners, TranscriptQuery transcriptQuery,
                                  Map<String, User> userByIdMap, Map<Integer, CertificationOutcome> modulePriority,
                                  ResourceBundle bundle, Timestamp currentTime, SignatureContext signatureHelper,
                                  Multimap<String, AttemptRecord> expiringAttemptsMap) {

        final Timestamp localDate = Clock.startOfDay((Date) currentTime);

        // Filter learners with expired certifications
        Map<LearnerRecord, AttemptRecord> expiredCertificationMap = new HashMap<>();
        for (LearnerRecord learner : learners) {
            if (learner.getCurrentAttempt().isPresent()) {
                if (localDate.after(learner.getCurrentAttempt().get().getExpiryDate())) {
                    expiredCertificationMap.put(learner, learner.getCurrentAttempt().get());
                }
            } else if (learner.getLastAttempt().isPresent()) {
                expiredCertificationMap.put(learner, learner.getLastAttempt().get());
            }
        }

        Map<String, SelectionState> learnerModulePriorities = Maps.newLinkedHashMap();
        for (CertificationOutcome outcome : outcomesByKey.values()) {
            if (outcome.secondary != null) {
                learnerModulePriorities.put(outcome.secondary.getCode(), SelectionState.of(outcome.level));
            }
        }

        Set<String> learnerIds = toLearnerIds(expiredCertificationMap.keySet(), userByIdMap);
        Map<String, TranscriptIndex> userTranscripts = fetchTranscriptsByKey(transcriptQuery, learnerIds);

        // Process learners with expired certifications
        for (Map.Entry<LearnerRecord, AttemptRecord> entry : expiredCertificationMap.entrySet()) {
            final LearnerRecord learner = entry.getKey();
            final AttemptRecord attempt = entry.getValue();
            final User user = userByIdMap.get(learner.getUserId());
            final TranscriptIndex transcriptIndex = userTranscripts.get(user.getId());

            try {
                final Timestamp certificationDate = attempt.getExpiryDate();
                final Optional<TranscriptRecord> lastEntry =
                        transcriptIndex.findLatestAfter(learnerModulePriorities.keySet(), certificationDate, null);
                if (lastEntry.isPresent()) {
                    TranscriptRecord lastEntry2 = lastEntry.get();
                    final TranscriptEntry3 entry2 = lastEntry2.getEntry();
                    if (CourseStatus.isPassed(entry2.getStatus()) || CourseStatus.isWaived(entry2.getStatus())) {
                        continue;
                    }

                    if (CourseStatus.isFailed(entry2.getStatus()) || CourseStatus.isExpired(entry2.getStatus())) {
                        int level = learnerModulePriorities.get(entry2.getItemId()).getLevel();
                        resolveLevelChange(connection, contextManager, bundle, user, transcriptIndex, level,
                                currentTime, signatureHelper);
                        continue;
                    }
                }
                if (!expiringAttemptsMap.get(learner.getUserId()).stream().filter(item ->
                        isNotEarlier(attempt, item)).findAny().isPresent()) {
                    processOutcome(connection, contextManager,
                            modulePriority.get(Integer.valueOf(attempt.getState().getLevel())), bundle,
                            false, currentTime, user, signatureHelper, false);
                }
            } catch (Exception e) {
                logError(bundle, e);
            }
        }
    }

    /**
     * Deactivate learner items.
     *
     * @param connection        Database connection
     * @param contextManager    ContextManager instance
     * @param user              User object
     * @param transcriptIndex   TranscriptIndex instance
     * @param signatureHelper   Signature context for logging signatures.
     * @param coursesToDeactivate Courses to deactivate, keyed by course code
     */
    private void deactivateLearnerItems(Connection connection, ContextManager contextManager, User user,
                                        TranscriptIndex transcriptIndex, SignatureContext signatureHelper,
                                        Map<String, Course> coursesToDeactivate) {
        ActionOutcome actionOutcome = contextManager.getActionOutcome(signatureHelper);
        for (String courseId : coursesToDeactivate.keySet()) {
            Optional<TranscriptRecord> entryOpt =
                    transcriptIndex.findCurrent(courseId);
            if (entryOpt.isPresent()) {
                TranscriptEntry3 entry = entryOpt.get().getEntry();
                EntryRecord update2 = EntryRecord.fromEntry(entry, entry.getStatus(),
                        CourseStatus.DEACTIVATED);

                actionOutcome.updateEntry(contextManager, connection, update2,
                        entry.getItemId(), entry.getOfferingId(),
                        entry.getNavItem() == NavItem.HOME, contextManager.getCurrentTime(), sessionKey,
                        ESignatureHelper.forSession(sessionKey),
                        TranscriptSource.API);

                addDeactivatedItem(user, coursesToDeactivate.get(entry.getItemId()));
            }
        }
    }

    /**
     * Processes deactivations for learners with expired certifications.
     *
     * @param connection          Database connection.
     * @param contextManager      ContextManager instance.
     * @param learners            List of learners.
     * @param transcriptQuery     TranscriptQuery object for fetching transcripts.
     * @param userByIdMap         Mapping of user IDs to User objects.
     * @param bundle              Localization bundle for error reporting.
     * @param currentTime         Current timestamp.
     * @param signatureHelper     Signature context for logging signatures.
     * @param expiringAttemptsMap Multimap of user IDs to AttemptRecord objects.
     */
    private void processDeactivations(Connection connection, ContextManager contextManager, List<LearnerRecord> learners,
                                      TranscriptQuery transcriptQuery, Map<String, User> userByIdMap, ResourceBundle bundle,
                                      Timestamp currentTime, SignatureContext signatureHelper,
                                      Multimap<String, AttemptRecord> expiringAttemptsMap) {

        List<LearnerRecord> learnersWithUpdates =
                learners.stream().filter(learner -> hasPendingUpdates(expiringAttemptsMap, learner))
                        .collect(Collectors.toList());

        Set<String> learnerIds = toLearnerIds(learnersWithUpdates, userByIdMap);

        Map<String, TranscriptIndex> userTranscripts = fetchTranscriptsByKey(transcriptQuery, learnerIds);

        for (LearnerRecord learner : learnersWithUpdates) {
            String userId = learner.getUserId();
            int level = -1;
            for (AttemptRecord attempt : expiringAttemptsMap.get(userId)) {
                level = Math.max(attempt.getState().getLevel(), level);
            }
            final Map<String, Course> coursesToDeactivate = Maps.newHashMap();
            for (CertificationOutcome outcome : outcomesByKey.values()) {
                if ((null != outcome.secondary) && (outcome.level < level)) {
                    coursesToDeactivate.put(outcome.secondary.getCode(), outcome.secondary);
                }
            }
            User user = userByIdMap.get(userId);
            TranscriptIndex transcriptIndex = userTranscripts.get(user.getId());
            deactivateLearnerItems(connection, contextManager, user, transcriptIndex, signatureHelper,
                    coursesToDeactivate);
        }
    }

    /**
     * Processes a certification outcome for a specific learner.
     *
     * @param connection      Database connection.
     * @param contextManager  ContextManager instance.
     * @param outcome         CertificationOutcome object to process.
     * @param bundle          Localization bundle for error reporting.
     * @param certify         Flag indicating whether to certify or not.
     * @param currentTime     Current timestamp.
     * @param user            User object.
     * @param signatureHelper Signature context for logging signatures.
     * @param bypassBooked    Whether to bypass booked status checks.
     */
    final void processOutcome(Connection connection, ContextManager contextManager,
            CertificationOutcome outcome, ResourceBundle bundle, boolean certify,
                                     Timestamp currentTime, User user, SignatureContext signatureHelper, boolean bypassBooked) {
        Course course = certify ? outcome.primary : outcome.secondary;
        CourseFilter filter = getStatusManager(connection, contextManager.getSettings())
                        .findOffering(course, user, contextManager.getRequestContext().getRequesterId(),
                                contextManager.getCurrentTime());
        CertificationRequest anyBooked =
                buildCertificationRequest(connection, contextManager, bundle, user, filter.getCourseKey(),
                        filter.getCourseCode(), certify, SelectionState.of(outcome.level), bypassBooked);
        if (!anyBooked.getResult().isSuccessful()) {
            return;
        }

        recordCertificationOutcome(connection, contextManager, outcome, bundle, certify, currentTime, user,
                signatureHelper, filter, course);
    }

    /**
     * Gets an instance of CertificationManager.
     *
     * @param connection Database connection.
     * @param settings   Context settings.
     * @return CertificationManager instance.
     */
    CertificationManager getStatusManager(Connection connection, ContextSettings settings) {
        if (statusManager == null) {
            statusManager = new CertificationManager(connection, settings);
        }
        return statusManager;
    }

    /**
     * Builds a CertificationRequest from the given parameters.
     *
     * @param connection   Database connection.
     * @param contextManager ContextManager instance.
     * @param bundle       Resource bundle for localized strings.
     * @param user         User object.
     * @param courseKey    Key of the course.
     * @param courseCode   Code of the course.
     * @param certify      Whether to certify or not.
     * @param selectionState Selection state object.
     * @param bypassBooked Whether to bypass booked status checks.
     * @return CertificationRequest object.
     */
    CertificationRequest buildCertificationRequest(Connection connection, ContextManager contextManager,
                                                   ResourceBundle bundle, User user, String courseKey, String courseCode,
                                                   boolean certify, SelectionState selectionState, boolean bypassBooked) {

        final CertificationRequest certificationRequest =
                CertificationRequestHandler.handle(new CertificationRequestBuilder().withContext(contextManager)
                        .withConnection(connection).withBundle(bundle).withUserIds(Lists.newArrayList
                        (user.getLoginId())).withUser(user).withCourseKey(courseKey).withCourseCode(courseCode)
                        .withStrict(true).withArea(AppArea.PORSCHE_ZPT_API)
                        .withMode(certify ?
                                CertificationMode.CERTIFICATION :
                                CertificationMode.RECERTIFICATION).withSilent(true).withBypassBooked(bypassBooked),
                        selectionState);

        return certificationRequest;
    }

    /**
     * Records the certification outcome in the database.
     *
     * @param connection      Database connection.
     * @param contextManager  ContextManager instance.
     * @param outcome         CertificationOutcome object.
     * @param bundle          Resource bundle for localized strings.
     * @param certify         Whether the learner is certified or not.
     * @param currentTime     Current timestamp.
     * @param user            User object.
     * @param signatureHelper Signature context for logging signatures.
     * @param filter          CourseFilter object.
     * @param course          Course object.
     */
    void recordCertificationOutcome(Connection connection, ContextManager contextManager,
                                    CertificationOutcome outcome, ResourceBundle bundle, boolean certify,
                                    Timestamp currentTime, User user, SignatureContext signatureHelper,
                                    CourseFilter filter, Course course) {
        CertificationManager manager = getStatusManager(connection, contextManager.getSettings());

        // Get metrics registry
        final MetricsRegistry metricsRegistry = contextManager.getMetrics();

        // Retrieve certification record
        CourseFilter filter2 = manager.findEnrollment(contextManager, filter.getCourseKey(), filter.getCourseCode(),
                user, CertificationMode.CERT_OR_RECERT);
        if (null == filter2) {
            return;
        }

        // Create AssignmentRecord
        AssignmentRecord assignmentRecord = new AssignmentRecord(user, filter,
                course.getEnrollmentInfo(user,
                        filter.getCourseCode(), connection),
                contextManager.getRequestSource(),
                sessionKey, currentTime);
        assignmentRecord.setWindow(new CourseWindow(filter2.getCourseKey(), filter2.getCourseCode()));
        assignmentRecord.setReason(AssignmentStatus.CERT_EXPIRE_REENROLL);

        metricsRegistry.record(13);
        try {
            boolean oldAutoCommit = connection.getAutoCommit();
            try {
                if (connection.getAutoCommit()) {
                    connection.setAutoCommit(false);
                }
                ApprovalState approvalState = contextManager.getActionOutcome(signatureHelper)
                        .enroll(connection, assignmentRecord);
                switch (approvalState) {
                    case ALREADY_ENROLLED:
                        connection.commit();
                        metricsRegistry.record(15);
                        break;
                    case REQUEST:
                        connection.commit();
                        metricsRegistry.record(16);
                        break;
                    case ENROLLED:
                        connection.commit();
                        if (certify) {
                            addRecertifyEntry(user, outcome);
                        } else {
                            addCertifyEntry(user, outcome);
                        }
                        break;
                    default:
                        connection.rollback();
                        metricsRegistry.record(17);
                        break;
                }

            } finally {
                connection.setAutoCommit(oldAutoCommit);
            }
        } catch (SQLException e) {
            logError(bundle, e);
        }
    }

    /**
     * Resolves level changes when a learner's certification level changes.
     *
     * @param connection          Database connection.
     * @param contextManager      ContextManager instance.
     * @param bundle              Localization bundle for error reporting.
     * @param user                User object.
     * @param transcriptIndex     TranscriptIndex instance.
     * @param level               New certification level.
     * @param currentTime         Current timestamp.
     * @param signatureHelper     Signature context for logging signatures.
     */
    private void resolveLevelChange(Connection connection, ContextManager contextManager,
                                    ResourceBundle bundle,
                                    User user, TranscriptIndex transcriptIndex, int level,
                                    Timestamp currentTime,
                                    SignatureContext signatureHelper) {

        final Map<String, Course> coursesToDeactivate = Maps.newHashMap();
        for (CertificationOutcome outcome : outcomesByKey.values()) {
            if (null != outcome.primary) {
                if ((level != 1) || (outcome.level != 1)) {
                    coursesToDeactivate.put(outcome.primary.getCode(), outcome.primary);
                }
            }
        }
        deactivateLearnerItems(connection, contextManager, user, transcriptIndex, signatureHelper,
                coursesToDeactivate);

        for (CertificationOutcome outcome : outcomesByKey.values()) {
            if (outcome.level == (level - 1)) {
                processOutcome(connection, contextManager, outcome, bundle, false, currentTime, user,
                        signatureHelper, false);
                addDeferredEntry(user, outcome);
                return;
            }
        }
        for (CertificationOutcome outcome : outcomesByKey.values()) {
            if (outcome.level == 1) {
                processOutcome(connection, contextManager, outcome, bundle, true, currentTime, user,
                        signatureHelper, false);
                addDeferredEntry(user, null);
                return;
            }
        }
    }

    /**
     * Adds an error message to the list of error messages during processing.
     *
     * @param bundle The resource bundle for localized strings.
     * @param key    The key for the error message.
     */
    private void addErrorMessage(ResourceBundle bundle, String key) {
        errorMessages.add(bundle.getString(key));
    }

    /**
     * Logs an error message and adds it to the error messages list.
     *
     * @param bundle The resource bundle for localized strings.
     * @param e      The exception to log.
     */
    private void logError(ResourceBundle bundle, Throwable e) {
        LoggerFactory.getLogger().log(LogLevel.ERROR, e.getMessage(), e);
        addErrorMessage(bundle, e.getMessage());
    }

    /**
     * Adds a certify entry for a user.
     *
     * @param user  The User object.
     * @param info  The certification outcome.
     */
    private void addCertifyEntry(User user, CertificationOutcome info) {
        certifyEntries.add(Pair.of(user, info));
    }

    /**
     * Adds a recertify entry for a user.
     *
     * @param user  The User object.
     * @param info  The certification outcome.
     */
    private void addRecertifyEntry(User user, CertificationOutcome info) {
        recertifyEntries.add(Pair.of(user, info));
    }

    /**
     * Adds a deferred entry for a user.
     *
     * @param user  The User object.
     * @param level The outcome of the deferral, or null.
     */
    private void addDeferredEntry(User user, CertificationOutcome level) {
        deferredEntries.add(Pair.of(user, level));
    }

    /**
     * Adds a deactivated item for a user.
     *
     * @param user   The User object.
     * @param course The Course object to deactivate.
     */
    private void addDeactivatedItem(User user, Course course) {
        List<Course> courseList = deactivatedItems.get(user);
        if (null == courseList) {
            courseList = Lists.newArrayList();
        }
        courseList.add(course);
        deactivatedItems.put(user, courseList);
    }

    /**
     * Builds a report containing certification results.
     *
     * @param contextSettings          Context settings for rendering text.
     * @param resourceBundle       Resource bundle for localized strings.
     * @return RequestParams object containing the report.
     */
    private final RequestParams buildReport(ContextSettings contextSettings, ResourceBundle resourceBundle) {
        final ImmutableList.Builder reportSections = ImmutableList.builder();
        reportSections.add(new RequestParams(decode(-18160, 26278),
                StringUtils.join(errorMessages, decode(-18151, 17926))));


        List outRows = Lists.newArrayList();
        recertifyEntries.forEach(entry -> addRecertifyRow(outRows, contextSettings, entry));
        reportSections.add(new ParamSection(decode(-18174, 16157),
                decode(-18174, 16157),
                Elements.fromList(outRows)));


        List certifiedRows = Lists.newArrayList();
        certifyEntries.forEach(entry -> addCertifyRow(certifiedRows, contextSettings, entry));
        reportSections.add(new ParamSection(decode(-18153, -27646),
                decode(-18153, -27646),
                Elements.fromList(certifiedRows)));

        List actionRows = Lists.newArrayList();
        for (Pair<User, CertificationOutcome> deferred : deferredEntries) {
            List<Course> items = deactivatedItems.get(deferred.first);
            List itemRows = Lists.newArrayList();
            if (null != items) {
                items.forEach(i -> addItemRow(itemRows, i));
            }
            actionRows.add(new ParamSection(decode(-18169, 30559),
                    decode(-18169, 30559),
                    Elements.of(
                            new RequestParams(decode(-18172, 1043), deferred.first.getFullName()
                                    .format(contextSettings.getLocale(),
                                    false)),
                            new RequestParams(decode(-18155, 13882),
                                    (null == deferred.second) ?
                                            resourceBundle.getString(decode(-18146, 26970)) :
                                            deferred.second.label),
                            new ParamSection(decode(-18173, 3758),
                                    decode(-18173, 3758),
                                    Elements.fromList(itemRows)))));
        }
        reportSections.add(new ParamSection(decode(-18152, 6019),
                decode(-18152, 6019),
                Elements.fromList(actionRows)));
        return new RequestParams(decode(-18157, 8307),
                Elements.fromList(reportSections.build()));
    }

    /**
     * Adds a row to the report for deactivated items.
     *
     * @param rows The list of rows to add the new row to.
     * @param course The Course object representing the deactivated course.
     */
    private static void addItemRow(List rows, Course course) {
        rows.add(new RequestParams(decode(-18154, 16822),
                Elements.of(course.getLocalizedName(course.getDefaultLanguage()).toPair(),
                        new NameValuePair(decode(-18145, 32372), course.getCode()))));
    }

    /**
     * Adds certification row to report.
     *
     * @param rows List of rows to add to.
     * @param contextSettings      Context settings for rendering text.
     * @param entry Pair containing User and CertificationOutcome.
     */
    private static void addCertifyRow(List rows, ContextSettings contextSettings,
            Pair<User, CertificationOutcome> entry) {
        rows.add(new ParamSection(decode(-18169, 30559),
                decode(-18169, 30559),
                Elements.of(new RequestParams(decode(-18172, 1043), entry.first.getFullName()
                        .format(contextSettings.getLocale(),
                        false)), new RequestParams(decode(-18148, -31873),
                        entry.second.label))));
    }

    /**
     * Adds recertification row to report.
     *
     * @param rows List of rows to add to.
     * @param contextSettings      Context settings for rendering text.
     * @param entry Pair containing User and CertificationOutcome.
     */
    private static void addRecertifyRow(List rows, ContextSettings contextSettings,
            Pair<User, CertificationOutcome> entry) {
        rows.add(new ParamSection(decode(-18169, 30559),
                decode(-18169, 30559),
                Elements.of(new RequestParams(decode(-18172, 1043), entry.first.getFullName()
                        .format(contextSettings.getLocale(),
                        false)), new RequestParams(decode(-18148, -31873),
                        entry.second.label))));
    }

    /**
     * Checks whether there are pending updates for a learner based on the presence of entries
     * in the expiring attempts map.
     *
     * @param expiringAttemptsMap A multimap containing AttemptRecord objects indexed by user IDs.
     * @param learner             LearnerRecord object.
     * @return true if there are pending updates, false otherwise.
     */
    private static boolean hasPendingUpdates(Multimap<String, AttemptRecord> expiringAttemptsMap,
                                             LearnerRecord learner) {
        return expiringAttemptsMap.containsKey(learner.getUserId());
    }

    /**
     * Checks if one AttemptRecord is not earlier than another based on their certification levels.
     *
     * @param a First AttemptRecord object.
     * @param b Second AttemptRecord object.
     * @return true if B's level is not below A's, false otherwise.
     */
    private static boolean isNotEarlier(AttemptRecord a, AttemptRecord b) {
        return b.getState().getLevel() >= a.getState().getLevel();
    }

    /**
     * Checks if a learner has a current attempt and is among the pending certified learner IDs.
     *
     * @param pendingCertifiedLearnerIds Set of pending certified learner IDs.
     * @param learner                    LearnerRecord object.
     * @return true if the learner has a current attempt and is pending, false otherwise.
     */
    private static boolean hasPendingExpiry(Set<String> pendingCertifiedLearnerIds, LearnerRecord learner) {
        return learner.getCurrentAttempt().isPresent() && pendingCertifiedLearnerIds.contains(learner.getUserId());
    }

    /**
     * Puts the selection state of the outcome's secondary course into the map.
     *
     * @param certificationEffectivePriceMap Map of course codes to selection states.
     * @param outcome                        CertificationOutcome object containing certification details.
     */
    private static void putCertificationDate(Map<String, SelectionState> certificationEffectivePriceMap,
                                             CertificationOutcome outcome) {
        SelectionState p = certificationEffectivePriceMap.put(outcome.secondary.getCode(),
                SelectionState.of(outcome.level));
    }

    // Decodes and caches an encoded string constant
    private static String decode(int index, int key) {
        int slot = (index ^ 0xffffb916) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 220; break;
                case 1: shift = 34; break;
                case 2: shift = 242; break;
                case 3: shift = 1; break;
                case 4: shift = 15; break;
                case 5: shift = 155; break;
                case 6: shift = 22; break;
                case 7: shift = 164; break;
                case 8: shift = 46; break;
                case 9: shift = 138; break;
                case 10: shift = 106; break;
                case 11: shift = 174; break;
                case 12: shift = 66; break;
                case 13: shift = 133; break;
                case 14: shift = 236; break;
                case 15: shift = 177; break;
                case 16: shift = 214; break;
                case 17: shift = 235; break;
                case 18: shift = 169; break;
                case 19: shift = 189; break;
                case 20: shift = 128; break;
                case 21: shift = 20; break;
                case 22: shift = 7; break;
                case 23: shift = 241; break;
                case 24: shift = 161; break;
                case 25: shift = 170; break;
                case 26: shift = 230; break;
                case 27: shift = 221; break;
                case 28: shift = 25; break;
                case 29: shift = 222; break;
                case 30: shift = 200; break;
                case 31: shift = 100; break;
                case 32: shift = 116; break;
                case 33: shift = 179; break;
                case 34: shift = 246; break;
                case 35: shift = 96; break;
                case 36: shift = 225; break;
                case 37: shift = 234; break;
                case 38: shift = 129; break;
                case 39: shift = 12; break;
                case 40: shift = 113; break;
                case 41: shift = 217; break;
                case 42: shift = 48; break;
                case 43: shift = 24; break;
                case 44: shift = 203; break;
                case 45: shift = 11; break;
                case 46: shift = 205; break;
                case 47: shift = 183; break;
                case 48: shift = 27; break;
                case 49: shift = 211; break;
                case 50: shift = 30; break;
                case 51: shift = 84; break;
                case 52: shift = 9; break;
                case 53: shift = 38; break;
                case 54: shift = 171; break;
                case 55: shift = 148; break;
                case 56: shift = 53; break;
                case 57: shift = 92; break;
                case 58: shift = 37; break;
                case 59: shift = 76; break;
                case 60: shift = 132; break;
                case 61: shift = 194; break;
                case 62: shift = 108; break;
                case 63: shift = 99; break;
                case 64: shift = 143; break;
                case 65: shift = 210; break;
                case 66: shift = 18; break;
                case 67: shift = 237; break;
                case 68: shift = 147; break;
                case 69: shift = 90; break;
                case 70: shift = 124; break;
                case 71: shift = 198; break;
                case 72: shift = 74; break;
                case 73: shift = 144; break;
                case 74: shift = 121; break;
                case 75: shift = 173; break;
                case 76: shift = 39; break;
                case 77: shift = 107; break;
                case 78: shift = 131; break;
                case 79: shift = 204; break;
                case 80: shift = 226; break;
                case 81: shift = 21; break;
                case 82: shift = 158; break;
                case 83: shift = 81; break;
                case 84: shift = 103; break;
                case 85: shift = 70; break;
                case 86: shift = 139; break;
                case 87: shift = 97; break;
                case 88: shift = 42; break;
                case 89: shift = 151; break;
                case 90: shift = 184; break;
                case 91: shift = 185; break;
                case 92: shift = 167; break;
                case 93: shift = 245; break;
                case 94: shift = 49; break;
                case 95: shift = 79; break;
                case 96: shift = 82; break;
                case 97: shift = 0; break;
                case 98: shift = 244; break;
                case 99: shift = 123; break;
                case 100: shift = 229; break;
                case 101: shift = 218; break;
                case 102: shift = 162; break;
                case 103: shift = 191; break;
                case 104: shift = 190; break;
                case 105: shift = 87; break;
                case 106: shift = 207; break;
                case 107: shift = 65; break;
                case 108: shift = 126; break;
                case 109: shift = 160; break;
                case 110: shift = 193; break;
                case 111: shift = 182; break;
                case 112: shift = 60; break;
                case 113: shift = 69; break;
                case 114: shift = 250; break;
                case 115: shift = 55; break;
                case 116: shift = 156; break;
                case 117: shift = 130; break;
                case 118: shift = 223; break;
                case 119: shift = 122; break;
                case 120: shift = 135; break;
                case 121: shift = 252; break;
                case 122: shift = 101; break;
                case 123: shift = 119; break;
                case 124: shift = 243; break;
                case 125: shift = 181; break;
                case 126: shift = 197; break;
                case 127: shift = 141; break;
                case 128: shift = 28; break;
                case 129: shift = 249; break;
                case 130: shift = 238; break;
                case 131: shift = 54; break;
                case 132: shift = 35; break;
                case 133: shift = 231; break;
                case 134: shift = 152; break;
                case 135: shift = 216; break;
                case 136: shift = 10; break;
                case 137: shift = 215; break;
                case 138: shift = 166; break;
                case 139: shift = 196; break;
                case 140: shift = 40; break;
                case 141: shift = 56; break;
                case 142: shift = 187; break;
                case 143: shift = 112; break;
                case 144: shift = 186; break;
                case 145: shift = 105; break;
                case 146: shift = 127; break;
                case 147: shift = 165; break;
                case 148: shift = 232; break;
                case 149: shift = 201; break;
                case 150: shift = 114; break;
                case 151: shift = 146; break;
                case 152: shift = 88; break;
                case 153: shift = 58; break;
                case 154: shift = 125; break;
                case 155: shift = 45; break;
                case 156: shift = 176; break;
                case 157: shift = 199; break;
                case 158: shift = 2; break;
                case 159: shift = 224; break;
                case 160: shift = 19; break;
                case 161: shift = 50; break;
                case 162: shift = 154; break;
                case 163: shift = 47; break;
                case 164: shift = 102; break;
                case 165: shift = 23; break;
                case 166: shift = 59; break;
                case 167: shift = 95; break;
                case 168: shift = 77; break;
                case 169: shift = 5; break;
                case 170: shift = 41; break;
                case 171: shift = 67; break;
                case 172: shift = 32; break;
                case 173: shift = 153; break;
                case 174: shift = 104; break;
                case 175: shift = 228; break;
                case 176: shift = 213; break;
                case 177: shift = 57; break;
                case 178: shift = 163; break;
                case 179: shift = 63; break;
                case 180: shift = 62; break;
                case 181: shift = 149; break;
                case 182: shift = 31; break;
                case 183: shift = 172; break;
                case 184: shift = 78; break;
                case 185: shift = 134; break;
                case 186: shift = 255; break;
                case 187: shift = 251; break;
                case 188: shift = 136; break;
                case 189: shift = 14; break;
                case 190: shift = 219; break;
                case 191: shift = 206; break;
                case 192: shift = 209; break;
                case 193: shift = 117; break;
                case 194: shift = 150; break;
                case 195: shift = 188; break;
                case 196: shift = 68; break;
                case 197: shift = 110; break;
                case 198: shift = 51; break;
                case 199: shift = 80; break;
                case 200: shift = 72; break;
                case 201: shift = 168; break;
                case 202: shift = 157; break;
                case 203: shift = 137; break;
                case 204: shift = 109; break;
                case 205: shift = 118; break;
                case 206: shift = 89; break;
                case 207: shift = 83; break;
                case 208: shift = 4; break;
                case 209: shift = 44; break;
                case 210: shift = 75; break;
                case 211: shift = 17; break;
                case 212: shift = 43; break;
                case 213: shift = 86; break;
                case 214: shift = 26; break;
                case 215: shift = 175; break;
                case 216: shift = 145; break;
                case 217: shift = 192; break;
                case 218: shift = 240; break;
                case 219: shift = 239; break;
                case 220: shift = 64; break;
                case 221: shift = 93; break;
                case 222: shift = 33; break;
                case 223: shift = 8; break;
                case 224: shift = 202; break;
                case 225: shift = 91; break;
                case 226: shift = 208; break;
                case 227: shift = 227; break;
                case 228: shift = 115; break;
                case 229: shift = 3; break;
                case 230: shift = 94; break;
                case 231: shift = 159; break;
                case 232: shift = 73; break;
                case 233: shift = 29; break;
                case 234: shift = 247; break;
                case 235: shift = 52; break;
                case 236: shift = 212; break;
                case 237: shift = 248; break;
                case 238: shift = 6; break;
                case 239: shift = 61; break;
                case 240: shift = 178; break;
                case 241: shift = 36; break;
                case 242: shift = 195; break;
                case 243: shift = 98; break;
                case 244: shift = 85; break;
                case 245: shift = 233; break;
                case 246: shift = 253; break;
                case 247: shift = 13; break;
                case 248: shift = 120; break;
                case 249: shift = 254; break;
                case 250: shift = 140; break;
                case 251: shift = 180; break;
                case 252: shift = 16; break;
                case 253: shift = 71; break;
                case 254: shift = 142; break;
                default: shift = 111; break;
            }
            int lowKey = (key & 0xff) - shift;
            if (lowKey < 0) {
                lowKey += 256;
            }
            int highKey = ((key & 0xffff) >>> 8) - shift;
            if (highKey < 0) {
                highKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char current = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (current ^ lowKey);
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (current ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
