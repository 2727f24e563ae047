/*
 * Gathers the attribute names declared by every attribute extension in the user module's attribute
 * registry, and hands the combined set to the request as its keys.
 */
package com.lorlator.O.permload;

import com.lorlator.appl.user.AttributeExtension;
import com.lorlator.core.ContextManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GroupLoader
		extends
			Defaults
{
	
	public static GroupLoader INSTANCE = new GroupLoader();
	
	private GroupLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final ContextManager _mgr = _r.getContext();
		
		final Map<Integer, AttributeExtension> _map = _mgr.getUserModule().getAttributeRegistry().getExtensions();
		
		final Set<String> _names = new HashSet<>();
		for (final AttributeExtension _d : _map.values())
		{
			for (final String _e : _d.getAttributes().keySet())
			{
				// A name declared by several extensions ends up as a single entry, because the set
				// ignores duplicates.
				_names.add(_e);
			}
		}
		
		_r.setKeys(_names);
		
	}
}
