/*
 * Holds the display data of an article: code, name, description, links, owner id, location and
 * locale. copyFor builds a new view for a QuestionField that keeps code and name and takes the
 * description, owner id, location and link labels from the field's list settings and the locale
 * from the field's language tag. Only the locale can change after construction.
 */
package com.lorlator.appl.R;

import com.google.common.collect.Lists;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.dao.binding.ListSettings;
import com.lorlator.dao.binding.QuestionField;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.util.List;

public class ArticleView {

	private final String code;
	private final String name; 
	private final String description;
	private final List<LabelledValue> links;
	private final String ownerId;
	private final String location;
	/**
	 * Not final, unlike the other fields, because setLocale can replace it.
	 */
	private String locale;

	public ArticleView(String code, String name, String description, List<LabelledValue> links, String ownerId, String location, String locale) {
		super();
		this.code = code;
		this.name = name;
		this.description = description;
		this.links = links;
		this.ownerId = ownerId;
		this.location = location;
		this.locale = locale;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	public List<LabelledValue> getLinks() {
		return links;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * newDateField is called once per copy, and the result list is new, so the original links stay
	 * untouched. Every new LabelledValue holds the entry value the settings return for an original
	 * link's label.
	 */
	public ArticleView copyFor(QuestionField field) {
		List<LabelledValue> transLinks = Lists.newArrayList();
		for (ViewContext[] contexts = CellFactory.viewContexts(); ; contexts = contexts) {
			ListSettings listSettings = field.newDateField();
			for (LabelledValue listItem : links) {
				transLinks.add(new LabelledValue(listSettings.getEntryValue(listItem.getLabel())));
                if (contexts != null) {
                	break;
                }
            }
			// The settings' title becomes the description, their URL the owner id and their footer
			// the location, so these arguments must stay in the constructor's positional order.
			return new ArticleView(code, name, listSettings.getTitle(), transLinks, listSettings.getUrl(), listSettings.getFooter(), field.getLanguageTag());
        }
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
