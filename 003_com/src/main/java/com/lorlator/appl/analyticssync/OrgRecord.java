/*
 * Immutable holder that pairs an AnalyticsOrg with its display name and its parent's code and
 * name, as read by AnalyticsOrgRowMapper.
 */
package com.lorlator.appl.analyticssync;

import com.netdimensions.analyticsuser.AnalyticsOrg;

public final class OrgRecord
{
    private final String name;
    private final AnalyticsOrg org;
    private final String parentCode;
    private final String parentName;
    
    public OrgRecord(
        final String name,
        final AnalyticsOrg org,
        final String parentCode,
        final String parentName
        )
    {
        this.name = name;
        this.org = org;
        this.parentCode = parentCode;
        this.parentName = parentName;
    }

    /**
     * The accessors are static and take the record, so passing null throws NullPointerException;
     * the parent code is passed on to role lookup in AnalyticsUserRowMapper.
     */
    public static final AnalyticsOrg getOrg( final OrgRecord rec ) { return rec.org; }
    public static final String getParentCode( final OrgRecord rec ) { return rec.parentCode; }
    public static final String getParentName( final OrgRecord rec ) { return rec.parentName; }
    public static final String getName( final OrgRecord rec ) { return rec.name; }
}
