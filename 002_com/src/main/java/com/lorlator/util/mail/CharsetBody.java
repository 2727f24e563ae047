/*
 * Streams a table as delimited rows in one chosen character set, and reports a content type built
 * from a class-level type string plus that same charset. writeTo wraps the caller's stream in a
 * writer for the charset and writes the header row first when asked. It then writes each non-null
 * data row through MailSupport.writeRow and flushes without closing the stream.
 */
package com.lorlator.util.mail;

import com.lorlator.net.ContentTypes;
import com.lorlator.net.JsonResponse;
import com.lorlator.util.cell.TableData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.ContentType;

final class CharsetBody extends JsonResponse
{
    /**
     * Assigned once in the static block below and passed to ContentTypes.of together with the
     * instance charset.
     */
    final private static String contentType;

    static
    {
        // the literal is kept encoded and decoded once when the class loads
        final char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            final int mask;
            switch(index % 7)
            {
            case 0:
                mask = 37;
                break;
            case 1:
                mask = 202;
                break;
            case 2:
                mask = 137;
                break;
            case 3:
                mask = 169;
                break;
            case 4:
                mask = 57;
                break;
            case 5:
                mask = 114;
                break;
            default:
                mask = 234;
                break;
            }
            chars[index] = (char) (chars[index] ^ (123 ^ mask));
            index++;
        }
        while(index < chars.length);
        contentType = new String(chars).intern();
    }

    /**
     * Used both to encode the output and as the charset of the reported content type, so the two
     * always agree.
     */
    final Charset charset;
    final boolean writeHeader;
    final TableData content;

    CharsetBody(final Charset charset, final boolean writeHeader, final TableData content)
    {
        this.charset = charset;
        this.writeHeader = writeHeader;
        this.content = content;
    }

    @Override
    public final ContentType getContentType()
    {
        return ContentTypes.of(contentType, this.charset);
    }

    @Override
    public final void writeTo(final OutputStream os) throws IOException
    {
        // Read once before the loop; a nonzero value makes the loop stop after its first
        // iteration.
        final int aio = MailSupport.state();
        final Writer outQ = new OutputStreamWriter(os, this.charset);
        final CsvWriter csvwriter = 
            new CsvWriter(outQ, Locale.getDefault());

        // The header goes out before any data row; the true flag passed to writeRow marks it as
        // the header.
        if(this.writeHeader)
            MailSupport.writeRow(csvwriter, true, this.content.header);

        for(final List nextRow : this.content.rows)
        {
            // Null rows are skipped but still count as the iteration after which a nonzero state
            // ends the loop.
            if(nextRow != null)
                MailSupport.writeRow(csvwriter, false, nextRow);

            if(aio != 0)
                break;
        }

        // Flushing pushes buffered characters into os; the writer is not closed, so os stays open
        // for the caller.
        outQ.flush();
    }
}
