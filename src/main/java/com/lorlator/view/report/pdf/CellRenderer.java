package com.lorlator.view.report.pdf;

import com.lorlator.appl.ad.LayoutSpec;
import com.lorlator.appl.ad.render.RenderModel;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lowagie.text.pdf.PdfPCell;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

/**
 * Puts a question drawn with its template into a cell of a PDF report.
 */
public final class CellRenderer {

	private CellRenderer() {
	}

	/** Adds the drawn question to the cell; gives its HTML, empty where the question has no template. */
	public static String render(final ResourceBundle bundle, final Locale locale, final PdfPCell cell, final int pageWidth,
			final ServletContext servletContext, final DocumentFooterWriter writer, final boolean imageRequired,
			final RenderModel model, final LayoutSpec layout) {
		// With no model, nothing is added to the cell and the caller gets an empty string.
		if (model == null) {
			return "";
		}
		// The same HTML goes into the cell and back to the caller.
		DocumentFooterWriter.addHtml(cell, model.getHtml());
		return model.getHtml();
	}
}
