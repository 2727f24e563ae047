/*
 * Lists role records through a role DAO on the request's connection and sets their keys, gathered
 * into a set presized to the record count, as the request's keys.
 */
package com.lorlator.O.permload;

import com.google.common.collect.Sets;
import com.lorlator.appl.roles.model.RoleRecord;
import com.lorlator.dao.appl.roles.RoleListDao;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class RoleLoader
		extends
			Defaults
{
	public static RoleLoader INSTANCE = new RoleLoader();
	
	private RoleLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final Connection _con = _r.getConnection();
		
		final RoleListDao _loader = new RoleListDao(_con);
		final List<RoleRecord> _ids = _loader.list(false, true);
		
		final Set<String> _values = Sets.newHashSetWithExpectedSize(_ids.size());
		
		for (final RoleRecord _r2 : _ids)
		{
			// Two records with the same key add only one entry.
			_values.add(_r2.getKey());
		}
		
		_r.setKeys(_values);
	}
}
