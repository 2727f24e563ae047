/*
 * Adds a second request parameter to the base criterion and renders as a label followed by a link
 * component. To build the HTML, the subclass loads SessionState from the user session and builds
 * an anchor from it, and a ComponentBuilder named by secondaryParam, with text from bundleText,
 * wraps the result. applyContext fills both the primary and the secondary value, so subclasses
 * must implement setValue and setSecondary together.
 */
package com.lorlator.appl.search.criteria;

import com.lorlator.session.SessionState;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;

public abstract class LinkSearchCriterion<T extends Toggleable> extends BaseSearchCriterion<T> {

	protected final String secondaryParam;

	protected LinkSearchCriterion(T model, String labelKey, String paramName, String secondaryParam) {
		super(model, labelKey, paramName);
		this.secondaryParam = secondaryParam;
	}

	protected String renderHtml(ViewContext ctx) {
		SessionState sess = loadValues(ctx.getUserSession());
		ViewContext[] config = getConfigs();

		A link = buildLink(sess, ctx.getBundle(), ctx.getBaseUrl());
		ComponentBuilder builder = createComponent(ctx.getBundle());
		builder.setWrapped(true);

		// An enabled model shows the full anchor markup followed by a break; a disabled one shows
		// only the anchor's tag text.
		if (model.isEnabled()) {
			builder.addText(link.toString());
			builder.addBreak();
			if(config != null)
			{
				builder.addText(link.getTagText());
			}
		}
		else
		{
			builder.addText(link.getTagText());
		}
		return builder.generate();
	}

	protected ComponentBuilder createComponent(ResourceBundle bundle) {
		return new ComponentBuilder(secondaryParam, bundleText(bundle));
	}

	protected abstract SessionState loadValues(UserSession userSess);

	protected abstract A buildLink(SessionState sess, ResourceBundle bundle, String baseUrl);

	public String label()
	{
		return FormFields.createLabel(paramName,	getValue()).toString();
	}

	@Override
	public void applyContext(TransactionContext ctx) {
		setValue(ctx.getStringParameter(paramName));
		setSecondary(ctx.getStringParameter(secondaryParam));
	}

	/**
	 * Splits on commas without trimming, so "a, b" gives "a" and " b"; null input returns null.
	 */
	protected List<String> splitCsv(String value) {
		if (value == null)
		{
			return null;
		}

		return Arrays.asList(value.split(","));
	}

	protected abstract void setSecondary(String value);


	protected abstract String bundleText(ResourceBundle bundle);

	@Override
	public Element render(ViewContext ctx) {
		ElementContainer container = new ElementContainer();
		container.addElement(label());
		container.addElement(renderHtml(ctx));
		return container;
	}
}
