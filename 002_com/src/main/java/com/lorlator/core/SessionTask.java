package com.lorlator.core;

import com.lorlator.core.error.NavigationMode;
import com.lorlator.util.task.Task2;

class SessionTask implements Task2<NavigationMode> {
	final AppContext context;
	SessionTask(AppContext context) { super( ); this.context = context; }
	@Override
	public NavigationMode call() {
		return new NavigationMode( context );
	}
}
