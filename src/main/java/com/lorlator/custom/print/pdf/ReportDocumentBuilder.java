package com.lorlator.custom.print.pdf;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.Info;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

/**
 * Starts the PDF documents of the printable reports: a document written to the given stream,
 * carrying its title and subject, its pages numbered in the footer. The caller opens it.
 */
public class ReportDocumentBuilder {

	private final HeaderFooter footer;

	public ReportDocumentBuilder(Info info, ContextSettings.Pdf settings, HeaderFooter footer) {
		this.footer = footer;
	}

	/** The footer of the report pages: the page number. */
	public static HeaderFooter headerOptions(Info info) {
		// The true flag numbers the pages. The phrase before the number is empty, so the footer
		// shows the page number alone.
		HeaderFooter footer = new HeaderFooter(new Phrase(""), true);
		footer.setAlignment(HeaderFooter.ALIGN_CENTER);
		return footer;
	}

	public Document createDocument(OutputStream output, String subject, String title) throws DocumentException {
		Document document = DocumentFooterWriter.createDocument(title, subject);
		// The writer and the footer must be in place before the caller opens the document, or the
		// first page is written without them.
		PdfWriter.getInstance(document, output);
		document.setFooter(footer);
		return document;
	}
}
