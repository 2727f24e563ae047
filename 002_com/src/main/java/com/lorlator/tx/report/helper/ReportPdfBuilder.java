/*
 * Produces a PDF report for one organization, with one page for each query row whose certificate
 * code passes the data source's filter set. generateReport opens a BatchReportGenerator and gives
 * its output stream to writeReport, which runs the main query and calls writeRecordPage for each
 * accepted row. Each page is a centered header, a 14-column grid filled by addItemRows and then
 * addRecordRows, and two text lines drawn at fixed coordinates. Every SQL text, column name and
 * bundle key comes from decode, which lazily fills a cache from the table built by the static
 * initializer. The shared pdfHelper supplies the document, fonts, cells and content byte that the
 * page methods draw into.
 */
package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.certification.CertificateData;
import com.lorlator.appl.certification.ReportDataSource;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PublishContext;
import com.lorlator.custom.report.pdf.PdfHelper;
import com.lorlator.dao.appl.certification.CertificateDefinitionDao;
import com.lorlator.pdf.DocumentFinisher;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Builds one report for the data source, organization and date range fixed at construction; the
 * SQL run later reads these fields.
 */
public final class ReportPdfBuilder
{
	// Constructor data
      private final ReportDataSource dataSource;
      private final Organization2 organization;
      private final String reportName;
      private final PdfHelper pdfHelper;
      private final Timestamp fromDate;
      private final Timestamp toDate;

      /**
       * Holds the 15 entries built by the static initializer; decode reads the slot that its id
       * selects.
       */
      private static final String[] encodedStrings;
      /**
       * Lazy cache of the same length as encodedStrings; a null slot means that entry has not been
       * decoded yet.
       */
      private static final String[] decodedStrings;

	/**
	 * Constructor.
	 */
	public ReportPdfBuilder(
			ReportDataSource dataSource,
			Organization2 organization,
			String reportName,
			Timestamp fromDate,
			Timestamp toDate,
			ContextManager cm)
			throws IOException, DocumentException
	{
		this.dataSource = dataSource;
		this.organization = organization;
		this.reportName = reportName;
		this.fromDate = fromDate;
      this.toDate = toDate;
      
      // Later methods take their document, base font, phrases, cells and content byte from this
      // helper.
      pdfHelper = new PdfHelper(cm.getPdfSettings());
	}

	/**
	 * Generate the report.
	 */
	public BatchReportGenerator generateReport(
			ResourceBundle bundle,
			ContextManager cm,
			PublishContext pc,
			String resetBucket,
			RowHandler rowHandler)
			throws IOException, SQLException, DocumentException
	{
		// The generator gets a decoded name, a title looked up in the bundle, the session user's
		// id and the connection; its outputStream is where the PDF bytes go.
		BatchReportGenerator brg =
				new BatchReportGenerator(
						cm,
						resetBucket,
						decode(7535, -14608),
						bundle.getString(decode(7522, -189)),
						pc.session.getUser().getId(),
						pc.connection);

		try
		{
			// The generator is returned only after finish has run in the finally block below.
			writeReport(pc.connection, brg.outputStream, bundle, rowHandler, cm);
			return brg;
		}

		finally
		{
			// Runs whether writeReport returned or threw, so the generator is finished before the
			// result is returned or the exception propagates.
			brg.finish(pc.connection);
		}
	}

