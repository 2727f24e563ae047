/*
 * Immutable holder for an AnalyticsRole with an assignment id and an org code, filled by
 * AnalyticsRoleRowMapper from its second and third columns.
 */
package com.lorlator.appl.analyticssync;

import com.netdimensions.analyticsuser.AnalyticsRole;

public final class RoleRecord
{
    private final AnalyticsRole role;
    private final String assignmentId;
    private final String orgCode;
    
    public RoleRecord( final AnalyticsRole role, final String assignmentId, final String orgCode )
    {
        this.role = role;
        this.assignmentId = assignmentId;
        this.orgCode = orgCode;
    }

	/**
	 * Static accessors take the record; a null record throws NullPointerException.
	 */
	public static final String getOrgCode( final RoleRecord rec ) { return rec.orgCode; }
	public static final String getAssignmentId( final RoleRecord rec ) { return rec.assignmentId; }
	public static final AnalyticsRole getRole( final RoleRecord rec ) { return rec.role; }
    
}
