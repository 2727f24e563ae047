/*
 * Parses separator-delimited text into rows of strings, reading one character at a time from a
 * PushbackReader so that one character of lookahead can be returned to the stream. readRow tracks
 * whether it is inside quotes and whether the current field has content, and it stops at a line
 * break or at end of input. processRows calls readRow repeatedly and hands each row to a
 * RowProcessor, and readAll builds on it through a RowCollector. The stream is consumed as it is
 * read, so rows come out once, in input order.
 */
package com.lorlator.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader {
    private final PushbackReader reader;
    private final char separator;
    /**
     * U+FEFF, the Unicode byte order mark; readRow drops it outside quotes, but it still counts as
     * field content.
     */
    private static final int byteOrderMark = 65279;

    public CsvReader(char separator, Reader reader) {
        this.separator = separator;
        // The default pushback buffer holds one character, which is enough because readRow reads
        // again after each unread.
        this.reader = new PushbackReader(reader);
    }

    /**
     * Stops at the first null from readRow, but if controlFlag returned zero it stops after the
     * first row is processed.
     */
    public final void processRows(RowProcessor processor) throws IOException {
        int flag = HandlerUtil.controlFlag();
        List<String> row;
        while ((row = readRow()) != null) {
            processor.processRow(row);
            if (flag == 0) {
                break;
            }
        }
    }

    public final List<List<String>> readAll()
            throws IOException {
        List<List<String>> rows = new ArrayList<>();
        processRows(new RowCollector(this, rows));
        return rows;
    }

    /**
     * Reads one line of values; returns null when the input is exhausted.
     */
    public final List<String> readRow()
            throws IOException {
        // readAny tells end of input apart from an empty last row, and hasValue records whether
        // the current field has had any character or quote.
        boolean readAny = false;
        int flag = HandlerUtil.controlFlag();
        boolean hasValue = false;
        boolean inQuotes = false;
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        int ch;
        while ((ch = reader.read()) != -1) {
            // Inside quotes every character is kept as it is, including separators and line
            // breaks; only a quote is treated specially.
            quoted:
            {
                if (!inQuotes) {
                    break quoted;
                }
                if (ch == '"') {
                    // Reads one character ahead to tell a doubled quote from a closing one.
                    int next = reader.read();
                    escape:
                    {
                        // a doubled quote inside quotes stands for one quote
                        if (next == '"') {
                            value.append('"');
                            if (flag != 0) {
                                break escape;
                            }
                        }
                        // A quote at end of input closes the field with nothing to push back.
                        if (next == -1) {
                            break escape;
                        }
                        inQuotes = false;
                        // The character after a closing quote goes back to the stream so the
                        // unquoted branch handles it, e.g. "a",b ends field a at the comma.
                        reader.unread(next);
                    }
                    if (flag != 0) {
                        continue;
                    }
                }
                value.append((char) ch);
                if (flag != 0) {
                    continue;
                }
            }
            if (ch == '\n') {
                if (hasValue) {
                    row.add(value.toString());
                }
                return row;
            }
            // A lone CR and a CR LF pair both end the row; the LF is consumed, and any other
            // character is kept for the next call.
            if (ch == '\r') {
                int next = reader.read();
                if (next != '\n' && next != -1) {
                    reader.unread(next);
                }
                if (hasValue) {
                    row.add(value.toString());
                }
                return row;
            }
            if (ch == '"') {
                readAny = true;
                hasValue = true;
                inQuotes = true;
                // An opening quote drops text gathered before it, so x"y" yields y.
                value.setLength(0);
                if (flag != 0) {
                    continue;
                }
            }
            if (ch == separator) {
                readAny = true;
                // A field ended by a separator is added even when empty, so a,,b gives a, an empty
                // string and b.
                row.add(value.toString());
                value.setLength(0);
                hasValue = false;
                if (flag != 0) {
                    continue;
                }
            }
            readAny = true;
            hasValue = true;
            if (ch == byteOrderMark) {
                continue;
            }
            value.append((char) ch);
            if (flag == 0) {
                break;
            }
        }
        // Only reached at end of input; an empty line returns an empty list earlier, not null.
        if (!readAny) {
            return null;
        }
        // A trailing empty field is not added, so input a, at end of input yields only a.
        if (hasValue) {
            row.add(value.toString());
        }
        return row;
    }
}
