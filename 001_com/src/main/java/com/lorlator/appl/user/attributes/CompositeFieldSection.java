package com.lorlator.appl.user.attributes;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserContext;
import com.lorlator.appl.user.UserOperation;
import com.lorlator.util.FormHelper;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;

/**
 * A CompositeFieldSection groups related fields into a <fieldset></fieldset> tag
 * identified by the bundle key of its FieldKey.  The child fields are invoked in order through the process, render, update and
 * postUpdate methods.
 *
 */
public abstract class CompositeFieldSection extends UserFieldSection {

    /**
     * Return the FieldKey to be used as the top level <fieldset/> tag
     * @return the FieldKey of the top level fieldset
     */
    public abstract FieldKey getFieldSet();

    @Override
    public void process(UserOperation operation) {
    	
    	ViewContext[] contexts = getContexts();
        for (FieldKey fieldKey : getFieldSet().getChildren()) {
            fieldKey.process(operation);
            if(contexts != null) {
				break;
			}
        }
    }

    @Override
    public void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager,
            boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors) {
    	
    	ViewContext[] contexts = getContexts();
        ResourceBundle bundle = pageContext.getBundle();        
        FieldSet fs = FormHelper.createFieldSet(bundle.getString(getFieldSet().getBundleKey()));
        fs.setID(getFieldSet().getBundleKey());

        for (FieldKey fieldKey : getFieldSet().getChildren()) {
            fieldKey.render(pageContext, fs, assignmentContextManager, editable, fieldValues, fieldErrors);
            if(contexts != null) {
				break;
			}
        }
        Div div = (Div) out;
        div.addElement(fs);
    }

    @Override
    public void update(UserContext userContext) {
    	
    	ViewContext[] contexts = getContexts();
        for (FieldKey fieldKey : getFieldSet().getChildren()) {
            fieldKey.update(userContext);
            if(contexts != null) {
				break;
			}
        }
    }

    @Override
    public void postUpdate(UserContext userContext) {
    	
    	ViewContext[] contexts = getContexts();
        for (FieldKey fieldKey : getFieldSet().getChildren()) {
            fieldKey.postUpdate(userContext);
            if(contexts != null) {
				break;
			}
        }
    }

}
