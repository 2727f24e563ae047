/*
 * Splits character input into rows of string fields, one row per readRow call, handling quoted
 * fields, doubled quotes, and LF, CR or CRLF line ends. readRows and readAll call readRow until it
 * returns null, and every call reads from the same PushbackReader, so reading resumes where the
 * previous call stopped.
 */
package com.lorlator.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader class for CSV file format
 */
public final class CsvReader {

    private static final int byteOrderMark = 0xFEFF;
    
    private final char separator;

    private final PushbackReader reader;

    /**
     * Constructor.
     *
     * @param separator
     *     The field separator.
     * @param reader
     *     The wrapped reader.
     */
    public CsvReader(final char separator, final Reader reader) {
        this.separator = separator;
        // The one-character pushback buffer lets readRow peek past a quote or CR and put that
        // character back.
        this.reader = new PushbackReader(reader);
    }

    /**
     * Read row with automatic empty column skip.
     *
     * @return The row as a list or null if at the end of file.
     */
    public final List<String> readRow() throws IOException {
        List<String> row = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int c;
        boolean inQuotes = false;
        boolean inRow = false;
        // Tells real end of input, which returns null, apart from a blank line, which returns an
        // empty list.
        boolean hasData = false;
        while ((c = reader.read()) != -1) {
            hasData = true;
            if (inQuotes) {
                if (c == '"') {
                    // Inside quotes, a doubled quote becomes one literal quote; any other quote
                    // closes the field, and the next character is pushed back to be read normally.
                    int c2 = reader.read();
                    if (c2 == '"') {
                        sb.append('"');
                        continue;
                    }
                    if (c2 != -1) {
                        inQuotes = false;
                        reader.unread(c2);
                    }
                    continue;
                } else {
                    sb.append((char) c);
                    continue;
                }
            }
            if (c == '\n') {
                if (inRow) {
                    row.add(sb.toString());
                }
                return row;
            } else if (c == '\r') {
                int c2 = reader.read();
                // Consumes the LF of a CRLF pair so it does not produce an extra empty row.
                if ((c2 != '\n') && (c2 != -1)) {
                    reader.unread(c2);
                }
                if (inRow) {
                    row.add(sb.toString());
                }
                return row;
            }
            if (c == '"') {
                inRow = true;
                inQuotes = true;
                // An opening quote discards any unquoted text already read for this field, so
                // x"ab" gives ab.
                sb.setLength(0);
                continue;
            }
            if (c == this.separator) {
                row.add(sb.toString());
                sb.setLength(0);
                // Clearing inRow stops a trailing separator from adding an empty field: a,b, gives
                // [a, b], while a,,b keeps its empty middle field.
                inRow = false;
                continue;
            }
            inRow = true;
            // The byte order mark is dropped but still counts as starting the row.
            if (c == byteOrderMark) {
                continue;
            }
            sb.append((char) c);
        }
        if (!hasData) {
            return null;
        }
        if (!inRow) {
            return row;
        }
        // Input that ends without a line break still yields its last field.
        row.add(sb.toString());
        return row;
    }

    /**
     * Passes each row to the handler in input order until readRow returns null.
     */
    public final void readRows(final RowHandler rowHandler) throws IOException {
        List<String> row;
        while ((row = readRow()) != null) {
            rowHandler.processRow(row);
        }
    }

    /**
     * Returns the list given to the RowCollector once every row has been read.
     */
    public final List<List<String>> readAll() throws IOException {
        final ArrayList<List<String>> rowList = new ArrayList<>();
        readRows(new RowCollector(this, rowList));
        return rowList;
    }
}
