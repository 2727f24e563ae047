package com.lorlator.core.competency;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.maintenance.CompetencyMatcher;
import com.lorlator.core.maintenance.EnrollmentRecord;
import com.lorlator.core.maintenance.EnrollmentService;
import com.lorlator.core.maintenance.TranscriptGroup;
import com.lorlator.core.maintenance.TranscriptRecord;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.CompetencyMatch;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.transcript.TranscriptItem;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Task for updating training status for a course
 */
public class CompetencyCourseExpiryUpdateTask extends CompetencyTask {

    /**
     * The course record.
     */
    final TranscriptRecord template;

    /**
     * Constructs a task.
     * @param context the context.
     * @param template the template record.
     * @param pathInfo
     */
    public CompetencyCourseExpiryUpdateTask(ContextManager context, TranscriptRecord template, String pathInfo) {
        this(context, keyFor(context.getSite()), pathInfo, ExpiryMapper.toJson(template));
    }

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyCourseExpiryUpdateTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        this(context, pathInfo, PreloadType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER, requestorUserId, dataMap, ExpiryMapper.Record.read(dataMap), false, false);
    }

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param taskType the task type.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     * @param template the template record.
     * @param refreshOnly the refresh-only flag.
     * @param useAlternate the alternate flag.
     */
    protected CompetencyCourseExpiryUpdateTask(ContextManager context, String pathInfo, PreloadType taskType, String requestorUserId, JsonObject dataMap, TranscriptRecord template, boolean refreshOnly, boolean useAlternate) {
        super(context, pathInfo, taskType, requestorUserId, dataMap, template.userId, template.courseId, template.secondaryId, template.startTime, refreshOnly);
        this.template = template;
        this.useAlternate = useAlternate;
    }

    /**
     * Constructs a record builder.
     * @param cache the cache.
     * @param session the data session.
     * @param target the target record.
     * @return the record builder.
     */
    CompetencyMatcher createRecordBuilder(GrantQueryDao cache, EnrollmentService session, TranscriptGroup target) {
        return new CompetencyMatcher(cache, session, target, this.context.getSite());
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentService session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
        ViewContext[] markers = getMarkers();
        Collection<EnrollmentRecord> filtered = filterRecords(successful, session);
        if (filtered.isEmpty()) {
            return;
        }
        Set<String> updated = Sets.newHashSet();
        GrantQueryDao cache = createBatch(conn);
        List<TranscriptGroup> targets = buildTargets(conn);
        if (useAlternate) {
            Map<String, Map<String, Timestamp>> previous = cache.loadGrantTimes(template.endTime, selectedCodes, getCurrentId());
            CompetencyMatcher assigner = createRecordBuilder(cache, session, new TranscriptGroup(this.template, getCurrentId()));
            updated.addAll(assigner.matchAll(getEffectiveDate(), previous, isRefreshOnly(), updated));
            if (isRefreshOnly()) {
                updated.addAll(assigner.matchAll(getEffectiveDate(), previous, false, updated));
            }
        }
        Map<String, Map<String, Timestamp>> original = cache.loadGrantTimes(getEffectiveDate(), selectedCodes, getCurrentId());
        for (EnrollmentRecord r : filtered) {
            if (!updated.contains(r.recordId) && this.buildEntries(targets, r, original, cache, session).size() > 0) {
                updated.add(r.recordId);
            }
            if (markers != null) {
                break;
            }
        }
        cache.flush();
        if (!updated.isEmpty()) {
            new ApplicationDao(this.context, conn).apply(this.getCurrentId(), updated, this.context.getActorId(), this.context.getSystemSettings().getLanguage());
        }
    }

    /**
     * Processes the single record.
     * @param targets the list of targets.
     * @param r the input record.
     * @param previous the previous status.
     * @param cache the cache.
     * @param session the data session.
     * @return the result.
     */
    private List<CompetencyMatch> buildEntries(List<TranscriptGroup> targets, EnrollmentRecord r, Map<String, Map<String, Timestamp>> previous, GrantQueryDao cache, EnrollmentService session) {
        ViewContext[] markers = getMarkers();
        List<CompetencyMatch> result = new ArrayList<>();
        for (TranscriptGroup target : targets) {
            if (r.entries.containsKey(target.getCourseId())) {
                Map<String, Timestamp> previousStatus = previous.get(target.getCourseId());
                if (previousStatus == null)
                    previousStatus = Maps.newHashMap();
                target.getState().setGranted(previousStatus.get(r.recordId) != null);
                CompetencyMatch update = this.createRecordBuilder(cache, session, target).match(r, this.getEffectiveDate(), previousStatus, false).second;
                if (update != null) {
                    result.add(update);
                }
            }
            if (markers != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Gathers the set of course codes.
     * @return the set.
     */
    private Set<String> collectCatalogKeys() {
        return Stream.concat(catalogEntries.stream().map(Order::getCustomerCode), catalogEntries.stream().map(Order::getLineItems).flatMap((x) -> x.stream())).collect(Collectors.toSet());
    }

    /**
     * Loads transcripts for the given course codes.
     * @param conn the SQL connection.
     * @return the list of transcripts.
     */
    private List<TranscriptItem> loadTranscripts(Connection conn) {
        return createDataLookup(conn).findTranscripts(context, this.getCurrentId(), this.collectCatalogKeys());
    }

    /**
     * Builds the list of targets.
     * @param conn the SQL connection.
     * @return the list of targets.
     */
    private List<TranscriptGroup> buildTargets(Connection conn) {
        ViewContext[] markers = getMarkers();
        List<TranscriptGroup> targets = Lists.newArrayList();
        targets.add(new TranscriptGroup(this.template, this.getCurrentId()));
        List<TranscriptItem> transcriptEntries = this.loadTranscripts(conn);
        for (Order entry : this.catalogEntries) {
            TranscriptItem leaf = this.findTranscript(entry.getCustomerCode(), false, transcriptEntries);
            if (leaf != null) {
                boolean hasAll = true;
                TranscriptRecord course = new TranscriptRecord(null, this.getCurrentId(), entry.getCustomerCode(), null, leaf.getStatus().intValue(), leaf.getStartDate(), leaf.getEndDate(), leaf.getScore(), null, leaf.getCompletionStatus(), leaf.getExpiryDate());
                List<TranscriptItem> entries = Lists.newArrayList();
                for (String prereq : entry.getLineItems()) {
                    TranscriptItem parent = this.findTranscript(prereq, true, transcriptEntries);
                    if (parent == null) {
                        hasAll = false;
                        if (markers == null) {
                            continue;
                        }
                    }
                    entries.add(parent);
                    if (markers != null) {
                        break;
                    }
                }
                if (hasAll) {
                    targets.add(new TranscriptGroup(course, entries, this.getCurrentId()));
                }
            }
            if (markers != null) {
                break;
            }
        }
        return targets;
    }

    /**
     * Finds the transcript entry.
     * @param courseCode the course code.
     * @param completedOnly the completed-only flag.
     * @param transcripts the transcripts.
     * @return the entry.
     */
    private TranscriptItem findTranscript(String courseCode, boolean completedOnly, List<TranscriptItem> transcripts) {
        ViewContext[] markers = getMarkers();
        TranscriptItem result = null;
        for (TranscriptItem entry : transcripts) {
            if (entry.getCourseId().equals(courseCode) && (!completedOnly || entry.getCompletionDate() != null)) {
                result = entry;
            }
            if (markers != null) {
                break;
            }
        }
        return result;
    }

    @Override
    protected Set<String> queryKeys(Connection conn) {
        return Sets.newHashSet(SettingsQueries.listCompetencyCodesIn(conn, new ArrayList(selectedCodes)));
    }

    /**
     * Creates a cache.
     * @param conn the SQL connection.
     * @return the cache.
     */
    GrantQueryDao createBatch(Connection conn) {
        return new GrantQueryDao(conn);
    }

    /**
     * Filters the records.
     * @param successful the input records.
     * @param session the data session.
     * @return the filtered list.
     */
    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> successful, EnrollmentService session) {
        return Collections2.<EnrollmentRecord>filter(successful, (input) -> this.matchesRecord(session, input));
    }

    /**
     * Determines if the given record matches.
     * @param session the data session.
     * @param input the record.
     * @return true if it does.
     */
    private boolean matchesRecord(EnrollmentService session, EnrollmentRecord input) {
        return session.isActive(input.entries.get(this.sourceCode));
    }
}
