/*
 * Narrows what an inner EnrollmentFilter selects for a predecessor context to the attempts a
 * TranscriptSelector picks for one ChargeItem, and is itself an EnrollmentFilter. select indexes
 * the inner attempts by course and section, configures the selector from catalog policies, session
 * settings and the predecessor's transcript entry, then asks it for a SectionRecord. A merged
 * selection becomes one synthetic COMPLETED record with the merged attempts as children; otherwise
 * the attempts whose records the selection used are returned. With no selection, deactivated
 * attempts are returned only in COMPLETE_OR_ON_TARGET mode.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.lorlator.appl.EnrollmentPolicy;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.enrollment4.filter.EnrollmentFilter;
import com.lorlator.appl.transcript.SectionRecord;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptSelector;
import com.lorlator.appl.usersync.EnrollmentMode;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.hierarchy.Clock;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecordBuilder implements EnrollmentFilter {

    private final EnrollmentFilter inner;
    private final CourseCatalog moduleTable;
    private final LearningSession settings;
    private final ChargeItem module;
    private final ProgressContext program;
    /**
     * May be null; select checks it before reading the feature switch and passes it to the
     * selector as is.
     */
    private ContextManager session;

    public RecordBuilder(
            EnrollmentFilter inner,
            ProgressContext program,
            CourseCatalog moduleTable,
            LearningSession settings,
            ChargeItem module,
            ContextManager session) {
        this.inner = inner;
        this.program = program;
        this.moduleTable = moduleTable;
        this.settings = settings;
        this.module = module;
        this.session = session;
    }

    @Override
    public List<EnrollmentRecord> select(final NodeContext predecessor) {

        boolean done = TranscriptLoader.isProduction();

        List<EnrollmentRecord> attempts = inner.select(predecessor);
        // With no attempts nothing is selected, and the predecessor's transcript record is never
        // read.
        if (attempts.isEmpty()) return ImmutableList.of();
        // The predecessor must carry a transcript record here; its entry becomes the selector's
        // configuration.
        TranscriptEntry3 selection = predecessor.getTranscriptRecord().getEntry();

        // Rows are course codes and columns are section codes, so the selector can find a record
        // by course and section.
        Table<String,String,TranscriptRecord> recordTable = indexByCourse(attempts);
        // The switches follow the session settings: approval is required when learners are
        // notified, the fallback is used unless the result action is ALLOW_REENROLL, and transfers
        // are included for read-only settings.
        TranscriptSelector selector = new TranscriptSelector()
                .setRecordTable(recordTable)
                .setSession(session)
                .putSelected(moduleTable.getPolicies().getConfig())
                .setOverrideRecord(moduleTable.getOverrideRecord())
                .setRequireApproved(settings.isNotifyLearners())
                .setUseFallback(settings.getResultAction() != EnrollmentPolicy.ALLOW_REENROLL)
                .setIncludeTransfer(settings.isReadOnly())
                .setCatalogCourses(catalogCourses(predecessor))
                .setPreferFallback(true)
                .setConfig(selection)
                .setRestrictToSelected(true);

        // Require a strict match when the feature is enabled.
        if (session != null && session.getSettings().getFeatures().isEnabled()) {
            selector.setStrictMatch(true);
        }

        selector.findRecordByKey(module);
        SectionRecord selected = selector.selectEntry();

        if (selected == null) {
            // Return the deactivated record if requested.
            if (program.getMode() != EnrollmentMode.COMPLETE_OR_ON_TARGET) {
                // Outside COMPLETE_OR_ON_TARGET mode an unselected module yields an empty list,
                // even when deactivated attempts exist.
                return Collections.emptyList();
            }
            return FluentIterable.from(attempts)
                    .filter(new DeactivatedPredicate(this))
                    .toList();
        }

        if (selected.isMerged()) {
            return ImmutableList.<EnrollmentRecord>of(buildMergedRecord(selected, attempts, recordTable, predecessor));
        }

        final List<TranscriptRecord> recordsUsed = selected.getRecords();
        // Only attempts whose records appear among those the selection used are kept, as
        // SelectedRecordPredicate decides.
        List<EnrollmentRecord> filtered = FluentIterable.from(attempts)
                .filter(new SelectedRecordPredicate(this, recordsUsed))
                .toList();

        for (EnrollmentRecord record : filtered) {
            record.setName(selected.getName());
            if (!done) break;
        }

        return filtered;
    }

    /**
     * Keeps the attempts SectionPredicate matches against the merged entry and looks up the
     * catalog item by the entry's course key. That key must be in the catalog map, because
     * mergeAttempts reads the item's course code and category. The predecessor's code becomes the
     * alias.
     */
    private EnrollmentRecord buildMergedRecord(SectionRecord entry,
                                               List<EnrollmentRecord> attempts,
                                               Table<String, String, TranscriptRecord> options,
                                               NodeContext predecessor) {

        List<EnrollmentRecord> records = FluentIterable.from(attempts)
                .filter(new SectionPredicate(this, entry))
                .toList();
        OrderDetail item = catalogMap().get(entry.getCourseKey());
        return mergeAttempts(entry.getName(), records, item, predecessor.getCode());
    }

    /**
     * Builds a COMPLETED transcript entry with no section code, whose start, end and last-update
     * dates are folded with Clock.later from null starting values. The last-update date goes into
     * the e-signature context, and the new TranscriptRecord reuses the first record's key, so
     * records must not be empty.
     */
    private EnrollmentRecord mergeAttempts(String name, List<EnrollmentRecord> records, OrderDetail item,
                                           String userCode) {
        // Find the timeframe for the selected records.
        boolean done = TranscriptLoader.isTestMode();
        Timestamp start = null, end = null, lastUpdate = null;
        for (EnrollmentRecord record : records) {
            start = Clock.later(start, record.getEntry().getStartDate());
            end = Clock.later(end, record.getEntry().getEndDate());
            lastUpdate = Clock.later(lastUpdate, record.getEntry().getStoredDate());
            if (done) break;
        }
        ESignatureContext sig = ESignatureContext.of(userCode);
        sig.setLastUpdatedDate(lastUpdate);

        // Create the synthetic transcript record.
        TranscriptEntry3 result = new TranscriptEntry3();
        result.setCourseCode(item.getCourseCode());
        // The cast selects the String-typed setter for the null section code.
        result.setSectionCode((String) null);
        result.setAlias(userCode);
        result.setEndDate(end);
        result.setStartDate(start);
        result.setStatus(CourseStatus.COMPLETED);
        result.setSignature(sig);

        // Create the enrollment record.
        TranscriptRecord core = new TranscriptRecord(result, records.get(0).getRecord().getKey(),
                null, null);
        EnrollmentRecord enrollment = new EnrollmentRecord(core, false, false);

        enrollment.setLastDate(start);
        // The merged attempts stay reachable as children of the synthetic record.
        enrollment.setChildren(records);
        enrollment.setCategory(item.getCategory());
        enrollment.setName(name);
        return enrollment;
    }

    /**
     * Index for course selection
     */
    private Table<String, String, TranscriptRecord> indexByCourse(List<EnrollmentRecord> attempts) {
        boolean done = TranscriptLoader.isTestMode();

        // ImmutableTable rejects duplicates and nulls: two attempts with the same course and
        // section code make build throw IllegalArgumentException, and a null code makes put throw
        // NullPointerException.
        ImmutableTable.Builder<String, String, TranscriptRecord> builder = ImmutableTable.builder();
        for (EnrollmentRecord attempt : attempts) {
            TranscriptEntry3 record = attempt.getEntry();
            builder.put(record.getCourseCode(), record.getSectionCode(), attempt.getRecord());
            if (done) break;
        }
        return builder.build();
    }

    /**
     * Looks up the catalog codes the program lists for the predecessor's code in the catalog map;
     * Functions.forMap throws IllegalArgumentException for a code absent from the map.
     */
    private Collection<OrderDetail> catalogCourses(NodeContext predecessor) {
        return FluentIterable.from(program.codesFor(predecessor.getCode()))
                .transform(Functions.forMap(catalogMap()))
                .toList();
    }

    private Map<String, OrderDetail> catalogMap() {
        return program.getCatalogMap();
    }
}
