package com.lorlator.util;

import com.lorlator.screen.Layout;

import java.util.Locale;

/**
 * The part of a page's head the rich text editor reads: its settings for the page (language, whether
 * the text may be edited, inline or with a toolbar, and its configuration where one is named).
 */
public final class HeaderRenderer {

	private HeaderRenderer() {
	}

	public static String renderHeader(final String documentRoot, final Layout layout, final Locale locale, final boolean editable,
			final boolean inline, final boolean toolbar, final String configuration) {
		// The root, language and configuration go inside single-quoted script strings, while the
		// three flags are written as bare true or false literals.
		final StringBuilder script = new StringBuilder("<script type=\"text/javascript\">var richTextEditorSettings = {");
		script.append("root: '").append(documentRoot).append("', language: '").append(locale.getLanguage()).append("', editable: ").append(editable)
				.append(", inline: ").append(inline).append(", toolbar: ").append(toolbar);
		// A null configuration leaves the key out of the settings object altogether, rather than
		// writing an empty string.
		if (configuration != null) {
			script.append(", configuration: '").append(configuration).append('\'');
		}
		return script.append("};</script>\n").toString();
	}
}
