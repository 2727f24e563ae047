/*
 * Three export columns, each a constant that overrides resolve to read one property of the module:
 * its id, code or title. The string given to each constant is its column header, which getHeader
 * returns. The context, resources and name cache passed to resolve are unused by these constants.
 */
package com.lorlator.report.columns;

import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.core.ContextManager;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.labels.NameCache;

import java.util.ResourceBundle;

/**
 * The columns of a session export that describe the module holding the sessions.
 */
public enum GuardFlags implements LabelSource<CourseContainer, String> {

	MODULE_ID("moduleId") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseContainer module, NameCache names) {
			return module.getModuleId();
		}
	},
	MODULE_CODE("moduleCode") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseContainer module, NameCache names) {
			return module.getCode();
		}
	},
	MODULE_TITLE("moduleTitle") {
		@Override
		public String resolve(ContextManager context, ResourceBundle resources, CourseContainer module, NameCache names) {
			// A null title is passed on unchanged, which resolve's contract reads as no value for
			// the column.
			return module.getTitle();
		}
	};

	private final String header;

	GuardFlags(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the module; null for none. */
	public abstract String resolve(ContextManager context, ResourceBundle resources, CourseContainer module, NameCache names);
}
