/*
 * Rule for a single item that reduces the fetched nodes to exactly one record, choosing the node
 * and credit flag through a fixed order of fallbacks.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.List;

public class SingleRule extends BaseRule implements EnrollmentRule {

	public SingleRule(String key, String label, String parentKey, 
			Enrollment metaInfo, MatchContext context, ResultProvider lookupCache, 
			List<EligibilityRule> filters, Department itemType, 
			boolean required) {
		super(key, label, parentKey, metaInfo, context, lookupCache, filters, itemType, 
				required);
	}

	@Override
	protected List<com.lorlator.dao.enrollment2.Enrollment> buildRecords(
			EvalTarget eval, List<TranscriptNode> nodes) {
		
		// First choice is the first node accepted by every filter, credited true.
		for (TranscriptNode ent: nodes) {
			if (matchesFilters(eval, ent)) {
				return ImmutableList.of(
						createRecord(eval.getCode(), ent, true));
			}
		}
		
		// No nodes at all gives a record with no node and credit false.
		if (nodes.isEmpty()) {
			return ImmutableList.of(createRecord(eval.getCode(), (TranscriptNode)null, false));
		}

		// Otherwise the first node matching SubmoduleFilter is used with credit false, and failing
		// that the first node with a null credit flag.
		Predicate<TranscriptNode> lastResortPred = createMatchPredicate();
		Optional<TranscriptNode> lastResort = FluentIterable.from(nodes).firstMatch(lastResortPred);
		if (lastResort.isPresent()) {
			return ImmutableList.of(createRecord(eval.getCode(), lastResort.get(), false));
		}
		return ImmutableList.of(createRecord(eval.getCode(), nodes.get(0), null));
	}

	private Predicate<TranscriptNode> createMatchPredicate() {
	    return new SubmoduleFilter(this);
	}

	/**
	 * Uses the full key, so sub-rules of a composite share the parent's key, and takes the end
	 * date from the node's grade signature time, null without a node.
	 */
	private com.lorlator.dao.enrollment2.Enrollment createRecord(String primary,
			TranscriptNode res, Boolean creditFlag) {
		return createRecord(primary, itemKey, defaultPrefix, fullKey,
				res, level, creditFlag,
				resolveEndDate(extractTerm(res)));
	}

	/**
	 * CompositeRule counts only the credit flags of enforced sub-rules.
	 */
	public boolean isEnforced() {
		return required;
	}
}
