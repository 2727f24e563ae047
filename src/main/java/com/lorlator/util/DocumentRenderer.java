package com.lorlator.util;

import com.lorlator.screen.Layout;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the head of a page that holds the rich-text editor: the editor's script and its settings
 * (the language, whether it is read-only, its toolbar, and the style sheet of its content).
 */
public final class DocumentRenderer {

	private DocumentRenderer() {
	}

	/**
	 * @param documentRoot the document root of the application
	 * @param layout the layout of the page, whose directory holds the style sheet of the editor's content
	 * @param locale the language of the editor
	 * @param readOnly whether the text may not be changed
	 * @param fullToolbar whether the editor shows its full toolbar
	 * @param autoGrow whether the editor grows with its content
	 * @param contentStyle the style sheet of the content; null for that of the layout
	 */
	public static String render(String documentRoot, Layout layout, Locale locale, boolean readOnly, boolean fullToolbar,
			boolean autoGrow, String contentStyle) {
		// The same page head with smart links and tokens off.
		return render(documentRoot, layout, locale, readOnly, fullToolbar, autoGrow, contentStyle, false, false);
	}

	/**
	 * As {@link #render(String, Layout, Locale, boolean, boolean, boolean, String)}, where the editor
	 * may also insert smart links and tokens.
	 */
	public static String render(String documentRoot, Layout layout, Locale locale, boolean readOnly, boolean fullToolbar,
			boolean autoGrow, String contentStyle, boolean smartLinks, boolean tokens) {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("<script type=\"text/javascript\" src=\"").append(documentRoot).append("/editor/editor.js\"></script>\n");
		HtmlBuffer.beginScript(buffer);
		// Text placed inside quoted script strings is escaped with escapeEcmaScript; the booleans
		// are written bare.
		buffer.append("var editorSettings = {language: '").append(StringEscapeUtils.escapeEcmaScript(locale.getLanguage()))
				.append("', readOnly: ").append(readOnly)
				.append(", toolbar: '").append(fullToolbar ? "full" : "basic")
				.append("', autoGrow: ").append(autoGrow)
				.append(", smartLinks: ").append(smartLinks)
				.append(", tokens: ").append(tokens);
		// An explicit sheet wins. Otherwise the layout's editor.css is used, joined with no
		// separator added: documentRoot "/app" and directory "/skins/a/" give
		// "/app/skins/a/editor.css". With neither sheet nor layout, contentsCss is left out.
		final String style = contentStyle != null ? contentStyle : layout == null ? null : documentRoot + layout.getDirectory() + "editor.css";
		if (style != null) {
			buffer.append(", contentsCss: '").append(StringEscapeUtils.escapeEcmaScript(style)).append('\'');
		}
		buffer.append("};");
		HtmlBuffer.endScript(buffer);
		return buffer.toString();
	}
}
