package com.lorlator.view.widget;

import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * Selects of the languages the system offers.
 */
public final class LanguageSelects {

	private LanguageSelects() {
	}

	/** The select of the languages, each named in the bundle's language, the given one selected. */
	public static Select create(ResourceBundle bundle, Collection<SystemLanguage> languages, String selected) {
		final Select select = new Select();
		final Locale locale = bundle.getLocale();
		// Null languages give an empty select.
		if (languages != null) {
			for (SystemLanguage language : languages) {
				final String id = language.getId();
				// Ids such as en_US become tags (en-US) and are named in the bundle's locale. A
				// null selected selects none.
				select.addElement(new Option(id).setSelected(id.equals(selected)).addElement(
						StringEscapeUtils.escapeHtml4(Locale.forLanguageTag(id.replace('_', '-')).getDisplayName(locale))));
			}
		}
		return select;
	}
}
