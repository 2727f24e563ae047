/*
 * A BaseSection fixed to the PAST_ACHIEVEMENTS record kind, passing the caller's groups, title and
 * flag through unchanged.
 */
package com.lorlator.appl.appraisal;

import java.util.List;

public class PastAchievementsSection2 extends BaseSection
{

    public PastAchievementsSection2(List<ItemGroup> list, String s, boolean flag)
    {
        super(list, s, RecordKind.PAST_ACHIEVEMENTS, flag);
    }
}
