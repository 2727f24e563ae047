package com.lorlator.util;

import com.google.common.html.HtmlEscapers;

import java.util.ResourceBundle;

/** Writes the attachments of a page as a list of links to their files. */
public final class AttachmentRenderer {

	private AttachmentRenderer() {
	}

	public static void render(final StringBuilder out, final AttachmentList attachments, final String cssClass, final ResourceBundle bundle) {
		if (attachments == null || attachments.size() == 0) {
			return;
		}
		out.append(cssClass == null ? "<ul>" : "<ul class=\"" + HtmlEscapers.htmlEscaper().escape(cssClass) + "\">");
		for (int i = 0; i < attachments.size(); i++) {
			out.append("<li><a href=\"").append(HtmlEscapers.htmlEscaper().escape(attachments.getUrl(i))).append("\">")
					.append(HtmlEscapers.htmlEscaper().escape(attachments.getName(i))).append("</a></li>");
		}
		out.append("</ul>");
	}
}
