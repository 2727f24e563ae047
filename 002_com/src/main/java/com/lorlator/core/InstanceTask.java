/*
 * Task that, when called, builds a TaskSource from the ContextManager given at construction.
 */
package com.lorlator.core;

import com.lorlator.appl.ap.task.TaskSource;
import com.lorlator.util.task.Task2;

class InstanceTask implements Task2<TaskSource> {
	final ContextManager context;
	InstanceTask(ContextManager context) { super( ); this.context = context; }
	@Override
	public final TaskSource call() {
		return TaskSource.create(context);
	}
}
