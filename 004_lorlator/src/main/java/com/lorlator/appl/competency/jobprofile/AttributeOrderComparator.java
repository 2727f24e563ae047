/*
 * Orders LearningPlanData items by the Integer rank that a caller-supplied map assigns to each
 * item's id, so a list can be sorted into a given order.
 */
package com.lorlator.appl.competency.jobprofile;

import com.lorlator.selection.LearningPlanData;

import java.util.Comparator;
import java.util.Map;

class AttributeOrderComparator implements Comparator<LearningPlanData> {

    final Map order;
    final LearningPlanSorter owner;

    AttributeOrderComparator(LearningPlanSorter owner, Map order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public int compare(LearningPlanData o1, LearningPlanData o2) {
        // Looks up both ids in the order map and compares the ranks as Integers, so a lower rank
        // sorts first; for example, ranks 2 and 5 give a negative result.
        return ((Integer) this.order.get(o1.getId())).compareTo((Integer) this.order.get(o2.getId()));
    }
}
