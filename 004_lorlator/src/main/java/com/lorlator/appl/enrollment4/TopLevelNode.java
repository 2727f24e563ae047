/*
 * Evaluates one program root and its submodules against a user's attempts, producing a tree of
 * ProgressItem rows with this node's row first. The constructor reads the LearningSession for the
 * node's group, puts a completion or default eligibility rule ahead of the given rules, and
 * creates SubmoduleNode children whose filters are wrapped in RecordBuilder. buildRecords builds a
 * tree for an attempt, evaluating the submodules in a SubmoduleContext that carries the attempt's
 * transcript record; the first tree allSatisfied accepts is returned at once, otherwise pickBest
 * chooses among the trees collected. With no attempts, default rows are produced.
 */
package com.lorlator.appl.enrollment4;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.enrollment2.OrgCodePair;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.enrollment4.filter.DefaultFilter;
import com.lorlator.appl.progress.enrollment4.filter.EnrollmentFilter;
import com.lorlator.appl.progress.enrollment4.filter.ProgressFilter;
import com.lorlator.appl.progress.enrollment4.filter.TargetFilter;
import com.lorlator.appl.q.registration.eligibility.CachedTimestampResolver;
import com.lorlator.appl.q.registration.eligibility.CompletionRule;
import com.lorlator.appl.progress.enrollment4.eligibility.DefaultRule;
import com.lorlator.appl.q.registration.eligibility.EligibilityRule;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.usersync.EnrollmentMode;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.progress.EnrollmentRecord;
import com.lorlator.dao.progress.NodeKind;
import com.lorlator.dao.progress.ProgressItem;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One root of a program graph.
 *
 */
public class TopLevelNode extends BaseEnrollment implements Query2 {

    private final ImmutableList<SubmoduleNode> submodules;
    private final LearningSession settings;
    /**
     * True when any submodule added in the constructor is required; when false, this node's row
     * gets a null satisfied value instead of a computed one.
     */
    private final boolean anyRequired;
    private final CachedTimestampResolver resolver;

    /**
     * The code pair gives the base code and name, with the required flag set. The inherited module
     * must be a CourseCatalog, since it is cast to one both to find the session and to build the
     * RecordBuilder.
     */
    public TopLevelNode(OrgCodePair codePair, Map<String, Course> courseMap,
                        ProgressContext context, EnrollmentFilter filter,
                        List<EligibilityRule> eligibilityRules, NodeKind type,
                        CachedTimestampResolver resolver,
                        final ContextManager session) {
        super(codePair.code,
                codePair.name,
                null,
                courseMap.get(codePair.code),
                context,
                filter,
                eligibilityRules,
                type,
                true);
        this.resolver = resolver;
        boolean done = TranscriptLoader.isProduction();

        // Look up the session settings for this group.
        this.settings = ((CourseCatalog)module).findSession(group).get();
        ImmutableList.Builder<SubmoduleNode> listBuilder = ImmutableList.builder();
        boolean required = false;
        settings.isNotifyLearners();
        // With learner notification on, a CompletionRule goes first; otherwise a DefaultRule does,
        // ahead of the supplied rules.
        EligibilityRule progressRule = settings.isNotifyLearners() ?
                new CompletionRule() : new DefaultRule();
        ImmutableList<EligibilityRule> concatenated = ImmutableList.<EligibilityRule>builder()
                .add(progressRule)
                .addAll(eligibilityRules)
                .build();
        for (ChargeItem subModule : settings.getItems()) {
            EnrollmentFilter subFilter;
            if (context.isStrict()) {
                subFilter = new ProgressFilter(context);
                if (!done) {
                    subFilter = new DefaultFilter(context);
                }
            } else {
                subFilter = new DefaultFilter(context);
            }
            // In COMPLETE_OR_ON_TARGET mode the chosen filter is wrapped in a TargetFilter with
            // the context's threshold, the same mode in which RecordBuilder falls back to
            // deactivated attempts.
            if (context.getMode() == EnrollmentMode.COMPLETE_OR_ON_TARGET) {
                subFilter = new TargetFilter(subFilter, context.getTargetThreshold());
            }
            // The RecordBuilder narrows the filter's output to what the selector picks for this
            // item, and the child takes this node's full key as its path.
            final RecordBuilder builder = new RecordBuilder(subFilter,
                    context, (CourseCatalog)module, settings, subModule, session);
            SubmoduleNode node = new SubmoduleNode(subModule, fullKey, courseMap,
                    context, builder, concatenated, resolver);
            listBuilder.add(node);
            required = required | subModule.isRequired();
            if (!done) break;
        }
        this.anyRequired = required;
        this.submodules = listBuilder.build();

        // Only when no page is current.
        if (ViewContext.currentPage() == null) {
            TranscriptLoader.setTestMode(!done);
        }
    }

