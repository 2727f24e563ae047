/*
 * Runs a batch pass over validated certification records, changes learners' transcripts and
 * enrollments, and describes what it changed as a JSON report tree. buildReportForCourses loads
 * the certification levels and the certification history once. It then pages through validated
 * records and runs five passes over each page in a fixed order: failing stale parent transcripts,
 * recertifying selected learners, handling expired certifications, enrolling into the next
 * certification level, and deactivating recertification courses below the highest level held. The
 * passes share instance state: the level table, a lazily built selector, an error list,
 * learner/level pair lists and the deactivated courses per learner. buildResultTree reads these
 * only after the last page.
 */
package com.lorlator.api.certreport;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.api.filter.FilterSpec;
import com.lorlator.api.filter.JsonElement2;
import com.lorlator.api.filter.JsonGroup;
import com.lorlator.appl.ApiSource;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.alert.AlertChecker;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.FieldChoice;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CertificateInfo;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOrigin;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.course.TranscriptRecord;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.lookup.LookupService;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.data.query.CertificationHistory;
import com.lorlator.custom.porsche.data.query.ValidatedDao;
import com.lorlator.custom.porsche.transcript.CertificationAttributes;
import com.lorlator.custom.porsche.transcript.CertificationEntry;
import com.lorlator.custom.porsche.transcript.CertificationLevel;
import com.lorlator.custom.porsche.transcript.CertificationSelector;
import com.lorlator.custom.porsche.transcript.CheckType;
import com.lorlator.custom.porsche.transcript.ValidatedRecord;
import com.lorlator.custom.porsche.tx.manager.certification.TransactionDetail;
import com.lorlator.custom.porsche.tx.manager.certification.request.CertificationRequestBuilder;
import com.lorlator.custom.porsche.tx.manager.certification.request.CertificationRequests;
import com.lorlator.custom.porsche.tx.manager.certification.request.CertificationResult;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.LearningRecord;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.PagedQuery;
import com.lorlator.layout.model.Layout2;
import com.lorlator.net.NameValuePair;
import com.lorlator.skill.model.CompetencyItem;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances hold state. Errors, pairs and tracked courses build up in fields across every page and
 * every call. Only the level table is cleared when levels are reloaded, so a second report from
 * the same instance also carries the entries of the first.
 */
public class CertificationReportBuilder
{
    /**
     * Passed to ESignatureHelper.forSource, to every status update and to each enrollment record
     * as the source of the change.
     */
    private final String sourceKey;

    /**
     * Keyed by competency id, in the order in which the selector returned the competency items.
     * applyCertificationLevels treats the first entry as the starting level and the last entry's
     * level as the cap, so that order decides both.
     */
    private final LinkedHashMap<String, CertificationLevel> outcomesByLevelId = Maps.newLinkedHashMap();
    /**
     * Holds texts resolved from the resource bundle or exception strings. All of them are joined
     * into the first node of the report.
     */
    private final List<String> errorMessages = Lists.newArrayList();

    /**
     * The level in a pending pair may be null, when rollbackToLevel falls back to certification at
     * level 1. The report then shows a bundle text in its place.
     */
    private final List<Pair<UserAssignment, CertificationLevel>> pendingPairs = Lists.newArrayList();
    private final List<Pair<UserAssignment, CertificationLevel>> certifiedPairs = Lists.newArrayList();
    private final List<Pair<UserAssignment, CertificationLevel>> reenrolledPairs = Lists.newArrayList();

    /**
     * Lists the courses deactivated for each learner, with duplicates allowed. Only pending nodes
     * show them, looked up by the learner object stored in the pending pair.
     */
    private final Map<UserAssignment, List<Course>> itemsByLearner = Maps.newHashMap();

    /**
     * Created on first use by getEnrollmentState. Later calls reuse it, even when they pass a
     * different connection or layout.
     */
    private CertificationSelector enrollmentState = null;

    public CertificationReportBuilder(String sourceKey)
    {
        this.sourceKey = sourceKey;
    }

    /**
     * Delegates with an empty course-id set, which reaches the history query and the
     * validated-record query unchanged.
     */
    public final JsonElement2 buildReport(Connection connection, ContextManager context, ResourceBundle resources)
    {
        return buildReportForCourses(connection, context, resources, Collections.emptySet());
    }

