/*
 * A BaseSection fixed to the FUTURE_PLANNING record kind, passing the caller's groups, title and
 * flag through.
 */
package com.lorlator.appl.appraisal;

import java.util.List;

public class FuturePlanningSection extends BaseSection
{

    public FuturePlanningSection(List<ItemGroup> list, String s, boolean flag)
    {
        super(list, s, RecordKind.FUTURE_PLANNING, flag);
    }
}
