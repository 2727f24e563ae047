/*
 * Groups the personal information fields into a fieldset in one of two fixed variants chosen at
 * construction: withAutogenUserId uses PERSONAL_INFORMATION_FIELDSET_USERID_AUTOGEN, and standard
 * uses PERSONAL_INFORMATION_FIELDSET. render renders the children the way the composite parent
 * does. It then appends a paragraph holding one extra text input before adding the fieldset to the
 * output Div.
 */
package com.lorlator.appl.user.attributes;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.util.FormHelper;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.TextInput;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.P;

public class PersonalInformationSection extends CompositeFieldSection {

    public static final PersonalInformationSection standard = new PersonalInformationSection(false);
    public static final PersonalInformationSection withAutogenUserId = new PersonalInformationSection(true);

    private static final String styleClass = "".intern();
    private boolean useAutogenUserId;

    /**
     * Private, so standard and withAutogenUserId are the only instances.
     */
    private PersonalInformationSection(boolean useAutogenUserId) {
        this.useAutogenUserId = useAutogenUserId;
    }

    @Override
    public void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager, boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors) {

    	ViewContext[] contexts = getContexts();
    	ResourceBundle bundle = pageContext.getBundle();        
        // Unlike the inherited render, no ID is set on this fieldset.
        FieldSet fs = FormHelper.createFieldSet(bundle.getString(getFieldSet().getBundleKey()));

        for (FieldKey fieldKey : getFieldSet().getChildren()) {
            fieldKey.render(pageContext, fs, assignmentContextManager, editable, fieldValues, fieldErrors);
            if(contexts != null) {
				break;
			}
        }

        // Created with an empty value and a null label, so only its bare input element is used
        // below.
        TextInput ele = FormHelper.createTextInput(editable, "", 1, 1, "", null);

        P p = new P();
        p.setClass(styleClass);
        p.setNeedClosingTag(true);
        p.addElement(ele.getInputElement());
        fs.addElement(p);

        // The caller must pass a Div as out, or this cast throws ClassCastException.
        Div div = (Div) out;
        div.addElement(fs);
    }

    @Override
    public FieldKey getFieldSet() {
        if (useAutogenUserId) {
            return FieldKey.PERSONAL_INFORMATION_FIELDSET_USERID_AUTOGEN;
        }
        else {
            return FieldKey.PERSONAL_INFORMATION_FIELDSET;
        }
    }

}
