package com.lorlator.util.csv;

import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

/**
 * Writes rows of cells as comma separated values, one line a row, quoting the values that need it.
 * The header and sum flags of a row only style spreadsheets; a CSV line has no styles.
 */
public class CsvWriter implements CellWriter
{
    private static final String DELIMITER = ",";
    /**
     * CRLF line ends, as the common CSV standard asks.
     */
    private static final String LINE_END = "\r\n";

    private final Writer out;
    private final Locale locale;
    private final String delimiter;

    public CsvWriter(final Writer out, final Locale locale)
    {
        this.out = out;
        this.locale = locale;
        this.delimiter = DELIMITER;
    }

    /** A writer separating the values by the given delimiter, texts shown as in the default locale. */
    public CsvWriter(final Writer out, final String delimiter)
    {
        this.out = out;
        // The default locale is read once, when the writer is made.
        this.locale = Locale.getDefault();
        this.delimiter = delimiter;
    }

    @Override
    public void apply(final List<CellValue> row, final List<Boolean> sums)
    {
        // The flags are passed on but never read, because CSV lines carry no styles.
        writeRow(row, sums);
    }

    public void writeRow(final List<CellValue> row, final List<Boolean> header)
    {
        try
        {
            for (int i = 0; i < row.size(); i++)
            {
                // The delimiter goes only between values, so an empty row writes just the line
                // end.
                if (i > 0)
                    out.write(delimiter);
                final CellValue cell = row.get(i);
                // A null cell gives an empty field. displayText is used, so rich text is written
                // as plain text.
                out.write(quote(cell == null ? "" : cell.displayText(locale), delimiter));
            }
            out.write(LINE_END);
        }
        catch (final IOException e)
        {
            // Wrapped so that callers of apply need not declare IOException. The values already
            // written stay written, so the row may be cut short.
            throw new UncheckedIOException(e);
        }
    }

    private static String quote(final String text, final String delimiter)
    {
        if (text == null)
            return "";
        // Checks the writer's own delimiter: with ";" a comma needs no quotes. For example, say
        // "hi" is written as "say ""hi""".
        if (text.indexOf(delimiter) < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0)
            return text;
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