    public final JsonElement2 buildReportForCourses(Connection connection, ContextManager context, ResourceBundle resources, Set<String> courseIds)
    {
        // A blank catalog id or a missing competency only adds a message. The run goes on, and the
        // messages show up in the report's error node.
        String catalogId = CertificationSelector.getCatalogId(context.getLayout());

        if (Validate.isBlank(catalogId))
        {
            addMessage(resources, decodeString(-12071, 17350));
        }

        if (CompetencyDao2.findCompetency(connection, catalogId) == null)
        {
            addMessage(resources, decodeString(-12082, -10656));
        }

        // Read once, so every status date and comparison in the run uses the same instant, even
        // across many pages.
        Timestamp currentTime = context.getCurrentTime();

        CertificationHistory history = new CertificationHistory(connection, context.getLayout());

        // Keyed by learning id. The later passes look it up with ValidatedRecord.getLearningId().
        Multimap<String, CertificationEntry> earliestCertifications = history.loadCertifications(courseIds, DateRange.current());

        // Must run before the level map below and before the page loop, because every pass reads
        // outcomesByLevelId.
        loadOutcomeLevels(connection, context.getLookupService(), context.getLayout(), resources);

        ESignatureHelper signature = ESignatureHelper.forSource(sourceKey);

        ValidatedDao validatedDao = new ValidatedDao(connection, context);

        PagedQuery validatedQuery = validatedDao.query(courseIds);

        // Paging is 1-based. With 1000 per page, the fetches start at 1, 1001, 2001 and so on
        // until a page comes back empty.
        int start = 1;
        int pageSize = 1000;
        String orderBy = decodeString(-12085, 8326);

        DetailDao transcriptDao = new DetailDao(context, connection);

        // Used only by applyFilteredLevels, to choose which records get recertification
        // processing.
        Set<String> selectedLearningIds = history.findLearnerIds(currentTime);

        AbstractLogger.getLogger().info(decodeString(-12075, 9759) + StringUtils.join(selectedLearningIds, ' '));

        // Indexes the same levels by their level number. Passes that work from a numeric level use
        // this map, and those that need level order use outcomesByLevelId.
        Map<Integer, CertificationLevel> outcomesByLevel = CertificationLevel.byLevel(outcomesByLevelId.values());

        while (true)
        {
            // An empty or null page is the only way out of this loop.
            List<ValidatedRecord> validatedRecords = validatedQuery.fetch(start, pageSize, orderBy);

            if (Validate.isEmpty(validatedRecords))
            {
                break;
            }

            AbstractLogger.getLogger().info(decodeString(-12077, 10242) + validatedRecords.size() + decodeString(-12088, 11922) + StringUtils.join(validatedRecords
                .stream()
                .map(ValidatedRecord::getLearningId)
                .collect(Collectors.toList()), ' '));

            // Advanced before the passes run, so the next fetch position does not depend on
            // whether any pass fails.
            start += pageSize;

            Set<String> learnerIds = validatedRecords
                .stream()
                .map(ValidatedRecord::getLearningId)
                .collect(Collectors.toSet());

            // Keyed by learning id. Each pass looks learners up by record.getLearningId(), and a
            // record whose learner did not resolve gives a null learner there.
            Map<String, UserAssignment> learnersByKey = context.getLookupService().getUsers(connection, learnerIds);

            // Transcript tables are keyed by user id, not learning id, so the learner map is
            // converted to user ids before loading.
            Set<String> learnerNames = learnersByKey
                .values()
                .stream()
                .map(UserAssignment::getUserId)
                .collect(ImmutableSet.toImmutableSet());

            Map<String, TranscriptTable> transcriptTables = transcriptDao.loadTranscripts(learnerNames);

            // The order matters. Failing stale parents and rollbacks change transcripts that
            // applyCertificationLevels reads afterwards, and the final pass deactivates
            // recertification courses last.
            applyPassingOutcomes(connection, context, validatedRecords, transcriptTables, learnersByKey, resources, currentTime, signature);
            applyFilteredLevels(connection, context, validatedRecords, selectedLearningIds, outcomesByLevel, resources, currentTime, signature);
            applyReenrollDates(connection, context, validatedRecords, transcriptDao, learnersByKey, outcomesByLevel, resources, currentTime, signature, earliestCertifications);
            // transcripts are loaded again here to see the changes made by the steps above
            applyCertificationLevels(connection, context, validatedRecords, transcriptDao.loadTranscripts(learnerNames), learnersByKey, outcomesByLevel, resources, currentTime, signature, earliestCertifications);
            // Unlike the other passes, this one has no catch of its own, so an exception thrown
            // inside it ends the whole report call.
            applyRecertifications(connection, context, validatedRecords, transcriptDao, learnersByKey, resources, currentTime, signature, earliestCertifications);
        }

        // Built once from the accumulated lists, so it covers every page processed.
        JsonElement2 report = buildResultTree(context.getLayout(), resources);

        return report;
    }

    private void loadOutcomeLevels(Connection connection, LookupService lookupService, Layout2 layout, ResourceBundle resources)
    {
        // Finds the module attribute whose choice value marks a catalog course as the
        // certification or the recertification course of a level.
        AttributeDao dao = new AttributeDao(connection);

        String groupChoiceFieldId = dao.findAttributeId(CertificationAttributes.attributeName(), AttributeType.MODULE);

        // A missing attribute only adds a message. The lookups below still run with the blank id.
        if (Validate.isBlank(groupChoiceFieldId))
        {
            addMessage(resources, decodeString(-12074, -3249));
        }

        DynamicAttribute groupChoice = dao.findAttribute(groupChoiceFieldId);

        // This also creates the cached selector that every later pass reuses.
        CertificationSelector enrollmentState = getEnrollmentState(connection, layout);

        List<LearningRecord> items = enrollmentState.getLearningRecords();

        List<CompetencyItem> outcomes = enrollmentState.getCompetencyItems();

        // With no competency items, the level table ends up empty after the clear below, and the
        // per-level passes then do nothing.
        if (outcomes.isEmpty())
        {
            addMessage(resources, decodeString(-12073, -16823));
        }

        outcomesByLevelId.clear();

        // One catalog lookup covers every learning record, instead of one lookup per record inside
        // the nested loop.
        Map<String, Course> catalogItemsByKey = lookupService.getCatalogItems(connection, items
            .stream()
            .map(LearningObject::getLearningId)
            .collect(Collectors.toSet()));

        // Every competency item becomes one level. A level's certification or recertification
        // course comes from the learning records linked to that competency.
        for (CompetencyItem outcome : outcomes)
        {
            CertificationLevel outcomeLevel = new CertificationLevel();

            outcomeLevel.id = outcome.getId();
            outcomeLevel.name = outcome.getName();
            outcomeLevel.level = outcome.getLevel();

            for (LearningRecord item : items)
            {
                if (outcome.getId().equals(item.getCompetencyId()))
                {
                    Course catalogItem = catalogItemsByKey.get(item.getLearningId());

                    // The course's attribute value picks a choice. Records with no choice, or with
                    // any other value, leave the level unchanged, and a later matching record
                    // overwrites an earlier one.
                    FieldChoice choice = groupChoice.getChoice(catalogItem.getAttributeValue(groupChoiceFieldId));

                    if (choice != null)
                    {
                        if (choice.getValue().equals(CertificationAttributes.certificationValue()))
                        {
                            outcomeLevel.certificationItem = catalogItem;
                        }
                        else if (choice.getValue().equals(CertificationAttributes.recertificationValue()))
                        {
                            outcomeLevel.recertificationItem = catalogItem;
                        }
                    }
                }
            }

            outcomesByLevelId.put(outcome.getId(), outcomeLevel);
        }
    }

    private void applyPassingOutcomes(
        Connection connection,
        ContextManager context,
        List<ValidatedRecord> validatedRecords,
        Map<String, TranscriptTable> transcriptTables,
        Map<String, UserAssignment> learnersByKey,
        ResourceBundle resources,
        Timestamp date,
        SignatureInfo signature)
    {
        // Runs every level against every record on the page. Both the certification and the
        // recertification course of each level are checked for each learner, so the work grows
        // with levels times records.
        for (CertificationLevel level : outcomesByLevelId.values())
        {
            for (ValidatedRecord record : validatedRecords)
            {
                UserAssignment learner = learnersByKey.get(record.getLearningId());

                TranscriptTable transcriptTable = transcriptTables.get(learner.getUserId());

                processTranscriptItem(context, connection, transcriptTable, learner, level.certificationItem.getCourseId(), resources, date, signature);
                processTranscriptItem(context, connection, transcriptTable, learner, level.recertificationItem.getCourseId(), resources, date, signature);
            }
        }
    }

