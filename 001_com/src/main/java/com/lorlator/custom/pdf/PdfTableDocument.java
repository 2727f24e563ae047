/*
 * Lays out PDF tables on top of the base document helpers. It uses a bold 10-point Times Roman
 * default font, adds margins once the base class has created the document, and builds a two-column
 * table with cells whose text uses that default font.
 */
package com.lorlator.custom.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.io.OutputStream;

public final class PdfTableDocument extends PdfDocument {
    public PdfTableDocument() {
        // The default font's 10-point size means sizeless createPhrase calls reuse this font
        // instead of creating a new one.
        super( new Font( Font.TIMES_ROMAN, 10.0f, Font.BOLD ) );
    }

    @Override
    public final Document createDocument(OutputStream os, String title, String subject) throws DocumentException {
        Document document = super.createDocument( os, title, subject );
        document.setMargins( 90, 80, 80, 80 ); // left, right, top, bottom
        return document;
    }

    public final PdfPTable createTable() {
        // The relative widths give the first column 60% and the second 40% of the table's width.
        PdfPTable table = new PdfPTable( new float[] { 60, 40 } );
        table.setWidthPercentage( 100 );
        return table;
    }

    public final PdfPCell createCell(Phrase phrase) {
        PdfPCell cell = new PdfPCell( phrase );
        cell.setIndent( 5 );
        return cell;
    }


    public final PdfPCell createTextCell(String text) {
        return createCell( createPhrase( text ) );
    }

    public final PdfPCell createCenteredCell(String text) {
        PdfPCell cell = new PdfPCell( createPhrase( text ) );
        cell.setHorizontalAlignment( PdfPCell.ALIGN_CENTER );
        return cell;
    }

    public final PdfPCell createSpanCell(String text) {
        PdfPCell cell = new PdfPCell( createPhrase( text ) );
        cell.setIndent( 15 );
        // Spanning both columns of the createTable layout makes this cell fill a whole row.
        cell.setColspan( 2 );
        return cell;
    }

}
