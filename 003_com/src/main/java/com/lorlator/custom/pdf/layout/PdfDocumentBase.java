package com.lorlator.custom.pdf.layout;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.pdf.DocumentFooterWriter;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PdfDocumentBase
{
    public PdfDocumentBase(String pathToTrueTypeFontFile) throws IOException, DocumentException {
        this(DocumentFooterWriter.loadBaseFont(pathToTrueTypeFontFile));
    }

    public PdfDocumentBase(BaseFont baseFont) {
        this.baseFont = baseFont;
        font = new Font(this.baseFont, 11);
    }

    public PdfDocumentBase(Font font) {
        this.font = font;
        baseFont = this.font.getBaseFont();
    }

	public Document createDocument(OutputStream outputStream, String title, String subject) throws DocumentException {
		document = DocumentFooterWriter.createDocument(title, subject);
		writer = PdfWriter.getInstance(document, outputStream);
		return document;
	}
	
	public final Document getDocument() {
		return document;
	}
	
	public final Font getFont() {
		return font;
	}
	
	public final Font createFont(float size) {
		return new Font(baseFont, size);
	}

	public final Paragraph createParagraph(String text) {
		return createParagraph(text, font.getSize());
	}

	public final Paragraph createParagraph(String text, float fontSize) {
		return new Paragraph(text, fontSize != font.getSize() ? createFont(fontSize)
				: font);
	}

	public final Phrase createPhrase(String text) {
		return createPhrase(text, font.getSize());
	}

	public final Phrase createPhrase(String text, float fontSize) {
		return new Phrase(text, fontSize != font.getSize() ? createFont(fontSize)
				: font);
	}

	public final PdfContentByte getContentByte() {
		return writer.getDirectContent();
	}
	
	/* sets the initial mode and decodes the packed string constants chunk by chunk */
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		setMode(115);
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 213;
						break;
					case 1:
						key = 105;
						break;
					case 2:
						key = 96;
						break;
					case 3:
						key = 70;
						break;
					case 4:
						key = 159;
						break;
					case 5:
						key = 21;
						break;
					default:
						key = 10;
						break;
				}
				chars[index] = (char) (chars[index] ^ (100 ^ key));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		textConstantTwo = decoded[1];
		textConstantOne = decoded[0];
	}

    private static int mode;
    
    public static void setMode(int grade)
    {
        mode = grade;
    }
    
    public static int getMode()
    {
        return mode;
    }
    
    public static int getCode()
    {
        if ((getMode() == 0))
        {    
            return 71;
        }
		
        return 0;
    }
	
	public static final String textConstantOne;
	public static final String textConstantTwo;

	private PdfWriter writer;
	private Document document;
	private final Font font;
	private final BaseFont baseFont;
	
}
