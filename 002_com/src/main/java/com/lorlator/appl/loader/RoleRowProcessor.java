/*
 * Turns each result row into a RoleRecord stored under the first column's value; a repeated key
 * replaces the earlier record.
 */
package com.lorlator.appl.loader;

import com.lorlator.appl.analyticssync.RoleRecord;
import com.lorlator.db.RowProcessor;
import com.netdimensions.analyticsuser.AnalyticsRole;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class RoleRowProcessor implements RowProcessor
{
	final ObjectFactory factory;
	final Map roles;
	final Loader owner;


	RoleRowProcessor(Loader owner, ObjectFactory factory, Map roles)
	{
		this.owner = owner;
		this.factory = factory;
		this.roles = roles;
	}

	@Override
	public final void processRow(ResultSet resultSet)
			throws SQLException
	{
		String key = resultSet.getString(1);
		String column2 = resultSet.getString(2);
		String column3 = resultSet.getString(3);

		// Columns 2 and 3, read just above, go into the record beside the role; the role itself
		// holds only a name.
		AnalyticsRole role = this.factory.createAnalyticsRole();

		// 第 6 欄為空時取第 4 欄的名稱，否則取第 5 欄
		if (resultSet.getString(6) == null)
			role.setRoleName(resultSet.getString(4));
		else
			role.setRoleName(resultSet.getString(5));
		this.roles.put(key, new RoleRecord(role, column2, column3));
	}
}
