package com.lorlator.dao.jobprofile;

import com.lorlator.config.Condition;

import java.util.Collection;

/**
 * Restricts job profiles to the given ids; null ids restrict nothing.
 */
public class IdInCondition implements Condition {

	private final Collection<Integer> ids;

	/**
	 * Held as passed, not copied; the caller's later changes show through.
	 */
	public IdInCondition(Collection<Integer> ids) {
		this.ids = ids;
	}
}
