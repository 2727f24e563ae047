/*
 * Sets the integer keys of the attribute registry's type map, written as decimal strings, as the
 * request's keys, ignoring the map's values.
 */
package com.lorlator.O.permload;

import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapKeyLoader
		extends
			Defaults
{
	public static MapKeyLoader INSTANCE = new MapKeyLoader();
	
	private MapKeyLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final ContextManager _mgr = _r.getContext();
		
		final Map<Integer, ?> _map = _mgr.getUserModule().getAttributeRegistry().getTypeMap();
		// The set is presized to the map's size because each map key yields exactly one string.
		final Set<String> _keys = new HashSet<>(_map.size());
		for (final Integer _i : _map.keySet())
		{
			_keys.add(_i.toString());
		}
		
		_r.setKeys(_keys);
	}
}
