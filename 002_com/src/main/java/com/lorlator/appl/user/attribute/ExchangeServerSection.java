/*
 * Fieldset section for the keys under EXCHANGE_SERVER_FIELDSET that is drawn only when the
 * Exchange Server integration is enabled.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.Element;

public class ExchangeServerSection
    extends FieldSetSection {

  public final static ExchangeServerSection INSTANCE = new ExchangeServerSection();

  @Override
  public AttributeKey getFieldType() {
    return AttributeKey.EXCHANGE_SERVER_FIELDSET;
  }

  @Override
  public void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors) {
    // When the integration is disabled nothing is added, yet the inherited prepareForm,
    // applyUpdate and afterUpdate still reach every child key.
    if (viewContext.getContextManager().getIntegrations().getExchangeServer().isEnabled())
      super.render(viewContext, section, user, editable, bindValues, errors);
  }
}