	/**
	 * Write the report to the file.
	 */
	private void writeReport(Connection connection, OutputStream w, ResourceBundle bundle, RowHandler rowHandler, ContextManager cm)
			throws DocumentException, SQLException {
		StringBuilder query = new StringBuilder();
		// An empty set means no filtering: every row of the main query gets a page.
		Set<String> certCodes = dataSource.getFilterCodes(connection, fromDate, toDate);
        boolean keepGoing = ReportFlags.keepGoing();
		// The base SQL comes first, then Utility.appendFilter adds the context's filter text to
		// the same builder, so parameter 1 must stay the organization code.
		query.append(decode(7532, -2255));
		Utility.appendFilter("", query, cm);
		try (PreparedStatement ps = connection.prepareStatement(query.toString())) {
			ps.setString(1, organization.getCode());
			ResultSet rs = ps.executeQuery();
			try {
				// The document writes to the generator's stream with the report name and a bundle
				// title; try-with-resources closes it after the finisher below has run.
				try (Document document = this.pdfHelper.createDocument(w, this.reportName, bundle.getString(decode(7533, -19116)))) {
					document.open();
					// Both lists are loaded once per report and reused for every page, so each
					// page has the same rows in the same order.
					List<CertificateData> certificates = CertificateDefinitionDao.listCertificates(connection, this.dataSource.getId());
					List<ReportDataSource> dataSources = ReportDataSource.loadItems(connection, this.dataSource.getId());
					int recordsWritten = 0;
					while (rs.next()) {
						// Column 3 of the main query is the certificate code that is checked
						// against the filter set.
						String certCode = rs.getString(3);
						if (certCodes.isEmpty() || certCodes.contains(certCode)) {
							recordsWritten++;
							// A page break comes only before the second and later accepted
							// records, so the PDF has no blank first page. Rejected rows are not
							// counted: with rows A (rejected), B and C, B fills page 1 and C fills
							// page 2.
							if (recordsWritten > 1)
								document.newPage();
							writeRecordPage(connection, rs, certificates, dataSources, cm, bundle);
							// The handler is called after the page is drawn, while the cursor is
							// still on the same row.
							rowHandler.handleRow(rs, this.dataSource);
						}
						if (!keepGoing)
							break;
					}
					// The finisher is applied while the document is still open, before
					// try-with-resources closes it.
					DocumentFinisher.finish(document, cm.getDocumentInfo());
				}
			} finally {
				// The result set is closed here, before the enclosing try-with-resources closes
				// its statement.
				rs.close();
			}
		}
	}

	/**
	 * Write a page for a single record.
	 */
	private void writeRecordPage(
			Connection connection,
			ResultSet rs,
			List<CertificateData> certificates,
			List<ReportDataSource> dataSources,
			ContextManager cm,
			ResourceBundle bundle)
			throws DocumentException, SQLException
	{

		// The page is drawn into the helper's document, not into a document passed in by the
		// caller.
		Document d = pdfHelper.getDocument();

		// Header
		PdfPTable table = new PdfPTable(1);
		// The header is a single full-width column; the default cell settings below give centered,
		// borderless cells with 5 points of padding.
		table.setWidthPercentage(100);
		table.getDefaultCell().setPadding(5);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setBorder(0);

		// Blank cells 25 and 37 points high frame the title with fixed vertical space above and
		// below it.
		PdfPCell blankCell = pdfHelper.createCell(pdfHelper.createTextPhrase(" "));
		blankCell.setFixedHeight(25f);
      boolean stopEarly = ReportFlags.stopEarly();
		table.addCell(blankCell);
		table.addCell(pdfHelper.createTitle(dataSource.getName()));
		blankCell = pdfHelper.createCell(pdfHelper.createTextPhrase(" "));
      boolean flag = stopEarly;
		blankCell.setFixedHeight(37f);
      table.addCell(blankCell);
      
		// The full name joins two result columns with one space between them.
		String userName = rs.getString(decode(7520, 1989)) + " " + rs.getString(decode(7521, -17384));
		table.addCell(pdfHelper.createSubtitle(userName));
		// A plain string cell takes the table's default cell style, so it is centered and
		// borderless like the rest of the header.
		table.addCell(decode(7528, 31888));
		
      d.add(table);

		// Body		
		float[] columnDefinitionSize = {0f, 22f, 2f, 10f, 1f, 10f, 4f, 4f, 22f, 2f, 10f, 1f, 10f, 2f};
		// The 14 relative widths add up to 100, so each is a share of the page width. The columns
		// form two 7-cell entries side by side: padding, label, gap, last date, gap, valid date,
		// gutter.
		table = new PdfPTable(columnDefinitionSize.length);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setPadding(2);
		table.getDefaultCell().setBorder(0);

		table.setWidths(columnDefinitionSize);
		// This loop adds an empty first row of 14 cells as a spacer above the entries.
		for (int x = 0; x < columnDefinitionSize.length; x++) {
			table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
            if (flag)
               break;
		}

		// The user code ties this row to the per-user lookups in both row builders.
		String userCode = rs.getString(decode(7531, -10515));
		// Data-source entries go in first and certificate entries after them, filling the cells
		// left to right, two entries per row.
		addItemRows(connection, dataSources, userCode, table, cm);
		addRecordRows(connection, certificates, userCode, table, cm);
		// Just to balance the table
		if ((certificates.size() + dataSources.size()) % 2 == 1) {
			// Each entry adds 7 cells, so an odd entry count leaves half a row. For example, 2
			// data sources and 3 certificates give 35 cells, and 7 more make 42, which is 3 full
			// rows.
			for (int x = 0; x < 7; x++) {
				table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
				if (stopEarly) {
					break;
				}
			}
		}
		d.add(table);

		// The content byte draws at absolute page coordinates, apart from the flow of the tables
		// above.
		PdfContentByte cb = pdfHelper.getContentByte();

		//-- Signatures --
		float x = 50, yLine1 = 175f, xLine1 = 600f;
		// Each message key is a decoded prefix, a value from the current row and a decoded suffix;
		// an empty default means a label missing from the bundle draws an empty line.
		String l1 = getMessage(bundle, decode(7524, 23770) + rs.getString(decode(7525, -11056)) + decode(7534, -24271),
				"");
		String l2 = getMessage(bundle, decode(7524, 23770) + rs.getString(decode(7525, -11056)) + decode(7529, 21592),
				"");

		cb.beginText();
		cb.setFontAndSize(pdfHelper.getBaseFont(), 10);
		// l1 is centered at x 175, y 50 points from the bottom-left corner, with no rotation.
		cb.showTextAligned(Element.ALIGN_CENTER, l1, yLine1, x, 0);
		cb.endText();

		cb.beginText();
		cb.setFontAndSize(pdfHelper.getBaseFont(), 10);
		// l2 is drawn at the same height, centered at x 600.
		cb.showTextAligned(Element.ALIGN_CENTER, l2, xLine1, x, 0);
		cb.endText();

	}

