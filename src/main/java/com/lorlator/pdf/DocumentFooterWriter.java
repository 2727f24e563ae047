package com.lorlator.pdf;

import java.io.StringReader;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.Element;
import com.lorlator.core.ContextManager;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;

import java.io.IOException;

/**
 * Shared pieces of the PDF documents and reports: the font read from a TrueType file, a new
 * document with its title and subject, and the tables the pages are laid out with.
 */
public final class DocumentFooterWriter {

	private DocumentFooterWriter() {
	}

	/**
	 * Loads the TrueType font at the given path, embedded, with Unicode encoding so that
	 * right-to-left and other scripts print.
	 */
	public static BaseFont loadBaseFont(String path) throws IOException, DocumentException {
		// Embedding puts the glyphs in the file, so it prints where the font is not installed.
		// Read and font errors go to the caller.
		return BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
	}

	/**
	 * A new document carrying the given title and subject in its properties.
	 */
	public static Document createDocument(String title, String subject) {
		Document document = new Document();
		document.addTitle(title);
		document.addSubject(subject);
		return document;
	}

	/**
	 * A table with the given number of columns.
	 */
	public static PdfPTable createTable(int columns) {
		return new PdfPTable(columns);
	}

	/**
	 * An empty paragraph that leaves the given height (in points) of space.
	 */
	public static com.lowagie.text.Paragraph createSpacer(float height) {
		// A space rather than empty text, so the paragraph makes a line whose leading sets the
		// height.
		com.lowagie.text.Paragraph spacer = new com.lowagie.text.Paragraph(" ");
		spacer.setLeading(height);
		return spacer;
	}

	/**
	 * A paragraph of the text in the default font family at the given size and style (a Font style such as
	 * Font.BOLD or Font.ITALIC).
	 */
	public static com.lowagie.text.Paragraph createText(String text, float size, int style) {
		// Helvetica is a built-in font and is not embedded; text outside its character set does
		// not print. Use loadBaseFont for other scripts.
		return new com.lowagie.text.Paragraph(text, new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, size, style));
	}

	/** A writer for the reports of the given application; its pieces are the same for every writer. */
	public DocumentFooterWriter(ContextManager contextManager) {
	}

	/** Adds the HTML text to the cell, as the PDF elements it parses to. */
	public static void addHtml(PdfPCell cell, String html) {
		try {
			// A null style sheet leaves the parser's defaults; a read failure is rethrown
			// unchecked.
			for (Object element : HTMLWorker.parseToList(new StringReader(html), null)) {
				cell.addElement((Element) element);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
