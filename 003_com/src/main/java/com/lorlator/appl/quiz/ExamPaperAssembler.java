/*
 * Builds the question set for one exam attempt. It resolves a root assessment, derives a question
 * target from the percentage, then walks the root's sections in order, drawing items from each
 * section's pools, optionally shuffling them and writing them under the attempt id. Before
 * selection, each section's page from SectionDao is persisted as a copy, and its items decide
 * which candidates count as reused. The selected count carries across sections, so earlier
 * sections claim the target first, and AttemptLimitException(-1, -1) is thrown if the walk ends
 * below it.
 */
package com.lorlator.appl.quiz;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.ap.assessment.Assessment;
import com.lorlator.appl.ap.assessment.PageConfig;
import com.lorlator.appl.ap.assessment.PageSection;
import com.lorlator.appl.quiz.ItemStore;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.LanguageMapLoader;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.records.SectionDao;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.exceptions.ApiException2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ExamPaperAssembler {
    /**
     * Id as given by the caller; root resolution starts from it, while section pages are looked up
     * under this id rather than the root.
     */
    private final String assessmentId;
    /**
     * Attempt that receives the persisted page copies, inserted items and saved sections.
     */
    private final String attemptId;
    /**
     * On a 0–100 scale; it scales both the overall target and each pool's quota of new items.
     */
    private final float percentage;
    /**
     * When true, each section's chosen items are shuffled with the shared Random before insertion;
     * it is also passed to saveAll.
     */
    private final boolean shuffle;
    /**
     * Passed unchanged to pool loading and to saveAll.
     */
    private final Timestamp timestamp;

    public ExamPaperAssembler(final String assessmentId, final String attemptId, final float percentage, final boolean shuffle, final Timestamp timestamp) {
        this.assessmentId = assessmentId;
        this.attemptId = attemptId;
        this.percentage = percentage;
        this.shuffle = shuffle;
        this.timestamp = timestamp;
    }

    /**
     * Throws AttemptLimitException with the pool id and section number when a pool has fewer
     * candidates than its count, and with -1, -1 when the target is still unmet at the end.
     */
    public void assemble(final Connection connection, final RequestContext requestContext, final ESignature2 signature) throws SQLException, ApiException2, AttemptLimitException {
        // One generator for the whole call, so pool loading and shuffling draw from the same
        // sequence.
        final Random random = new Random();
        final String rootId = this.resolveRoot(connection, this.assessmentId);
        final boolean allowSkip = Exam.allowSkip();
        final Assessment assessment = Assessment.load(connection, rootId);
        // Rounded share of the root's question count, e.g. 30 questions at 15% gives 4.5, which
        // rounds to a target of 5.
        final int target = Math.round(Assessment.getQuestionCount(connection, rootId) * this.percentage / 100.0f);
        // Counts only items taken as new within a pool's quota; fill-ups from reused, unscanned or
        // passed items do not raise it.
        int selected = 0;
        final List<PageConfig> sections = assessment.getSections();
        Collection languages = Lists.newArrayList();
        // Languages are loaded only when there are sections, and the same list goes to every pool
        // load and saveAll call.
        if (!sections.isEmpty()) {
            languages = FluentIterable.from(new LanguageMapLoader(connection, null, null).getLanguages(rootId)).transform(LocalizedEntity.TO_PAIR).toList();
        }
        int sectionIndex = 0;
        while (sectionIndex < sections.size()) {
            // Section numbers are 1-based while the list index is 0-based.
            final int sectionNo = sectionIndex + 1;
            final PageConfig page = SectionDao.findSection(connection, this.assessmentId, sectionNo);
            // The copy is persisted before selection, and the page's items become the existing
            // list that candidates are checked against.
            page.persistCopy(connection, this.attemptId, requestContext, signature);
            final List<PageSection> existing = page.getSections();
            final List<PageSection> chosen = new ArrayList<>();
            final PageConfig section = sections.get(sectionIndex);
            sectionDone:
            {
                // Disabled sections skip selection and are saved with the flag false at the end of
                // this block.
                if (section.isEnabled()) {
                    // The allocation pairs lists by index: pageNumbers gives the pool id and
                    // offsets the number of items to take from that pool.
                    final SignaturePlacement placement = ItemStore.getAllocation(connection, rootId, sectionNo);
                    final List<Integer> pageNumbers = placement.getPageNumbers();
                    final List<Integer> offsets = placement.getOffsets();
                    enabledDone:
                    {
                        // Once the target is reached, an enabled section gets no new items and is
                        // only saved with the flag true.
                        if (selected < target) {
                            int poolIndex = 0;
                            while (true) {
                                poolsDone:
                                {
                                    if (poolIndex < pageNumbers.size()) {
                                        final int poolId = pageNumbers.get(poolIndex);
                                        final int count = offsets.get(poolIndex);
                                        // Each pool is loaded per section with the shared Random,
                                        // the timestamp and the language list.
                                        final List<PageSection> candidates = PageListLoader.load(connection, poolId, random, this.timestamp, rootId, sectionNo, languages);
                                        notEnough:
                                        {
                                            poolDone:
                                            {
                                                takeFirst:
                                                {
                                                    // A pool shorter than its count ends the whole
                                                    // assembly with AttemptLimitException carrying the
                                                    // pool id and section number.
                                                    if (candidates.size() < count) {
                                                        break notEnough;
                                                    }
                                                    // If earlier pools already met the target, the first
                                                    // count candidates are taken as they are, with no
                                                    // quota or reuse check.
                                                    if (selected >= target) {
                                                        break takeFirst;
                                                    }
                                                    int taken = 0;
                                                    int newlyTaken = 0;
                                                    int scanned = 0;
                                                    // Per-pool quota of new items, e.g. count 5 at 40%
                                                    // gives 2; the rest of the count comes from the fill
                                                    // step.
                                                    final int newQuota = Math.round(count * this.percentage / 100.0f);
                                                    final List<PageSection> reused = new ArrayList<>();
                                                    final List<PageSection> passed = new ArrayList<>();
                                                    int candidateIndex = 0;
                                                    while (true) {
                                                        scanDone:
                                                        {
                                                            if (candidateIndex < candidates.size()) {
                                                                final PageSection candidate = candidates.get(candidateIndex);
                                                                next:
                                                                {
                                                                    notExisting:
                                                                    {
                                                                        // The scan stops once count items are taken, and the
                                                                        // fill step then finds nothing missing.
                                                                        if (taken >= count) {
                                                                            break scanDone;
                                                                        }
                                                                        if (!existing.contains(candidate)) {
                                                                            break notExisting;
                                                                        }
                                                                        // already present on the page: kept aside as a fallback
                                                                        reused.add(candidate);
                                                                        // When Exam.allowSkip() is true a reused candidate
                                                                        // is skipped for now; otherwise it falls through and
                                                                        // may also be taken as new.
                                                                        if (!allowSkip) {
                                                                            break notExisting;
                                                                        }
                                                                        break next;
                                                                    }
                                                                    // A candidate passed over here still advances the
                                                                    // scanned counter, so it is kept aside as the last
                                                                    // source of the fill step below.
                                                                    if (selected >= target || newlyTaken >= newQuota) {
                                                                        // The reused check keeps an item from landing in
                                                                        // both fallback lists.
                                                                        if (!reused.contains(candidate)) {
                                                                            passed.add(candidate);
                                                                        }
                                                                        break next;
                                                                    }
                                                                    // Taking a candidate advances the pool's taken and
                                                                    // new counters and the attempt-wide selected count
                                                                    // together.
                                                                    chosen.add(candidate);
                                                                    ++newlyTaken;
                                                                    ++selected;
                                                                    ++taken;
                                                                }
                                                                // Skipped and passed candidates advance scanned too,
                                                                // so candidates from this index on are the unscanned
                                                                // ones used by the fill step.
                                                                ++scanned;
                                                                ++candidateIndex;
                                                                // With allowSkip false the scan ends after one
                                                                // candidate.
                                                                if (allowSkip) {
                                                                    continue;
                                                                }
                                                            }
                                                        }
                                                        // fill what is still missing, first from the kept-aside items, then from the unscanned ones
                                                        final int missing = count - taken;
                                                        fillDone:
                                                        {
                                                            fillRest:
                                                            {
                                                                if (missing <= 0) {
                                                                    break fillDone;
                                                                }
                                                                // Example: count 5, quota 2, eight fresh candidates:
                                                                // two are taken, six go to passed, scanned reaches 8
                                                                // and missing is 3; reused is empty, unscanned is
                                                                // min(3, 0) = 0, and the first three passed items
                                                                // complete the five.
                                                                if (reused.size() < missing) {
                                                                    break fillRest;
                                                                }
                                                                // When reused alone covers the gap, only its first
                                                                // missing items are added.
                                                                chosen.addAll(reused.subList(0, missing));
                                                                if (!allowSkip) {
                                                                    break fillRest;
                                                                }
                                                                break fillDone;
                                                            }
                                                            chosen.addAll(reused);
                                                            // Capped by the candidates left after scanned;
                                                            // passed then supplies whatever reused and unscanned
                                                            // still leave missing.
                                                            final int unscanned = Math.min(missing - reused.size(), candidates.size() - scanned);
                                                            chosen.addAll(candidates.subList(scanned, scanned + unscanned));
                                                            chosen.addAll(passed.subList(0, missing - reused.size() - unscanned));
                                                        }
                                                        // With allowSkip true control goes on to the next
                                                        // pool; with it false the scan loop is left and the
                                                        // first count candidates are added below.
                                                        if (!allowSkip) {
                                                            break;
                                                        }
                                                        break poolDone;
                                                    }
                                                }
                                                // Reached when the target was already met before
                                                // this pool, and also after the fill when allowSkip
                                                // is false.
                                                chosen.addAll(candidates.subList(0, count));
                                                if (!allowSkip) {
                                                    break notEnough;
                                                }
                                            }
                                            // The pool loop repeats with the next index; once past
                                            // the last pool, the collected items are shuffled and
                                            // inserted.
                                            ++poolIndex;
                                            if (!allowSkip) {
                                                break poolsDone;
                                            }
                                            continue;
                                        }
                                        throw new AttemptLimitException(poolId, sectionNo);
                                    }
                                }
                                // Shuffling runs once per section over the items of all its pools,
                                // so items from different pools are mixed together.
                                if (this.shuffle) {
                                    Collections.shuffle(chosen, random);
                                }
                                section.insertSections(connection, this.attemptId, chosen, requestContext);
                                if (!allowSkip) {
                                    break;
                                }
                                // With allowSkip true a section that received items is not passed
                                // to saveAll.
                                break enabledDone;
                            }
                        }
                        // Enabled sections reached after the target are saved with the flag true.
                        section.saveAll(connection, this.attemptId, true, this.shuffle, this.timestamp, requestContext, languages);
                    }
                    if (allowSkip) {
                        break sectionDone;
                    }
                }
                // Disabled sections are saved with the flag false; with allowSkip false this also
                // runs for enabled ones.
                section.saveAll(connection, this.attemptId, false, this.shuffle, this.timestamp, requestContext, languages);
            }
            ++sectionIndex;
            if (!allowSkip) {
                break;
            }
        }
        // Uses selected, so items added only by filling do not count toward the target.
        if (target > selected) {
            throw new AttemptLimitException(-1, -1);
        }
    }

    // Follows getSelectedLabel() from the given id until an assessment reports isAllowSkip() or has no further id.
    private String resolveRoot(final Connection connection, final String s) throws ApiException2 {
        // With the flag false only one step is taken: the result is the selected label if present,
        // else the given id.
        final boolean allowSkip = Exam.allowSkip();
        String result = null;
        String current = s;
        // With the flag true, e.g. A names B and B names C, which reports isAllowSkip(), so C is
        // returned.
        while (result == null) {
            final Assessment assessment = Assessment.load(connection, current);
            if (!assessment.isAllowSkip()) {
                final String next = assessment.getSelectedLabel();
                if (next != null) {
                    current = next;
                    if (!allowSkip) {
                        result = current;
                    }
                } else {
                    result = current;
                }
                if (!allowSkip) {
                    result = current;
                }
            } else {
                result = current;
            }
            if (!allowSkip) {
                break;
            }
        }
        return result;
    }
}
