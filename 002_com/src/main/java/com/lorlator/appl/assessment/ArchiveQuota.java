/*
 * Fills a user's copy of an assessment page by page, drawing options from per-page bundles until a
 * quota reaches a percentage of the assessment's total points. The constructor fixes the test,
 * owner, percentage, shuffle flag, deadline and retake flag. distribute resolves the root
 * assessment through its revision chain and calls saveCopy on each page's stored question for the
 * owner. For required pages it then chooses which sampled options to save. One running count of
 * selected options is shared by all pages and bundles, so earlier pages use up the quota first.
 */
package com.lorlator.appl.assessment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.ar.assessment.Assessment;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.ExportBundle;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.signoff.QuestionRepository;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.exception.AccessException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ArchiveQuota {
    private final Timestamp deadline;
    private final boolean shuffle;
    /**
     * Divided by 100 both for the overall quota in distribute and for each bundle's cap on new
     * options.
     */
    private final float percentage;
    private final String ownerId;
    private final String testId;
    private final boolean retakeAllowed;

    public ArchiveQuota(final String testId, final String ownerId, final float percentage, final boolean shuffle, final Timestamp deadline, final boolean retakeAllowed) {
        this.testId = testId;
        this.ownerId = ownerId;
        this.percentage = percentage;
        this.shuffle = shuffle;
        this.deadline = deadline;
        this.retakeAllowed = retakeAllowed;
    }

    public void distribute(final Connection c, final AssessmentContext cc, final SignatureContext sc) throws SQLException, AccessException, AnswerSaveException {
        final Random random = new Random();
        final String rootId = this.findRootId(c, this.testId);
        final Assessment assessment = Assessment.load(c, rootId);
        // Overall quota in selected options: 40 total points at 25 percent gives round(10.0) = 10,
        // and Math.round rounds halves up, so 30 points at 25 percent gives round(7.5) = 8.
        final int remaining = Math.round(Assessment.totalPoints(c, rootId) * this.percentage / 100.0f);
        int selectedPoints = 0;
        final List<Question> qs = assessment.getPages();
        Collection languages = Lists.newArrayList();
        if (!qs.isEmpty()) {
            // Language keys are loaded only when there are pages; with no pages the loop never
            // runs and the empty list goes unused.
            languages = FluentIterable.from(new ExportBundle(c, null, null).loadItems(rootId)).transform(LocalizedItem.KEY_FUNCTION).toList();
        }
        for (int i = 0; i < qs.size(); ++i) {
            final int pageNo = i + 1;
            // The page is looked up under testId rather than the root id; its answers, read after
            // saveCopy, are the options the owner already holds.
            final Question lq = QuestionRepository.findQuestion(c, this.testId, pageNo);
            lq.saveCopy(c, this.ownerId, cc, sc);
            final List<PdfRow> taken = lq.getAnswers();
            final List<PdfRow> toBeTaken = new ArrayList<PdfRow>();
            final Question q = qs.get(i);
            if (q.isRequired()) {
                final IdOrderSet bundle = BundleLoader.load(c, rootId, pageNo);
                final List<Integer> ids = bundle.getIds();
                final List<Integer> orders = bundle.getOrders();
                // This check uses the count left by earlier pages; once the quota is met, later
                // required pages go to saveChanges with the required flag set instead of getting
                // sampled options.
                if (selectedPoints < remaining) {
                    for (int j = 0; j < ids.size(); ++j) {
                        final int bundleId = ids.get(j);
                        final int entryCount = orders.get(j);
                        final List<PdfRow> srList = AnswerLoader.load(c, bundleId, random, this.deadline, rootId, pageNo, languages);
                        final int doable = srList.size();
                        // A bundle yielding fewer rows than its entry count aborts the whole
                        // distribution, reporting that bundle and page.
                        if (doable < entryCount) {
                            throw new AnswerSaveException(bundleId, pageNo);
                        }
                        if (selectedPoints >= remaining) {
                            // quota already reached: take the first entries as they come
                            toBeTaken.addAll(srList.subList(0, entryCount));
                            continue;
                        }
                        int questionNo = 0;
                        int retakenQuestionNo = 0;
                        int processed = 0;
                        // Cap on new options per bundle when retakes are not allowed: 3 entries at
                        // 50 percent gives round(1.5) = 2.
                        final int retakenQuota = Math.round(entryCount * this.percentage / 100.0f);
                        // options the user already had, used to fill up what is still missing
                        final List<PdfRow> selected = new ArrayList<PdfRow>();
                        // sampled options passed over because the quota was reached
                        final List<PdfRow> skipped = new ArrayList<PdfRow>();
                        for (final PdfRow sr : srList) {
                            // retakenQuestionNo counts only options newly taken from this bundle;
                            // once it reaches entryCount, no more rows are examined.
                            if (retakenQuestionNo >= entryCount) {
                                break;
                            }
                            // Options already held are set aside without raising selectedPoints,
                            // so they never count toward the quota.
                            if (taken.contains(sr)) {
                                selected.add(sr);
                            }
                            else if (this.retakeAllowed) {
                                toBeTaken.add(sr);
                                ++selectedPoints;
                                ++retakenQuestionNo;
                            }
                            else if (selectedPoints < remaining && questionNo < retakenQuota) {
                                toBeTaken.add(sr);
                                ++questionNo;
                                ++selectedPoints;
                                ++retakenQuestionNo;
                            }
                            else {
                                skipped.add(sr);
                            }
                            // Not reached on break, so processed ends as the index of the first
                            // row not examined.
                            ++processed;
                        }
                        // Shortfall is filled first with options the user already had, then with
                        // sampled entries not yet examined, then with those passed over, so each
                        // bundle contributes exactly entryCount options.
                        final int missing = entryCount - retakenQuestionNo;
                        // Example: entryCount 4 with two new options taken and three held options
                        // set aside gives missing 2, filled from the first two held options.
                        if (missing > 0) {
                            if (selected.size() >= missing) {
                                toBeTaken.addAll(selected.subList(0, missing));
                            }
                            else {
                                toBeTaken.addAll(selected);
                                // processed counts only entries examined in the loop, so this
                                // takes the next unexamined ones and then passed-over ones; the
                                // check above guarantees srList holds at least entryCount entries.
                                final int rest = missing - selected.size();
                                final int unexamined = Math.min(rest, srList.size() - processed);
                                toBeTaken.addAll(srList.subList(processed, processed + unexamined));
                                toBeTaken.addAll(skipped.subList(0, rest - unexamined));
                            }
                        }
                    }
                    if (this.shuffle) {
                        // Uses the same Random as the sampling and mixes the options of all
                        // bundles on the page together.
                        Collections.shuffle(toBeTaken, random);
                    }
                    q.saveAnswers(c, this.ownerId, toBeTaken, cc);
                }
                else {
                    q.saveChanges(c, this.ownerId, true, this.shuffle, this.deadline, cc, languages);
                }
            }
            else {
                q.saveChanges(c, this.ownerId, false, this.shuffle, this.deadline, cc, languages);
            }
        }
        // Checked only after every page has been saved; -1 for bundle and page marks that no
        // particular one is reported.
        if (remaining > selectedPoints) {
            throw new AnswerSaveException(-1, -1);
        }
    }
    
    // follows the revision chain until a shared assessment or one without revision is reached
    private String findRootId(final Connection c, final String testId) throws AccessException {
        String rootId = null;
        String targetId = testId;
        // Starting from testId itself, a test that is shared or has no revision is its own root;
        // otherwise each revision id is loaded in turn.
        while (rootId == null) {
            final Assessment assessment = Assessment.load(c, targetId);
            if (assessment.isShared()) {
                rootId = targetId;
            }
            else {
                final String revision = assessment.getRevision();
                if (revision != null) {
                    targetId = revision;
                }
                else {
                    rootId = targetId;
                }
            }
        }
        return rootId;
    }
}
