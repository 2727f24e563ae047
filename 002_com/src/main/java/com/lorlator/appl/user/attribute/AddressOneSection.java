package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.User;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;

public class AddressOneSection
    extends AbstractSection {

  public static final AddressOneSection INSTANCE = new AddressOneSection();

  private static final String cssClass;

  static {
    final String constAttributeKey = "".intern();
    cssClass = constAttributeKey;
  }

  @Override
  public void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors) {
    // The caller must pass a FieldSet, as FieldSetSection does; any other element makes this cast
    // fail.
    FieldSet fieldSet = (FieldSet) section;
    fieldSet.addElement(FormFields.createInput(editable, user.getAddress().getLine1(), 150, 40, cssClass, viewContext.getBundle().getString(AttributeKey.ADDRESS_1.getBundleKey())).toElement());
  }

  @Override
  public void applyUpdate(ActionContext actionContext) {
    String newValue = actionContext.getAddress1();
    User user = actionContext.getUser();
    user.getAddress().setLine1(newValue);

  }

}
