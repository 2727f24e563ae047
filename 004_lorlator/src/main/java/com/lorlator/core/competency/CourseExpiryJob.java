/*
 * Grants competencies from a TranscriptRecord that supplies the user, course, secondary id, start
 * time and end time. In each pass of the base loop, applyCompetencies keeps only records with an
 * active entry for the course. It builds transcript groups for the record and for each equivalent
 * order whose line items all have completed transcripts. Then it collects the ids of records
 * matched by any group, optionally after a cascade pass over end-time grants. The collected ids
 * are applied through ApplicationDao. Subclasses change the record filter and target preparation
 * through the overridable methods.
 */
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
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.transcript.TranscriptItem;
import com.lorlator.dao.competency.ApplicationDao;
import com.lorlator.dao.competency.CompetencyMatch;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.util.cache.PreloadType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CourseExpiryJob extends BaseCompetencyJob {
    /**
     * The source record: it forms the first transcript group and its endTime drives the cascade
     * lookup.
     */
    final TranscriptRecord settings;

    public CourseExpiryJob(ContextManager context, TranscriptRecord record, String requestorUserId) {
        this(context, keyFor(context.getSite()), requestorUserId, ExpiryMapper.toJson(record));
    }

    public CourseExpiryJob(ContextManager context, String taskKey, String requestorUserId, JsonObject payload) {
        // Jobs rebuilt from this payload always run with includeAll and cascade false.
        this(context, taskKey, PreloadType.COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER, requestorUserId, payload, ExpiryMapper.Record.read(payload), false, false);
    }

    protected CourseExpiryJob(ContextManager context, String taskKey, PreloadType taskType, String requestorUserId, JsonObject payload, TranscriptRecord record, boolean includeAll, boolean cascade) {
        super(context, taskKey, taskType, requestorUserId, payload, record.userId, record.courseId, record.secondaryId, record.startTime, includeAll);
        this.settings = record;
        // cascade is the base class field; it is assigned here so subclass constructors can read
        // it after super returns.
        this.cascade = cascade;
    }

    CompetencyMatcher createMatcher(GrantQueryDao grantQueryDao, EnrollmentService enrollmentService, TranscriptGroup group) {
        return new CompetencyMatcher(grantQueryDao, enrollmentService, group, this.context.getSite());
    }

    @Override
    protected void applyCompetencies(Connection connection, EnrollmentService enrollmentService, List<EnrollmentRecord> list, Set<String> set) {
        Collection<EnrollmentRecord> records = filterRecords(list, enrollmentService);
        // With no records left after filtering, no grant DAO is created and nothing is applied.
        if (records.isEmpty()) {
            return;
        }
        Set grantedIds = Sets.newHashSet();
        GrantQueryDao grantDao = createEnrollmentDao(connection);
        List<TranscriptGroup> groups = buildTranscriptGroups(connection);
        // The cascade pass matches against grant times at the record's end time before the regular
        // pass; ids it collects are skipped in the loop below.
        if (this.cascade) {
            Map<String, Map<String, Timestamp>> endTimes = grantDao.loadGrantTimes(this.settings.endTime, this.targetIds, getUserId());
            CompetencyMatcher matcher = createMatcher(grantDao, enrollmentService, new TranscriptGroup(this.settings, getUserId()));
            grantedIds.addAll(matcher.matchAll(getTimestamp(), endTimes, isIncludeAll(), grantedIds));
            // With includeAll, matchAll runs a second time with includeAll false, receiving the
            // ids already collected.
            if (isIncludeAll()) {
                grantedIds.addAll(matcher.matchAll(getTimestamp(), endTimes, false, grantedIds));
            }
        }
        // Grant times at the job timestamp, keyed by course id and then by record id.
        Map<String, Map<String, Timestamp>> grantTimes = grantDao.loadGrantTimes(getTimestamp(), this.targetIds, getUserId());
        for (EnrollmentRecord record : records) {
            // A record already collected is not matched again, because contains is checked before
            // collectMatches runs.
            if (!grantedIds.contains(record.recordId) && collectMatches(groups, record, grantTimes, grantDao, enrollmentService).size() > 0) {
                grantedIds.add(record.recordId);
            }
        }
        // flush runs even when nothing was granted.
        grantDao.flush();
        if (!grantedIds.isEmpty()) {
            new ApplicationDao(this.context, connection).apply(getUserId(), grantedIds, this.context.getActorId(), this.context.getSystemSettings().getLanguage());
        }
    }

    private List<CompetencyMatch> collectMatches(List<TranscriptGroup> list, EnrollmentRecord record, Map<String, Map<String, Timestamp>> grantTimes, GrantQueryDao grantQueryDao, EnrollmentService enrollmentService) {
        List<CompetencyMatch> matches = Lists.newArrayList();
        for (TranscriptGroup group : list) {
            if (record.entries.containsKey(group.getCourseId())) {
                Map courseTimes = (Map) grantTimes.get(group.getCourseId());
                // A course absent from the grant times is treated as an empty map, so the record
                // counts as not yet granted for that group.
                if (courseTimes == null) {
                    courseTimes = Maps.newHashMap();
                }
                // The group's state is marked granted when a time exists for this record under the
                // group's course.
                group.getState().setGranted(courseTimes.get(record.recordId) != null);
                CompetencyMatch match = (CompetencyMatch) createMatcher(grantQueryDao, enrollmentService, group).match(record, getTimestamp(), courseTimes, false).second;
                if (match != null) {
                    matches.add(match);
                }
            }
        }
        return matches;
    }

    /**
     * Customer codes plus all line-item codes of the filtered orders, e.g. one order with code C
     * and line items L1, L2 gives {C, L1, L2}; these narrow the transcript query.
     */
    private Set<String> collectCatalogIds() {
        return (Set) Stream.concat(this.catalogItems.stream().map(Order::getCustomerCode),
                this.catalogItems.stream().map(Order::getLineItems).flatMap(Collection::stream))
                .collect(Collectors.toSet());
    }

    /**
     * For example, an order with line items A and B where only A has a completed transcript sets
     * complete to false, so that order adds no group.
     */
    private List<TranscriptGroup> buildTranscriptGroups(Connection connection) {
        List<TranscriptGroup> groups = Lists.newArrayList();
        // The job's own record always forms the first group, even when catalogItems is empty.
        groups.add(new TranscriptGroup(this.settings, getUserId()));
        List<TranscriptItem> transcripts = loadTranscripts(connection);
        for (Order order : this.catalogItems) {
            TranscriptItem item = findTranscript(order.getCustomerCode(), false, transcripts);
            if (item != null) {
                boolean complete = true;
                TranscriptRecord record = new TranscriptRecord(null, getUserId(), order.getCustomerCode(), null, item.getStatus().intValue(), item.getStartDate(), item.getEndDate(), item.getScore(), null, item.getCompletionStatus(), item.getExpiryDate());
                List<TranscriptItem> lineItems = Lists.newArrayList();
                for (String lineItem : order.getLineItems()) {
                    TranscriptItem lineTranscript = findTranscript(lineItem, true, transcripts);
                    if (lineTranscript == null) {
                        complete = false;
                        continue;
                    }
                    lineItems.add(lineTranscript);
                }
                if (complete) {
                    groups.add(new TranscriptGroup(record, lineItems, getUserId()));
                }
            }
        }
        return groups;
    }

    /**
     * Returns the last matching item in list order, not the first; with requireCompletion only
     * items with a completion date count.
     */
    private TranscriptItem findTranscript(String courseCode, boolean requireCompletion, List<TranscriptItem> list) {
        TranscriptItem found = null;
        for (TranscriptItem item : list) {
            if (item.getCourseId().equals(courseCode) && (!requireCompletion || item.getCompletionDate() != null)) {
                found = item;
            }
        }
        return found;
    }

    private List<TranscriptItem> loadTranscripts(Connection connection) {
        return createMappingDao(connection).findTranscripts(this.context, getUserId(), collectCatalogIds());
    }

    @Override
    protected Set<String> loadTargetIds(Connection connection) {
        // Narrows targetIds to the codes returned by SettingsQueries.listCompetencyCodesIn.
        return Sets.newHashSet(SettingsQueries.listCompetencyCodesIn(connection, new ArrayList(this.targetIds)));
    }

    GrantQueryDao createEnrollmentDao(Connection connection) {
        return new GrantQueryDao(connection);
    }

    protected Collection<EnrollmentRecord> filterRecords(Collection<EnrollmentRecord> collection, final EnrollmentService enrollmentService) {
        // Guava's Collections2.filter returns a live view, so the predicate runs each time the
        // result is read, not once here.
        return Collections2.filter(collection, record -> hasActiveEntry(enrollmentService, record));
    }

    private boolean hasActiveEntry(EnrollmentService enrollmentService, EnrollmentRecord record) {
        // Checks only the entry keyed by the job's courseId, not entries for equivalent courses.
        return enrollmentService.isActive(record.entries.get(this.courseId));
    }
}
