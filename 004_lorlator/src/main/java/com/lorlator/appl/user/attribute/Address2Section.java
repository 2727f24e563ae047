/*
 * Shows the second line of a user's address as one text field and copies the submitted value back
 * onto the user's address.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserForm;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class Address2Section extends UserSection {
	public static final Address2Section INSTANCE = new Address2Section();

	public void render(ViewContext context, Element parent, User target, boolean disabled, Map<UserAttributeKey, Object> attributes, Map<UserAttributeKey, String> errors) {
		ResourceBundle bundle = context.getBundle();
		CellPair cl = FormFields.createTextField(
				disabled, target.getAddress().getLine2(), 150, 40, fieldStyle, bundle.getString(UserAttributeKey.ADDRESS_2.getKey()));
		((FieldSet) parent).addElement(cl.getElement());
	}
	public void applyFormValues(UserForm form) {
		// The value is stored exactly as submitted. It may be empty or null, since nothing here
		// checks it.
		String value = form.getAddress2();
		form.getUser().getAddress().setLine2(value);
	}
	private static final String fieldStyle = "";
}
