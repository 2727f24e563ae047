/*
 * Renders the criterion as a SelectField that is disabled while the model is off, labelled from
 * the bundle under labelKey. The options map passed to the constructor is kept for subclasses and
 * is not read here.
 */
package com.lorlator.appl.search.criteria;

import com.lorlator.view.ViewContext;
import com.lorlator.view.form.SelectField;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

public abstract class SelectSearchCriterion<T extends Toggleable> extends BaseSearchCriterion<T> {

	protected final Map<String, String> options;

	protected SelectSearchCriterion(T model, String labelKey, String paramName, Map<String, String> options) {
		super(model, labelKey, paramName);
		this.options = options;
	}

	@Override
	public Element render(ViewContext ctx) {
		ResourceBundle bundle = ctx.getBundle();
		SelectField select = new SelectField(paramName, bundle.getString(labelKey), paramName, buildOptions(bundle), bundle.getLocale());
		select.setDisabled(!model.isEnabled());
		return select.toElement();
	}

	/**
	 * Called on every render with the current bundle, so the options are rebuilt each time in that
	 * bundle's locale.
	 */
	protected abstract List<Option> buildOptions(ResourceBundle bundle);

}
