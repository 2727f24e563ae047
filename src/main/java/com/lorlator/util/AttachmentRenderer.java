/*
 * Appends HTML to a caller's StringBuilder: optional label and value paragraphs, then a list with
 * one link per attachment. Every label, value, class, name and URL is HTML-escaped with Guava's
 * escaper.
 */
package com.lorlator.util;

import com.google.common.html.HtmlEscapers;

import java.util.ResourceBundle;

/** Writes the attachments of a page as a list of links to their files. */
public final class AttachmentRenderer {

	private AttachmentRenderer() {
	}

	/** Writes the labelled values (label, then value) above the attachments. */
	public static void renderLabelled(final StringBuilder out, final AttachmentList attachments, final java.util.List<Pair> labels,
			final ResourceBundle bundle) {
		for (final Pair label : labels) {
			out.append("<p>").append(HtmlEscapers.htmlEscaper().escape(String.valueOf(label.getFirst()))).append(": ")
					.append(HtmlEscapers.htmlEscaper().escape(String.valueOf(label.getSecond()))).append("</p>");
		}
		// The labelled form always writes the list without a CSS class, and render does not read
		// the bundle it is handed.
		render(out, attachments, (String) null, bundle);
	}

	public static void render(final StringBuilder out, final AttachmentList attachments, final String cssClass, final ResourceBundle bundle) {
		// A null or empty list appends nothing, not even an empty list element, so any labels
		// stand alone.
		if (attachments == null || attachments.size() == 0) {
			return;
		}
		out.append(cssClass == null ? "<ul>" : "<ul class=\"" + HtmlEscapers.htmlEscaper().escape(cssClass) + "\">");
		for (int i = 0; i < attachments.size(); i++) {
			// The name and the URL at the same index form one link, so an entry named a&b.pdf gets
			// the link text a&amp;b.pdf.
			out.append("<li><a href=\"").append(HtmlEscapers.htmlEscaper().escape(attachments.getUrl(i))).append("\">")
					.append(HtmlEscapers.htmlEscaper().escape(attachments.getName(i))).append("</a></li>");
		}
		out.append("</ul>");
	}
}
