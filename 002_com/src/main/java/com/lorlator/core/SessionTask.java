/*
 * Task that, when called, creates a new NavigationMode for the ContextManager given at
 * construction.
 */
package com.lorlator.core;

import com.lorlator.core.error.NavigationMode;
import com.lorlator.util.task.Task2;

class SessionTask implements Task2<NavigationMode> {
	final ContextManager context;
	SessionTask(ContextManager context) { super( ); this.context = context; }
	@Override
	public NavigationMode call() {
		return new NavigationMode( context );
	}
}
