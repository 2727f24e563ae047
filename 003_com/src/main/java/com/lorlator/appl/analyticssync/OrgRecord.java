package com.lorlator.appl.analyticssync;

import com.netdimensions.analyticsuser.AnalyticsOrg;

final class OrgRecord
{
    private final String name;
    private final AnalyticsOrg org;
    private final String parentCode;
    private final String parentName;
    
    OrgRecord(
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

    static final AnalyticsOrg getOrg( final OrgRecord rec ) { return rec.org; }
    static final String getParentCode( final OrgRecord rec ) { return rec.parentCode; }
    static final String getParentName( final OrgRecord rec ) { return rec.parentName; }
    static final String getName( final OrgRecord rec ) { return rec.name; }
}
