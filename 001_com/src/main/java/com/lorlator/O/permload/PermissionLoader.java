/*
 * Supplies permission keys for access requests in two ways: fetch resolves the requesting user and
 * asks the context's permission manager for the object's keys of the types chosen by typesFor,
 * while load collects every item key from ItemLookup. loadNames returns those same item keys with
 * a shared prefix, and the two table methods build permission tables through ItemLookup. One
 * INSTANCE is shared, since the constructor is private.
 */
package com.lorlator.O.permload;

import com.google.common.collect.Table;
import com.lorlator.appl.model.ItemLookup;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PermissionLoader
		extends
			LoaderBase2
{
	@Override
	protected Pair<Set<String>, Set<String>> fetch(
			final AccessRequest _query)
	{
		final ContextManager _mgr = _query.getContext();
		final Connection _conn = _query.getConnection();
		// The user id is turned into an assignment first, because the permission manager takes
		// that assignment rather than the raw id.
		final UserAssignment _user = UserAssignment.lookup(_mgr, _conn, _query.getUserId());
		final Set<String> _received = _mgr.getPermissionManager().loadPermissionKeys(_conn, _query.getObjectId(),
				_user,
				typesFor(_query));

		// Restricted requests report their keys in the second slot of the pair
		if (_query.isRestricted())
			return new Pair<>(null, _received);

		return new Pair<>(_received, null);
	}
	@Override
	public void load(final AccessRequest _r)
	{
		final Connection _con = _r.getConnection();
		final Set<String> _keys = new HashSet<>();
		{
			final ItemLookup _loader = new ItemLookup(_con);
			final List<String> _list = _loader.loadKeys();
			_keys.addAll(_list);
		}
		
		_r.setKeys(_keys);
	}
	/**
	 * The method is protected, so a subclass can change which types fetch asks for.
	 */
	protected int[] typesFor(AccessRequest _query)
	{
		// Restricted requests load type 2 only, all others types 1 and 2
		return _query.isRestricted()
				? new int[] {2}
				: new int[] {1, 2};
	}
	private PermissionLoader()
	{

	}
	
	public static PermissionLoader INSTANCE = new PermissionLoader();
	@Override
	public CacheConfig descriptor()
	{
		return CacheConfig.OBJECT_PERMISSIONS_DESCRIPTOR_QP;
	}
	@Override
	public List<String> loadNames(final ContextManager _mgr,
			final Connection _con)
	{
		final ItemLookup _lookup = new ItemLookup(_con);
		final List<String> _j = _lookup.loadKeys();

		// The order of the item keys is kept, and each key gets the prefix prepended.
		return _j.stream()
			.map(PermissionLoader::withPrefix)
			.collect(Collectors.toList());
	}
	@Override
	public Table<String, Integer, PermissionEntry> loadTable(final Connection _con)
	{
		// Both filters are passed as null here, whereas loadFilteredTable passes the caller's id
		// and names.
		return new ItemLookup(_con).loadTable(null, null);
	}
	@Override
	public Table<String, Integer, PermissionEntry> loadFilteredTable(final ContextManager _mgr,
			final Connection _con, final Integer _id, final List<String> _names)
	{
		return new ItemLookup(_con).loadTable(_id, _names);
	}

	/**
	 * The prefix is computed and interned once when the class loads, so every withPrefix call
	 * reuses one String.
	 */
	private static final String prefix = decode(
			"".toCharArray()).intern();

	private static String withPrefix(
			String x
		)
	{
			return prefix+x;
	}

	// XORs each char with 128 and a repeating seven-value key
	private static String decode(
			char[] p
	)
	{
		for (int i = 0; i < p.length; i++)
		{
			int b;
			switch (i % 7)
			{
			case 0:
				b = 206;
				break;
			case 1:
				b = 12;
				break;
			case 2:
				b = 126;
				break;
			case 3:
				b = 125;
				break;
			case 4:
				b = 1;
				break;
			case 5:
				b = 200;
				break;
			default:
				b = 197;
			}

			// This changes the caller's array in place, and the String is then built from the
			// changed array.
			p[i] = (char) (p[i] ^ (128 ^ b));
		}
			return new String(p);
	}
	
}
