/*
 * Composite section whose content is set by the AttributeKey from getFieldType. prepareForm,
 * render, applyUpdate and afterUpdate each pass the call to that key's children, in the order
 * getChildren returns them. render wraps the children in one labelled fieldset and appends it to
 * the section, which must be a Div.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.PageContext;
import com.lorlator.appl.user.User;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;

import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;

public abstract class FieldSetSection
    extends AbstractSection {

  @Override
  public void prepareForm(PageContext page) {
    for (AttributeKey key : getFieldType().getChildren()) {
      key.prepareForm(page);
    }
  }

  @Override
  public void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors) {
    ResourceBundle bundle = viewContext.getBundle();
    FieldSet fieldSet = FormFields.createFieldSet(bundle.getString(getFieldType().getBundleKey()));
    // The bundle key is also used as the element id, so two sections with the same field type on
    // one page would produce duplicate ids.
    fieldSet.setID(getFieldType().getBundleKey());
    for (AttributeKey key : getFieldType().getChildren()) {
      key.render(viewContext, fieldSet, user, editable, bindValues, errors);
    }
    ((Div) section).addElement(fieldSet);
  }

  @Override
  public void applyUpdate(ActionContext actionContext) {
    for (AttributeKey key : getFieldType().getChildren()) {
      key.applyUpdate(actionContext);
    }
  }

  @Override
  public void afterUpdate(ActionContext actionContext) {
    for (AttributeKey key : getFieldType().getChildren()) {
      key.afterUpdate(actionContext);
    }
  }

  public abstract AttributeKey getFieldType();
}
