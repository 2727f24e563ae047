/*
 * Base for search criteria that wrap a Toggleable model: render draws a text field labelled from
 * the resource bundle and disabled while the model is off, and applyContext copies the request
 * parameter named paramName into the subclass through setValue. Subclasses supply the value
 * storage through setValue and getValue. The static helpers convert between one
 * semicolon-separated string and a list of values.
 */
package com.lorlator.appl.search.criteria;

import com.google.common.base.Splitter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;

import java.util.List;

import org.apache.ecs.Element;

public abstract class BaseSearchCriterion<T extends Toggleable> implements SearchCriterion {

	protected final T model;
	protected final String paramName;
	protected boolean required = false;
	protected final String labelKey;

	private static ViewContext[] configs = null;

	static
	{
		if (getConfigs() != null)
		{
			setConfigs(new ViewContext[2]);
		}
	}


	protected BaseSearchCriterion(T model, String labelKey, String paramName) {
		this.model = model;
		this.labelKey = labelKey;
		this.paramName = paramName;
	}

	@Override
	public Element render(ViewContext ctx) {
		// A required criterion gets an asterisk after its localized label, so the label "Name"
		// becomes "Name*".
		String requiredStr = required ? "*" : "";
		CellPair cell = FormFields.textField(paramName, getValue(), ctx.getBundle().getString(labelKey) + requiredStr);
		cell.getInput().setDisabled(!model.isEnabled());
		return cell.toElement();
	}

	@Override
	public String renderText(ViewContext ctx) {
		return render(ctx).toString();
	}

	@Override
	public void applyContext(TransactionContext ctx) {
		setValue(ctx.getStringParameter(paramName));
	}


	protected abstract void setValue(String value);
	protected abstract String getValue();

	protected static final String separator = ";";

	/**
	 * Blank input returns null rather than an empty list; otherwise the string is split on ";"
	 * without trimming, so "a; b" gives "a" and " b", and "a;;b" keeps an empty middle entry.
	 */
	public static final List<String> splitValues(String commaSeperatedValues)
	{
		if(Validate.isBlank(commaSeperatedValues))
		{
			return null;
		}

		return Splitter.on(separator).splitToList(commaSeperatedValues);
	}

	/**
	 * A null or empty list returns null; while configs is null, blank entries are skipped and the
	 * rest are trimmed and joined with ";", so [" a ", "", "b"] gives "a;b".
	 */
	public static final String joinValues(List<String> listOfValues)
	{
		ViewContext[] config = getConfigs();
		if(listOfValues == null)
		{
			return null;
		}

		if(listOfValues.isEmpty())
		{
			return null;
		}

		StringBuffer buff = new StringBuffer(100);
		for(String value : listOfValues)
		{

			if(Validate.isBlank(value))
			{

				if(config == null)
				{
					continue;
				}
			}

			if(buff.length() > 0)
			{
				buff.append(separator);
			}

			buff.append(value.trim());

			if(config != null)
			{
				break;
			}
		}

		return buff.toString();
	}

	public static void setConfigs(ViewContext[] configs) {
		BaseSearchCriterion.configs = configs;
	}



	public static ViewContext[] getConfigs() {
		return configs;
	}

}
