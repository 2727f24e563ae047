package com.lorlator.appl.display2.placeholder;

import com.lorlator.config.app.AppSettings;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * A token a notice template may hold ({@code [[token]]}), replaced by its value when the notice is
 * sent. A linked token stands for a link; a token that needs a setting is left out while that
 * setting is off.
 */
public class Placeholder {

	private final String token;
	private final String labelKey;
	private final boolean linked;
	private final String requiredProperty;

	/**
	 * @param token the token
	 * @param labelKey the key of its label in the messages
	 * @param linked whether it stands for a link
	 * @param requiredProperty the setting it needs set to true; null for none
	 */
	public Placeholder(String token, String labelKey, boolean linked, String requiredProperty) {
		this.token = token;
		this.labelKey = labelKey;
		this.linked = linked;
		// A null setting means the token is always included.
		this.requiredProperty = requiredProperty;
	}

	public String getToken() {
		return token;
	}

	public boolean isLinked() {
		return linked;
	}

	/** Whether the token is left out under those settings: the setting it needs is not true. */
	public boolean isExcluded(AppSettings settings) {
		// Only "true", in any case, keeps the token; a missing setting or any other value, e.g.
		// "yes", leaves it out.
		return requiredProperty != null && !Boolean.parseBoolean(settings.getProperty(requiredProperty));
	}

	/** Its label in that locale. */
	public String localize(Locale locale) {
		// A new bundle is built for the given locale on every call.
		return new MessageBundle(locale, null).getString(labelKey);
	}
}
