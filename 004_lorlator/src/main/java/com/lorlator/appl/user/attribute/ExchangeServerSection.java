/*
 * A field set for the exchange server attributes that appears only while the exchange server is
 * enabled in the system settings.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.user.User;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.Element;

public class ExchangeServerSection extends FieldSetSection {
	public static final ExchangeServerSection INSTANCE = new ExchangeServerSection();
	public UserAttributeKey getFieldSet() { return UserAttributeKey.EXCHANGE_SERVER_FIELDSET; }
	public void render(ViewContext context, Element parent, User target, boolean disabled, Map<UserAttributeKey, Object> attributes, Map<UserAttributeKey, String> errors) {
		// When disabled, nothing is added to the parent. applyFormValues, finishApply and prepare
		// are inherited unchanged, so they still reach the children.
		if (!context.getContextManager().getSystemSettings().getExchangeServer().isEnabled()) return;
		super.render(context, parent, target, disabled, attributes, errors);
	}
}
