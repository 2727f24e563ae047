/*
 * Accepts every cell while the entity is disabled; once it is enabled, accepts only cells whose
 * value is neither null nor empty.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;

final class NonEmptyValuePredicate implements Predicate<TextCell> {
	final LocalizedEntity entity;

	NonEmptyValuePredicate(LocalizedEntity localizedEntity) {
		entity = localizedEntity;
	}

	@Override
	public boolean apply(TextCell input) {
		return !entity.isEnabled() || !Strings.isNullOrEmpty(input.getValue());
	}
}
