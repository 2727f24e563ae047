/*
 * Shows the user's alternative mail address as a text field and, on submit, checks the input
 * against the mail change reason before storing it. applyValues calls validateAlternativeMail,
 * which returns 0 on success or a numeric error code. A non-zero code is turned into a message by
 * SetUser and recorded against ALTERNATIVE_MAIL, and the stored address stays unchanged.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.tx.user.SetUser;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.MailChangeReason;
import com.lorlator.appl.user.User;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class AlternativeMailField extends FormSection {
	private static final String fieldClass;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the literal with a key that rotates every seven characters.
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 220;
					break;
				case 1:
					key = 230;
					break;
				case 2:
					key = 221;
					break;
				case 3:
					key = 9;
					break;
				case 4:
					key = 203;
					break;
				case 5:
					key = 163;
					break;
				default:
					key = 255;
					break;
			}
			chars[index] = (char) (chars[index] ^ (177 ^ key));
			index++;
		} while (index < chars.length);
		
		fieldClass = new String(chars).intern();
	}

	public static final AlternativeMailField instance = new AlternativeMailField();

	@Override
	public void render(ViewContext ctx, Element container, User user,
			boolean readOnly, Map<FieldType, Object> values,
			Map<FieldType, String> errors) {
		FieldSet container2 = (FieldSet) container;

		ResourceBundle bundle = ctx.getBundle();

		// The value comes from the account email object, so getAccountEmail() must be non-null;
		// the label is looked up under the ALTERNATIVE_MAIL key.
		container2.addElement(FormFields.createTextField(
				readOnly, user.getAccountEmail().getAlternativeAddress(), 85, 50, fieldClass, bundle
						.getString(FieldType.ALTERNATIVE_MAIL.getKey())).toElement());
	}

	@Override
	public void applyValues(ActionContext ctx) {
		User user = ctx.getUser();
		String altMailID = ctx.getAlternativeMail();
		// The fourth argument is the primary mail from the context, and it is the value the
		// MOVED_ORGS case checks.
		int errors = validateAlternativeMail(user, ctx.getMailChangeReason(), altMailID,
				ctx.getMail(), ctx.getReasonText());

		if (errors != 0) {
			ctx.addError(FieldType.ALTERNATIVE_MAIL, SetUser.getErrorMessage(errors,
					ctx.getMessages()));
			// Returning here keeps the previous alternative address when validation fails.
			return;
		}

		ctx.getUser().getAccountEmail().setAlternativeAddress(altMailID);
	}

	private int validateAlternativeMail(User user, MailChangeReason reason,
			String altemail, String alternateEmailAddr, String cancelReason)
	{
		// With no reason selected nothing is checked, so any value, even a blank or malformed one,
		// is accepted.
		if (reason == null)
			return 0;

		// Codes by reason: MOVED_ORGS with a blank primary mail gives 205. MAIL_DOMAIN_UPDATED
		// gives 206 for a blank alternative and 208 for one that is not an email. LEFT_DOMAIN with
		// blank reason text gives 207. RETURN_TO_PREVIOUS_ORGUNIT and all other reasons give 0.
		switch (reason)
		{
			case RETURN_TO_PREVIOUS_ORGUNIT:
				break;
			case MOVED_ORGS:
				if (Validate.isBlank(alternateEmailAddr))
					return 205;
				break;

			case MAIL_DOMAIN_UPDATED:

				if (Validate.isBlank(altemail))
				{
					return 206;
				}
				else
				{
					// return an error if it is not a valid email format
					if (!Validate.isEmail(altemail)) { return 208; }
				}
				break;

			case LEFT_DOMAIN:
				if (Validate.isBlank(cancelReason))
					return 207;
				break;

			default:
				// no errors
				break;
		}
		return 0;
	}

}
