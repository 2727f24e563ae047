/*
 * Keeps only report items that are phase items whose phase has its enabled flag set.
 */
package com.lorlator.view.catalog.timeline;

import com.google.common.base.Predicate;
import com.lorlator.appl.scheduling.items.ReportItem;

final class PhaseFilter
        implements Predicate<ReportItem>
{
    @Override
    public boolean apply(ReportItem item)
    {
        return item instanceof PhaseItem && ((PhaseItem)item).getPhase().enabled;
    }
}
