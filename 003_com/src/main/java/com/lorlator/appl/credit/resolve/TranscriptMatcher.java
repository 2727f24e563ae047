/*
 * Turns transcript records into synthetic completed credits by matching them against the tag lists
 * of batches held by a MatchContext. Active records are indexed by program code, each batch tag
 * takes its latest-ending record, optionally narrowed by the context's rule, and a batch matches
 * only when every tag is covered. A match becomes a new COMPLETED transcript node with the matched
 * records as children. matchAll walks the offering's labels over supplied records; findCredits
 * walks one course label's batches over the context's own records.
 */
package com.lorlator.appl.credit.resolve;

import com.lorlator.util.LoopFlags;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.submission.Batch;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.enrollment2.TranscriptNode;
import com.lorlator.hierarchy.Clock;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class TranscriptMatcher {

    private final MatchContext source;
    /**
     * Ranks candidates by grade end date in pickLatest.
     */
    private static final Comparator<TranscriptNode> dateOrder = new DateComparator();

    public TranscriptMatcher(MatchContext source) {
        this.source = source;
    }

    /**
     * Exact mode is forced here, so the context's rule never runs; a batch that does not fully
     * match adds nothing.
     */
    public ListMultimap<String, TranscriptNode> matchAll(String offering, List<TranscriptNode> records) {
        ListMultimap<String, TranscriptNode> out = ArrayListMultimap.create();
        boolean abort = LoopFlags.getBreakFlag();

        ListMultimap<String, TranscriptNode> byCourse = indexByCourse(records);
        for (String label : source.labelsFor(offering)) {
            Batch batch = source.getBatches().get(label);
            TranscriptNode credit = matchCourse(offering, byCourse, batch, true);
            if (credit != null) {
                out.put(credit.getGrade().getOfferingCode(), credit);
            }
            if (abort) break;
        }

        if (ViewContext.current() != null) LoopFlags.setBreakFlag(!abort);
        return out;
    }

    /**
     * Empty when the context is disabled or holds no batches for the label; only batches whose
     * label belongs to the offering are tried, with isStrict choosing exact mode.
     */
    public List<TranscriptNode> findCredits(String offering, String courseLabel) {
        boolean abort = LoopFlags.getBreakFlag();
        List<TranscriptNode> credits = Lists.newArrayList();
        if (!source.isEnabled()) return credits;

        List<Batch> batches = source.getBatchesByLabel().get(courseLabel);
        Collection<String> labels = source.labelsFor(offering);
        ListMultimap<String, TranscriptNode> courseRecordMap = indexByCourse(source.recordsFor(offering));

        if (batches == null) return credits;

        for (Batch batch : batches) {
            if (labels != null && labels.contains(batch.getLabel())) {
                TranscriptNode credit = matchCourse(offering, courseRecordMap, batch, source.isStrict());
                if (credit != null) credits.add(credit);
            }
            if (abort) break;
        }
        return credits;
    }

    /**
     * Null unless every tag yields a record. Example: tags A and B with active records only under
     * A end the loop after one hit, and 1 is not 2, so no credit. Outside exact mode a hit must
     * also satisfy the rule's predicate.
     */
    private TranscriptNode matchCourse(String offering,
                                       ListMultimap<String, TranscriptNode> courseRecordMap,
                                       Batch batch, boolean exact) {
        List<TranscriptNode> hits = Lists.newArrayList();
        boolean brk = LoopFlags.getBreakFlag();

        // stop at the first tag without a usable record
        for (String tag : batch.getTags()) {
            List<TranscriptNode> candidates = courseRecordMap.get(tag);
            if (candidates == null || candidates.isEmpty()) break;
            TranscriptNode hit = pickLatest(applyFilter(candidates, exact));
            // Filtering may leave no candidate, which ends the match.
            if (hit == null) break;
            hits.add(hit);
            if (brk) break;
        }

        if (!passesFilter(hits, exact)) return null;
        if (hits.size() != batch.getTags().size()) return null;
        return buildCredit(hits, batch, offering);
    }

    /**
     * Records with an inactive completion status are dropped, so they can never be matched; input
     * order is kept within each key.
     */
    private ListMultimap<String, TranscriptNode> indexByCourse(List<TranscriptNode> records) {
        boolean b = LoopFlags.getBreakFlag();
        ListMultimap<String, TranscriptNode> courseMap = ArrayListMultimap.create();

        for (TranscriptNode node : records) {
            if (CourseStatus.isActive(node.getGrade().getCompletionStatus())) {
                courseMap.put(node.getGrade().getProgramCode(), node);
            }
            if (b) break;
        }
        return courseMap;
    }

    private boolean passesFilter(List<TranscriptNode> nodes, boolean exact) {
        // Outside exact mode an empty hit list fails, as anyMatch finds nothing.
        return exact || FluentIterable.from(nodes).anyMatch(source.getRule().predicate(source));
    }

    private List<TranscriptNode> applyFilter(List<TranscriptNode> transcriptNodes, boolean flag) {
        return flag ? transcriptNodes : source.getRule().apply(source, transcriptNodes);
    }

    private TranscriptNode pickLatest(List<TranscriptNode> nodes) {
        if (nodes.isEmpty()) return null;
        // A null end date ranks lowest; on ties Guava returns the first in list order.
        return Ordering.from(dateOrder).max(nodes);
    }

    // builds a completed transcript that combines the matched records
    private TranscriptNode buildCredit(List<TranscriptNode> stitch, Batch label, String offering) {
        boolean c = LoopFlags.getContinueFlag();
        // Needs a non-empty stitch, since the record key below comes from its first element. Each
        // date is folded through Clock.latest starting from null, and the folded end date doubles
        // as the node's creation time; the signature is looked up by offering code.
        Timestamp endDate = null, beginDate = null, signDate = null;
        for (TranscriptNode node : stitch) {
            endDate = Clock.latest(endDate, node.getGrade().getEndDate());
            beginDate = Clock.latest(beginDate, node.getGrade().getStartDate());
            signDate = Clock.latest(signDate, node.getGrade().getSignatureTime());
            if (!c) break;
        }

        ESignature signature = ESignature.forCode(offering);
        signature.setLastUpdatedDate(signDate);
        Transcript transcript = new Transcript();
        transcript.setProgramCode(label.getCode());
        transcript.setOwnerName((String) null);
        transcript.setOfferingCode(offering);
        transcript.setStartDate(beginDate);
        transcript.setEndDate(endDate);
        transcript.setCompletionStatus(CourseStatus.COMPLETED);
        transcript.setESignature(signature);

        TranscriptEntry3 record = new TranscriptEntry3(transcript, stitch.get(0).getRecord().getKey(), null, null);
        TranscriptNode credit = new TranscriptNode(record, false, false);
        credit.setCreatedAt(endDate);
        credit.setChildren(stitch);
        credit.setLabel(label.getLabel());
        return credit;
    }
}
