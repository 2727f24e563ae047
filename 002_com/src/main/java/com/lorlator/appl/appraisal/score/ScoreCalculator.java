package com.lorlator.appl.appraisal.score;

import com.lorlator.appl.appraisal.FieldSpec;
import com.lorlator.s.compare.Item2;
import com.lorlator.util.Pair;

import java.util.List;

/**
 * Provides methods for primitive computations over collections of appraisal
 * weights and scores.
 */
public class ScoreCalculator {
  /**
   * Computes the straight average of the items in values, using spec to 
   * interpret them. Null values are skipped; returns null if none remain.
   */
  public final Float averageScores(List<String> values, FieldSpec spec) { 
    // The divisor starts at the full list size and drops by one per null, so nulls count toward
    // neither the sum nor the count; for example, scores 2, 4 and one null average to 3.
    int vals = values.size();
    float sum = 0F;
    for (String obj : values) {
      if (obj == null) {
        vals--;
        continue;
      }
      float item = spec.score(obj);
      sum += item; 
    }
    // When every value is null, or the list is empty, this returns null rather than dividing by
    // zero.
    if (vals == 0) return null;
    return new Float(sum/vals);
  }
  /**
   * Computes the weighted average of the items in values, using spec to 
   * interpret them. Special exception is made for values 
   * of type Item2, in which case spec is ignored, and the weight and
   * value of item are used.
   * Returns null if the weights sum to zero, or if a text value is met
   * without a spec.
   */
  public final Float weightedAverage(List<Pair<Float,Object>> values, FieldSpec spec) {
    float weight = 0F, sum = 0F;
    for (Pair<Float,Object> pair : values) {
      // A value that is neither a String nor an Item2 falls through both branches and adds nothing
      // to either the sum or the weight.
      if (pair.second instanceof String) {
        // The entry is straight text
        if (spec == null) 
          // no specification - can't do anything
          return null;
        String text = (String)pair.second;
        Float weightF = pair.first;
        float item = spec.score(text);
        sum += item*weightF.floatValue();
        weight += weightF.floatValue();
      } 
      if (pair.second instanceof Item2) {
        // The entry is an item in a lookup list, shared with other appraisals
        Item2 item = (Item2)pair.second;
        Float weightF = pair.first;
        sum += item.getScore()*weightF.floatValue();
        weight += weightF.floatValue();
      } 
    }
    // When every weight is zero, this returns null to avoid 0/0; negative weights could also
    // cancel to zero.
    if (weight == 0F) return null;
    // For weights 2 and 1 on scores 3 and 6, the result is (6+6)/3 = 4.
    return new Float(sum/weight);
  }
  /**
   * Computes the weighted SUM of the items in values, using spec to 
   * interpret them. Special exception is made for values 
   * of type Item2, in which case spec is ignored, and the weight and
   * value of item are used.
   * Weights are taken to have base 100, so each value contributes
   * value * weight / 100.
   * Note that computed values are not verified to sum to 100.
   */
  public static float weightedSum(List<Pair<Float,Object>> values, FieldSpec spec) {
    float sum = 0F;
    for (Pair<Float,Object> pair : values) {
      if (pair.second instanceof String) {
        // The entry is straight text
        float item = spec.score((String)pair.second);
        // The weight is read as a percentage, so weight 50 on score 4 adds 2; no scorer check is
        // made, unlike in weightedAverage.
        sum += item * (pair.first.floatValue()/100f);
      } 
      if (pair.second instanceof Item2) {
        // The entry is an item in a lookup list, shared with other appraisals
        Item2 item = (Item2)pair.second;
        sum += item.getScore() * (pair.first.floatValue()/100f);
      } 
    }
    return sum;
  } 
}
