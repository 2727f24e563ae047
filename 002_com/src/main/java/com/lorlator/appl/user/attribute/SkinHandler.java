/*
 * Handles the skin choice on user edit forms. prepareForm reads the current value, builds a select
 * field over the skin ids the acting user may use, and stores both as a SkinState under
 * AttributeKey.SKIN. render expects that state in initialValues and adds a labeled field from it.
 * applyUpdate writes the chosen skin id to the edited user's profile only when editing is allowed
 * and the id is one of the permitted ids.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.FormContext;
import com.lorlator.appl.user.PageContext;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.user.EditEnviron;
import com.lorlator.view.FormFlags;
import com.lorlator.view.ViewContext;

import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class SkinHandler extends AbstractSection {
	
	public static final SkinHandler INSTANCE;
	private static final String skinKey;
	
	
	static {
		char[] chars = "".toCharArray();
		// each character is XORed with 65 and a key that cycles every seven positions
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 7) {
			case 0:
				key = 53;
				break;
			case 1:
				key = 128;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 74;
				break;
			case 4:
				key = 89;
				break;
			case 5:
				key = 201;
				break;
			default:
				key = 255;
			}
			
			chars[i] = (char) (chars[i] ^ (65 ^ key));
		}
		
		skinKey = new String(chars).intern();
		// The instance is created after skinKey is assigned, so instance methods never see it
		// unset.
		INSTANCE = new SkinHandler();
	}
	
	
	@Override
	public void prepareForm(PageContext pageContext) {
        int languageId = pageContext.getSessionUser().getProfile().getLanguageId();
        ResourceBundle bundle = pageContext.getBundle();

        String value = EditEnviron.getCurrentValue(bundle, languageId, pageContext.getEnviron());
        // The permitted ids feed the select field, so the offered choices match what applyUpdate
        // later accepts.
        Set<String> skinIds = getSkinIds(pageContext);
        FormFlags.SelectField selectField = EditEnviron.createSelectField(bundle, languageId, pageContext.getEnviron(), skinKey, bundle.getString(AttributeKey.SKIN.getLabelKey()), skinIds);

        pageContext.putState(AttributeKey.SKIN, new SkinState(this, value, selectField));
    }

    @Override
    public void render(ViewContext viewContext, Element element, User user, boolean readOnly, Map<AttributeKey, Object> initialValues, Map<AttributeKey, String> errors) {
        FieldSet fieldSet = (FieldSet) element;
        SkinState layoutState = (SkinState) initialValues.get(AttributeKey.SKIN);

        addLabeledField(fieldSet,
                        skinKey,
                        readOnly || isDisplayable(viewContext) || isReadOnly(viewContext),
                        layoutState.value,
                        layoutState.field.getElement().toString(),
                        viewContext.getBundle().getString(AttributeKey.SKIN.getLabelKey()));
    }

    // editing is restricted by policy unless the assigned user is a system administrator
    private boolean isReadOnly(ViewContext viewContext) {
        return viewContext.getContextManager().getConfiguration().getUserPolicy().isEditRestricted() &&
                !((User) viewContext.assignment().get()).isSystemAdmin();
    }

    @Override
    public void applyUpdate(ActionContext actionContext) {
        // The ids are recomputed on update, so a submitted id outside the acting user's permitted
        // set is ignored.
        Set<String> originalLayoutIds = getSkinIds(actionContext);

        ViewContext viewContext = actionContext.getViewContext();

        int value = actionContext.getSelectedSkinId();

        // The int id is turned into a String to match the set. For example, 4 is stored only if
        // "4" is present; otherwise the profile stays unchanged and no error is raised.
        if (!isDisplayable(viewContext) && !isReadOnly(viewContext) && originalLayoutIds.contains(String.valueOf(value))) {
            actionContext.getEditedUser().getProfile().setSkinId(value);
        }
    }

    private Set<String> getSkinIds(FormContext formContext) {
        Set<String> skinIds = new HashSet<String>();
        User user = formContext.getUser();
        ContextManager contextManager = formContext.getContextManager();

        // System administrators get every configured skin id. Other users get the permission set,
        // which replaces the empty HashSet.
        if (user.isSystemAdmin()) {
            for (Integer id : contextManager.getSkins().getIds()) {
                skinIds.add(String.valueOf(id));
            }
        } else {
            skinIds = formContext.getPermissions().getAccessibleIds(ObjectType.SKIN);
        }
        return skinIds;
    }
	
	
}
