/*
 * Loads the full object map through ObjectMapDao, built from the request's context and connection,
 * and exposes only its key set as the request's keys.
 */
package com.lorlator.O.permload;

import com.lorlator.dao.appl.objects.ObjectMapDao;

import java.sql.Connection;
import java.util.Map;

public class ObjectLoader
		extends
			Defaults
{
	public static ObjectLoader INSTANCE = new ObjectLoader();
	
	private ObjectLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final Connection _con = _r.getConnection();
		
		final ObjectMapDao _loader = new ObjectMapDao(_r.getContext(),
				_con);
		final Map<String, ?> _map = _loader.loadAll();
		
		_r.setKeys(_map.keySet());
	}
}
