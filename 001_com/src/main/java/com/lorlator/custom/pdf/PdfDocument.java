package com.lorlator.custom.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PdfDocument {

    public static final String decodedSecondary;
    public static final String decodedPrimary;
    static {
        String[] fontResult = new String[ 2 ];
        int resultIndex = 0;
        String str = "";
        int endOffset = str.length();
        char chunkLength = '\u0002';
        int offset = -1;
        setSharedKey( null );
        while ( true ) {
            offset++;
            char[] chunk = str.substring( offset, offset + chunkLength ).toCharArray();

            // each character is XORed with 161 and a key that cycles over its position
            int position = 0;
            do {
                int key;
                switch ( position % 7 ) {
                    case 0:
                        key = 178;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 143;
                        break;
                    case 3:
                        key = 134;
                        break;
                    case 4:
                        key = 174;
                        break;
                    case 5:
                        key = 160;
                        break;
                    default:
                        key = 218;
                        break;
                }
                chunk[ position ] = ( char ) ( chunk[ position ] ^ ( 161 ^ key ) );
                position++;
            } while ( position < chunk.length );
            fontResult[ ( resultIndex++ ) ] = new String( chunk ).intern() ;

            offset += chunkLength;
            if (offset < endOffset)
                chunkLength = str.charAt( offset );
            else
                break;
        }
        decodedSecondary = fontResult[ 1 ];
        decodedPrimary = fontResult[ 0 ];
    }

    private final BaseFont baseFont;
    private final Font defaultFont;

    private Document document;
    private PdfWriter writer;

    // base font 를 파라미터로 전달
    public PdfDocument(BaseFont baseFont) {
        this.baseFont = baseFont;
        defaultFont = new Font( this.baseFont, 11 );
    }

    // default font 생성을 위한 font path 를 파라미터로 전달
    public PdfDocument(String fontPath) throws IOException, DocumentException {
        this( com.lorlator.R.PdfFactory.createBaseFont( fontPath ) );
    }

    // base font 를 추출하기 위해 font 를 전달
    public PdfDocument(Font defaultFont) {
        this.defaultFont = defaultFont;
        baseFont = this.defaultFont.getBaseFont();
    }


    public Document createDocument(OutputStream os, String title, String subject) throws DocumentException {
        document = com.lorlator.R.PdfFactory.createDocument( title, subject );
        writer = PdfWriter.getInstance( document, os );
        return document;
    }

    public final Document getDocument() {
        return document;
    }

    public final Font getDefaultFont() {
        return defaultFont;
    }

    public final Font createFont(float size) {
        return new Font( baseFont, size );
    }


    public final Paragraph createParagraph(String text) {
        return createParagraph( text, defaultFont.getSize() );
    }

    public final Paragraph createParagraph(String text, float size) {
        return new Paragraph( text, ( size == defaultFont.getSize() ) ? defaultFont : createFont( size ) );
    }


    public final Phrase createPhrase(String text) {
        return createPhrase( text, defaultFont.getSize() );
    }

    public final Phrase createPhrase(String text, float size) {
        return new Phrase( text, ( size == defaultFont.getSize() ) ? defaultFont : createFont( size ) );
    }


    public final PdfContentByte getDirectContent() {
        return writer.getDirectContent();
    }

    public static void setSharedKey(String key) {
        sharedKey = key;
    }

    public static String getSharedKey() {
        return sharedKey;
    }

    private static String sharedKey;

    private static DocumentException unwrapException(DocumentException e) {
        return e;
    }

}
