package com.lorlator.appl.competency.jobprofile;

/**
 * Owner of the comparator that orders competencies by their attribute order (AttributeOrderComparator).
 */
class LearningPlanSorter {
}
