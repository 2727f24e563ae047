/*
 * Base for search criteria whose input renders as a text component with a link, plus a hidden form
 * field carrying the selected value. Subclasses supply the user lookup, the link, the label and
 * how a raw value is stored. render emits the hidden input from buildUrl first, then the HTML from
 * renderHtml. applyTransaction reads back the selected value under name and the typed value under
 * parameterName.
 */
package com.lorlator.appl.search.criteria;

import com.lorlator.user.UserProfile;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.TextComponent;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;

public abstract class InputCriteria<D extends CriteriaSource>
extends BaseCriteria<D> {

    /**
     * Request parameter for the visible text input, separate from name, which carries the selected
     * value in the hidden field.
     */
    protected final String parameterName;

    protected InputCriteria(D source, String name, String labelKey, String parameterName) {
        super(source, name, labelKey);

        this.parameterName = parameterName;
    }

    /**
     * Resolves the user, builds the link and the component, then fills the component according to
     * the current mode.
     */
    protected String renderHtml(ViewContext viewContext) {
        ViewContext[] context = getPageContexts();

        UserProfile user = resolveSession(viewContext.getUserSession());

        A anchor = createLink(user, viewContext.getBundle(), viewContext.getBaseUrl());

        TextComponent textComponent = createComponent(viewContext.getBundle());

        {
            textComponent.setEnabled(true);

            // In editable mode the full anchor markup is followed by a line break, and the
            // anchor's tag text is added too only when getPageContexts returned null. Read-only
            // mode shows just the tag text.
            if (mode.isEditable()) {
                textComponent.addContent(anchor.toString());
                textComponent.addBreak();

                if (context == null) {
                    textComponent.addContent(anchor.getTagText());
                }
            } else {
                textComponent.addContent(anchor.getTagText());
            }
        }
        return textComponent.generate();
    }

    protected TextComponent createComponent(ResourceBundle bundle) {
        return new TextComponent(parameterName, getLabel(bundle));
    }

    protected abstract UserProfile resolveSession(UserSession session);

    protected abstract A createLink(UserProfile user, ResourceBundle bundle, String baseUrl);

    public String buildUrl() {
        return FormFields.hiddenInput(this.name, getSelectedValue()).toString();
    }

    @Override
    public void applyTransaction(TransactionContext transactionContext) {
        this.setSelectedValue(transactionContext.getStringParameter(name));
        this.setValue(transactionContext.getStringParameter(parameterName));
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b", and split drops trailing
     * empties, so "a,b," gives two items; null input gives null, not an empty list.
     */
    protected List<String> splitValues(String value) {
        if (value == null) {
            return null;
        } else {
            return Arrays.asList(value.split(","));
        }
    }

    protected abstract void setValue(String value);

    protected abstract String getLabel(ResourceBundle bundle);

    /**
     * The hidden field is added before the visible component, so it comes first in the container.
     */
    @Override
    public Element render(ViewContext viewContext) {
        ElementContainer container = new ElementContainer();
        container.addElement(this.buildUrl());
        container.addElement(renderHtml(viewContext));
        return container;
    }
}
