/*
 * Renders and saves the first address line of a user assignment. render reads the line from the
 * assignment into a text input inside the given fieldset, and update copies the submitted value
 * from the UserContext back onto the assignment's address.
 */
package com.lorlator.appl.user.attributes;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserContext;
import com.lorlator.util.FormHelper;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class Address1Section extends UserFieldSection {

    private static final String fieldClass = "".intern();

    @Override
    public void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager,
            boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors) {

        // The caller must pass a FieldSet as out, or this cast throws ClassCastException.
        FieldSet set = (FieldSet) out;
        String value = assignmentContextManager.getAddress().getLine1();
        set.addElement(FormHelper.createTextInput(editable, value, 150, 40, fieldClass, pageContext.getBundle().getString(FieldKey.ADDRESS_1.getBundleKey())).getLabeledElement());
    }

    @Override
    public void update(UserContext userContext) {
        String address1 = userContext.getAddress1();
        // No check is made here, so whatever was submitted replaces the current first line.
        userContext.getUserAssignment().getAddress().setLine1(address1);
    }

    public static final Address1Section instance = new Address1Section();

}
