package com.lorlator.core.competency;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.CourseRecord;
import com.lorlator.core.enrollment.EnrollmentBuilder;
import com.lorlator.core.enrollment.EnrollmentRecord;
import com.lorlator.core.enrollment.SeatAssigner;
import com.lorlator.core.enrollment.SectionCandidate;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.CompetencyLookup;
import com.lorlator.dao.competency.EnrollmentUpdate;
import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.schedule.TaskType;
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
    final CourseRecord template;

    /**
     * Constructs a task.
     * @param context the context.
     * @param template the template record.
     * @param pathInfo
     */
    public CompetencyCourseExpiryUpdateTask(ContextManager context, CourseRecord template, String pathInfo) {
        this(context, resolveLocale(context.getLocale()), pathInfo, CourseUserMatcher.fromRecord(template));
    }

    /**
     * Constructs a task.
     * @param context the context.
     * @param pathInfo the path info.
     * @param requestorUserId the requestor user ID.
     * @param dataMap the data map.
     */
    public CompetencyCourseExpiryUpdateTask(ContextManager context, String pathInfo, String requestorUserId, JsonObject dataMap) {
        this(context, pathInfo, TaskType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER, requestorUserId, dataMap, CourseUserMatcher.RECORD.read(dataMap), false, false);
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
    protected CompetencyCourseExpiryUpdateTask(ContextManager context, String pathInfo, TaskType taskType, String requestorUserId, JsonObject dataMap, CourseRecord template, boolean refreshOnly, boolean useAlternate) {
        super(context, pathInfo, taskType, requestorUserId, dataMap, template.id, template.sourceCode, template.label, template.startTime, refreshOnly);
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
    SeatAssigner createRecordBuilder(CompetencyLookup cache, EnrollmentBuilder session, SectionCandidate target) {
        return new SeatAssigner(cache, session, target, this.context.getLocale());
    }

    @Override
    protected void processBatch(Connection conn, EnrollmentBuilder session, List<EnrollmentRecord> successful, Set<String> additionalKeys) {
        ViewContext[] markers = getMarkers();
        Collection<EnrollmentRecord> filtered = filterRecords(successful, session);
        if (filtered.isEmpty()) {
            return;
        }
        Set<String> updated = Sets.newHashSet();
        CompetencyLookup cache = createBatch(conn);
        List<SectionCandidate> targets = buildTargets(conn);
        if (useAlternate) {
            Map<String, Map<String, Timestamp>> previous = cache.fetchMap(template.endTime, selectedCodes, getCurrentId());
            SeatAssigner assigner = createRecordBuilder(cache, session, new SectionCandidate(this.template, getCurrentId()));
            updated.addAll(assigner.collectIds(getEffectiveDate(), previous, isRefreshOnly(), updated));
            if (isRefreshOnly()) {
                updated.addAll(assigner.collectIds(getEffectiveDate(), previous, false, updated));
            }
        }
        Map<String, Map<String, Timestamp>> original = cache.fetchMap(getEffectiveDate(), selectedCodes, getCurrentId());
        for (EnrollmentRecord r : filtered) {
            if (!updated.contains(r.id) && this.buildEntries(targets, r, original, cache, session).size() > 0) {
                updated.add(r.id);
            }
            if (markers != null) {
                break;
            }
        }
        cache.close();
        if (!updated.isEmpty()) {
            new CompetencyDao(this.context, conn).markUpdated(this.getCurrentId(), updated, this.context.getUpdateTime(), this.context.getUserSettings().getUserId());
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
    private List<EnrollmentUpdate> buildEntries(List<SectionCandidate> targets, EnrollmentRecord r, Map<String, Map<String, Timestamp>> previous, CompetencyLookup cache, EnrollmentBuilder session) {
        ViewContext[] markers = getMarkers();
        List<EnrollmentUpdate> result = new ArrayList<>();
        for (SectionCandidate target : targets) {
            if (r.values.containsKey(target.getCourseId())) {
                Map<String, Timestamp> previousStatus = previous.get(target.getCourseId());
                if (previousStatus == null)
                    previousStatus = Maps.newHashMap();
                target.getCourseRecord().setSelected(previousStatus.get(r.id) != null);
                EnrollmentUpdate update = (EnrollmentUpdate) this.createRecordBuilder(cache, session, target).buildEntry(r, this.getEffectiveDate(), previousStatus, false).second;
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
        return Stream.concat(catalogEntries.stream().map(CatalogEntry::getCourseCode), catalogEntries.stream().map(CatalogEntry::getPrerequisiteCodes).flatMap((x) -> x.stream())).collect(Collectors.toSet());
    }

    /**
     * Loads transcripts for the given course codes.
     * @param conn the SQL connection.
     * @return the list of transcripts.
     */
    private List<TranscriptEntry> loadTranscripts(Connection conn) {
        return createDataLookup(conn).listTranscripts(context, this.getCurrentId(), this.collectCatalogKeys());
    }

    /**
     * Builds the list of targets.
     * @param conn the SQL connection.
     * @return the list of targets.
     */
    private List<SectionCandidate> buildTargets(Connection conn) {
        ViewContext[] markers = getMarkers();
        List<SectionCandidate> targets = Lists.newArrayList();
        targets.add(new SectionCandidate(this.template, this.getCurrentId()));
        List<TranscriptEntry> transcriptEntries = this.loadTranscripts(conn);
        for (CatalogEntry entry : this.catalogEntries) {
            TranscriptEntry leaf = this.findTranscript(entry.getCourseCode(), false, transcriptEntries);
            if (leaf != null) {
                boolean hasAll = true;
                CourseRecord course = new CourseRecord(null, this.getCurrentId(), entry.getCourseCode(), null, leaf.getCredits().intValue(), leaf.getTerm(), leaf.getReference(), leaf.getDate(), null, leaf.getStatus(), leaf.getNotes());
                List<TranscriptEntry> entries = Lists.newArrayList();
                for (String prereq : entry.getPrerequisiteCodes()) {
                    TranscriptEntry parent = this.findTranscript(prereq, true, transcriptEntries);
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
                    targets.add(new SectionCandidate(course, entries, this.getCurrentId()));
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
    private TranscriptEntry findTranscript(String courseCode, boolean completedOnly, List<TranscriptEntry> transcripts) {
        ViewContext[] markers = getMarkers();
        TranscriptEntry result = null;
        for (TranscriptEntry entry : transcripts) {
            if (entry.getCode().equals(courseCode) && (!completedOnly || entry.getCompletionDate() != null)) {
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
        return Sets.newHashSet(CompetencyDao2.findItemsByCodes(conn, new ArrayList(selectedCodes)));
    }

    /**
     * Creates a cache.
     * @param conn the SQL connection.
     * @return the cache.
     */
    CompetencyLookup createBatch(Connection conn) {
        return new CompetencyLookup(conn);
    }

    /**
     * Filters the records.
     * @param successful the input records.
     * @param session the data session.
     * @return the filtered list.
     */
    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> successful, EnrollmentBuilder session) {
        return Collections2.<EnrollmentRecord>filter(successful, (input) -> this.matchesRecord(session, input));
    }

    /**
     * Determines if the given record matches.
     * @param session the data session.
     * @param input the record.
     * @return true if it does.
     */
    private boolean matchesRecord(EnrollmentBuilder session, EnrollmentRecord input) {
        return session.isPresent(input.values.get(this.sourceCode));
    }
}
