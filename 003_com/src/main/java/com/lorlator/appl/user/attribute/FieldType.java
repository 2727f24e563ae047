package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.FormContext;
import com.lorlator.appl.user.UserContext;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.user.EditEnviron;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.SelectField;

import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

/**
 * Form section containing the selection field for the user's skin.
 */
public class FieldType extends FormSection {

	/* Constants */
	private static final String elementName;

	/** The singleton instance of this section. */
	public static final FieldType INSTANCE;

	static {
		// Decode the element name.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int key;
				switch (index % 7) {
				case 0:
					key = 116;
					break;
				case 1:
					key = 186;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 7;
					break;
				case 4:
					key = 122;
					break;
				case 5:
					key = 36;
					break;
				default:
					key = 39;
					break;
				}
				chars[index] = (char) (chars[index] ^ (25 ^ key));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				break;
			}
			decodeNext = true;
		}
		elementName = new String(chars).intern();
		INSTANCE = new FieldType();
	}

	/**
	 * Initializes the skin field state in the provided context.
	 */
	@Override
	public void initialize(FormContext context) {
		// Get the edit type of the working user.
		int editType = context.getWorkingUser().getSettings().getEditType();

		// Get the string resource bundle.
		ResourceBundle resourceBundle = context.getResourceBundle();

		// Get the label for the field.
		String label = EditEnviron.getLabel(resourceBundle, editType, context
				.getLocale());

		// Get the selectable values for the field.
		Set<String> choices = getSkinValues((UserContext) context);

		// Get the localized text of the attribute.
		String value = resourceBundle.getString(AttributeName.SKIN.getResourceKey());

		// Create the field component.
		SelectField field = EditEnviron.createSelectField(
				resourceBundle, editType, context.getLocale(), elementName, value, choices);

		// Create the skin state object.
		SkinState state = new SkinState(this, label, field);

		// Add the skin state object to the view instantiation context.
		context.putState(AttributeName.SKIN, state);
	}

	/**
	 * Renders the skin field into the provided field set.
	 */
	@Override
	public void render(ViewContext context, Element element, User user,
			boolean editMode, Map<AttributeName, Object> state,
			Map<AttributeName, String> errors) {

		// Get the field set reference.
		FieldSet fieldSet = (FieldSet) element;

		// Lookup the enclosed state.
		SkinState skinState = (SkinState) state.get(AttributeName.SKIN);
		boolean disabled = editMode || isVisible(context)
				|| isReadOnly(context);
		String value = skinState.field.getValue().toString();
		String errorMessage = context.getBundle().getString(
				AttributeName.SKIN.getResourceKey());
		addLabeledField(fieldSet, elementName, disabled, skinState.label, value,
				errorMessage);
	}

	/** Checks whether the skin field is read-only for the assigned user. */
	private boolean isReadOnly(ViewContext context) {
		return context.getContextManager().getUserSession().getAccessRights().isRestricted()
				&& !((User) context.assignment().get())
						.hasFullAccess();
	}

	/**
	 * Applies the submitted skin to the edited user.
	 */
	@Override
	public void applyValues(ActionContext context) {
		// Get the selectable skins for the user.
		Set<String> choices = getSkinValues((UserContext) context);

		// Get the view instantiation context.
		ViewContext viewContext = context.getViewContext();

		// Get the submitted skin value.
		int skin = context.getSkinValue();

		// Check if the attribute is read-only.
		boolean disabled = isVisible(viewContext)
				|| isReadOnly(viewContext);

		if (!disabled) {
			// Only apply the skin if it is one of the user's selectable skins.
			if (choices.contains(String.valueOf(skin))) {
				context.getEditedUser().getSettings().setSkin(skin);
			}
		}

	}

	/**
	 * Gets the IDs, as strings, of the skins that the user can select.
	 */
	private Set<String> getSkinValues(UserContext context) {
		// The set of skins that the user can select.
		Set<String> result = new HashSet<String>();

		User userWorking = context.getUser();
		ContextManager appContext = context.getAppContext();
		for (;;) {

			// The specified user may have direct access to any skin in the
			// system.
			if (userWorking.hasFullAccess()) {
				// Add the skins to the list.
				for (Integer i : appContext.getSkinManager().getSkinIds())
					result.add(String.valueOf(i));
				break;
			}

			// Use the skins that are subnetted to the user.
			result = context.getSubnet().getObjectIds(
					ObjectType.SKIN);

			break;
		}

		return result;
	}
}
