package com.lorlator.view.select;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.net.NameValuePair;

import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/** Builds the language drop-downs of the catalog forms. */
public final class SelectBuilder {

	private SelectBuilder() {
	}

	/**
	 * A drop-down of the languages (labelled in the bundle's locale), then the extra choices (name: the label, value:
	 * the code); the entry whose code is the selected one is selected. With an empty entry first where asked.
	 */
	public static Select createSelect(final ResourceBundle bundle, final Collection<SystemLanguage> languages,
			final Collection<NameValuePair> choices, final String name, final String selected, final boolean withEmpty) {
		final Select select = new Select(name);
		// The id is the same as the name, so a label or a script can find the field by its name.
		select.setID(name);
		if (withEmpty) {
			// The empty entry is selected when the selected code is null or empty, so a form with
			// no value shows it.
			select.addElement(new Option("").setSelected(selected == null || selected.isEmpty()).addElement(""));
		}
		if (languages != null) {
			for (final SystemLanguage language : languages) {
				// Matching uses equals, so a null selected code marks no language.
				select.addElement(new Option(language.getId()).setSelected(language.getId().equals(selected))
						.addElement(language.localize(bundle.getLocale())));
			}
		}
		if (choices != null) {
			for (final NameValuePair choice : choices) {
				// Choices come after the languages. If a choice's value equals a language id, both
				// options are marked selected.
				select.addElement(new Option(choice.value).setSelected(choice.value.equals(selected)).addElement(choice.name));
			}
		}
		return select;
	}
}
