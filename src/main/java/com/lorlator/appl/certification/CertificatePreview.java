package com.lorlator.appl.certification;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H4;
import org.apache.ecs.html.P;

/**
 * The preview of a certificate on its form: its subject as heading and its description below;
 * a note that there is nothing to show yet for a certificate not yet defined.
 */
public final class CertificatePreview {

	private CertificatePreview() {
	}

	public static Element render(ResourceBundle bundle, Locale locale, CertificateRecord record) {
		final Div preview = new Div();
		preview.setClass("certificate-preview");
		// A record without a subject counts as not yet defined, so its description is not shown
		// either.
		if (record == null || record.getSubject() == null) {
			// Every text is escaped with escapeHtml4, so markup characters in it show as text.
			preview.addElement(StringEscapeUtils.escapeHtml4(bundle.getString("certificate.preview.none")));
			return preview;
		}
		// The language is set only on a real preview; the note keeps the page's language.
		preview.setLang(locale.toLanguageTag());
		preview.addElement(new H4(StringEscapeUtils.escapeHtml4(record.getSubject())));
		if (record.getDescription() != null) {
			preview.addElement(new P().addElement(StringEscapeUtils.escapeHtml4(record.getDescription())));
		}
		return preview;
	}
}
