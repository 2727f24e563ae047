package com.lorlator.core.competency;

import com.google.common.base.Predicate;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.util.cache.AbstractTask;

import java.util.Set;

/**
 * Keeps the equivalency rules whose target the user may reach (the given rule ids).
 */
public class EquivalenceFilter implements Predicate<Order> {

	final AbstractTask job;
	final Set<String> permittedRuleIds;

	public EquivalenceFilter(AbstractTask job, Set<String> permittedRuleIds) {
		this.job = job;
		this.permittedRuleIds = permittedRuleIds;
	}

	@Override
	public boolean apply(Order rule) {
		// Only the reference decides: a rule is kept exactly when its reference is among the
		// permitted ids.
		return permittedRuleIds.contains(rule.getReference());
	}
}
