/*
 * Turns each result row into an OrgRecord stored under the first column's value, so a later row
 * with the same key replaces an earlier one.
 */
package com.lorlator.appl.loader;

import com.lorlator.appl.analyticssync.OrgRecord;
import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsOrg;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class OrgRowProcessor implements RowProcessor
{
	final ObjectFactory factory;
	final Map orgs;
	final Loader owner;


	OrgRowProcessor(Loader owner, ObjectFactory factory, Map orgs)
	{
		this.owner = owner;
		this.factory = factory;
		this.orgs = orgs;
	}

	@Override
	public final void processRow(ResultSet resultSet)
			throws SQLException
	{
		String key = resultSet.getString(1);
		String column3 = resultSet.getString(3);

		// Columns 4 and 5 go onto the AnalyticsOrg, and columns 3, 6 and 7 go into the record;
		// column 2 is not read.
		AnalyticsOrg org = this.factory.createAnalyticsOrg();
		org.setOrgCode(resultSet.getString(4));
		org.setIsEnable(resultSet.getString(5));
		String column6 = resultSet.getString(6);
		String column7 = resultSet.getString(7);
		this.orgs.put(key, new OrgRecord(
				column3, org, column6, column7));
	}
}
