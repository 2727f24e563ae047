/*
 * Accepts progress that is exactly complete, and holds the static sharedViews array that
 * PartialCreditRule may replace and TopLevelRule reads.
 */
package com.lorlator.appl.credit.rule;

import com.lorlator.appl.enrollment.rule.CourseRecordCollector;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.ViewContext;

public class FullCreditRule implements CreditRule {

    private static ViewContext[] sharedViews;

    static {
        if (getSharedViews() != null) setSharedViews(new ViewContext[2]);
    }

    @Override
    public boolean matches(ModuleProgress mp, CourseRecordCollector crc) {
        // Only a percent that converts to the float 1.0 passes; 0.99 fails.
        return (mp.getPercentComplete().floatValue() == 1.0f);
    }

    public static void setSharedViews(ViewContext[] avc) {
        FullCreditRule.sharedViews = avc;
    }

    public static ViewContext[] getSharedViews() {
        return sharedViews;
    }
}
