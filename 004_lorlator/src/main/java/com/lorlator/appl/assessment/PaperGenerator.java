/*
 * Builds the answer rows of a template assessment from a source assessment. The generator first
 * walks location links from the start id to a root assessment. For each top-level question of that
 * root, it copies the matching source question into the template and fills the copy with rows
 * drawn per action of the question's position binding. Picks are limited by a quota derived from
 * the percent, and rows already among the source answers are held back as fillers. An exception is
 * raised when an action cannot supply enough rows or the overall quota is missed.
 */
package com.lorlator.appl.assessment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.ar.assessment.Assessment;
import com.lorlator.appl.ar.assessment.PdfRow;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.ar.permissions.AssignmentDao;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.ExportBundle;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.signoff.QuestionRepository;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PaperGenerator {

	private final String startId;
	private final String templateId;
	private final float percent;
	private final boolean shuffle;
	private final Timestamp date;
	
	// when set, rows not among the existing answers are always taken, ignoring the per-item quota
	private final boolean flag;

	public PaperGenerator(final String startId, final String templateId, final float percent, final boolean shuffle, final Timestamp date,
			final boolean flag) {
		this.startId = startId;
		this.templateId = templateId;
		this.percent = percent;
		this.shuffle = shuffle;
		this.date = date;
		this.flag = flag;
	}

	public void generate(final Connection con, final AssessmentContext context, final SignatureContext sc) throws SQLException, AppException,
			AnswerSaveException {
		final Random random = new Random();
		
		String rootId = resolveRootId(con, startId);
		
		// The loop body runs exactly once, because it ends with the break after the final quota
		// check.
		for(final Assessment assessment = Assessment.load(con, rootId);;) {
		
			int totalScore = Assessment.totalPoints(con, rootId);
			// Overall quota of picked rows; for example, 40 total points at percent 25 gives 10.
			final int minTotal = Math.round(totalScore * percent / 100);
			int newTotal = 0;

			final List<Question> topQuestions = assessment.getItems();
			// Keys stay empty when the root has no items, and are passed to every loader and save
			// call below.
			Collection knownKeys = Lists.newArrayList();
			if (!topQuestions.isEmpty()) {
				final ExportBundle bundle = new ExportBundle(con, null, null);
				final List<LocalizedItem> knownItems = bundle.loadItems(rootId);
				knownKeys = FluentIterable.from(knownItems).transform(LocalizedItem.KEY_FUNCTION).toList();
			}

			int questionNumber = 1;
			for (int x = 0; x < topQuestions.size(); x++, questionNumber++) {
				// Source questions are looked up by start id and a 1-based number, so item x of
				// the root pairs with question number x+1.
				final Question sourceQuestion = QuestionRepository.findQuestion(con, startId, questionNumber);
				sourceQuestion.saveCopy(con, templateId, context, sc);
				final List<PdfRow> existingAnswers = sourceQuestion.getAnswers();
				final List<PdfRow> newAnswers = new ArrayList<PdfRow>();
				final Question copyQuestion = topQuestions.get(x);

				if (copyQuestion.isEnabled()) {
					final PositionBinding binding = AssignmentDao.loadBinding(con, rootId, questionNumber);
					final List<Integer> actions = binding.getValues();
					final List<Integer> maxValues = binding.getPositions();

					// Once the quota is met, later enabled questions skip row selection and are
					// saved through saveChanges with true instead.
					if (newTotal < minTotal) {
						for (int i = 0; i < actions.size(); i++) {
							final int actionId = actions.get(i).intValue();
							final int maxValue = maxValues.get(i).intValue();

							final List<PdfRow> loaded = AnswerLoader.load(con, actionId, random, date, rootId, questionNumber, knownKeys);
							// Each action must supply at least maxValue rows, which also keeps the
							// fill-up sublists below within range.
							if (loaded.size() < maxValue) {
								throw new AnswerSaveException(actionId, questionNumber);
							}

							if (newTotal < minTotal) {

								// Per-action cap on picks; for example, maxValue 8 at percent 25
								// gives 2.
								final int minCount = Math.round(maxValue * percent / 100);
								int x2 = 0;
								int picked = 0;
								final List<PdfRow> unasked = new ArrayList<PdfRow>();
								final List<PdfRow> skipped = new ArrayList<PdfRow>();

								final Iterator<PdfRow> it = loaded.iterator();
								// number of loaded rows looked at so far
								int pos = 0;
								// Only rows taken in this scan count toward newTotal; rows added
								// by the fill-up below do not.
								while (x2 < maxValue && it.hasNext()) {
									final PdfRow hu = it.next();
									if (existingAnswers.contains(hu)) {
										unasked.add(hu);
									} else if (flag) {
										newAnswers.add(hu);
										newTotal++;
										x2++;
									} else if (newTotal < minTotal && picked < minCount) {
										newAnswers.add(hu);
										picked++;
										newTotal++;
										x2++;
									} else {
										skipped.add(hu);
									}
									pos++;
								}

								// fill up the remaining places, preferring rows already answered before
								final int diff = maxValue - x2;
								// Because loaded holds at least maxValue rows, the unasked,
								// skipped and unscanned rows together always cover diff. For
								// example, maxValue 5 with x2 2 and one unasked row gives diff 3:
								// the unasked row, then two from the unscanned rest followed by
								// skipped.
								if (diff > 0) {
									if (unasked.size() >= diff) {
										newAnswers.addAll(unasked.subList(0, diff));
									} else {
										newAnswers.addAll(unasked);
										// Rows from pos onward have not been looked at yet, so
										// they top up whatever the unasked rows could not fill,
										// followed by rows skipped during the scan.
										final List<PdfRow> rest = new ArrayList<PdfRow>(loaded.subList(pos, loaded.size()));
										rest.addAll(skipped);
										newAnswers.addAll(rest.subList(0, diff - unasked.size()));
									}
								}
							} else {
								// The quota was reached by an earlier action, so the remaining
								// actions take their first maxValue rows unfiltered and uncounted.
								newAnswers.addAll(loaded.subList(0, maxValue));
							}
						}
						// Shuffling uses the same Random instance that was passed to the loaders.
						if (shuffle) {
							Collections.shuffle(newAnswers, random);
						}
						copyQuestion.saveAnswers(con, templateId, newAnswers, context);
					} else {
						copyQuestion.saveChanges(con, templateId, true, shuffle, date, context, knownKeys);
					}
				} else {
					copyQuestion.saveChanges(con, templateId, false, shuffle, date, context, knownKeys);
				}
			}

			// Raised with -1 for both arguments when the whole pass ended below the overall quota.
			if (minTotal > newTotal) {
				throw new AnswerSaveException(-1, -1);
			}
			break;
		}
	}

	/**
	 * Starts at the given id and follows location links until an assessment shows answers or has
	 * no location, returning that assessment's id.
	 */
	private String resolveRootId(final Connection con, final String explicitRootId) throws AppException {
		String result = null;
		String currentId = explicitRootId;
		
		while(result == null) {
			final Assessment assessment = Assessment.load(con, currentId);
			if(assessment.isShowAnswers()) {
				result = currentId;
			} else {
				final String location = assessment.getLocation();
				if(location != null) {
					currentId = location;
				} else {
					result = currentId;
				}
			}
		}
		
		return result;
	}

}
