/*
 * Field set section for the Exchange server fields, drawn only when the Exchange server
 * integration is enabled in the context manager's integrations.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.view.ViewContext;
import com.lorlator.appl.user.User;

import java.util.Map;

import org.apache.ecs.Element;

public class ExchangeServerFieldSet extends FieldSetSection {

	@Override
	public FieldType getFieldSet() {
		return FieldType.EXCHANGE_SERVER_FIELDSET;
	}
	
	@Override
	public void render(ViewContext ctx, Element container, User user,
			boolean readOnly, Map<FieldType, Object> values,
			Map<FieldType, String> errors)
	{
		if (ctx.getContextManager().getIntegrations()
				.getExchangeServer().isEnabled())
		{
			// applyValues and afterApply are not overridden, so they still run even when nothing
			// was rendered.
			super.render(ctx, container, user, readOnly, values, errors);
			
		}
	}
	
  public static final ExchangeServerFieldSet instance =
      new ExchangeServerFieldSet();

}
