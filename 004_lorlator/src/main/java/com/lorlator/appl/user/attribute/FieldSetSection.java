/*
 * Base for sections that wrap a group of child attribute keys in one HTML field set. A subclass
 * names the group through getFieldSet. render, applyFormValues, finishApply and prepare each walk
 * that key's children in order and pass the call on to each child. The static processing flag in
 * UserSection limits every walk: while it is false all children are visited, and while it is true
 * only the first child is.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserForm;
import com.lorlator.appl.user.UserVisitor;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;

public abstract class FieldSetSection extends UserSection {
	public abstract UserAttributeKey getFieldSet();
	public void render(ViewContext context, Element parent, User target, boolean disabled, Map<UserAttributeKey, Object> attributes, Map<UserAttributeKey, String> errors) {
		ResourceBundle bundle = context.getBundle();
		boolean b = UserSection.isProcessingFlag();
		// The title text comes from the bundle under the group key, and the same key becomes the
		// field set's id. The parent must be a Div.
		FieldSet fs = FormFields.createFieldSet(bundle.getString(getFieldSet().getKey()));

		fs.setID(getFieldSet().getKey());
		for (UserAttributeKey t : getFieldSet().getChildren()) {
			t.render(context, fs, target, disabled, attributes, errors);
			if (b) break;
		}
		((Div) parent).addElement(fs);
	}
	public void applyFormValues(UserForm form) {
		boolean b = UserSection.isProcessingFlag();
		for (UserAttributeKey t : getFieldSet().getChildren()) {
			t.applyFormValues(form);
			if (b) break;
		}
	}
	public void finishApply(UserForm form) {
		boolean b = UserSection.isProcessingFlag();
		for (UserAttributeKey t : getFieldSet().getChildren()) {
			t.finishApply(form);
			if (b) break;
		}
	}
	public void prepare(UserVisitor visitor) {
		boolean b = UserSection.isNotProcessingFlag();
		for (UserAttributeKey t : getFieldSet().getChildren()) {
			t.prepare(visitor);
			if (!b) break;
		}
	}
}
