/*
 * Builds one course query item per target key, treating each key directly as a course key with no
 * section resolution. All items share the condition rule, the completion-type rule and one
 * candidate source.
 */
package com.lorlator.appl.loader;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.item.CourseQueryItem;
import com.lorlator.appl.query.item.QueryItem;
import com.lorlator.appl.q.completion.CompletionRule;
import com.lorlator.appl.q.ordering.CandidateSource;
import com.lorlator.appl.q.ordering.MergedOrderedRuleSet;
import com.lorlator.appl.query.item.ordering.WrappedCandidateSource;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.record.NodeLevel;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SimpleItemBuilder extends ItemBuilder
{
	@Override
	public List<QueryItem> buildItems(ContextManager contextManager, Connection connection, QueryContext queryContext)
	{
		List items = Lists.newArrayList();
		Map courses = contextManager.getServices().getCourseService()
				.loadCourses(connection, queryContext.getCourseIds());
		CompletionRule completionRule = queryContext.getCondition().createRule(queryContext);
		ImmutableList rules = ImmutableList.of(completionRule, createMode(queryContext));
		CandidateSource candidateSource = new MergedOrderedRuleSet(queryContext);
		if (queryContext.isWrapEnabled()) {
			candidateSource = new WrappedCandidateSource((CandidateSource)candidateSource);
		}
		Iterator iterator = queryContext.getTargetKeys()
				.iterator();
		while (iterator.hasNext())
		{
			String key = (String)iterator.next();
			// A key missing from the loaded courses passes a null Course. The two middle arguments
			// are always null, and the final flag is always true.
			items.add(
					new CourseQueryItem(key,
							null,
							null,
							(Course)courses
					.get(key), queryContext, (CandidateSource)candidateSource, rules, NodeLevel.TOP_LEVEL, true));
		}

		// Mutable ArrayList in target-key order, with one item per key, duplicates included.
		return items;
	}
}
