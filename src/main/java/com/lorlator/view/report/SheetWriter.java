package com.lorlator.view.report;

import com.lorlator.util.cell.CellValue;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The rows of a report, in the order they were added, written out as one spreadsheet sheet.
 */
public class SheetWriter {

	private final List<CellValue[]> rows = new ArrayList<CellValue[]>();

	public void addRow(CellValue... cells) {
		// The array is stored as given, so a later change to it changes the row that is written.
		rows.add(cells);
	}

	/**
	 * Writes the rows as a workbook of one sheet, a spreadsheet row a row.
	 */
	public void writeTo(OutputStream out, Locale locale) throws IOException {
		// The workbook is closed even when writing fails. The stream is only flushed, never
		// closed, and stays with the caller.
		try (HSSFWorkbook workbook = new HSSFWorkbook()) {
			HSSFSheet sheet = workbook.createSheet();
			for (int r = 0; r < rows.size(); r++) {
				HSSFRow row = sheet.createRow(r);
				CellValue[] cells = rows.get(r);
				for (int c = 0; c < cells.length; c++) {
					// A null entry creates no spreadsheet cell, so that cell stays blank.
					if (cells[c] != null) {
						cells[c].writeTo(row.createCell(c), workbook.createCellStyle(), locale);
					}
				}
			}
			workbook.write(out);
		}
		out.flush();
	}
}