    private void processTranscriptItem(ContextManager context,
        Connection connection,
        TranscriptTable transcriptTable,
        UserAssignment learner,
        String levelCourseId,
        ResourceBundle resources,
        Timestamp currentDate,
        SignatureInfo signature)
    {
        // Only a transcript entry that exists and passes the parent predicate is processed. Any
        // other entry returns at once.
        Optional<TranscriptEntry> optional = transcriptTable.findEntry(levelCourseId);

        if (optional.isPresent() && TranscriptEntry.parentPredicate().apply(optional.get()))
        {
            TranscriptEntry parentEntry = optional.get();

            FluentIterable<TranscriptEntry> children = transcriptTable.getChildren(parentEntry);

            // A single locked child skips the whole parent.
            Optional<TranscriptEntry> locked = children
                .stream()
                .filter(TranscriptEntry.lockedPredicate())
                .findAny();

            if (!locked.isPresent())
            {
                if (!children.isEmpty())
                {
                    // Only the first enrolled child for which the selector finds no matching
                    // certification causes a failure. The break below stops the scan after that
                    // child, even when the update threw.
                    for (TranscriptEntry child : children)
                    {
                        Enrollment2 enrollment = transcriptTable.resolve(child).getEnrollment();

                        if (CourseStatus.isEnrolled(enrollment.getStatus()))
                        {
                            CheckType checkType = CheckType.CERT_OR_RECERT;

                            CertificationSelector checker = getEnrollmentState(connection, context.getLayout());

                            // Asks the selector for certifications of this parent course version
                            // for the learner, with both check types. It keeps only the entries
                            // accepted by EnrollmentEntryFilter for this child's enrollment, and
                            // an empty result means the child has no matching certification.
                            if (Maps.filterEntries(checker.findCertifications(context, parentEntry.getCourseId(), parentEntry.getVersion(), learner, checkType, true), new EnrollmentEntryFilter(this, enrollment)).isEmpty())
                            {
                                try
                                {
                                    // The caller's auto-commit mode is saved and restored in the
                                    // finally block. Under JDBC, switching back to true commits
                                    // the status update. If the connection was already in manual
                                    // mode, it stays uncommitted here.
                                    boolean autoCommit = connection.getAutoCommit();

                                    try
                                    {
                                        connection.setAutoCommit(false);

                                        // Builds a manual FAILED record for the parent entry,
                                        // dated with the run's current time, and writes it through
                                        // the attempt tracker as an API change.
                                        TranscriptRecord failedTranscript = new TranscriptRecord();

                                        failedTranscript.setStatusDate(currentDate);
                                        failedTranscript.setManual(true);

                                        failedTranscript.assign(parentEntry.getStartDate());
                                        failedTranscript.setStatus(CourseStatus.FAILED);
                                        failedTranscript.setUserId(learner.getUsername());

                                        failedTranscript.assign(parentEntry.getId());

                                        AttemptTracker parentTranscriptTracker = context.getAttemptTracker(signature);

                                        parentTranscriptTracker.updateStatus(context, connection, failedTranscript, parentEntry.getCourseId(), parentEntry.getVersion(), true, currentDate, sourceKey, signature, SessionOrigin.API);
                                    }
                                    finally
                                    {
                                        connection.setAutoCommit(autoCommit);
                                    }
                                }
                                catch (SQLException ex)
                                {
                                    // A SQL failure is logged and reported, and processing
                                    // continues with the next item.
                                    logAndAddError(resources, ex);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void applyCertificationLevels(
        Connection connection,
        ContextManager context,
        List<ValidatedRecord> validatedRecords, Map<String, TranscriptTable> transcriptTables,
        Map<String, UserAssignment> learnersByKey,
        Map<Integer, CertificationLevel> outcomesByLevel,
        ResourceBundle resources,
        Timestamp currentDate,
        SignatureInfo signature,
        Multimap<String, CertificationEntry> earliestCertificationsByLearningId)
    {
        // The first entry is used as the default level and the last entry's level as the cap, so
        // the list keeps the order of outcomesByLevelId.
        List<CertificationLevel> sortedLevels = ImmutableList.copyOf(outcomesByLevelId.values());

        for (ValidatedRecord record : validatedRecords)
        {
            // Each record has its own try, so a failure on one learner is reported and the rest of
            // the page still runs.
            try
            {
                CertificationLevel level = null;

                UserAssignment learner = learnersByKey.get(record.getLearningId());

                TranscriptTable learnerTranscripts = transcriptTables.get(learner.getUserId());

                Collection<CertificationEntry> certificationEntries = earliestCertificationsByLearningId.get(record.getLearningId());

                // Picks the current entry from the learner's certification history. The Multimap
                // returns an empty collection for a learner without history.
                Optional<CertificationEntry> certification = (CertificationEntry.findCurrent(certificationEntries));

                // A learner with a current level or a current certification moves one level up.
                // Others start from a recertification attempt found in their transcripts or from
                // the first level.
                if (record.getCurrentLevel() != null || certification.isPresent())
                {
                    int currentCertificationLevel = (certification.isPresent()
                        ? certification.get().getTransaction().getLevel()
                        : 0);

                    // Example: certified at level 2 with a record level of 3 gives max 3 and next
                    // 4. With a cap of 4, level 4 is chosen, and a record level of 4 also stays at
                    // 4 because of the cap.
                    int nextLevelNumber = Math.max(currentCertificationLevel, record.getCurrentLevel() != null ? record.getCurrentLevel().getLevel() : 0);

                    int nextAllowedLevel = Math.min(nextLevelNumber + 1, sortedLevels.get(sortedLevels.size() - 1).level);

                    // Null when no level has that number, and the record is then skipped below.
                    level = outcomesByLevel.get(nextAllowedLevel);
                }
                else
                {
                    // Maps each level's recertification course id to a detail for that level
                    // number, so that findLatestAttempt can tell which level a transcript entry
                    // belongs to.
                    Map<String, TransactionDetail> details = Maps.newHashMap();

                    sortedLevels.forEach(x -> putLevel(details, x));

                    Optional<TransactionDetail> reenrollDetails = findLatestAttempt(context.getCalendarFactory(), record, learnerTranscripts, details, context.getCurrentTime());

                    if (reenrollDetails.isPresent())
                    {
                        level = outcomesByLevel.get(reenrollDetails.get().getLevel());
                    }
                    else
                    {
                        level = sortedLevels.get(0);
                    }
                }

                if (level != null)
                {
                    // Enrollment is only attempted when the learner is currently enrolled in the
                    // chosen level's certification course. The transcripts here are the ones
                    // reloaded after the earlier passes.
                    Optional<Enrollment2> courseEnrollment = learnerTranscripts.findEnrollment(level.certificationItem.getCourseId());

                    if ((courseEnrollment.isPresent() && CourseStatus.isEnrolled(courseEnrollment.get().getStatus())))
                    {
                        // Runs certification with report=true, the only call that asks the request
                        // to report.
                        processOutcome(connection, context, level, resources, true, currentDate, learner, signature, true);
                    }
                }
            }
            catch (Exception ex)
            {
                logAndAddError(resources, ex);
            }
        }
    }

    private void applyFilteredLevels(
        Connection connection,
        ContextManager context,
        List<ValidatedRecord> validatedRecords,
        Set<String> selectedLearningIds,
        Map<Integer, CertificationLevel> outcomesByLevel,
        ResourceBundle resources,
        Timestamp currentDate,
        SignatureInfo signature)
    {
        // Keeps only records that have a recertification entry and whose learning id is in the
        // selected set. Collecting into a set merges records that are equal.
        Set<ValidatedRecord> validatedRecordSubset = validatedRecords
            .stream()
            .filter(x -> hasPresentKey(selectedLearningIds, x))
            .collect(Collectors.toSet());

        for (ValidatedRecord record : validatedRecordSubset)
        {
            // Uses the record's own current level. A record without a level, or with a level
            // number that is not in the table, is skipped.
            CertificationLevel level = (record.getCurrentLevel() == null ? null : outcomesByLevel.get(record.getCurrentLevel().getLevel()));

            if (level != null)
            {
                // Loads the learner by learning id instead of using the page's learner map.
                UserAssignment learner = UserAssignment.load(context, connection, record.getLearningId());

                processOutcome(connection, context, level, resources, false, currentDate, learner, signature, false);
            }
        }
    }

    /**
     * Returns the level detail of a completed recertification attempt made after the reference
     * certification expired, or empty.
     */
    Optional<TransactionDetail> findLatestAttempt(CalendarFactory calendarFactory, ValidatedRecord record, TranscriptTable learnerTranscripts, Map<String, TransactionDetail> details, Timestamp currentTime)
    {
        Timestamp certifiedDate = null;
        TransactionDetail certifiedTransaction = null;

        // Prefers the recertification entry when it expired before the start of today. Otherwise
        // the certification entry is used, even when a recertification entry exists but has not
        // expired yet.
        if (record.getRecertificationEntry().isPresent() && Clock.startOfDay(currentTime).after(record.getRecertificationEntry().get().getExpiryDate()))
        {
            certifiedDate = record.getRecertificationEntry().get().getExpiryDate();
            certifiedTransaction = record.getRecertificationEntry().get().getTransaction();
        }
        else if (record.getCertificationEntry().isPresent())
        {
            certifiedDate = record.getCertificationEntry().get().getExpiryDate();
            certifiedTransaction = record.getCertificationEntry().get().getTransaction();
        }

        if (certifiedDate != null && certifiedTransaction != null)
        {
            // Searches only the courses in details, between the reference expiry and a bound
            // computed from the current time, that expiry and the transaction's period.
            Optional<TranscriptEntry> lateEnrollment = learnerTranscripts.findLatest(details.keySet(), certifiedDate, toAdjustedTimestamp(calendarFactory, currentTime, certifiedDate, certifiedTransaction.getPeriod()));

            if (!lateEnrollment.isPresent())
            {
                return Optional.empty();
            }

            Enrollment2 enrollment = lateEnrollment.get().getEnrollment();

            // Anything not completed, as isCertifiedStatus decides, counts as no attempt.
            if (!isCertifiedStatus(enrollment.getStatus()))
            {
                return Optional.empty();
            }

            // The course is one of the keys of details, since the search was limited to those
            // keys, so this lookup finds an entry.
            return details.get(enrollment.getCourseId()).select(true);
        }

        return Optional.empty();
    }

    /**
     * Kept as a separate method so that the completion rule used by findLatestAttempt sits in one
     * place.
     */
    boolean isCertifiedStatus(CourseStatus status)
    {
        return CourseStatus.isCompleted(status);
    }

    /**
     * Delegates to Clock.adjust. findLatestAttempt uses the result as the upper bound of its
     * transcript search.
     */
    Timestamp toAdjustedTimestamp(CalendarFactory calendarFactory, Timestamp currentTime, Timestamp certifiedDate, int period)
    {
        return Clock.adjust(calendarFactory, currentTime, certifiedDate, period);
    }

    private void applyReenrollDates(
        Connection connection,
        ContextManager context,
        List<ValidatedRecord> validatedRecords,
        DetailDao transcriptDao,
        Map<String, UserAssignment> learnersByKey,
        Map<Integer, CertificationLevel> outcomesByLevel,
        ResourceBundle resources,
        Timestamp currentDate,
        SignatureInfo signature,
        Multimap<String, CertificationEntry> earliestCertificationsByLearningId)
    {
        // Expiry is compared with midnight of today, so a certification that expires today is not
        // yet treated as expired.
        Timestamp today = Clock.startOfDay(currentDate);

        Map<ValidatedRecord, CertificationEntry> toConsider = new HashMap<>();

        // A recertification entry counts only when it expired before today. Unlike
        // findLatestAttempt, an unexpired recertification entry does not fall back to the
        // certification entry, so the record is left out.
        for (ValidatedRecord record : validatedRecords)
        {
            if (record.getRecertificationEntry().isPresent())
            {
                if (today.after(record.getRecertificationEntry().get().getExpiryDate()))
                {
                    toConsider.put(record, record.getRecertificationEntry().get());
                }
            }
            else if (record.getCertificationEntry().isPresent())
            {
                toConsider.put(record, record.getCertificationEntry().get());
            }
        }

        // Recertification course id to level detail, in level-table order. Levels without a
        // recertification course are left out, so their attempts are never found.
        Map<String, TransactionDetail> transcriptIdToTransaction = Maps.newLinkedHashMap();

        for (CertificationLevel outcome : outcomesByLevelId.values())
        {
            if (outcome.recertificationItem != null)
            {
                transcriptIdToTransaction.put(outcome.recertificationItem.getCourseId(), TransactionDetail.ofLevel(outcome.level));
            }
        }

        // Transcripts are loaded only for the learners being considered, and after
        // applyPassingOutcomes, so its failures are visible here.
        Map<String, TranscriptTable> transcriptTables = transcriptDao.loadTranscripts(collectLearnerNames(toConsider.keySet(), learnersByKey));

        for (Map.Entry<ValidatedRecord, CertificationEntry> entry : toConsider.entrySet())
        {
            ValidatedRecord record = entry.getKey();

            CertificationEntry latestCertification = entry.getValue();

            UserAssignment learner = learnersByKey.get(record.getLearningId());

            TranscriptTable transcriptTable = transcriptTables.get(learner.getUserId());

            try
            {
                Timestamp expiryDate = latestCertification.getExpiryDate();

                // Looks for the latest attempt at any recertification course after the reference
                // expiry, with no upper bound.
                Optional<TranscriptEntry> optional = transcriptTable.findLatest(transcriptIdToTransaction.keySet(), expiryDate, null);

                if (optional.isPresent())
                {
                    Enrollment2 enrollment = optional.get().getEnrollment();

                    // A completed or waived attempt needs nothing. An expired or failed one rolls
                    // the learner back from that course's level. Any other status leaves the
                    // learner untouched, and in every case the continue below ends this record.
                    if (!CourseStatus.isCompleted(enrollment.getStatus()) && !CourseStatus.isWaived(enrollment.getStatus()))
                    {
                        if ((CourseStatus.isExpired(enrollment.getStatus()) || CourseStatus.isFailed(enrollment.getStatus())))
                        {
                            int levelNumber = transcriptIdToTransaction.get(enrollment.getCourseId()).getLevel();
                            rollbackToLevel(connection, context, resources, learner, transcriptTable, levelNumber, currentDate, signature);
                        }
                    }

                    continue;
                }

                // Without a later attempt, recertification is started at the expired
                // certification's level, but only if the learner's history holds no certification
                // at that level or higher. Example: an expired level 2 with history levels {1}
                // recertifies at level 2, while history {3} does nothing. An empty history also
                // recertifies.
                Collection<CertificationEntry> candidates = earliestCertificationsByLearningId.get(record.getLearningId());

                boolean someHasHigherOrEqualLevel = candidates
                    .stream()
                    .filter(x -> isLaterOrEqual(latestCertification, x))
                    .findAny()
                    .isPresent();

                if (!someHasHigherOrEqualLevel)
                {
                    // Null if the level number is not in the table. The exception that follows is
                    // caught below and reported.
                    CertificationLevel outcome = outcomesByLevel.get(latestCertification.getTransaction().getLevel());
                    processOutcome(connection, context, outcome, resources, false, currentDate, learner, signature, false);
                }
            }
            catch (Exception ex)
            {
                logAndAddError(resources, ex);
            }
        }
    }

    private void deactivateTranscripts(
        Connection connection,
        ContextManager context,
        UserAssignment learner,
        TranscriptTable transcriptTable,
        SignatureInfo signature,
        Map<String, Course> coursesToDeactivate)
    {
        AttemptTracker attemptTracker = context.getAttemptTracker(signature);

        // Courses with no transcript entry for the learner are skipped and not tracked.
        for (String courseId : coursesToDeactivate.keySet())
        {
            Optional<TranscriptEntry> entry = transcriptTable.findEntry(courseId);

            if (entry.isPresent())
            {
                Enrollment2 enrollment = entry.get().getEnrollment();

                // The record carries the enrollment's current status as the old status and
                // DEACTIVATED as the new one.
                TranscriptRecord deactivatedRecord = TranscriptRecord.changeStatus(enrollment, enrollment.getStatus(), CourseStatus.DEACTIVATED);

                // Taken from the enrollment's source page and passed on to the status update.
                boolean fromHome = enrollment.getSourcePage() == NavPage.homePage;

                // The tracker comes from the signature parameter, while the update itself gets a
                // new signature built from sourceKey.
                attemptTracker.updateStatus(context, connection, deactivatedRecord, enrollment.getCourseId(), enrollment.getVersion(), fromHome, context.getCurrentTime(), sourceKey, ESignatureHelper.forSource(sourceKey), SessionOrigin.API);

                // Records the deactivated course so that a pending node for this learner can list
                // it.
                trackItem(learner, coursesToDeactivate.get(enrollment.getCourseId()));
            }
        }
    }

    private static Set<String> collectLearnerNames(Collection<ValidatedRecord> toConsider, Map<String, UserAssignment> learnersByKey)
    {
        // Maps each record to its learner's user id. A set merges learners that appear on more
        // than one record.
        return toConsider
            .stream()
            .map(x -> learnerNameFor(learnersByKey, x)).collect(Collectors.toSet());
    }

    private void applyRecertifications(
        Connection connection,
        ContextManager context,
        List<ValidatedRecord> validatedRecords,
        DetailDao transcriptDao,
        Map<String, UserAssignment> learnersByKey,
        ResourceBundle resources,
        Timestamp currentDate,
        SignatureInfo signature,
        Multimap<String, CertificationEntry> earliestCertificationsByLearningId)
    {
        // Only learners with at least one entry in the certification history are considered.
        List<ValidatedRecord> toConsider = validatedRecords
            .stream()
            .filter(record -> hasEntry(earliestCertificationsByLearningId, record))
            .collect(Collectors.toList());

        Map<String, TranscriptTable> transcriptTables = transcriptDao.loadTranscripts(collectLearnerNames(toConsider, learnersByKey));

        for (ValidatedRecord record : toConsider)
        {
            String learningId = record.getLearningId();

            int maxLevel = -1;

            // Example: history levels 1 and 3 give a maxLevel of 3. The recertification courses of
            // levels 1 and 2 are then deactivated, and level 3's course stays.
            for (CertificationEntry entry : earliestCertificationsByLearningId.get(learningId))
            {
                maxLevel = Math.max(entry.getTransaction().getLevel(), maxLevel);
            }

            Map<String, Course> coursesToDeactivate = Maps.newHashMap();

            for (CertificationLevel outcome : outcomesByLevelId.values())
            {
                // The comparison is strict, so the recertification course at the learner's highest
                // level is never deactivated here.
                if (outcome.recertificationItem != null && outcome.level < maxLevel)
                {
                    coursesToDeactivate.put(outcome.recertificationItem.getCourseId(), outcome.recertificationItem);
                }
            }

            UserAssignment learner = learnersByKey.get(learningId);

            TranscriptTable transcriptTable = transcriptTables.get(learner.getUserId());

            deactivateTranscripts(connection, context, learner, transcriptTable, signature, coursesToDeactivate);
        }
    }

    private static boolean hasEntry(Multimap<String, CertificationEntry> earliestCertificationsByLearningId, ValidatedRecord record)
    {
        return earliestCertificationsByLearningId.containsKey(record.getLearningId());
    }

    final void processOutcome(Connection connection,
        ContextManager context,
        CertificationLevel outcome,
        ResourceBundle resources,
        boolean certification,
        Timestamp currentDate,
        UserAssignment learner,
        SignatureInfo signature,
        boolean report)
    {
        // certification=true uses the level's certification course, and false uses its
        // recertification course.
        Course item = (certification ? outcome.certificationItem : outcome.recertificationItem);

        CertificationSelector checker = getEnrollmentState(connection, context.getLayout());

        // Resolves the course for this learner, organization and time into the item id and version
        // used by the request and the enrollment.
        CourseItem itemState = checker.resolveItem(item, learner, context.getSession().getOrganizationId(), context.getCurrentTime());

        TransactionDetail desiredOutcome = TransactionDetail.ofLevel(outcome.level);

        // The check must pass before anything is enrolled. A failed check ends here with no report
        // entry.
        CertificationResult request = newCertificationRequest(connection, context, resources, learner, itemState.getItemId(), itemState.getVersion(), certification, desiredOutcome, report);

        boolean passed = request.getCheck().isPassed();

        if (!passed)
        {
            return;
        }

        runReenrollment(connection, context, outcome, resources, certification, currentDate, learner, signature, itemState, item);
    }

    /**
     * Lazily creates the single shared selector. Only the first call's connection and layout are
     * used.
     */
    CertificationSelector getEnrollmentState(Connection connection, Layout2 studentLayout)
    {
        if (enrollmentState == null)
        {
            enrollmentState = new CertificationSelector(connection, studentLayout);
        }

        return enrollmentState;
    }

    CertificationResult newCertificationRequest(Connection connection, ContextManager context, ResourceBundle resources, UserAssignment learner, String learningId, String version, boolean certification, TransactionDetail desiredOutcome, boolean report)
    {
        // Builds a quiet, active request for one learner. Its check type follows the certification
        // flag and its report flag is passed through.
        CertificationRequestBuilder request = new CertificationRequestBuilder()
            .withContext(context)
            .withConnection(connection)
            .withResources(resources)
            .withUserIds(Lists.newArrayList(new String[] { learner.getUsername() }))
            .withLearner(learner)
            .withLearningId(learningId)
            .withVersion(version)
            .withActive(true)
            .withSource(ApiSource.PORSCHE_ZPT_API)
            .withCheckType(certification ? CheckType.CERTIFICATION : CheckType.RECERTIFICATION)
            .withQuiet(true)
            .withReport(report);

        return CertificationRequests.execute(request, desiredOutcome);
    }

    void runReenrollment(Connection connection, ContextManager context, CertificationLevel outcome, ResourceBundle resources, boolean certification, Timestamp currentDate, UserAssignment learner, SignatureInfo signature,
        CourseItem itemState,
        Course item)
    {
        CertificationSelector finalChecker = getEnrollmentState(connection, context.getLayout());

        AlertChecker alertChecker = context.getAlertChecker();

        // Enrollment happens only when the selector finds an eligible certificate item for this
        // course version. Otherwise this method does nothing.
        CourseItem eligibleState = finalChecker.findEligibleItem(context, itemState.getItemId(), itemState.getVersion(), learner, CheckType.CERT_OR_RECERT);

        if (eligibleState != null)
        {
            // The enrollment is recorded against the eligible certificate item and marked as a
            // re-enrollment after certification expiry.
            EnrollmentRecord record = new EnrollmentRecord(learner, itemState, item.getOffering(learner, itemState.getVersion(), connection), context.getRequester(), sourceKey, currentDate);

            record.setCertificate(new CertificateInfo(eligibleState.getItemId(), eligibleState.getVersion()));
            record.setOrigin(EnrollmentOrigin.CERT_EXPIRE_REENROLL);

            alertChecker.record(13);

            try
            {
                boolean autoCommit = connection.getAutoCommit();

                try
                {
                    // Auto-commit is switched off only when it is on. The saved mode is restored
                    // in the finally block, after the commit or rollback of the switch below.
                    if (connection.getAutoCommit())
                    {
                        connection.setAutoCommit(false);
                    }

                    AttemptTracker tracker = context.getAttemptTracker(signature);

                    ActionOutcome reenrollOutcome = tracker.enroll(connection, record);

                    // VALIDATED and PENDING commit and record an alert only. ENROLLED commits and
                    // adds a report pair. Any other outcome rolls back.
                    switch (reenrollOutcome)
                    {
                    case VALIDATED:
                        connection.commit();
                        alertChecker.record(15);

                        break;

                    case PENDING:
                        connection.commit();
                        alertChecker.record(16);

                        break;

                    case ENROLLED:
                        connection.commit();

                        // A certification enrollment is listed as re-enrolled, and a
                        // recertification enrollment as certified.
                        if (certification)
                        {
                            addReenrolled(learner, outcome);
                        }
                        else
                        {
                            addCertified(learner, outcome);
                        }

                        break;

                    default:
                        connection.rollback();
                        alertChecker.record(17);
                    }
                }
                finally
                {
                    connection.setAutoCommit(autoCommit);
                }
            }
            catch (SQLException ex)
            {
                logAndAddError(resources, ex);
            }
        }
    }

    private void rollbackToLevel(
        Connection connection,
        ContextManager context,
        ResourceBundle resources,
        UserAssignment learner,
        TranscriptTable transcriptTable,
        int level,
        Timestamp currentDate,
        SignatureInfo signature)
    {
        // Deactivates every level's certification course, except that a rollback to level 1 keeps
        // the level-1 course. Example: level 1 deactivates all certification courses but level
        // 1's, while level 3 deactivates all of them.
        Map<String, Course> coursesToDeactivate = Maps.newHashMap();

        for (CertificationLevel outcome : outcomesByLevelId.values())
        {
            if (outcome.certificationItem != null)
            {
                if (level != 1 || outcome.level != 1)
                {
                    coursesToDeactivate.put(outcome.certificationItem.getCourseId(), outcome.certificationItem);
                }
            }
        }

        deactivateTranscripts(connection, context, learner, transcriptTable, signature, coursesToDeactivate);

        // Prefers recertification at the level just below the rolled-back one. Example: from level
        // 3 the learner is recertified at level 2. The pending pair is added whatever the check
        // decides.
        for (CertificationLevel outcome : outcomesByLevelId.values())
        {
            if (outcome.level == level - 1)
            {
                processOutcome(connection, context, outcome, resources, false, currentDate, learner, signature, false);

                addPending(learner, outcome);
                return;
            }
        }

        // Reached when no lower level exists, for example a rollback from level 1. It certifies at
        // level 1 and records a pending pair with no level.
        for (CertificationLevel outcome : outcomesByLevelId.values())
        {
            if (outcome.level == 1)
            {
                processOutcome(connection, context, outcome, resources, true, currentDate, learner, signature, false);
                addPending(learner, null);

                return;
            }
        }
    }

    private static boolean isLaterOrEqual(CertificationEntry latestCertification, CertificationEntry x)
    {
        // Compares transaction levels only. Dates play no part.
        return x.getTransaction().getLevel() >= latestCertification.getTransaction().getLevel();
    }

    private static boolean hasPresentKey(Set<String> selectedLearningIds, ValidatedRecord x)
    {
        // Both conditions must hold: a recertification entry on the record and membership in the
        // selected learning ids.
        return x.getRecertificationEntry().isPresent() && selectedLearningIds.contains(x.getLearningId());
    }

    private static void putLevel(Map<String, TransactionDetail> details, CertificationLevel x)
    {
        // Keys the map by the level's recertification course id. Two levels sharing a course keep
        // the later level.
        TransactionDetail existing = details.put(x.recertificationItem.getCourseId(), TransactionDetail.ofLevel(x.level));
    }

    private static String learnerNameFor(Map<String, UserAssignment> map, ValidatedRecord x)
    {
        // The learner for the record must be in the map, or this throws.
        return map.get(x.getLearningId()).getUserId();
    }

    private void addMessage(ResourceBundle resources, String key)
    {
        // The key is looked up in the bundle at once, and ResourceBundle.getString throws when the
        // key is missing.
        errorMessages.add(resources.getString(key));
    }

    private void logAndAddError(ResourceBundle resources, Throwable ex)
    {
        AbstractLogger.getLogger().log(LogLevel.ERROR, ex.getMessage(), ex);

        // An exception message that is itself a bundle key is reported as localized text. Any
        // other exception is reported as its toString value.
        if (ex.getMessage() != null && resources.containsKey(ex.getMessage()))
            addMessage(resources, ex.getMessage());
        else
            errorMessages.add(String.valueOf(ex));
    }

    private void addCertified(UserAssignment learner, CertificationLevel outcome)
    {
        certifiedPairs.add(Pair.of(learner, outcome));
    }

    private void addReenrolled(UserAssignment learner, CertificationLevel outcome)
    {
        reenrolledPairs.add(Pair.of(learner, outcome));
    }

    private void addPending(UserAssignment learner, CertificationLevel outcome)
    {
        pendingPairs.add(Pair.of(learner, outcome));
    }

    private void trackItem(UserAssignment learner, Course item)
    {
        // Creates the list on first use. Duplicates are kept, so a course deactivated twice is
        // listed twice.
        List<Course> items = itemsByLearner.get(learner);

        if (items == null)
        {
            items = Lists.newArrayList();
        }

        items.add(item);
        itemsByLearner.put(learner, items);
    }

    private final JsonElement2 buildResultTree(Layout2 layout, ResourceBundle resources)
    {
        ImmutableList.Builder<JsonElement2> builder = ImmutableList.builder();

        // The first node joins every error message into one value.
        builder.add((new JsonElement2(decodeString(-12070, -1679), StringUtils.join(errorMessages, decodeString(-12069, -2353)))));

        {
            List<JsonElement2> reenrollNodes = Lists.newArrayList();

            reenrolledPairs.forEach(x -> addPairNode(reenrollNodes, layout, x));

            builder.add(new JsonGroup(decodeString(-12081, 9504), decodeString(
                -12081, 9504),
                FilterSpec.ofBlockIterable(reenrollNodes)));
        }

        {
            List<JsonElement2> certifyNodes = Lists.newArrayList();

            // Certified and re-enrolled nodes have the same shape, learner name and level name,
            // built by addOutcomeNode and addPairNode.
            certifiedPairs.forEach(x -> addOutcomeNode(certifyNodes, layout, x));

            builder.add(new JsonGroup(decodeString(-12067, 5575), decodeString(
                -12067, 5575),
                FilterSpec.ofBlockIterable(certifyNodes)));
        }

        {
            List<JsonElement2> pendingNodes = Lists.newArrayList();

            // Each pending node holds the learner's name, the level name or a bundle fallback when
            // the level is null, and the courses deactivated for that learner.
            for (Pair<UserAssignment, CertificationLevel> pair : pendingPairs)
            {
                List<Course> items = itemsByLearner.get(pair.first);

                List<JsonElement2> itemNodes = Lists.newArrayList();

                if (items != null)
                {
                    items.forEach(item -> addItemNode(itemNodes, item));
                }

                pendingNodes.add(new JsonGroup(decodeString(-12080, 24339), decodeString(
                    -12080, 24339),
                    FilterSpec.ofPairs(
                        new JsonElement2(decodeString(-12079, -25891), pair.first.getProfile().formatName(layout.getDisplayLocale(), false)),
                        new JsonElement2(decodeString(-12072, 13523), pair.second == null ? resources.getString(decodeString(-12087, 25653)) : pair.second.name),
                        new JsonGroup(decodeString(-12086, -22656), decodeString(
                            -12086, -22656),
                            FilterSpec.ofBlockIterable(itemNodes)))));
            }

            builder.add(new JsonGroup(decodeString(-12078, 6011), decodeString(
                -12078, 6011),
                FilterSpec.ofBlockIterable(pendingNodes)));
        }

        // Wraps the error node and the three groups, in that order, into the root element.
        return new JsonElement2(decodeString(-12066, 31777), FilterSpec.ofBlockIterable(builder.build()));
    }

    private static void addItemNode(List<JsonElement2> itemNodes, Course item)
    {
        // Shows the course title in its primary language, with the course id as a name/value pair.
        itemNodes.add(new JsonElement2(decodeString(-12076, -15773),
            FilterSpec.ofNamed(item.getTranslation(item.getPrimaryLanguage()).getTitle(),
                new NameValuePair(decodeString(-12068, -25550), item.getCourseId()))));
    }

    private static void addOutcomeNode(List<JsonElement2> certifyNodes, Layout2 layout, Pair<UserAssignment, CertificationLevel> pair)
    {
        certifyNodes.add(new JsonGroup(decodeString(-12080, 24339), decodeString(-12080, 24339),
            FilterSpec.ofPairs(
                new JsonElement2(decodeString(-12079, -25891), pair.first.getProfile().formatName(layout.getDisplayLocale(), false)),
                new JsonElement2(decodeString(-12065, -25038), pair.second.name))));
    }

    private static void addPairNode(List<JsonElement2> reenrollNodes, Layout2 layout, Pair<UserAssignment, CertificationLevel> pair)
    {
        reenrollNodes.add(new JsonGroup(decodeString(-12080, 24339), decodeString(-12080, 24339),
            FilterSpec.ofPairs(
                new JsonElement2(decodeString(-12079, -25891), pair.first.getProfile().formatName(layout.getDisplayLocale(), false)),
                new JsonElement2(decodeString(-12065, -25038), pair.second.name))));
    }

    // <editor-fold defaultstate="collapsed" desc="Strings">
    private static final short length = 22;
    /**
     * Filled once by the static initializer. decodeString turns these entries into text, and cache
     * holds the finished texts by the same slot.
     */
    private static final String[] strings;
    private static final String[] cache;

    /**
     * Indexed by the low byte of an entry's first character, so it has 256 entries, one for each
     * byte value.
     */
    private static final int[] keyTable = {
        91, 40, 20, 170, 175, 230, 149, 252, 7, 57,
        180, 72, 74, 27, 215, 246, 201, 163, 232, 24,
        10, 15, 8, 204, 47, 117, 233, 6, 150, 247,
        4, 53, 143, 12, 55, 226, 65, 158, 156, 234,
        205, 124, 28, 194, 134, 181, 142, 214, 132, 165,
        126, 191, 229, 108, 106, 200, 0, 151, 173, 89,
        195, 82, 104, 58, 2, 196, 67, 135, 219, 46,
        152, 70, 43, 90, 145, 129, 121, 182, 64, 93,
        138, 81, 83, 115, 97, 98, 103, 251, 71, 223,
        102, 228, 213, 34, 11, 120, 77, 109, 177, 17,
        13, 249, 66, 59, 222, 192, 26, 193, 187, 88,
        76, 119, 5, 111, 179, 242, 133, 248, 189, 208,
        63, 50, 241, 86, 217, 153, 137, 171, 240, 96,
        41, 253, 85, 254, 176, 202, 78, 162, 79, 245,
        36, 38, 14, 207, 18, 220, 44, 185, 237, 75,
        210, 125, 144, 190, 62, 31, 99, 172, 49, 35,
        178, 148, 92, 218, 244, 206, 160, 54, 146, 159,
        255, 227, 235, 183, 174, 29, 147, 22, 167, 45,
        186, 87, 23, 19, 127, 224, 112, 39, 32, 1,
        42, 164, 95, 114, 198, 33, 154, 101, 123, 69,
        94, 136, 73, 84, 48, 166, 199, 243, 3, 107,
        131, 51, 168, 118, 30, 130, 61, 68, 105, 188,
        203, 169, 161, 116, 140, 52, 209, 216, 21, 250,
        238, 122, 9, 197, 184, 37, 211, 225, 221, 141,
        25, 236, 60, 110, 239, 56, 113, 157, 231, 100,
        139, 128, 16, 212, 155, 80
    };

    // Decodes an entry of the encoded string table and caches the result.
    private static String decodeString(int index, int key)
    {
        // Turns the signed index into an unsigned 16-bit slot of strings and cache.
        int code = (index ^ 0xffffd0da) & 0xffff;

        if (cache[code] == null)
        {
            char[] textChars = strings[code].toCharArray();

            // The entry's first character selects a table value that is subtracted from both key
            // bytes.
            int j = keyTable[textChars[0] & 0xff];

            // Wraps the difference back into 0 to 255. Example: a low byte of 10 and a table value
            // of 200 give -190, then 66.
            int key1 = (key & 0xff) - j;

            if (key1 < 0)
            {
                key1 += 256;
            }

            int key2 = ((key & 0xffff) >>> 8) - j;

            if (key2 < 0)
            {
                key2 += 256;
            }

            // Even positions use the first key byte and odd positions the second. The two streams
            // advance separately.
            for (int i = 0; i < textChars.length; i++)
            {
                if (i % 2 == 0)
                {
                    textChars[i] ^= key1;
                    // Rotates the key byte right by 3 within 8 bits and mixes in the character
                    // just produced, so each output character changes the key for the next one.
                    key1 = (((key1 >>> 3) | (key1 << 5)) ^ textChars[i]) & 0xff;
                }
                else
                {
                    textChars[i] ^= key2;
                    key2 = (((key2 >>> 3) | (key2 << 5)) ^ textChars[i]) & 0xff;
                }
            }

            // Decoding happens once per slot. Later calls return the cached, interned string.
            cache[code] = new String(textChars).intern();
        }

        return cache[code];
    }

    static
    {
        // Cycled by position modulo 7 and combined with the chunk key for each character.
        int[] masks = { 80, 63, 170, 250, 223, 132, 255 };

        String[] decoded = new String[length];
        int count = 0;

        String data = "";
        int dataLength = "".length();
        // Length of the first chunk. Each later chunk's length is read from the character that
        // follows the previous chunk.
        char partLength = '\r';
        int position = -1;
        int key = 27;
        boolean lastChunk = false;

        while (true)
        {
            // Steps over the length character, or to the start on the first chunk.
            position++;

            char[] chars = data.substring(position, position + partLength).toCharArray();

            int k = 0;

            do
            {
                chars[k] = (char) (chars[k] ^ (key ^ masks[k % 7]));
                k++;
            }
            while (k < chars.length);

            decoded[count++] = new String(chars).intern();

            // After each chunk, the position moves past its text. If data remains, the next
            // character gives the next chunk's length.
            if ((position += partLength) < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }

            // The table is built from two sources with different starting keys and lengths. The
            // second pass sets lastChunk, so the loop stops when it runs out.
            if (lastChunk)
            {
                break;
            }

            data = "";
            dataLength = "".length();
            partLength = '%';
            position = -1;
            key = 72;
            lastChunk = true;
        }

        // Fills strings once at class load, and cache starts empty with the same length.
        strings = decoded;
        cache = new String[length];
    }
    // </editor-fold>
}
