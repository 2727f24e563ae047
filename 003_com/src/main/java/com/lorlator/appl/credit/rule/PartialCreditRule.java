/*
 * Accepts progress whose percent, as a float, is not exactly one. When a current view context
 * exists it also installs a new two-element sharedViews array, which makes TopLevelRule stop after
 * its first enrollment.
 */
package com.lorlator.appl.credit.rule;

import com.lorlator.appl.enrollment.rule.CourseRecordCollector;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.ViewContext;

public class PartialCreditRule implements CreditRule {

    @Override
    public boolean matches(ModuleProgress mp, CourseRecordCollector crc) {
        FullCreditRule.getSharedViews();
        boolean ret = (mp.getPercentComplete().floatValue() != 1);
        if (ViewContext.current() != null) FullCreditRule.setSharedViews(new ViewContext[2]);
        return ret;
    }
}
