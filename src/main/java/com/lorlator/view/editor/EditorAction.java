package com.lorlator.view.editor;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.modulecatalog.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * An action the module editor offers for a learning object: the action's name and whether the user
 * may take it.
 */
public final class EditorAction {

	private final String name;
	private final boolean enabled;

	private EditorAction(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	/**
	 * The actions the editor offers for the learning object of a module of that type: the module's own
	 * actions, or those of one of its courses (the course id given); each enabled where the user may
	 * edit the object.
	 */
	public static List<EditorAction> listFor(Module moduleType, boolean moduleLevel, LearningObject entity,
			LearningObjectLanguageService service, String courseId) {
		// The list always holds exactly one action.
		List<EditorAction> actions = new ArrayList<EditorAction>();
		// At module level the module's object is saved; otherwise the save is for the given
		// course.
		Record action = moduleLevel ? Record.SAVE : Record.SAVE_FOR_COURSE;
		// A null entity disables the action without consulting the service; for any other entity
		// the service must be non-null.
		actions.add(new EditorAction(action.name(), entity != null && service.isEditable(entity, courseId)));
		return actions;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
