package com.lorlator.appl.analyticssync;

import com.netdimensions.analyticsuser.AnalyticsRole;

final class RoleRecord
{
    private final AnalyticsRole role;
    private final String assignmentId;
    private final String orgCode;
    
    RoleRecord( final AnalyticsRole role, final String assignmentId, final String orgCode )
    {
        this.role = role;
        this.assignmentId = assignmentId;
        this.orgCode = orgCode;
    }

	static final String getOrgCode( final RoleRecord rec ) { return rec.orgCode; }
	static final String getAssignmentId( final RoleRecord rec ) { return rec.assignmentId; }
	static final AnalyticsRole getRole( final RoleRecord rec ) { return rec.role; }
    
}
