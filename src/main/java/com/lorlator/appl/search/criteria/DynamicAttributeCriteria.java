package com.lorlator.appl.search.criteria;

import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.dao.appl.search.SearchOptions;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * A search criterion on a dynamic attribute: a text field (a list of its choices for a drop-down attribute) whose
 * value the search matches the attribute's values against. Its parameter is "attr_" and the attribute id.
 */
public class DynamicAttributeCriteria<T extends DynamicAttribute> extends BaseCriteria<T> {

	private final SearchOptions options;

	public DynamicAttributeCriteria(T attribute, SearchOptions options) {
		// The parameter name is "attr_" and the id. render and applyTransaction both use it, so
		// each attribute reads back its own field.
		super(attribute, "attr_" + attribute.getAttributeId(), attribute.getLabelKey());
		this.options = options;
	}

	/** Whether a text value matches anywhere in the attribute's value (else the whole value). */
	public boolean isPartialMatch() {
		// Without options, text must match the whole value.
		return options != null && options.isPartialMatch();
	}

	/** The attribute with the value selected for it (null where none is). */
	public DynamicAttribute2 getCriteriaData() {
		return new DynamicAttribute2(source.getAttributeId(), getSelectedValue(), source.getType());
	}

	@Override
	public String getTitle(ViewContext context) {
		return context.getResourceString(labelKey);
	}

	@Override
	public Element render(ViewContext context) {
		// No selection renders as empty, which matches the blank first option.
		String selected = getSelectedValue() == null ? "" : getSelectedValue();
		if (source.getType() == AttributeType.DROP_DOWN) {
			Select select = new Select(name);
			// The blank option lets the user choose nothing. It posts an empty value, which
			// applyTransaction turns back into no selection.
			select.addElement(new Option("").addElement(""));
			for (AttributeChoice choice : source.getChoices()) {
				Option option = new Option(choice.getCode()).addElement(choice.getLabel());
				// A choice code that is null throws here.
				option.setSelected(choice.getCode().equals(selected));
				select.addElement(option);
			}
			return select;
		}
		return new Input(Input.TEXT, name, selected);
	}

	@Override
	public void applyTransaction(TransactionContext context) {
		String value = context.getStringParameter(name, "");
		// An empty value is kept as null, so getCriteriaData carries null where nothing was
		// chosen.
		setSelectedValue(value.isEmpty() ? null : value);
	}
}
