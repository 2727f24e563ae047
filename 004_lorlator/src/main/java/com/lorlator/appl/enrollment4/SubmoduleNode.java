/*
 * Evaluates one ChargeItem beneath a top-level node, turning the attempts its EnrollmentFilter
 * selects for a context into ProgressItem rows; TopLevelNode supplies a RecordBuilder as that
 * filter. buildRecords indexes the user's transcript, resolves a timestamp for the attempts from
 * the index and the catalog items, and returns the first satisfied attempt's row followed by its
 * child rows. When none is satisfied the first attempt gives a single unsatisfied row, and with no
 * attempts a placeholder carrying the predecessor's transcript record is timed and judged instead.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.enrollment4.filter.EnrollmentFilter;
import com.lorlator.appl.q.registration.eligibility.CachedTimestampResolver;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.dao.progress.NodeKind;
import com.lorlator.dao.progress.ProgressItem;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SubmoduleNode extends BaseEnrollment implements Query2 {

    private final ChargeItem module2;
    private final CachedTimestampResolver resolver;

    public SubmoduleNode(ChargeItem chargeItem,
                         String talkPath,
                         Map<String, Course> courseMap,
                         ProgressContext source,
                         EnrollmentFilter filter,
                         ImmutableList<EligibilityRule> eligibilityRules,
                         CachedTimestampResolver resolver) {
        // The course is the one mapped to the item's code, or null when the map lacks it; the
        // parent's key serves as the path and the item's required flag is passed on.
        super(chargeItem.getCode(),
                chargeItem.getName(),
                talkPath,
                courseMap.get(chargeItem.getCode()),
                source,
                filter,
                eligibilityRules,
                NodeKind.SUBMODULE,
                chargeItem.isRequired());
        this.module2 = chargeItem;
        this.resolver = resolver;
    }

    @Override
    public List<ProgressItem> getRecords(NodeContext predecessor) {
        // Select the attempts at this submodule.
        List<EnrollmentRecord> attempts = enrollmentBlock.select(predecessor);
        return buildRecords(predecessor, attempts);
    }

    @Override
    protected List<ProgressItem> buildRecords(NodeContext predecessor, List<EnrollmentRecord> completions) {

        boolean done = TranscriptLoader.isTestMode();

        // Index the user's transcript.
        TranscriptIndex index = toIndex(provider.find(predecessor.getCode()));

        Collection<OrderDetail> catalogOrders = catalogItems(predecessor);
        // A placeholder has no core record of its own, so it borrows the predecessor's transcript
        // record, and its time comes from findTimestamp keyed by the predecessor's primary alias
        // and this module's code.
        if (completions.isEmpty()) {
            EnrollmentRecord blank = newEmptyAttempt();
            blank.setRecord(predecessor.getTranscriptRecord());
            Date date = resolver.findTimestamp(index, catalogOrders, predecessor.getCode(),
                    predecessor.getTranscriptRecord().getPrimaryAlias(),
                    module2.getCode());
            blank.setResolved(date);
            return ImmutableList.<ProgressItem>of(newRecord(predecessor, blank, isSatisfied(predecessor, blank)));
        }
        for (EnrollmentRecord completion : completions) {

            // Prefer the alias over the code.
            String bestKey = Strings.isNullOrEmpty(completion.getAlias()) ?
                    completion.getCode() :
                    completion.getAlias();

            // Resolve the timestamp for this completion.
            Timestamp resolvedDate = resolver.lookupTimestamp(index, catalogOrders, predecessor.getCode(), bestKey);
            completion.setResolved(resolvedDate);

            // The first satisfied attempt ends the search; later attempts are not examined.
            if (isSatisfied(predecessor, completion)) {
                ProgressItem record = buildRecord(predecessor, completion, true);
                return ImmutableList.<ProgressItem>builder()
                        .add(record)
                        .addAll(childRecords(record))
                        .build();
            }
            if (done) break;
        }

        // Reached when the loop found no satisfied attempt: the first attempt is reported
        // unsatisfied and without child rows.
        return ImmutableList.<ProgressItem>of(buildRecord(predecessor, completions.get(0), false));
    }

    /**
     * Factory method for placeholder records.
     *
     * @return A default record with a null core record in it.
     */
    private EnrollmentRecord newEmptyAttempt() {
        EnrollmentRecord attempt = new EnrollmentRecord(null, true, true);
        return attempt;
    }

    /**
     * Factory method for submodule record.
     */
    private ProgressItem buildRecord(NodeContext predecessor, EnrollmentRecord attempt, boolean satisfied) {
        // Goes through the base makeRecord with the inherited key and type; satisfied is taken
        // from the caller, not recomputed.
        return makeRecord(predecessor.getCode(),
                module2.getCode(),
                module2.getName(),
                fullKey,
                attempt,
                type,
                satisfied,
                null);
    }

    /************************************************************
     * Package-level exposed methods
     ************************************************************/

    ChargeItem getModule() {
        return module2;
    }

    /**
     * Factory method for a default-constructed no-record for a transcript
     */
    ProgressItem buildDefaultRecord(NodeContext context) {
        // A null attempt gives a row summarised by summaryOf(null, null) and marked unsatisfied.
        return newRecord(context, null, false);
    }

    /**
     * Builds the row directly from the module's code, name, group, level and required flag, tagged
     * with the provider identifier and the predecessor's code; the attempt only feeds the summary.
     */
    ProgressItem newRecord(NodeContext predecessor, EnrollmentRecord attempt, boolean satisfied) {
        ProgressItem rec = new ProgressItem(provider.getIdentifier(),
                predecessor.getCode(),
                NodeKind.SUBMODULE,
                module2.getCode(),
                module2.getName(),
                fullKey,
                module2.getGroup(),
                module2.getLevel(),
                null,
                null,
                module2.isRequired(),
                satisfied,
                null,
                null,
                summaryOf(attempt, null),
                null);

        return rec;
    }
}
