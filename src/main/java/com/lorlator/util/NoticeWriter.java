package com.lorlator.util;

import com.lorlator.appl.display2.RecipientType;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the parts of a notice into a page: its recipients and its attachments.
 */
public final class NoticeWriter {

	private NoticeWriter() {
	}

	/**
	 * Writes the recipients, a line a type of recipient: its label and the names of its users.
	 * @param buffer where they are written
	 * @param recipients the recipients
	 * @param separator what stands between the names; null for a comma
	 * @param bundle the messages of the labels
	 */
	public static void appendRecipients(StringBuilder buffer, RecipientSet recipients, String separator, ResourceBundle bundle) {
		if (recipients == null) {
			return;
		}
		// The separator is written unescaped, so it may hold markup such as "<br>".
		final String between = separator != null ? separator : ", ";
		for (RecipientType type : recipients.getTypes()) {
			// Labels and names are escaped; a type with no names still gets its label and its line
			// break.
			buffer.append("<b>").append(StringEscapeUtils.escapeHtml4(type.getLabel(bundle))).append("</b>: ");
			boolean first = true;
			for (String name : recipients.getNames(type)) {
				if (!first) {
					buffer.append(between);
				}
				buffer.append(StringEscapeUtils.escapeHtml4(name));
				first = false;
			}
			buffer.append("<br>");
		}
	}

	/**
	 * Writes the attachments of a notice, each a link to its file.
	 * @param buffer where they are written
	 * @param attachments the attachments; none where null
	 * @param separator what stands between them; null for a line break
	 * @param bundle the messages of the page
	 */
	public static void appendAttachments(StringBuilder buffer, AttachmentList attachments, String separator, ResourceBundle bundle) {
		if (attachments == null) {
			return;
		}
		// This separator also goes in raw between the links.
		final String between = separator != null ? separator : "<br>";
		for (int i = 0; i < attachments.size(); i++) {
			if (i > 0) {
				buffer.append(between);
			}
			// escapeHtml4 also makes the URL fit inside the double-quoted href.
			buffer.append("<a href=\"").append(StringEscapeUtils.escapeHtml4(attachments.getUrl(i))).append("\">")
					.append(StringEscapeUtils.escapeHtml4(attachments.getName(i))).append("</a>");
		}
	}
}
