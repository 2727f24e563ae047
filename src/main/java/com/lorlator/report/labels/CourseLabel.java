package com.lorlator.report.labels;

import com.lorlator.appl.Enrollment;
import com.lorlator.core.ContextManager;

import java.util.ResourceBundle;

/**
 * The columns of a course export that describe the module enrolled in.
 */
public enum CourseLabel implements LabelSource<Enrollment, String> {

	MODULE_ID("moduleId") {
		// The context, resources and name cache are unused by these columns. They stay in the
		// signature so that every column of the enum is read the same way.
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, Enrollment module, NameCache names) {
			// A null from the enrollment passes through as a null value, which the export treats
			// as "none".
			return module.getModuleId();
		}
	},
	MODULE_CODE("moduleCode") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, Enrollment module, NameCache names) {
			return module.getCode();
		}
	},
	MODULE_TITLE("moduleTitle") {
		@Override
		public String getValue(ContextManager context, ResourceBundle resources, Enrollment module, NameCache names) {
			return module.getTitle();
		}
	};

	private final String header;

	CourseLabel(String header) {
		this.header = header;
	}

	@Override
	public String getHeader() {
		return header;
	}

	/** The value of the column for the module; null for none. */
	public abstract String getValue(ContextManager context, ResourceBundle resources, Enrollment module, NameCache names);
}
