/*
 * Top-level rule for a composite module. The constructor looks up the module spec by label and
 * creates one SingleRule per submodule, each sharing this rule's full key. buildRecords returns a
 * leading top-level record followed by every sub-rule's records. The leading record's credit flag
 * sums up whether the enforced sub-rules earned credit.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.ModuleSpec;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.curriculum.CourseItem;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.q.eligibility.rule.EligibilityRule;
import com.lorlator.appl.credit.resolve.ResultProvider;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompositeRule extends BaseRule implements EnrollmentRule {

	private final List<SingleRule> rules = Lists.newArrayList();
	private final ModuleSpec moduleSpec;

	private boolean anyRequired;

	public CompositeRule(String key, String label,
			Map<String, Enrollment> moduleEntries, MatchContext ctx,
			ResultProvider lookupCache,
			List<EligibilityRule> filters,
			Department type) {
		// No parent key is passed, so fullKey becomes prefix plus key; the rule itself is always
		// required.
		super(key, label, null, moduleEntries.get(key),
				ctx, lookupCache, filters, type, true);
		// moduleInfo must be a CourseContainer and the label must name one of its modules, because
		// loadSubRules reads that spec's submodules.
		this.moduleSpec = ((CourseContainer) moduleInfo).findModule(label).orNull();

		loadSubRules(moduleEntries);
	}

	private void loadSubRules(Map<String, Enrollment> moduleEntries) {
		for (CourseItem submodule : moduleSpec.getSubmodules()) {
			rules.add(new SingleRule(submodule.getCode(), 
					submodule.getLabel(),
					fullKey,
					moduleEntries.get(submodule.getCode()),
					context,
					lookup,
					filters, Department.SUBMODULE,
					submodule.isRequired()
					));
			// True once any submodule is required; with none, the leading record gets a null
			// credit flag.
			anyRequired |= submodule.isRequired();
		}
	}

	@Override
	protected List<com.lorlator.dao.enrollment2.Enrollment> buildRecords(EvalTarget t, List<TranscriptNode> nodes) {
		
		List<com.lorlator.dao.enrollment2.Enrollment> ls = new ArrayList<com.lorlator.dao.enrollment2.Enrollment>(
				rules.size());

		boolean ordinalMet = true;
		// If the chosen node is inactive for the context, only the leading record is returned,
		// with a null credit flag, and no sub-rule is evaluated.
		TranscriptNode last = findFirstMatch(nodes);
		if (last != null && last.isInactiveFor(context)) {
			return ImmutableList.<com.lorlator.dao.enrollment2.Enrollment>builder()
					.add(createRecord(t.getCode(), last, null))
					.build();
		}

		for (SingleRule rule: rules) {
			List<com.lorlator.dao.enrollment2.Enrollment> next = rule.evaluate(t);
			ls.addAll(next);
			// An empty sub-result clears ordinalMet even for an optional sub-rule; optional
			// non-empty results are collected but leave it unchanged.
			if (next.isEmpty()) {
				ordinalMet = false;
				continue;
			}
			if (!rule.isEnforced()) 
				continue;
			// Example: a required sub-rule credited true and an optional one credited false leave
			// ordinalMet true.
			ordinalMet &= next.get(0).getCreditFlag();
		}

		com.lorlator.dao.enrollment2.Enrollment leading;
		if (!anyRequired) {
			leading = createRecord(t.getCode(), last, null);
		} else {
			leading = createRecord(t.getCode(), last, ordinalMet);
		}
		
		return ImmutableList.<com.lorlator.dao.enrollment2.Enrollment>builder()
				.add(leading).addAll(ls).build();
	}

	private TranscriptNode findLast(List<TranscriptNode> nodes) {
		return Iterables.getLast(nodes, null);
	}

	/**
	 * Nodes passing ExcludeFilter come first and the full list is appended after them, so with no
	 * passing node the first node overall is chosen; null results only from an empty list.
	 */
	private TranscriptNode findFirstMatch(List<TranscriptNode> nodes) {
		return FluentIterable.from(nodes).filter(new ExcludeFilter(this)).append(nodes)
				.first().orNull();
	}

	/**
	 * The top-level record uses the item key as source, the prefix as subject code and prefix plus
	 * item key as key, with no end date.
	 */
	private com.lorlator.dao.enrollment2.Enrollment createRecord(String primary, TranscriptNode res, Boolean creditFlag) {
		return createRecord(primary, itemKey, defaultPrefix,
				defaultPrefix + itemKey, res, Department.TOP_LEVEL, creditFlag, 
				null);
	}

}
