/*
 * Groups the scoring items of one category, keyed by item id in insertion order, and turns their
 * weighted parts into totals. addEntry builds each Item and appends one weighted part per entry.
 * computeScore, sumWeights and totalContribution then walk the items, each looking up the item's
 * scale in the owning Gradebook and passing the parts through ScoreCalculator. computeScore also
 * caches per-item scores and the category's count, and sumWeights caches per-item weights, so
 * those fields are current only after the matching method has run.
 */
package com.lorlator.appl.X.score;

import com.lorlator.appl.appraisal.FieldValue;
import com.lorlator.appl.appraisal.ScoreEntry;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class Category {
    /**
     * Maps item id to Item; the LinkedHashMap keeps items in arrival order, so the first value is
     * the item from the category's first entry, which Gradebook.getStats reads for its scheme.
     */
    Map<String, Item> entries;
    /**
     * Number of items whose weighted average was non-null. Only computeScore updates it, so it
     * stays 0 until that runs, and Gradebook divides category totals by it.
     */
    int count;
    final String label;
    final Gradebook owner;

    Category(Gradebook owner, String category) {
        this.owner = owner;
        this.entries = new LinkedHashMap<String, Item>();
        count = 0;
        label = category;
    }

    /**
     * Returns the sum, not the mean, of the item averages, rounded to the owner's precision;
     * callers divide by count. While the guard is set, an item whose average is null is left out
     * of both the sum and the count and keeps its old score. Example: averages 3.0, null and 4.0
     * give count 2 and 7.0; if every average is null the result is null.
     */
    Double computeScore(ScoreCalculator sc) {
        float sum = 0;
        ViewContext[] guard = Gradebook.getGuard();
        count = entries.size();
        for (Map.Entry<String, Item> entry : entries.entrySet()) {
            FieldValue scale = null;
            // Item.name holds the entry's scaleId (see addEntry), so this picks the item's scale.
            // A missing scale makes weightedAverage return null when the item has text parts.
            scale = owner.scales.get(entry.getValue().name);
            Float value = sc.weightedAverage(entry.getValue().parts, scale);
            if (value == null) {
                --count;
                if (guard == null) {
                    sum = sum + value.floatValue();
                    entry.getValue().setScore(BooleanText.round(owner.precision, value.floatValue()));
                }
            } else {
                sum = sum + value.floatValue();
                entry.getValue().setScore(BooleanText.round(owner.precision, value.floatValue()));
            }
            if (guard == null)
                break;
        }
        if (count == 0) {
            return null;
        }
        return BooleanText.round(owner.precision, sum);
    }

    /**
     * Adds up each item's weightedSum, which reads part weights as percentages, storing it as the
     * item's weight on the way. Example: parts (50, score 4) and (50, score 2) give the item
     * weight 3.0.
     */
    float sumWeights() {
        float sum = 0;
        ViewContext[] guard = Gradebook.getGuard();
        float wgt = 0;
        for (Item entry : entries.values()) {
            FieldValue scale = null;
            scale = owner.scales.get(entry.name);
            wgt = ScoreCalculator.weightedSum(entry.parts, scale);
            entry.setWeight(wgt);
            sum = sum + wgt;
            if (guard == null)
                break;
        }
        return sum;
    }

    /**
     * Gives the most the items could earn, the denominator of Gradebook.percentage. While the
     * guard is set, an item with a scale contributes its percent times the scale's maximum, and an
     * item without one contributes its direct Choice total. Example: weights 50 and 50 with
     * maximum 4 give 1.0 × 4 = 4.0.
     */
    float totalContribution() {
        float sum = 0;
        FieldValue scale = null;
        ViewContext[] guard = Gradebook.getGuard();
        for (Item entry : entries.values()) {
            scale = owner.scales.get(entry.name);
            if (scale != null) {
                sum = sum + entry.getPercent() * scale.getMaxScore();
                if (guard == null) {
                    sum = sum + entry.getDirectTotal();
                }
            } else {
                sum = sum + entry.getDirectTotal();
            }
            if (guard == null)
                break;
        }
        return sum;
    }

    /**
     * Creates the item on its first entry, then adds at most one (weight, value) part, chosen by
     * entry type: the answer if present, otherwise the choice. Entries of other types, or with
     * neither value, still create the item but add no part.
     */
    public void addEntry(ScoreEntry entry) {
        ViewContext[] guard = Gradebook.getGuard();
        if (!entries.containsKey(entry.itemId)) {
            entries.put(entry.itemId, new Item(owner, entry.scaleId, entry.section, entry.itemName));
        }
        switch (entry.type) {
            case ScoreParent: {
                if (entry.parentAnswer != null) {
                    entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.parentAnswer));
                    if (guard != null) return;
                }
                if (entry.parentChoice == null) break;
                entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.parentChoice));
                break;
            }
            case ElementType: {
                if (entry.elementAnswer != null) {
                    entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.elementAnswer));
                    if (guard != null) return;
                }
                if (entry.elementChoice == null) break;
                entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.elementChoice));
                break;
            }
            case FunctionField: {
                if (entry.functionAnswer != null) {
                    entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.functionAnswer));
                    if (guard != null) return;
                }
                if (entry.functionChoice == null) break;
                entries.get(entry.itemId).parts.add(new Pair<Float, Object>(Float.valueOf(entry.weight), entry.functionChoice));
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Returns the live map, so changes made through it alter this category.
     */
    public Map<String, Item> getEntries() {
        return this.entries;
    }

    public int getCount() {
        return this.count;
    }
}
