package com.lorlator.view.editor;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.editor.ModuleEditor;
import com.lorlator.editor.ScoreRecord;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.StringElement;

/**
 * The view of the module editor page: the learning object's title and, where the user may edit it
 * and its module is made of sessions, the content settings form of the page.
 */
public class ModuleContentEditorView implements EditorView<LearningObject, LearningObjectLanguageService, ModuleEditor> {

	private final LearningObject entity;
	private final Enrollment bundle;
	private final ScoreRecord action;
	private final boolean editable;
	private final ModuleEditor page;

	public ModuleContentEditorView(LearningObject entity, Enrollment bundle, ScoreRecord action, boolean editable, ModuleEditor page) {
		this.entity = entity;
		this.bundle = bundle;
		this.action = action;
		this.editable = editable;
		this.page = page;
	}

	@Override
	public Element render(ViewContext view) {
		StringBuilder buffer = new StringBuilder();
		// entity must be non-null. Its title is escaped, but the settings markup below is added
		// exactly as the page returns it.
		buffer.append("<h2>").append(StringEscapeUtils.escapeHtml4(entity.getTitle())).append("</h2>");
		// A null bundle fails the instanceof test, so no settings show; prerequisites must be
		// non-null as well.
		if (editable && bundle instanceof CompositeEnrollment && entity.getPrerequisites() != null) {
			buffer.append("<table>").append(page.renderSettings(entity, view, bundle)).append("</table>");
		}
		return new StringElement(buffer.toString());
	}
}
