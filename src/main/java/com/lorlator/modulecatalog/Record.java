package com.lorlator.modulecatalog;

import com.lorlator.appl.MessageException;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;

/**
 * The actions of the module editor page: each checks the request (prepare), applies its
 * parameters to the learning object (apply) and carries the change out (execute).
 */
public enum Record {

	/** Saves the module's details: its title, texts, lists and launch settings. */
	SAVE {
		@Override
		public void prepare(ModuleEditorPage page) throws MessageException {
			// These run in this order, and the first to throw ends prepare. The id and the
			// permission are checked before any field.
			page.validateModuleId();
			page.checkPermission();
			page.validateTitle();
			page.validateFields();
			page.validateList();
			page.validateNumericParameters();
		}

		@Override
		public boolean apply(ModuleEditorPage page, LearningObject entity) throws MessageException {
			return applyParameters(page, entity, false);
		}
	},

	/** Saves the module's details for one course of it. */
	SAVE_FOR_COURSE {
		@Override
		public void prepare(ModuleEditorPage page) throws MessageException {
			page.validateModuleIdWithCourse();
			page.checkPermissionWithCourse();
			page.validateTitle();
			page.validateFields();
			page.validateList();
			page.validateNumericParameters();
		}

		@Override
		public boolean apply(ModuleEditorPage page, LearningObject entity) throws MessageException {
			return applyParameters(page, entity, true);
		}
	};

	/** Checks the request's parameters before the action is applied. */
	public abstract void prepare(ModuleEditorPage page) throws MessageException;

	/** Applies the request's parameters to the learning object; whether it changed. */
	public abstract boolean apply(ModuleEditorPage page, LearningObject entity) throws MessageException;

	/** Carries the action out: stores the learning object the page edits. */
	public void execute(ModuleEditorPage page) throws MessageException {
		LearningObject entity = page.findEntity();
		// When no entity is found, nothing is done and no error is raised. The bundle and the
		// description are set only when apply reports a change.
		if (entity != null && apply(page, entity)) {
			page.setLanguageBundle(entity);
			page.setDescription(entity.getDescription());
		}
	}

	/**
	 * The action the parameter names, or null where it names none: a save, of the module itself or
	 * of one of its courses.
	 */
	public static Record fromParameter(String name, boolean moduleLevel, ModuleEditorPage page) {
		// A null, empty or blank name names no action.
		if (StringUtils.isBlank(name)) {
			return null;
		}
		for (Record action : values()) {
			if (action.name().equalsIgnoreCase(name)) {
				// The name is matched without regard to case, but moduleLevel alone picks the
				// result. For example, "save_for_course" with moduleLevel true gives SAVE.
				return moduleLevel ? SAVE : SAVE_FOR_COURSE;
			}
		}
		return null;
	}

	/**
	 * isMove is true only for the course-level save and is passed on to updateFromParameters.
	 */
	private static boolean applyParameters(ModuleEditorPage page, LearningObject entity, boolean isMove)
	throws MessageException {
		boolean changed = false;
		String title = page.getParameterValue(page.getCourseId());
		// A null value leaves the title unchanged. An equal value does not count as a change.
		if (title != null && !StringUtils.equals(title, entity.getTitle())) {
			entity.setTitle(title);
			changed = true;
		}
		String description = page.getDescription();
		if (description != null && !StringUtils.equals(description, entity.getDescription())) {
			entity.setDescription(description);
			changed = true;
		}
		// Null prerequisites are left alone.
		if (entity.getPrerequisites() != null) {
			// |= keeps an earlier change, and updateFromParameters is called even when something
			// already changed.
			changed |= page.updateFromParameters(entity.getPrerequisites(), isMove);
		}
		return changed;
	}
}