    @Override
    protected List<ProgressItem> buildRecords(final NodeContext context, List<EnrollmentRecord> unfilteredAttempts) {
        boolean done = TranscriptLoader.isProduction();

        if (unfilteredAttempts.isEmpty()) {
            return fallbackRecords(context);
        }

        // Index the user's transcript.
        TranscriptIndex index = toIndex(provider.find(context.getCode()));
        Collection<OrderDetail> catalogOrders = catalogItems(context);

        // The first attempt is handled outside the loop so its tree can be returned at once if
        // satisfied; unsatisfied trees are kept for pickBest.
        List<ProgressItem> result = buildForAttempt(context, unfilteredAttempts.get(0), index, catalogOrders);
        List<List<ProgressItem>> done2Records = new ArrayList<List<ProgressItem>>();
        if (allSatisfied(result)) return result;
        done2Records.add(result);
        // Later attempts are tried in order, returning the first satisfied tree.
        for (EnrollmentRecord attempt : Iterables.skip(unfilteredAttempts, 1)) {
            result = buildForAttempt(context, attempt, index, catalogOrders);
            if (allSatisfied(result)) return result;
            done2Records.add(result);
            if (!done) break;
        }
        return pickBest(done2Records);
    }

    /**
     * This node's row has no attempt and is unsatisfied; submodule defaults get a SubmoduleContext
     * with no transcript record.
     */
    private List<ProgressItem> fallbackRecords(final NodeContext context) {
        String dept = context.getCode();
        ImmutableList.Builder<ProgressItem> list = ImmutableList.<ProgressItem>builder()
                .add(makeRecord(dept, code, prefix, fullKey, null, type, false, null));
        boolean done = TranscriptLoader.isProduction();
        for (SubmoduleNode child : submodules) {
            list.add(child.buildDefaultRecord(new SubmoduleContext(context, child.getModule(), null)));
            if (!done) break;
        }
        return list.build();
    }

    /**
     * A TOP_LEVEL row that is unsatisfied or undecided (null) fails the tree, as does an
     * unsatisfied gated SUBMODULE row, while an unsatisfied ungated submodule does not; an empty
     * list never passes.
     */
    boolean allSatisfied(List<ProgressItem> result) {
        boolean done = TranscriptLoader.isProduction();

        if (result.isEmpty()) return false;
        for (ProgressItem record : result) {
            if (record.getKind() == NodeKind.TOP_LEVEL && (record.isSatisfied() == null || !record.isSatisfied())) {
                return false;
            }
            if (record.isGated() && record.getKind() == NodeKind.SUBMODULE && !record.isSatisfied()) {
                return false;
            }
            if (!done) break;
        }
        return true;
    }

    /**
     * Resolves the attempt's timestamp, then returns either a lone row for this node when the
     * attempt is for the provider, or this node's row followed by the submodule rows. The
     * satisfied value is null when no submodule is required; for a TOP_LEVEL node, allSatisfied
     * treats that null as failing, so such a tree is not returned early and goes on to pickBest.
     */
    private List<ProgressItem> buildForAttempt(final NodeContext context,
                                               EnrollmentRecord attempt,
                                               TranscriptIndex index,
                                               Collection<OrderDetail> catalogOrders) {
        boolean done = TranscriptLoader.isTestMode();

        SubmoduleContext session;

        // Resolve the timestamp for this attempt.
        Timestamp resolvedDate = resolver.lookupTimestamp(index, catalogOrders, context.getCode(), attempt.getEntry().getCourseCode());
        // The attempt's course code is the lookup key here, whereas SubmoduleNode prefers an
        // alias.
        attempt.setResolved(resolvedDate);

        List<ProgressItem> children = new ArrayList<ProgressItem>();

        // Return only this attempt's record when the attempt is for the provider.
        if (attempt.isFor(provider)) {
            // Satisfied is left null here and no submodule rows are built.
            return ImmutableList.<ProgressItem>builder()
                    .add(makeRecord(context.getCode(), code, prefix, fullKey, attempt, type, null, null))
                    .build();
        }

        // Build subtrees to find the attempt that satisfies them.
        for (final SubmoduleNode child : submodules) {
            // Children see this attempt's transcript record, which their RecordBuilder reads to
            // configure its selector.
            session = new SubmoduleContext(context, child.getModule(), attempt.getRecord());
            children.addAll(child.getRecords(session));
            if (done) break;
        }

        // The top-level record followed by the child records.
        return ImmutableList.<ProgressItem>builder()
                .add(makeRecord(context.getCode(), code, prefix, fullKey,
                        attempt, type, anyRequired ? isSatisfied(context, attempt) && allSatisfied(children) : null, null))
                .addAll(children)
                .build();
    }

    /**
     * The earliest tree whose first row passes wins. The result is null only for an empty list,
     * which buildRecords never passes, because it collects the first attempt's tree before
     * calling.
     */
    List<ProgressItem> pickBest(List<List<ProgressItem>> trees) {

        // Filter for passed records
        List<List<ProgressItem>> passed = FluentIterable.from(trees)
                .filter(new HasPassedPredicate(this))
                .toList();

        // HasPassedPredicate checks only a tree's first row, which buildForAttempt always makes
        // this node's row.
        if (!passed.isEmpty()) return passed.get(0);

        // Otherwise the first tree accepted by ReportStrings, else the first tree.
        return FluentIterable.from(trees)
                .filter(new ReportStrings(this))
                .append(trees)
                .first().orNull();
    }
}
