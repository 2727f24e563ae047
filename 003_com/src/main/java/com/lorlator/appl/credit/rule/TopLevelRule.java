/*
 * Passes progress unless an examined enrollment recorded under the module's label is TOP_LEVEL and
 * flagged; flags on other departments are ignored and an empty list passes.
 */
package com.lorlator.appl.credit.rule;

import com.lorlator.appl.enrollment.rule.CourseRecordCollector;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.Enrollment;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.view.ViewContext;

import java.util.List;

public class TopLevelRule implements CreditRule {

    /**
     * Fixed once at class load and passed to ViewContext.report.
     */
    private final static String s;

    static {
        // Each character of the literal is XORed with h and one of seven constants chosen by its
        // position modulo 7, and the result is interned.
        int h = 180;
        char[] as = "".toCharArray();
        for (int q = 0; q < as.length; q++) {
            switch (q % 7) {
                case 0:
                    as[q] = (char) (as[q] ^ h ^ 0x93);
                    break;
                case 1:
                    as[q] = (char) (as[q] ^ h ^ 0x29);
                    break;
                case 2:
                    as[q] = (char) (as[q] ^ h ^ 0xfd);
                    break;
                case 3:
                    as[q] = (char) (as[q] ^ h ^ 0x46);
                    break;
                case 4:
                    as[q] = (char) (as[q] ^ h ^ 0x9a);
                    break;
                case 5:
                    as[q] = (char) (as[q] ^ h ^ 0x29);
                    break;
                default:
                    as[q] = (char) (as[q] ^ h ^ 0xdd);
                    break;
            }
        }
        s = new String(as).intern();
    }

    @Override
    public boolean matches(final ModuleProgress mp, CourseRecordCollector crc) {
        ViewContext[] sv = FullCreditRule.getSharedViews();
        boolean ret = true;
        List<Enrollment> enrs = crc.getRecords(mp.getLabel());

        for (Enrollment enr : enrs) {
            if (enr.getDepartment() == Department.TOP_LEVEL) {
                ret = ret && !enr.isFlagged();
            }
            // While FullCreditRule.sharedViews is set, only the first enrollment is examined.
            // Example: with enrollments OTHER then a flagged TOP_LEVEL, the result is false when
            // it is null but true when it is set.
            if (sv != null) {
                ViewContext.report(s);
                break;
            }
        }

        return ret;
    }
}
