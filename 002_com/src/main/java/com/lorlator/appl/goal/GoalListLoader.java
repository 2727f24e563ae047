/*
 * Builds the goal template list for display: every template from the DAO is returned, the ones the
 * pool allows are flagged as permitted, and system goals are dropped unless includeSpecial is set.
 */
package com.lorlator.appl.goal;

import com.google.common.collect.Lists;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.appl.goal.GoalTemplateDao;
import com.lorlator.objects.ObjectType;

import java.util.List;

public class GoalListLoader
{
	private final GoalTemplateDao goalTemplateDao;
	final PermittedObjectPool pool;
	final boolean includeSpecial;

	public GoalListLoader(final GoalTemplateDao goalTemplateDao, final PermittedObjectPool pool, final boolean includeSpecial) {
		this.goalTemplateDao = goalTemplateDao;
		this.pool = pool;
		this.includeSpecial = includeSpecial;
	}

	public List<GoalItem> listVisibleTemplates() {
		final List<GoalItem> templates = this.goalTemplateDao.findTemplates(this.pool);
		final List permitted = this.pool.filterPermitted(templates, new GoalTemplateFilter(this), ObjectType.GOAL_TEMPLATE);
		final List<GoalItem> excluded = Lists.newLinkedList();
		for (final GoalItem goalItem : templates) {
			// Templates outside the permitted list stay in the result but are left unflagged.
			if (permitted.contains(goalItem)) {
				goalItem.setPermitted(true);
			}
			if (!this.includeSpecial && goalItem instanceof SystemGoal) {
				excluded.add(goalItem);
			}
		}
		// Exclusions are gathered during the loop and removed afterwards, so the list being
		// iterated is not changed mid-iteration; the DAO's own list is modified and returned.
		templates.removeAll(excluded);
		return templates;
	}
}