	/**
	 * Add item rows for the given user.
	 */
	private void addItemRows(
			Connection connection,
			List<ReportDataSource> dataSources,
			String userCode,
			PdfPTable table,
			ContextManager cm)
			throws SQLException {

        boolean stopEarly = ReportFlags.stopEarly();
		// The user is loaded once so that every date on this page uses that user's date format and
		// time zone.
		User user = User.load(cm, connection, userCode);
        boolean bFlag = stopEarly;
        // Each pass adds seven cells, which is half a body row, in the same column order as the
        // certificate entries.
        for (ReportDataSource d : dataSources) {
			table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
			table.addCell(pdfHelper.createCell(pdfHelper.createLabelPhrase(d.getName())));
			table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
			
			String lastDate = "";
			// The last date comes from the data source for this user and may be null.
			Timestamp dbLastDate = d.getLastDate(connection, userCode);
			// Without a date the cell still gets an empty phrase, so the cells after it keep their
			// grid positions.
			if (hasDate(dbLastDate)) {
				lastDate = EKPDate.showDate(dbLastDate, user.getDateFormat(),
						user.getTimeZone());
			}

			PdfPCell cell = pdfHelper.createCell(pdfHelper.createDatePhrase(lastDate));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			// Only the bottom border is drawn, so each date sits on an underline.
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);
			
			
			table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));

			String validDate = "";
			Calendar cal = Calendar.getInstance();
			cal.setTime(dbLastDate);
			// The valid date is the last date plus three years; for a February 29 date, Calendar
			// moves the day to February 28 in the target year.
			cal.add(Calendar.YEAR, 3); // three years
			
			if (hasDate(dbLastDate)) {
				validDate = EKPDate.showDate(cal.getTime(),
						user.getDateFormat(), user.getTimeZone());
			}

			cell = pdfHelper.createCell(pdfHelper.createDatePhrase(validDate));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);	
			
			// This trailing padding cell completes the seven cells of the entry.
			table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
            if (bFlag)
               break;
		}
	}
   
   /**
    * Both row builders use this check, for data-source timestamps and for result-set columns
    * alike.
    */
   private static boolean hasDate(Timestamp date) {
      return !EKPDate.isNull(date);
   }

	/**
	 * Add the record rows for the given user.
	 */
	private void addRecordRows(
			Connection connection,
			List<CertificateData> certificates,
			String userCode,
			PdfPTable table,
			ContextManager cm)
			throws SQLException
	{
		boolean keepGoing = ReportFlags.keepGoing();
		// One decoded query is used for every certificate: parameter 1 is the certificate id and
		// parameter 2 is the user code.
		String sql = decode(7527, 23642);
        User user = User.load(cm, connection, userCode);

		// The statement is prepared once and re-executed for each certificate.
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (CertificateData certificate : certificates) {
				// Clearing the parameters keeps any value from the previous certificate out of
				// this execution.
				stmt.clearParameters();
				// A certificate without an id binds parameter 1 as a NUMERIC SQL NULL.
				if (certificate.getId() == null) {
					stmt.setNull(1, Types.NUMERIC);
					if (!keepGoing) {
						stmt.setInt(1, certificate.getId());
					}
				} else {
					stmt.setInt(1, certificate.getId());
				}
				stmt.setString(2, userCode);

				try (ResultSet rs = stmt.executeQuery()) {
					// Only the first result row is read; with no row, both date cells stay empty
					// but are still added, so the grid stays aligned.
					boolean hasRecord = rs.next();

					// Padding
					table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
					// The label column shows the certificate's name, which matches the data-source
					// entries.
					table.addCell(pdfHelper.createCell(pdfHelper.createLabelPhrase(certificate.getName())));
					table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));

					String lastDate = "";
					// The column is read as a timestamp for the null check and then as a date for
					// display.
					if (hasRecord && hasDate(rs.getTimestamp(decode(7523, -23534)))) {
						lastDate = EKPDate.showDate(rs.getDate(decode(7523, -23534)), user.getDateFormat(),
	                  user.getTimeZone());
					}

					PdfPCell cell = pdfHelper.createCell(pdfHelper.createDatePhrase(lastDate));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.BOTTOM);
					table.addCell(cell);

					table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
					String validDate = "";
					// The valid date follows the same rule with a second decoded column.
					if (hasRecord && hasDate(rs.getTimestamp(decode(7526, 31782)))) {
						validDate = EKPDate.showDate(rs.getDate(decode(7526, 31782)), user.getDateFormat(),
	                  user.getTimeZone());
					}

					cell = pdfHelper.createCell(pdfHelper.createDatePhrase(validDate));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.BOTTOM);
					table.addCell(cell);

					table.addCell(pdfHelper.createCell(pdfHelper.createTextPhrase("")));
				}

				if (!keepGoing) {
					break;
				}
			}
		}
	}

	/**
	 * Get a message if it exists.  Otherwise,
	 * return default value.
	 */
	public static final String getMessage(
			ResourceBundle bundle,
			String message,
			String defaultMessage)
	{
		// The bundle text is returned unless it equals the key itself; only in that case does the
		// caller's default come back.
		String s = bundle.getString(message);
		if (s.equals(message))
			return defaultMessage;
		else
			return s;
	}

    /**
     * Decodes and caches the string at the slot selected by the given id.
     */
    private static String decode(int id, int seed) {
        // The id is XORed with 0x1d65 to get the slot. For example, 7520 gives 5 and 7535 gives
        // 10; the ids used in this class land in slots 0 to 14.
        int index = (id ^ 0x1d65) & 0xffff;
        // Decoding happens only on the first request for a slot; later calls return the cached
        // string and ignore the seed.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            // The low byte of the first encoded character picks the offset from this table; any
            // value not listed, such as 255, uses the default of 32.
            switch (chars[0] & 0xff) {
                case 0: offset = 64; break;
                case 1: offset = 128; break;
                case 2: offset = 15; break;
                case 3: offset = 96; break;
                case 4: offset = 212; break;
                case 5: offset = 125; break;
                case 6: offset = 12; break;
                case 7: offset = 245; break;
                case 8: offset = 139; break;
                case 9: offset = 156; break;
                case 10: offset = 205; break;
                case 11: offset = 154; break;
                case 12: offset = 174; break;
                case 13: offset = 124; break;
                case 14: offset = 138; break;
                case 15: offset = 179; break;
                case 16: offset = 36; break;
                case 17: offset = 24; break;
                case 18: offset = 66; break;
                case 19: offset = 146; break;
                case 20: offset = 47; break;
                case 21: offset = 226; break;
                case 22: offset = 234; break;
                case 23: offset = 85; break;
                case 24: offset = 10; break;
                case 25: offset = 242; break;
                case 26: offset = 34; break;
                case 27: offset = 142; break;
                case 28: offset = 206; break;
                case 29: offset = 62; break;
                case 30: offset = 143; break;
                case 31: offset = 189; break;
                case 32: offset = 236; break;
                case 33: offset = 119; break;
                case 34: offset = 165; break;
                case 35: offset = 35; break;
                case 36: offset = 161; break;
                case 37: offset = 43; break;
                case 38: offset = 196; break;
                case 39: offset = 145; break;
                case 40: offset = 197; break;
                case 41: offset = 113; break;
                case 42: offset = 46; break;
                case 43: offset = 162; break;
                case 44: offset = 244; break;
                case 45: offset = 22; break;
                case 46: offset = 218; break;
                case 47: offset = 198; break;
                case 48: offset = 153; break;
                case 49: offset = 69; break;
                case 50: offset = 60; break;
                case 51: offset = 254; break;
                case 52: offset = 164; break;
                case 53: offset = 252; break;
                case 54: offset = 203; break;
                case 55: offset = 159; break;
                case 56: offset = 133; break;
                case 57: offset = 59; break;
                case 58: offset = 48; break;
                case 59: offset = 117; break;
                case 60: offset = 40; break;
                case 61: offset = 83; break;
                case 62: offset = 26; break;
                case 63: offset = 241; break;
                case 64: offset = 112; break;
                case 65: offset = 30; break;
                case 66: offset = 249; break;
                case 67: offset = 108; break;
                case 68: offset = 208; break;
                case 69: offset = 88; break;
                case 70: offset = 94; break;
                case 71: offset = 19; break;
                case 72: offset = 221; break;
                case 73: offset = 220; break;
                case 74: offset = 135; break;
                case 75: offset = 54; break;
                case 76: offset = 155; break;
                case 77: offset = 78; break;
                case 78: offset = 251; break;
                case 79: offset = 194; break;
                case 80: offset = 57; break;
                case 81: offset = 225; break;
                case 82: offset = 116; break;
                case 83: offset = 193; break;
                case 84: offset = 68; break;
                case 85: offset = 151; break;
                case 86: offset = 110; break;
                case 87: offset = 201; break;
                case 88: offset = 177; break;
                case 89: offset = 216; break;
                case 90: offset = 136; break;
                case 91: offset = 1; break;
                case 92: offset = 25; break;
                case 93: offset = 219; break;
                case 94: offset = 215; break;
                case 95: offset = 61; break;
                case 96: offset = 184; break;
                case 97: offset = 217; break;
                case 98: offset = 227; break;
                case 99: offset = 80; break;
                case 100: offset = 67; break;
                case 101: offset = 21; break;
                case 102: offset = 181; break;
                case 103: offset = 148; break;
                case 104: offset = 141; break;
                case 105: offset = 131; break;
                case 106: offset = 50; break;
                case 107: offset = 176; break;
                case 108: offset = 140; break;
                case 109: offset = 20; break;
                case 110: offset = 3; break;
                case 111: offset = 63; break;
                case 112: offset = 158; break;
                case 113: offset = 93; break;
                case 114: offset = 74; break;
                case 115: offset = 2; break;
                case 116: offset = 250; break;
                case 117: offset = 137; break;
                case 118: offset = 222; break;
                case 119: offset = 239; break;
                case 120: offset = 72; break;
                case 121: offset = 76; break;
                case 122: offset = 38; break;
                case 123: offset = 16; break;
                case 124: offset = 173; break;
                case 125: offset = 77; break;
                case 126: offset = 232; break;
                case 127: offset = 237; break;
                case 128: offset = 178; break;
                case 129: offset = 29; break;
                case 130: offset = 163; break;
                case 131: offset = 7; break;
                case 132: offset = 97; break;
                case 133: offset = 8; break;
                case 134: offset = 100; break;
                case 135: offset = 87; break;
                case 136: offset = 106; break;
                case 137: offset = 104; break;
                case 138: offset = 0; break;
                case 139: offset = 99; break;
                case 140: offset = 84; break;
                case 141: offset = 53; break;
                case 142: offset = 121; break;
                case 143: offset = 175; break;
                case 144: offset = 39; break;
                case 145: offset = 14; break;
                case 146: offset = 169; break;
                case 147: offset = 79; break;
                case 148: offset = 129; break;
                case 149: offset = 247; break;
                case 150: offset = 248; break;
                case 151: offset = 230; break;
                case 152: offset = 213; break;
                case 153: offset = 229; break;
                case 154: offset = 152; break;
                case 155: offset = 185; break;
                case 156: offset = 192; break;
                case 157: offset = 183; break;
                case 158: offset = 223; break;
                case 159: offset = 17; break;
                case 160: offset = 132; break;
                case 161: offset = 103; break;
                case 162: offset = 171; break;
                case 163: offset = 191; break;
                case 164: offset = 52; break;
                case 165: offset = 70; break;
                case 166: offset = 98; break;
                case 167: offset = 6; break;
                case 168: offset = 56; break;
                case 169: offset = 89; break;
                case 170: offset = 172; break;
                case 171: offset = 45; break;
                case 172: offset = 246; break;
                case 173: offset = 86; break;
                case 174: offset = 122; break;
                case 175: offset = 210; break;
                case 176: offset = 51; break;
                case 177: offset = 71; break;
                case 178: offset = 243; break;
                case 179: offset = 200; break;
                case 180: offset = 9; break;
                case 181: offset = 109; break;
                case 182: offset = 4; break;
                case 183: offset = 253; break;
                case 184: offset = 73; break;
                case 185: offset = 27; break;
                case 186: offset = 31; break;
                case 187: offset = 55; break;
                case 188: offset = 190; break;
                case 189: offset = 180; break;
                case 190: offset = 41; break;
                case 191: offset = 211; break;
                case 192: offset = 92; break;
                case 193: offset = 233; break;
                case 194: offset = 127; break;
                case 195: offset = 199; break;
                case 196: offset = 37; break;
                case 197: offset = 214; break;
                case 198: offset = 238; break;
                case 199: offset = 102; break;
                case 200: offset = 90; break;
                case 201: offset = 23; break;
                case 202: offset = 207; break;
                case 203: offset = 101; break;
                case 204: offset = 33; break;
                case 205: offset = 75; break;
                case 206: offset = 157; break;
                case 207: offset = 147; break;
                case 208: offset = 182; break;
                case 209: offset = 81; break;
                case 210: offset = 235; break;
                case 211: offset = 149; break;
                case 212: offset = 130; break;
                case 213: offset = 255; break;
                case 214: offset = 188; break;
                case 215: offset = 209; break;
                case 216: offset = 114; break;
                case 217: offset = 166; break;
                case 218: offset = 228; break;
                case 219: offset = 126; break;
                case 220: offset = 82; break;
                case 221: offset = 105; break;
                case 222: offset = 65; break;
                case 223: offset = 240; break;
                case 224: offset = 167; break;
                case 225: offset = 118; break;
                case 226: offset = 160; break;
                case 227: offset = 195; break;
                case 228: offset = 58; break;
                case 229: offset = 231; break;
                case 230: offset = 150; break;
                case 231: offset = 202; break;
                case 232: offset = 204; break;
                case 233: offset = 224; break;
                case 234: offset = 107; break;
                case 235: offset = 144; break;
                case 236: offset = 5; break;
                case 237: offset = 42; break;
                case 238: offset = 13; break;
                case 239: offset = 95; break;
                case 240: offset = 123; break;
                case 241: offset = 134; break;
                case 242: offset = 115; break;
                case 243: offset = 170; break;
                case 244: offset = 18; break;
                case 245: offset = 187; break;
                case 246: offset = 49; break;
                case 247: offset = 28; break;
                case 248: offset = 91; break;
                case 249: offset = 44; break;
                case 250: offset = 111; break;
                case 251: offset = 186; break;
                case 252: offset = 11; break;
                case 253: offset = 168; break;
                case 254: offset = 120; break;
                default: offset = 32; break;
            }
            // The low byte of the seed minus the offset, wrapped into 0 to 255, starts the key for
            // even positions. For example, seed -14608 has low byte 240, and with offset 245 this
            // gives -5, which wraps to 251.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The key for odd positions starts from the seed's second byte minus the same offset;
            // for -14608 that byte is 198.
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within 8 bits and XORed with the decoded character, so each character
            // depends on the earlier ones of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The interned result is stored so that later calls return it directly.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    static {
        // The 15 slots match the length of the decodedStrings cache assigned at the end of this
        // block.
        String[] strings = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk is 13 characters long; each later chunk length is read from the
        // character just after the previous chunk.
        int chunkLength = 13;
        // pos starts at -1 because it is incremented before each substring, which also steps past
        // each length character.
        int pos = -1;
        int key = 186;
        boolean secondTable = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk and is XORed
                // with the block key.
                switch (index % 7) {
                    case 0: mask = 134; break;
                    case 1: mask = 188; break;
                    case 2: mask = 177; break;
                    case 3: mask = 163; break;
                    case 4: mask = 68; break;
                    case 5: mask = 50; break;
                    default: mask = 14; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // While data remains, the next chunk length is read and the loop continues; otherwise
            // it moves to the second block or stops after it.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            // switch over to the second block of encoded data
            data = "";
            // The second block has its own first-chunk length and key; its entries are stored
            // after the first block's entries, in the same count order.
            dataLength = data.length();
            chunkLength = 11;
            pos = -1;
            key = 11;
            secondTable = true;
        }
        // The built entries become encodedStrings, and decodedStrings starts as an empty cache of
        // the same size.
        encodedStrings = strings;
        decodedStrings = new String[15];
    }
}
