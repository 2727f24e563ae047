package com.lorlator.dao.competency;

import com.lorlator.filter.IdFilter;

import java.util.Collection;

/**
 * Lets the ids of a collection pass; a null collection lets every id pass.
 */
public class IdSetFilter implements IdFilter {

	private final Collection<Integer> ids;

	public IdSetFilter(Collection<Integer> ids) {
		this.ids = ids;
	}

	@Override
	public boolean accepts(int id) {
		// Null means no restriction. An empty collection, by contrast, lets no id pass.
		return ids == null || ids.contains(id);
	}
}
