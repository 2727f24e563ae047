/*
 * A personal information field set in two variants fixed at construction: standard uses
 * PERSONAL_INFORMATION_FIELDSET, and autogenUserId uses the USERID_AUTOGEN group. render walks the
 * children under the same processing flag rule as FieldSetSection.render. Unlike it, render sets
 * no id on the field set and appends a paragraph holding an extra text field.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.P;

public class PersonalInformationSection extends FieldSetSection {
	private boolean useUserIdAutogen;
	/**
	 * Private, so the two constants below are the only instances.
	 */
	private PersonalInformationSection(boolean autogen) { useUserIdAutogen = autogen; }
	public static final PersonalInformationSection standard = new PersonalInformationSection(false);
	public static final PersonalInformationSection autogenUserId = new PersonalInformationSection(true);
	public UserAttributeKey getFieldSet() {
		return (useUserIdAutogen ?
				UserAttributeKey.PERSONAL_INFORMATION_FIELDSET_USERID_AUTOGEN :
					UserAttributeKey.PERSONAL_INFORMATION_FIELDSET);
	}
	public void render(ViewContext context, Element parent, User target, boolean disabled, Map<UserAttributeKey, Object> attributes, Map<UserAttributeKey, String> errors) {
		ResourceBundle b = context.getBundle();
		boolean flag = UserSection.isProcessingFlag();
		FieldSet fs = FormFields.createFieldSet(b.getString(getFieldSet().getKey()));
		for (UserAttributeKey t : getFieldSet().getChildren()) {
			t.render(context, fs, target, disabled, attributes, errors);
			if (flag) break;
		}
		// This text field has an empty value and a null label. Only its content, not its whole
		// element as in the other sections, goes into the paragraph.
		CellPair cl = FormFields.createTextField(disabled, "", 1, 1, "", null);
		P p = new P();
		p.setClass(cssClass);
		p.setNeedClosingTag(true);
		p.addElement(cl.getContent());
		fs.addElement(p);
		((Div) parent).addElement(fs);
	}

	private static final String cssClass = "";
}
