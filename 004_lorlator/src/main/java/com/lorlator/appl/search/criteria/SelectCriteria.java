/*
 * Base for search criteria shown as a select field. Subclasses build the options from a resource
 * bundle, and this class wraps them in a field with the localized label and the bundle's locale.
 */
package com.lorlator.appl.search.criteria;

import com.lorlator.view.ViewContext;
import com.lorlator.view.form.SelectField;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Option;

public abstract class SelectCriteria<D extends CriteriaSource> extends BaseCriteria<D> {

    protected final Map<String,String> parameters;

    protected SelectCriteria(D source, String name, String labelKey, Map<String,String> parameters){
        super(source, name, labelKey);

        this.parameters = parameters;
    }

    @Override
    public Element render(ViewContext viewContext) {
        // The label is looked up by labelKey, so a key absent from the bundle makes getString
        // throw MissingResourceException; name is passed in two argument positions.
        ResourceBundle bundle = viewContext.getBundle();
        SelectField field =
                new SelectField(
                        name, bundle.getString(labelKey),
                        name, buildOptions(bundle),bundle.getLocale());
        // The same field renders in both modes and is only marked read-only when the mode is not
        // editable.
        field.setReadOnly(!mode.isEditable());
        return field.toElement();
    }
    protected abstract List<Option> buildOptions(ResourceBundle bundle);
}
