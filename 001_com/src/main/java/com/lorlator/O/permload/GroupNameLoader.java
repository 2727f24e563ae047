/*
 * Loads all bundles through a list DAO on the request's connection, maps each bundle to its name
 * with Guava's FluentIterable, and stores the distinct names on the request.
 */
package com.lorlator.O.permload;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;
import com.lorlator.appl.bundle.BundleDao;
import com.lorlator.dao.bundle.BundleListDao;

import java.util.List;
import java.util.Set;

public class GroupNameLoader
		extends
			Defaults
{
	private GroupNameLoader()
	{
		super(false);
	}
	
	@Override
	public void load(final AccessRequest _r)
	{
		final BundleListDao _dao = new BundleListDao(_r.getConnection());
		final List<BundleDao> _objs = _dao.loadAll();
		final FluentIterable<String> _iter = FluentIterable.from(_objs).transform(BundleDao.NAME);
		// Bundles that share a name collapse into one set entry.
		final Set<String> _names = Sets.newHashSet(_iter.toList());
		_r.setKeys(_names);
	}
	public static GroupNameLoader INSTANCE = new GroupNameLoader();
}
