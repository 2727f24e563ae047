/*
 * Turns each result row into an OrgRecord that wraps a new AnalyticsOrg, and stores it in the map
 * passed in, keyed by the row's first column.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsOrg;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class AnalyticsOrgRowMapper implements RowProcessor
{
	final ObjectFactory objectFactory;
	final Map orgMap;
	final AnalyticsSync owner;
	
	AnalyticsOrgRowMapper(
			final AnalyticsSync owner,
			final ObjectFactory objectFactory,
			final Map orgMap )
	{
		this.owner = owner;
		this.objectFactory = objectFactory;
		this.orgMap = orgMap;
	}
	
	@Override
	public final void processRow( final ResultSet current ) throws SQLException
	{
		// Column 2 is never read; columns 1 and 3 to 7 give the key, name, org code, enable flag,
		// parent code and parent name.
		final String ntsOrgIdDesc = current.getString( 1 );
		final String name = current.getString( 3 );
		final AnalyticsOrg org = objectFactory.createAnalyticsOrg();
		org.setOrgCode( current.getString( 4 ) );
		org.setIsEnable( current.getString( 5 ) );
		final String parentCode = current.getString( 6 );
		final String parentName = current.getString( 7 );
		final OrgRecord orgRecord = new OrgRecord( name, org, parentCode, parentName );
		// If a later row has the same column-1 value, Map.put replaces the earlier record.
		this.orgMap.put( ntsOrgIdDesc, orgRecord );
	}
	
}
