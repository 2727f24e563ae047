package com.lorlator.dao.binding;

import com.google.common.base.Predicate;

/**
 * Passes the field of the entity that has the given name.
 */
final class FieldNameMatcher implements Predicate<DaoEntity> {

	final LocalizedEntity<?> entity;
	final String name;

	FieldNameMatcher(LocalizedEntity<?> entity, String name) {
		this.entity = entity;
		this.name = name;
	}

	@Override
	public boolean apply(DaoEntity input) {
		// An exact, case-sensitive comparison; a null name passes no field.
		return input.getName().equals(name);
	}
}
