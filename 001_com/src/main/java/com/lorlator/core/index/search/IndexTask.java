/*
 * Base for index work that runs as an enrollment action. Subclasses supply applyTo, and execute
 * calls it on the context's search index when one exists. It then signals every latch the task
 * holds, which releases callers blocked on primaryTask.
 */
package com.lorlator.core.index.search;

import com.google.common.collect.Lists;
import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.ContextManager;
import com.lorlator.core.enrollment.EnrollmentAction;
import com.lorlator.util.concurrent.Latch;

import java.util.List;

public abstract class IndexTask implements EnrollmentAction
{
	/**
	 * Starts with one latch, which primaryTask returns; mergeWith appends the latches of the
	 * merged tasks after it, so one execute releases them all.
	 */
	private List<Latch> subtasks = Lists.newArrayList(new Latch());

	public IndexTask andThen(IndexTask nextTask)
	{
		// Returning this is how IndexTaskQueue.nextTask recognises that the two tasks were not
		// combined.
		return this;
	}

	protected IndexTask mergeWith(IndexTask task1, IndexTask task2)
	{
		this.subtasks.addAll(task1.subtasks);
		this.subtasks.addAll(task2.subtasks);
		return this;
	}

	public abstract void applyTo(SearchIndex builder);

	@Override
	public void execute(ContextManager contextManager)
	{
		if (contextManager.getSearchIndex() != null)
		{
			applyTo(contextManager.getSearchIndex());
		}
		// Runs even when there is no search index, so waiters are released in that case too.
		runSubtasks();
	}

	private void runSubtasks()
	{
		for (Latch task : subtasks)
		{
			task.signal();
		}
	}

	public Latch primaryTask()
	{
		return subtasks.get(0);
	}
	
}
