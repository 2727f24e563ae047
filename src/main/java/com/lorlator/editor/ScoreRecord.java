package com.lorlator.editor;

import com.lorlator.appl.MessageException;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;

/**
 * The actions of the module editor page: each checks the request (prepare), applies its
 * parameters to the learning object (apply) and carries the change out (execute).
 */
public enum ScoreRecord {

	/** Saves the module's details: its title, texts, lists and launch settings. */
	SAVE {
		@Override
		public void prepare(ModuleEditor page) throws MessageException {
			page.checkCatalogAssigned();
			page.checkCatalogPermission();
			page.validateTitle();
			page.validateFields();
			page.validateSections();
			page.validateParameters();
		}

		@Override
		public boolean apply(ModuleEditor page, LearningObject entity) throws MessageException {
			return applyParameters(page, entity, false);
		}
	},

	/** Saves the module's details for one course of it. */
	SAVE_FOR_COURSE {
		@Override
		public void prepare(ModuleEditor page) throws MessageException {
			// Uses the title variants of the catalog checks; the rest of the validation is the
			// same as SAVE's.
			page.checkCatalogAssignedTitle();
			page.checkCatalogPermissionTitle();
			page.validateTitle();
			page.validateFields();
			page.validateSections();
			page.validateParameters();
		}

		@Override
		public boolean apply(ModuleEditor page, LearningObject entity) throws MessageException {
			return applyParameters(page, entity, true);
		}
	};

	/** Checks the request's parameters before the action is applied. */
	public abstract void prepare(ModuleEditor page) throws MessageException;

	/** Applies the request's parameters to the learning object; whether it changed. */
	public abstract boolean apply(ModuleEditor page, LearningObject entity) throws MessageException;

	/** Carries the action out: stores the learning object the page edits. */
	public void execute(ModuleEditor page) throws MessageException {
		LearningObject entity = page.findEntity();
		// Nothing is applied when the page finds no learning object, and the page is refreshed
		// only when something changed.
		if (entity != null && apply(page, entity)) {
			page.setLanguageBundle(entity);
			page.setDescription(entity.getDescription());
		}
	}

	/**
	 * The action the parameter names, or null where it names none: a save, of the module itself or
	 * of one of its courses.
	 */
	public static ScoreRecord fromParameter(String name, boolean moduleLevel, ModuleEditor page) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		for (ScoreRecord action : values()) {
			// Any constant's name, in any case, counts as a save; which save it is comes from
			// moduleLevel, not from the name matched.
			if (action.name().equalsIgnoreCase(name)) {
				return moduleLevel ? SAVE : SAVE_FOR_COURSE;
			}
		}
		return null;
	}

	private static boolean applyParameters(ModuleEditor page, LearningObject entity, boolean isMove)
	throws MessageException {
		boolean changed = false;
		String title = page.getLocalizedTitle(page.getTitle());
		// A null title leaves the stored one as it is; an equal one is not counted as a change.
		if (title != null && !StringUtils.equals(title, entity.getTitle())) {
			entity.setTitle(title);
			changed = true;
		}
		String description = page.getDescription();
		// A null description leaves the stored one; an equal one is not counted as a change.
		if (description != null && !StringUtils.equals(description, entity.getDescription())) {
			entity.setDescription(description);
			changed = true;
		}
		if (entity.getPrerequisites() != null) {
			// The |= makes the settings apply even when the title or description already changed.
			changed |= page.applySettings(entity.getPrerequisites(), isMove);
		}
		return changed;
	}
}
