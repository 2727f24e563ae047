/*
 * Decides whether one module's progress qualifies, given a collector of course records.
 */
package com.lorlator.appl.credit.rule;

import com.lorlator.appl.enrollment.rule.CourseRecordCollector;
import com.lorlator.dao.enrollment2.ModuleProgress;

public interface CreditRule {

    public boolean matches(ModuleProgress mp, CourseRecordCollector crc);
}
