package com.lorlator.view.common;

import com.lorlator.appl.language.SystemLanguage;

import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/** Form pieces pages build from plain values. */
public final class StringUtil {

	private StringUtil() {
	}

	/** A selection of the given languages, each named in the bundle's language, the selected one marked. */
	public static Select buildLanguageSelect(final ResourceBundle bundle, final Collection<SystemLanguage> languages, final String selected) {
		final Select select = new Select();
		// A null collection gives an empty selection instead of an error.
		if (languages != null) {
			for (final SystemLanguage language : languages) {
				final Option option = new Option(language.getId());
				// Each language is named in the bundle's locale, not in its own.
				option.addElement(language.localize(bundle.getLocale()));
				// The id is compared with equals, so a null selected marks no option.
				option.setSelected(language.getId().equals(selected));
				select.addElement(option);
			}
		}
		return select;
	}
}
