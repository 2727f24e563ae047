/*
 * Builds one RoleRecord per result row and puts it into the shared role map under the row's first
 * column, with the role name taken from column 4 or column 5.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsRole;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class AnalyticsRoleRowMapper implements RowProcessor
{
	final Map roleMap;
	final AnalyticsSync owner;
	final ObjectFactory objectFactory;
	
	AnalyticsRoleRowMapper(
			final AnalyticsSync owner,
			final ObjectFactory objectFactory,
			final Map roleMap )
	{
		this.owner = owner;
		this.objectFactory = objectFactory;
		this.roleMap = roleMap;
	}
	
	@Override
	public final void processRow( final ResultSet current ) throws SQLException
	{
			final String[] flags = StringTable.getEntries();
			int idx = 1;
			// Columns 1 to 3 are read in order through the running index; column 2 ends up in the
			// record's assignmentId slot.
			final String roleCode = current.getString( idx++ );
			final String roleName = current.getString( idx++ );
			final String orgCode = current.getString( idx++ );
			final AnalyticsRole role = objectFactory.createAnalyticsRole();
			// A null column 6 picks column 4 as the role name; any non-null value picks column 5.
			if ( current.getString( 6 ) == null )
			{
				role.setRoleName( current.getString( 4 ) );
				if ( flags == null )
				{
					role.setRoleName( current.getString( 5 ) );
				}
			}
			else
			{
				role.setRoleName( current.getString( 5 ) );
			}
			
 			final RoleRecord roleRecord =
 				new RoleRecord( role, roleName, orgCode );
			// Map.put replaces any earlier record with the same role code.
			this.roleMap.put( roleCode, roleRecord );
	}
	
}
