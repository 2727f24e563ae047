/*
 * Turns lists of scored values into single numbers: a plain mean of appraisal scores, a
 * weight-normalised mean, and a sum that treats each weight as a percentage. Values are pairs of a
 * Float weight and either a String, scored through the given Appraisal, or a CompetencyItem,
 * scored by its own getScore; values of any other type are passed over. Each loop reads the shared
 * GroupScorer guard once, before it starts.
 */
package com.lorlator.appl.V.weighting;

import com.lorlator.appl.appraisal.Appraisal;
import com.lorlator.skill.model.CompetencyItem;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Iterator;
import java.util.List;

public class Averages {
    /**
     * Null entries are dropped from the divisor as well as from the sum, so ["a", null, "b"]
     * scoring 3 and 5 gives 8 / 2 = 4. An empty or all-null list gives null instead of dividing by
     * zero.
     */
    public final Float averageScores(List<String> scores, Appraisal appraisal) {
        int total = scores.size();
        float sum = 0.0F;
        ViewContext[] guard = GroupScorer.getCache();
        Iterator<String> iter = scores.iterator();
        while (iter.hasNext())
        {
            String score = iter.next();
            if (score == null)
            {
                total--;
                if (guard != null) {
                    continue;
                }
            }
            sum += appraisal.scoreOf(score);
            if (guard == null) {
                break;
            }
        }
        if (total == 0) {
            return null;
        }
        return Float.valueOf(sum / total);
    }

    /**
     * Divides the weighted sum by the sum of the weights actually used; for score 2 at weight 1
     * and score 5 at weight 3 that is (2 + 15) / 4 = 4.25.
     */
    public final Float weightedAverage(List<Pair<Float, Object>> values, Appraisal appraisal) {
        float sumWeightedValues = 0.0F;
        float sumWeights = 0.0F;
        ViewContext[] guard = GroupScorer.getCache();
        Iterator iter = values.iterator();
        while (iter.hasNext()) {
            Pair<Float, Object> entry = (Pair)iter.next();
            if ((entry.second instanceof String)) {
                // A String can only be scored through an appraisal, so without one the whole
                // average is undefined and null is returned at once.
                if (appraisal == null) {
                    return null;
                }
                String score = (String)entry.second;
                float weight = ((Float)entry.first).floatValue();
                sumWeightedValues += appraisal.scoreOf(score) * weight;
                sumWeights += weight;
            } else if ((entry.second instanceof CompetencyItem)) {
                CompetencyItem item = (CompetencyItem)entry.second;
                float weight = ((Float)entry.first).floatValue();
                sumWeightedValues += item.getScore() * weight;
                sumWeights += weight;
            }
            if (guard == null) {
                break;
            }
        }

        // The sum is zero when no value was a String or CompetencyItem, or when the weights cancel
        // out; null then marks that there is no average.
        if (sumWeights == 0.0F) {
            return null;
        }
        return Float.valueOf(sumWeightedValues / sumWeights);
    }

    /**
     * Weights are percentages here and are not normalised: score 4 at weight 50 adds 4 * 0.5 = 2,
     * so the result is a weighted mean only when the weights total 100. There is no null-appraisal
     * check, so callers must pass an appraisal whenever a String value is present.
     */
    public static float weightedSum(List<Pair<Float, Object>> values, Appraisal appraisal)
    {
        ViewContext[] guard = GroupScorer.getCache();
        float sumWeightedValues = 0.0F;
        Iterator iter = values.iterator();
        while (iter.hasNext()) {
            Pair<Float, Object> entry = (Pair)iter.next();
            if ((entry.second instanceof String)) {
                sumWeightedValues += appraisal.scoreOf((String)entry.second) * (((Float)entry.first).floatValue() / 100.0F);
            } else if ((entry.second instanceof CompetencyItem)) {
                sumWeightedValues += ((CompetencyItem)entry.second).getScore() * (((Float)entry.first).floatValue() / 100.0F);
            }
            if (guard == null) {
                break;
            }
        }

        return sumWeightedValues;
    }
}
