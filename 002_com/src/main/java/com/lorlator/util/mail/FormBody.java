/*
 * Writes a table as delimited rows in a character set derived from a parameter map, and reports a
 * content type built from a class-level type string plus that same charset. writeTo writes the
 * header when the payload has one, then every row through MailSupport.writeRow, and flushes
 * without closing the stream. Both methods call MailSupport.charsetFor(params) on their own, so
 * they agree as long as params is the same between the two calls.
 */
package com.lorlator.util.mail;

import com.lorlator.net.ContentTypes;
import com.lorlator.net.JsonResponse;
import com.lorlator.util.cell.TableData;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.ContentType;

class FormBody extends JsonResponse
{

    /**
     * Source of the charset for both getContentType and writeTo.
     */
    final Map params;
    final TableData payload;

    /**
     * Assigned once in the static block below and passed to ContentTypes.of with the charset from
     * params.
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
                mask = 134;
                break;
            case 1:
                mask = 241;
                break;
            case 2:
                mask = 183;
                break;
            case 3:
                mask = 100;
                break;
            case 4:
                mask = 53;
                break;
            case 5:
                mask = 128;
                break;
            default:
                mask = 196;
                break;
            }
            chars[index] = (char) (chars[index] ^ (144 ^ mask));
            index++;
        }
        while(index < chars.length);
        contentType = new String(chars).intern();
    }

    final ParamEncoder encoder;

    FormBody(final ParamEncoder encoder, final Map params, final TableData payload)
    {
        this.encoder = encoder;
        this.params = params;
        this.payload = payload;
    }

    @Override
    public final ContentType getContentType()
    {
        return ContentTypes.of(contentType, MailSupport.charsetFor(this.params));
    }

    @Override
    public final void writeTo(final OutputStream out) throws IOException
    {
        // The charset is recomputed here rather than stored, giving the same result as
        // getContentType for the same params.
        final Writer writer = new OutputStreamWriter(out, MailSupport.charsetFor(this.params));
        final CsvWriter csvwriter = new CsvWriter(writer,
            null, false, Locale.getDefault(), ""
            , false, true);

        // Captured after the writer is built; a nonzero value ends writing after the first data
        // row.
        final int aio = MailSupport.state();

        // A null header is simply left out; each data row is then passed to writeRow as it is.
        if(payload.header != null)
            MailSupport.writeRow(csvwriter, true, payload.header);

        for (final List row : payload.rows)
        {
            MailSupport.writeRow(csvwriter, false, row);

            if(aio != 0)
            {
                // Before stopping, a new four-element String array is handed to
                // ViewContext.setState.
                ViewContext.setState(new String[4]);
                break;
            }
        }

        // Flushes buffered characters into out; the writer is not closed, so out stays open for
        // the caller.
        writer.flush();
    }
}
