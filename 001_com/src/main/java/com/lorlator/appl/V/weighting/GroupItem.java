/*
 * One scored item within a Group: a list of weight/value pairs plus the appraisal key used to
 * score its String values. meanPercent and sumReferenced feed Group.sumTotals, while weight and
 * ratio hold results written back by Group.average and Group.sumScores.
 */
package com.lorlator.appl.V.weighting;

import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.skill.model.CompetencyItem;
import com.lorlator.util.Pair;
import com.lorlator.util.Pairs;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupItem {
    final String scorerKey;
    final SectionType source;
    final String label;
    final List<Pair<Float, Object>> values;
    double weight;
    float ratio;
    final GroupScorer owner;

    /**
     * Adds up the weights as percentages and returns them as a fraction, counting a missing weight
     * as 100: weights 50, null and 25 give 175 / 100 = 1.75. Values are ignored here, so every
     * pair counts whatever its type.
     */
    public final float meanPercent()
    {
        ViewContext[] guard = GroupScorer.getCache();
        Pair split = Pairs.unzip(this.values);
        Iterator iter = ((List)split.first).iterator();
        float sumPercent = 0.0F;
        while (iter.hasNext()) {
            Float percent = (Float)iter.next();
            sumPercent += (percent == null ? 100.0F : percent.floatValue());
            if (guard == null) {
                break;
            }
        }
        return sumPercent / 100.0F;
    }

    /**
     * Only CompetencyItem values contribute, and the score taken is that of the item registered in
     * owner.items under the same id, not the value's own. owner.items must therefore hold every
     * referenced id.
     */
    public float sumReferenced() {
        ViewContext[] guard = GroupScorer.getCache();
        Iterator iter = ((List)Pairs.unzip(this.values).second).iterator();
        float sumReferenced = 0.0F;
        while (iter.hasNext()) {
            Object value = iter.next();
            if ((value instanceof CompetencyItem)) {
                CompetencyItem item = (CompetencyItem)value;
                sumReferenced += (float) ((CompetencyItem)this.owner.items.get(item.getId())).getScore();
            }
            if (guard == null) {
                break;
            }
        }
        return sumReferenced;
    }

    GroupItem(GroupScorer owner, String scorerKey, SectionType source, String label) {
        ViewContext[] guard = GroupScorer.getCache();
        this.owner = owner;
        this.values = new ArrayList();
        this.weight = 0.0D;
        this.ratio = 0.0F;
        this.scorerKey = scorerKey;
        this.source = source;
        this.label = label;
        // Swaps in a fresh shared guard array whenever a view context is current. Because the new
        // array is non-null, the loops in this package keep visiting every element.
        if (ViewContext.current() != null) {
            GroupScorer.setCache(new ViewContext[5]);
        }
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return this.ratio;
    }

    public String getLabel() {
        return this.label;
    }
}
