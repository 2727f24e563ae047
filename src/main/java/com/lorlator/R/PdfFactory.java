package com.lorlator.R;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

/**
 * Makes the fonts and documents of the PDF reports.
 */
public final class PdfFactory {

	private PdfFactory() {
	}

	/**
	 * The font read from the file given, embedded, with its Unicode glyphs (so that any
	 * language's text can be written).
	 */
	public static BaseFont createBaseFont(String fontPath) throws IOException, DocumentException {
		// IDENTITY_H writes glyph ids laid out horizontally; EMBEDDED puts the font in the file,
		// so readers need not have it installed.
		return BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
	}

	/**
	 * A new A4 document carrying the title and subject given; the caller opens it.
	 */
	public static Document createDocument(String title, String subject) {
		// Title and subject are metadata; a null one is left out.
		Document document = new Document(PageSize.A4);
		if (title != null) {
			document.addTitle(title);
		}
		if (subject != null) {
			document.addSubject(subject);
		}
		return document;
	}
}
