/*
 * Turns the context's registered integer ids into decimal strings and sets them as the request's
 * keys, using an empty set when no ids are registered.
 */
package com.lorlator.O.permload;

import com.google.common.collect.Sets;
import com.lorlator.core.ContextManager;

import java.util.Collections;
import java.util.Set;

public class IdLoader
		extends
			Defaults
{
	public static IdLoader INSTANCE = new IdLoader();
	
	private IdLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final ContextManager _mgr = _r.getContext();
		final Set<Integer> _keys = _mgr.getIdRegistry().getIds();
		if (!_keys.isEmpty())
		{
			final Set<String> _values = Sets.newHashSet();
			
			for (final Integer _i : _keys)
			{
				// For example, id 42 becomes the key "42".
				_values.add(_i.toString());
			}
			
			_r.setKeys(_values);
		}
		else
		{
			_r.setKeys(Collections.emptySet());
		}
		
	}
}
