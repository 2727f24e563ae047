/*
 * Base for tasks run against a JDBC connection with a list of strings and two string arguments. It
 * also holds a process-wide array of view contexts behind unsynchronized static accessors.
 */
package com.lorlator.mail;

import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public abstract class SqlTask
{
	private static ViewContext[] views;

	public abstract void execute(Connection p0, List<String> p1, String p2, String p3);

	public static void setViews(ViewContext[] views) {
		SqlTask.views = views;
	}

	public static ViewContext[] getViews() {
		return SqlTask.views;
	}

	static {
		if (getViews() != null) {
			setViews(new ViewContext[3]);
		}
	}
}
