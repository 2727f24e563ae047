/*
 * Loads goal templates visible through a permission pool, flags the permitted ones and, unless
 * nested goals are wanted, drops personal tasks from the result. The pool matches templates by
 * name through GoalNameFunction.
 */
package com.lorlator.appl.goal;

import com.google.common.collect.Lists;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.appl.goal.GoalTemplateDao;
import com.lorlator.objects.ObjectType;

import java.util.List;

public class GoalListLoader
{
	private final GoalTemplateDao goalDao;
	final PermittedObjectPool permittedPool;
	final boolean includeNested;
	public GoalListLoader(final GoalTemplateDao goalDao,
			 			  final PermittedObjectPool permittedPool,
			 			  final boolean includeNested)
	{
		this.goalDao = goalDao;
		this.permittedPool = permittedPool;
		this.includeNested = includeNested;
	}
	
	public List<GoalTemplate> loadGoals()
	{
		final String sentinelValue = GoalState.getState();
		final List<GoalTemplate> goals = this.goalDao.findGoals(permittedPool);
		// filterPermitted receives each template's name via GoalNameFunction. The contains check
		// below relies on the templates' equals.
		final List<?> permittedGoals = this.permittedPool.filterPermitted(goals, new GoalNameFunction(this), ObjectType.GOAL_TEMPLATE);
		final List<GoalTemplate> nested = Lists.newLinkedList();
		
		for(final GoalTemplate goal : goals)
		{
			if(permittedGoals.contains(goal))
				{ goal.setPermitted(true); }
			
			if(!includeNested && goal instanceof PersonalTask)
				{ nested.add(goal); }
			
			if(sentinelValue == null) { break; }
		}
		
		// Personal tasks are removed after the loop because removing inside the for-each would
		// throw ConcurrentModificationException. The list returned by the DAO must allow removal.
		goals.removeAll(nested);
		
		return goals;
	}
}
