/*
 * Holds one scoring group: GroupItems keyed by review title in insertion order, each collecting
 * weighted values from ReviewInfo records through addEntry. GroupScorer creates the group and
 * reads it through average, sumScores and sumTotals, each of which looks up an item's Appraisal in
 * the owner's map by the item's scorerKey. average and sumScores also write back into the items,
 * as weight and ratio. average is the only place count is set, so getCount reflects the last
 * average call.
 */
package com.lorlator.appl.V.weighting;

import com.lorlator.appl.appraisal.Appraisal;
import com.lorlator.appl.appraisal.ReviewInfo;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Group {
    final String key;
    final GroupScorer owner;
    Map<String, GroupItem> entries;
    int count;

    private Group(GroupScorer owner, String key) {
        this.owner = owner;
        this.entries = new LinkedHashMap();
        this.count = 0;
        this.key = key;
    }

    /**
     * Returns the rounded sum, not the mean, of the items' weighted averages, and the caller
     * divides by count. Items whose average is null are subtracted from count and skipped, so item
     * averages 3, null and 5 give 8 with count 2. An empty group, or one with no scorable item,
     * returns null.
     */
    Double average(Averages averages) {
        float sum = 0.0F;
        ViewContext[] guard = GroupScorer.getCache();
        this.count = entries.size();
        Iterator<GroupItem> iter = entries.values().iterator();
        while (iter.hasNext()) {
            GroupItem entry = iter.next();
            Appraisal appraisal = owner.appraisals.get(entry.scorerKey);
            Float average = averages.weightedAverage(entry.values, appraisal);
            if (average == null) {
                count--;
                if (guard != null) {
                    continue;
                }
            }
            sum += average;
            // Each item keeps its own average, rounded to the owner's scale, as its weight.
            entry.setWeight(BooleanStrings.round(owner.scale, average.floatValue()));
            if (guard == null) {
                break;
            }
        }

        if (count == 0) {
            return null;
        }
        return BooleanStrings.round(owner.scale, sum);
    }

    /**
     * Sums each item's percentage-weighted score and overwrites every item's ratio with its own
     * share, so calling this changes item state. An item whose scorerKey has no appraisal still
     * counts when its values are all CompetencyItems.
     */
    float sumScores() {
        ViewContext[] guard = GroupScorer.getCache();
        Appraisal appraisal = null;
        float sum = 0.0F;
        Iterator<GroupItem> iter = entries.values().iterator();
        while (iter.hasNext()) {
            GroupItem entry = iter.next();
            appraisal = owner.appraisals.get(entry.scorerKey);
            float sumScores = Averages.weightedSum(entry.values, appraisal);
            entry.setRatio(sumScores);
            sum += sumScores;
            if (guard == null) {
                break;
            }
        }

        return sum;
    }

    /**
     * Builds the denominator used by GroupScorer.percent. An item with an appraisal contributes
     * its summed weight fraction times the appraisal total: weights 50 and 100 with total 10 give
     * 1.5 * 10 = 15. An item without an appraisal contributes the stored scores of its referenced
     * competency items.
     */
    float sumTotals()
    {
        ViewContext[] guard = GroupScorer.getCache();
        float sum = 0.0F;
        Iterator<GroupItem> iter = entries.values().iterator();
        while (iter.hasNext()) {
            GroupItem entry = iter.next();
            Appraisal appraisal = owner.appraisals.get(entry.scorerKey);
            if (appraisal != null) {
                sum += entry.meanPercent() * appraisal.getTotal();
                if (guard == null) {
                    sum += entry.sumReferenced();
                }
            } else {
                sum += entry.sumReferenced();
            }
            if (guard == null) {
                break;
            }
        }

        return sum;
    }

    public Map<String, GroupItem> getEntries() {
        return entries;
    }

    public int getCount() {
        return count;
    }

    /**
     * The item for the entry's title is created before any value is added, so a group that has
     * seen one entry always has at least one item, even when no value is stored; buildItems relies
     * on that. The new item takes its scorerKey from label, its source from kind and its label
     * from status, and every value added carries entry.weight.
     */
    public void addEntry(ReviewInfo entry) {
        ViewContext[] guard = GroupScorer.getCache();

        if (!entries.containsKey(entry.title)) {
            entries.put(entry.title, new GroupItem(owner, entry.label, entry.kind, entry.status));
        }

        // Each case adds the first present value of its own pair of fields.
        sections: {
            // Case 1 tries note then endEvent, case 2 tries category then startEvent, and case 3
            // tries code then midEvent; any other case adds nothing. While the guard is non-null,
            // at most one value is added per call.
            switch (ItemCodeFunction.ordinalCases[entry.owner.ordinal()]) {
                case 1:
                    if (entry.note != null) {
                        entries.get(entry.title).values.add(new Pair(entry.weight, entry.note));
                        if (guard != null) {
                            return;
                        }
                    }
                    if (entry.endEvent != null) {
                        entries.get(entry.title).values.add(new Pair(entry.weight, entry.endEvent));
                        if (guard == null) {
                            break;
                        }
                    }
                    return;
                case 2:
                    break;
                case 3:
                    // The labelled break skips the category and startEvent checks and goes
                    // straight to code and midEvent.
                    break sections;
                default:
                    return;
            }
            if (entry.category != null) {
                entries.get(entry.title).values.add(new Pair(entry.weight, entry.category));
                if (guard != null) {
                    return;
                }
            }
            if (entry.startEvent == null) {
                return;
            }
            entries.get(entry.title).values.add(new Pair(entry.weight, entry.startEvent));
            if (guard != null) {
                return;
            }
        }
        if (entry.code != null) {
            entries.get(entry.title).values.add(new Pair(entry.weight, entry.code));
            if (guard != null) {
                return;
            }
        }
        if (entry.midEvent != null) {
            entries.get(entry.title).values.add(new Pair(entry.weight, entry.midEvent));
        }
    }

   /**
    * GroupScorer passes the review's description or status as code, which becomes the group's key.
    */
   Group(GroupScorer owner, String code, ItemCodeFunction itemCodeFunction) {
        this(owner, code);
    }
}
