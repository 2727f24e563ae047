/*
 * Groups the child fields of EXCHANGE_SERVER_FIELDSET into one fieldset and renders them only when
 * the exchange server is enabled in the server settings.
 */
package com.lorlator.appl.user.attributes;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.ecs.Element;

public class ExchangeServerSection extends CompositeFieldSection {

    @Override
    public FieldKey getFieldSet() {
        return FieldKey.EXCHANGE_SERVER_FIELDSET;
    }

    public static final ExchangeServerSection instance = new ExchangeServerSection();

    @Override
    public void render(ViewContext pageContext, Element out, UserAssignment assignmentContextManager,
            boolean editable, Map<FieldKey, Object> fieldValues, Map<FieldKey, String> fieldErrors) {

        // Only render the exchange server fieldset when the exchange server setting is enabled.
        if (pageContext.getContextManager().getServerSettings().getExchangeServer().isEnabled()) {
            // When the server is disabled nothing is added to out, but process, update and
            // postUpdate are inherited unchanged and still run for the child fields.
            super.render(pageContext, out, assignmentContextManager, editable, fieldValues, fieldErrors);
        }
    }

}
