package com.lorlator.screen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the address of the lookup window of a read-only form field: the window lists the values
 * of the profile (the category of the field), and writes the chosen code into the named field and
 * its description into the element of the description id.
 */
public final class FieldRenderer {

	private FieldRenderer() {
	}

	/**
	 * @param url the base URL of the application
	 * @param profile the category whose values the window lists
	 * @param descriptionId the id of the element that shows the chosen value's description
	 * @param name the name of the field the chosen code goes into
	 * @param value the value chosen so far, or null
	 * @param mode how the window shows the values
	 * @param filter a filter of the values listed, or null for all
	 * @return the address of the lookup window
	 */
	public static String render(final String url, final String profile, final String descriptionId, final String name,
			final String value, final String mode, final String filter) {
		// A null URL gives an address that begins with "?".
		final StringBuilder buffer = new StringBuilder(url == null ? "" : url);
		// When the URL already carries a query, the parameters are joined to it with '&'.
		buffer.append(buffer.indexOf("?") < 0 ? '?' : '&');
		// profile, descriptionId and field are always sent, with null sent as empty. value, mode
		// and filter are left out when null.
		buffer.append("profile=").append(encode(profile));
		buffer.append("&descriptionId=").append(encode(descriptionId));
		buffer.append("&field=").append(encode(name));
		if (value != null) {
			buffer.append("&value=").append(encode(value));
		}
		if (mode != null) {
			buffer.append("&mode=").append(encode(mode));
		}
		if (filter != null) {
			buffer.append("&filter=").append(encode(filter));
		}
		return buffer.toString();
	}

	private static String encode(final String value) {
		try {
			// URLEncoder writes a space as '+'. UTF-8 is always supported, so the catch only
			// satisfies the checked exception.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
