/*
 * Collects every competency key readable over the request's connection and stores them on the
 * request as its keys.
 */
package com.lorlator.O.permload;

import com.lorlator.dao.competency.CompetencyLoader;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassNameLoader
		extends
			LoaderBase2
{
	@Override
	public void load(final AccessRequest _r)
	{
		final Connection _con = _r.getConnection();
		final Set<String> _keys = new HashSet<>();
		{
			final CompetencyLoader _loader = new CompetencyLoader(_con);
			final List<String> _list = _loader.loadKeys();
			// Copying the list into a HashSet drops any key that is listed twice.
			_keys.addAll(_list);
		}
		
		_r.setKeys(_keys);
	}
	private ClassNameLoader()
	{
	}
	
	public static ClassNameLoader INSTANCE = new ClassNameLoader();
}
