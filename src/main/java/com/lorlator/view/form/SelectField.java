package com.lorlator.view.form;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * A drop-down list and its label, built together so that the label points at the list. Pages put
 * the two in separate cells, or the pair as one element.
 */
public class SelectField
{
	private final Label label;
	private final Select select;
	private final Locale locale;

	/**
	 * A null list gives a list with no options.
	 */
	public SelectField(String name, String label, String id, List<?> options, Locale locale)
	{
		this(name, label, id, new Select(), locale);
		if (options != null)
		{
			for (Object option : options)
				addOption(option);
		}
	}

	/**
	 * A list of the given options, in place; it has no locale of its own.
	 */
	public SelectField(String name, String label, String id, org.apache.ecs.html.Option[] options)
	{
		// Arrays.asList throws on a null array, so this constructor needs an array. The list
		// constructors accept a null list.
		this(name, label, id, java.util.Arrays.asList(options), (Locale) null);
	}

	private SelectField(String name, String label, String id, Select select, Locale locale)
	{
		this.select = select;
		if (name != null)
			this.select.setName(name);
		// Only a non-empty id is set on the list. The label is built from the id as given, null or
		// empty included.
		if (id != null && id.length() > 0)
			this.select.setID(id);
		this.label = new Label(id);
		if (label != null)
			this.label.addElement(label);
		this.locale = locale;
	}

	/**
	 * A list built by the caller, its options in place.
	 */
	public SelectField(String name, String label, String id, Select select, ResourceBundle bundle)
	{
		// Without a bundle the field has no locale.
		this(name, label, id, select, bundle == null ? null : bundle.getLocale());
	}

	/**
	 * One option a map entry: the key is the value submitted, the value the text shown, in the
	 * map's order.
	 */
	public SelectField(String name, String label, String id, Map<String, String> options, String selected)
	{
		this(name, label, id, new Select(), (Locale) null);
		if (options != null)
		{
			for (Map.Entry<String, String> entry : options.entrySet())
				select.addElement(new Option(entry.getKey()).addElement(entry.getValue()));
		}
		// Selection runs after the options exist. Before that it would find nothing to mark.
		setSelected(selected);
	}

	/**
	 * The locale is the bundle's, as the labels of the options came from it.
	 */
	public SelectField(String name, String label, String id, List<?> options, ResourceBundle bundle)
	{
		this(name, label, id, options, bundle == null ? null : bundle.getLocale());
	}

	/**
	 * The option whose value equals the selected one is marked selected.
	 */
	public SelectField(String name, String label, String id, List<?> options, String selected)
	{
		this(name, label, id, options, (Locale) null);
		setSelected(selected);
	}

	/**
	 * Option elements are added as they are. Any other object gives an option whose value and text
	 * are both its toString. Null entries are skipped.
	 */
	private void addOption(Object option)
	{
		if (option instanceof Option)
		{
			select.addElement((Option) option);
		}
		else if (option != null)
		{
			String text = option.toString();
			select.addElement(new Option(text).addElement(text));
		}
	}

	/**
	 * Marks the options with the given value selected, the others not.
	 */
	public void setSelected(String value)
	{
		// A null value leaves every option as it is. Any other value clears the options that do
		// not match, so a value that matches nothing leaves none selected.
		if (value == null)
			return;
		java.util.Enumeration<?> keys = select.keys();
		while (keys.hasMoreElements())
		{
			// Each child is looked up by its key. Only Option children are compared, by their
			// value attribute.
			Object element = select.getElement(keys.nextElement().toString());
			if (element instanceof Option)
			{
				Option option = (Option) element;
				// An option without a value attribute never matches.
				option.setSelected(value.equals(option.getAttribute("value")));
			}
		}
	}

	/** The markup of the label. */
	public String getLabelHtml()
	{
		return label.toString();
	}

	/** The markup of the list. */
	public String getSelectHtml()
	{
		return select.toString();
	}

	public Label getLabel()
	{
		return label;
	}

	public Label label()
	{
		return label;
	}

	public Select select()
	{
		return select;
	}

	public Select getField()
	{
		return select;
	}

	public void setDisabled(boolean disabled)
	{
		select.setDisabled(disabled);
	}

	public void setEnabled(boolean enabled)
	{
		select.setDisabled(!enabled);
	}

	/**
	 * A list has no read-only state in HTML: it is shown disabled.
	 */
	public void setReadOnly(boolean readOnly)
	{
		// setDisabled, setEnabled and setReadOnly all write the same disabled state, so the last
		// call wins. A disabled list is not submitted with the form.
		select.setDisabled(readOnly);
	}

	public Select getSelect()
	{
		return select;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * The label followed by the list, as one element.
	 */
	public Element toElement()
	{
		ElementContainer container = new ElementContainer();
		container.addElement(label);
		container.addElement(select);
		return container;
	}

	public Element getElement()
	{
		return toElement();
	}

	public Element render()
	{
		return toElement();
	}
}
