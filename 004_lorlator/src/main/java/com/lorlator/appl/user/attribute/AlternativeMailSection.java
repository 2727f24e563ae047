/*
 * Edits a user's alternative mail address. render shows the stored address as a text field.
 * applyFormValues stores the submitted address only after checking the form's alternative mail
 * policy. Depending on the policy, the check may require the main or sub mail instead. A problem
 * in those fields is still recorded under ALTERNATIVE_MAIL.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.AlternativeMailPolicy;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserForm;
import com.lorlator.tx.user.SetUser;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class AlternativeMailSection extends UserSection {
	public static final AlternativeMailSection INSTANCE = new AlternativeMailSection();
	public void render(ViewContext context, Element parent, User target, boolean disabled, Map<UserAttributeKey, Object> attributes, Map<UserAttributeKey, String> errors) {
		FieldSet tab = (FieldSet) parent;
		ResourceBundle bundle = context.getBundle();
		CellPair cl = FormFields.createTextField(
				disabled, target.getContactInfo().getAlternativeMail(), 85, 50, fieldStyle,
				bundle.getString(UserAttributeKey.ALTERNATIVE_MAIL.getKey()));
		tab.addElement(cl.getElement());
	}
	public void applyFormValues(UserForm form) {
		User target = form.getUser();
		String mail = form.getAlternativeMail();
		int error = checkAlternativeMail(target, form.getMailPolicy(), mail, form.getMainMail(), form.getSubMail());
		// On a nonzero code, the message is localised for the form's locale and the user's stored
		// alternative mail is left unchanged.
		if (error != 0) {
			form.setError(UserAttributeKey.ALTERNATIVE_MAIL, SetUser.getErrorMessage(error, form.getLocale()));
			return;
		}
		form.getUser().getContactInfo().setAlternativeMail(mail);
	}

	// returns 0 when the mail required by the policy is given, else an error code
	private int checkAlternativeMail(User u, AlternativeMailPolicy policy, String alternativeMail, String mainMail, String subMail) {
		// A null policy or NONE requires nothing. Examples: with ALT_MAIL, a blank value gives 206
		// and a non-address gives 208. MAIN_MAIL gives 205 when the main mail is blank and ignores
		// the alternative value completely.
		if (policy == null) return 0;
		switch (policy) {
			case NONE:
				break;
			case ALT_MAIL:
				if (Validate.isBlank(alternativeMail)) return 206;
				if (!Validate.isEmail(alternativeMail)) return 208;
				break;
			case MAIN_MAIL:
				if (Validate.isBlank(mainMail)) return 205;
				break;
			case SUBALT_MAIL:
				if (Validate.isBlank(subMail)) return 207;
				break;
		}
		return 0;
	}
	private static final String fieldStyle = "";
}
