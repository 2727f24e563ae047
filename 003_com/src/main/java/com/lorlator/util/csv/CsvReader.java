/*
 * Splits delimited text into rows of string fields, one row per readRow call. readRows passes each
 * row to a RowProcessor until input ends; readAll collects them in a list.
 */
package com.lorlator.util.csv;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader {

	private final PushbackReader input;
	private final char separator;
	
	public CsvReader(char separator, Reader input) {
		this.separator = separator;
		this.input = new PushbackReader(input);
	}

	
    /**
     * U+FEFF, the byte order mark, skipped outside quoted fields.
     */
    private static final int byteOrderMark = 65279;
	
	
	public final List<String> readRow() throws IOException {
		int c;
		boolean inQuote = false;
		// Set by a quote or any ordinary character and cleared by a separator; it decides whether
		// the last field is added, so "a," yields only ["a"].
		boolean quoted = false;
		boolean skip = false;
		boolean wroteItems = false;
		List<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		while ((c = input.read()) != -1) {
			wroteItems = true;
			if (inQuote) {
				if (c == '"') {
					// a doubled quote inside a quoted field stands for one quote
					int next = input.read();
					if (next == '"') {
						field.append('"');
					} else {
						if (next != -1) {
							input.unread(next);
						}
						inQuote = false;
					}
					continue;
				}
				field.append((char)c);
				continue;
			}
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				int next = input.read();
				// CR alone or CRLF ends the row; any other following character is pushed back for
				// the next call.
				if ((next != '\n') && (next != -1)) {
					input.unread(next);
				}
				break;
			}
			if (c == '"') {
				quoted = true;
				inQuote = true;
				field.setLength(0);
				continue;
			}
			if (c == this.separator) {
				row.add(field.toString());
				field.setLength(0);
				quoted = false;
				continue;
			}
			quoted = true;
			
			if( c == byteOrderMark ){
				continue;
			}
			field.append((char)c);
		}
		// Null only at end of input with nothing read; a blank line gives an empty list.
		if (!wroteItems) {
			return null;
		}
		if (!quoted) {
			return row;
		}
		row.add(field.toString());
		return row;
	}


	public final void readRows(RowProcessor processor) throws IOException {
		List<String> row;
		while ((row = readRow()) != null) {
			processor.processRow(row);
		}
	}


	public final List<List<String>> readAll() throws IOException {
		List<List<String>> rows = new ArrayList<List<String>>();
		readRows(new RowCollector (rows));
		return rows;
	}

}
