/*
 * Scores an ordered task item by item and saves the total. recordWeightedResult loads the task's
 * item count and the learner's ItemOrder, then aggregate walks the order and returns an
 * ItemScoreCalculator holding the summed score and a pass flag. A Recorder saves that sum under
 * the interaction id. The pass flag is true only when every item is in place.
 */
package com.lorlator.appl.ad.grading;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.assessment.ordering.ItemOrder;
import com.lorlator.dao.appl.enrollment.Recorder;
import com.lorlator.dao.appl.resource.task.TaskSource;

import java.sql.Connection;

public final class ItemScoreCalculator
{
  public static final boolean recordWeightedResult(
    final Connection connection, final String interactionId,
    final int scoId, final int activityId, final String resourceId,
    final float score, final float scoreMax,
    final SignatureContext signatureContext)
  {
    final TaskSource task = TaskSource.getTask(connection, resourceId);

    final ItemOrder itemOrder = ItemOrder.load(connection,
      interactionId, scoId, activityId);

    final ItemScoreCalculator result = aggregate(task.getItemCount(),
      itemOrder, score, scoreMax);

	  final Recorder recorder = new Recorder(connection);
		recorder.saveResult(interactionId, scoId, activityId,
      result.score, 0, signatureContext);

    return result.passed;
  }

  public static ItemScoreCalculator aggregate(final int itemCount,
    final ItemOrder itemOrder, final float score, final float scoreMax)
  {
    final ItemScoreCalculator result = new ItemScoreCalculator();

    // Score and scoreMax are split evenly across items, e.g. score 10 over 4 items gives 2.5 per
    // item; a zero item count gives zeros and skips the loop, so an empty task passes with score
    // 0.
    final float weightedScore = (itemCount == 0 ? 0f : score / itemCount);
    final float weightedScoreMax = (itemCount == 0 ? 0f : scoreMax / itemCount);

    // An item counts as correct when it sits at its own position in the order
    for (int itemNumber = 1; itemNumber <= itemCount; itemNumber++)
    {
      // getOrder() is read from index zero and must hold at least itemCount entries, or this
      // throws ArrayIndexOutOfBoundsException.
      final boolean positiveResult =
        itemOrder.getOrder()[itemNumber - 1] == itemNumber;

      final float itemScore = (positiveResult ? weightedScore : weightedScoreMax);
      result.passed &= positiveResult;
      result.score += itemScore;
    }

    return result;
  }

  /**
   * Starts true so that the &= in aggregate turns it false at the first misplaced item and keeps
   * it false.
   */
  private boolean passed = true;
  private float score = 0f;

  public boolean getPassed()
  {
    return this.passed;
  }

  public float getScore()
  {
    return this.score;
  }

}
