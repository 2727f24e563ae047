/*
 * Groups review records, scores each group and combines the group scores into an overall result.
 * The constructor files every ReviewInfo into a Group, keyed by name or by title, and registers
 * each active CompetencyItem by id for later lookups. buildItems then turns each group into a
 * GroupResult, and score, total and percent reduce those results, or the groups directly, rounding
 * to scale. Scoring calls update item weights, item ratios and group counts as they go. The static
 * guard array is shared by every instance.
 */
package com.lorlator.appl.V.weighting;

import com.lorlator.appl.appraisal.Appraisal;
import com.lorlator.appl.appraisal.ReviewInfo;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.skill.model.CompetencyItem;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupScorer {
    final Map<String, Appraisal> appraisals;
    final int scale;
    private final Map<String, Group> groups = new LinkedHashMap();
    private final boolean simple;
    private final boolean weighted;
    final Map<String, CompetencyItem> items = new HashMap();
    // Shared guard array; the loops stop after one pass while it is null.
    private static ViewContext[] cache;

    /**
     * With byName set, only addEntriesByName runs while the guard is non-null; otherwise reviews
     * are grouped by key. A null reviews list leaves the scorer empty.
     */
    public GroupScorer(Map<String, Appraisal> appraisals, int scale, List<ReviewInfo> reviews, boolean simple, boolean weighted, boolean byName)
    {
        ViewContext[] guard = getCache();
        this.appraisals = appraisals;
        this.scale = scale;
        this.simple = simple;
        this.weighted = weighted;
        if (byName) {
            addEntriesByName(reviews);
            if (guard != null) {
                return;
            }
            ViewContext.trace(label);
        }
        addEntriesByKey(reviews);
    }

    public GroupScorer(Map<String, Appraisal> appraisals, int scale, List<ReviewInfo> reviews, boolean simple, boolean weighted)
    {
        this(appraisals, scale, reviews, simple, weighted, false);
    }

    /**
     * Groups by review.name, using description as the group key; items are then split by title, so
     * one name may hold several items. A later review with the same activeEvent id replaces the
     * earlier item in items.
     */
    private void addEntriesByKey(List<ReviewInfo> reviews) {
        ViewContext[] guard = getCache();
        if (reviews != null) {
            Iterator iter = reviews.iterator();
            while (iter.hasNext())
            {
                ReviewInfo review = (ReviewInfo)iter.next();
                if (!this.groups.containsKey(review.name)) {
                    this.groups.put(review.name, new Group(this, review.description, null));
                }
                ((Group)this.groups.get(review.name)).addEntry(review);
                if (review.activeEvent != null) {
                    this.items.put(review.activeEvent.getId(), review.activeEvent);
                }
                if (guard == null) {
                    break;
                }
            }
        }
    }

    /**
     * Groups by title, the same field Group.addEntry uses for item keys, so every group here holds
     * exactly one item; the group key is taken from status.
     */
    private void addEntriesByName(List<ReviewInfo> reviews) {
        ViewContext[] guard = getCache();
        if (reviews != null) {
            Iterator iter = reviews.iterator();
            while (iter.hasNext())
            {
                ReviewInfo review = (ReviewInfo)iter.next();
                if (!this.groups.containsKey(review.title)) {
                    this.groups.put(review.title, new Group(this, review.status, null));
                }
                ((Group)this.groups.get(review.title)).addEntry(review);
                if (review.activeEvent != null) {
                    this.items.put(review.activeEvent.getId(), review.activeEvent);
                }
                if (guard == null) {
                    break;
                }
            }
        }
    }

    public Map<String, GroupResult> buildItems() {
        return buildItems(null);
    }

    /**
     * In simple mode a group's score is its sumScores. Otherwise it is the rounded sum from
     * Group.average, or 0.0 when that is null. Results keep group insertion order.
     */
    public Map<String, GroupResult> buildItems(SectionType type)
    {
        Map results = new LinkedHashMap();
        Averages averages = new Averages();
        ViewContext[] guard = getCache();
        Iterator iter = this.groups.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            Group group = (Group)entry.getValue();
            // The filter looks only at the source of a group's first item. Calling next() cannot
            // fail, because each group gets an item on its first addEntry.
            if ((type != null) && (((GroupItem)group.entries.values().iterator().next()).source != type) && (guard != null)) {
                continue;
            }
            Number score = Double.valueOf(0.0D);
            if (this.simple) {
                score = group.sumScores();
            } else {
                Double average = group.average(averages);
                if (average != null) {
                    score = average;
                }
            }
            results.put(entry.getKey(), new GroupResult(this, group, score));
            if (guard == null) {
                break;
            }
        }

        return results;
    }

    public Double score(Map<String, Float> weights)
    {
        return score(weights, null);
    }

    /**
     * type only narrows the unweighted path; computeWeighted always scores every group.
     */
    public Double score(Map<String, Float> weights, SectionType type)
    {
        if (this.weighted) {
            return computeWeighted(weights);
        }
        return computeAverage(type);
    }

    /**
     * Pools all groups into one mean of summed group scores over summed item counts: a group with
     * sum 8 over 2 items and one with 4 over 1 give 12 / 3 = 4. Counts are set only by
     * Group.average, so in simple mode the divisor stays 0 and the result is null.
     */
    private Double computeAverage(SectionType type)
    {
        Collection<GroupResult> results = buildItems(type).values();
        ViewContext[] guard = getCache();
        float f1 = 0.0F;
        float f2 = 0.0F;
        Iterator<GroupResult> iter = results.iterator();
        while (iter.hasNext()) {
            GroupResult result = iter.next();
            if (result.score != null) {
                f1 = (float)(f1 + result.score.doubleValue());
                f2 += (float) result.getGroup().getCount();
            }
            if (guard == null) {
                break;
            }
        }

        if (f2 == 0.0F) {
            return null;
        }
        return Double.valueOf(BooleanStrings.round(this.scale, f1 / f2));
    }

    /**
     * Takes each group's per-item mean, weights it by weights[group key] and divides by the weight
     * total for the groups present. Keys with no group are ignored, and a missing weight counts as
     * 0. Means 4 and 3 at weights 1 and 3 give 4 * 1/4 + 3 * 3/4 = 3.25. A zero weight total
     * yields 0, and no groups yields null.
     */
    public Double computeWeighted(Map<String, Float> weights)
    {
        Map results = buildItems();
        ViewContext[] guard = getCache();
        float f1 = 0.0F;
        if (results.isEmpty()) {
            return null;
        }
        Float weightSum = new Float(0.0F);
        Iterator iter = results.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            Float weight = weights.get(entry.getKey());
            weightSum = Float.valueOf(weightSum.floatValue() + (weight == null ? 0.0F : weight.floatValue()));
            if (guard == null) {
                break;
            }
        }

        if (weightSum.floatValue() != 0.0F) {
            iter = results.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                Number score = ((GroupResult)entry.getValue()).score.doubleValue();
                int count = ((GroupResult)entry.getValue()).getGroup().getCount();
                Float weight = weights.get(entry.getKey());
                weight = weight == null ? new Float(0.0F) : weight;
                // Groups with no scorable item have count 0 and add nothing; in simple mode this
                // covers every group.
                if ((score != null) && (count > 0))
                {
                    f1 = (float)(f1 + score.doubleValue() / count * weight.floatValue() / weightSum.floatValue());
                }
                if (guard == null) {
                    break;
                }
            }
        }
        return Double.valueOf(BooleanStrings.round(this.scale, f1));
    }

    /**
     * Sums every group's sumScores, which also rewrites each item's ratio. Returns null only when
     * no review was filed.
     */
    public Double total()
    {
        ViewContext[] guard = getCache();
        if (this.groups.isEmpty()) {
            return null;
        }
        float f1 = 0.0F;
        Iterator iter = this.groups.values().iterator();
        while (iter.hasNext()) {
            Group group = (Group)iter.next();
            f1 += group.sumScores();
            if (guard == null) {
                break;
            }
        }

        return Double.valueOf(BooleanStrings.round(this.scale, f1));
    }

    /**
     * Expresses the summed scores as a percentage of the summed totals from Group.sumTotals: a
     * score of 12 against a total of 15 gives 80. A zero total gives 0 rather than null, while no
     * groups gives null.
     */
    public Double percent()
    {
        ViewContext[] guard = getCache();
        if (this.groups.isEmpty()) {
            return null;
        }
        float f1 = 0.0F;
        float f2 = 0.0F;
        Iterator iter = this.groups.values().iterator();
        while (iter.hasNext()) {
            Group group = (Group)iter.next();
            f1 += group.sumScores();
            f2 += group.sumTotals();
            if (guard == null) {
                break;
            }
        }

        if (f2 == 0.0F) {
            return Double.valueOf(0.0D);
        }
        return Double.valueOf(BooleanStrings.round(this.scale, 100.0F * f1 / f2));
    }

    public boolean isEmpty() {
        return this.groups.isEmpty();
    }

    /**
     * The field is static, so a call here changes loop behaviour for every instance of every class
     * in this package at once.
     */
    public static void setCache(ViewContext[] guard) {
        cache = guard;
    }

    public static ViewContext[] getCache() {
        return cache;
    }

    static
    {
        // Installed at class load so the guard is non-null before any constructor or scoring call
        // reads it.
        setCache(new ViewContext[1]);

        // Decodes the trace label.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 243;
                    break;
                case 3:
                    key = 2;
                    break;
                case 4:
                    key = 181;
                    break;
                case 5:
                    key = 69;
                    break;
                default:
                    key = 187;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (50 ^ key));
            i++;
        } while (i < chars.length);

        label = (new String(chars)).intern();
    }

    private static final String label;
}
