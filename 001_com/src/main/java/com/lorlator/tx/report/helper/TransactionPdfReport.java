/*
 * Builds a PDF report for one organization from database rows and stores it through a
 * BatchReportGenerator. buildReport picks a key set by mode, runs a query bound to the
 * organization id, and for each row that passes the key filter calls addSummarySection. That
 * method writes a new page of paragraphs and calls addStatisticsTable, which runs a second query
 * and adds a table. Most texts, both SQL statements and the bundle keys come from decode, which
 * fills a static cache from a table unpacked once in the static initializer. The summaryMode flag
 * is fixed at construction and selects the key set, the bundle keys, the report title and the
 * extra date line.
 */
package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.selection.ActiveItemSelector;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.core.ContextManager;
import com.lorlator.header.HeaderWriter;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;
import com.lorlator.custom.pdf.PdfTableDocument;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

public class TransactionPdfReport {

	/**
	 * Number of days ahead of now for the extra date that addStatisticsTable shows only in detail
	 * mode.
	 */
	private static final int retentionDays = 90;		
	/**
	 * A row's percentage must be strictly greater than this value to get the top performance
	 * texts.
	 */
	private static final float thresholdPercent = 77.0F;
	private final Organization2 organization;
	private final ActiveItemSelector itemSource;
	private final Timestamp fromDate;
	private final Timestamp toDate;
	private final String reportTitle;
	private final boolean summaryMode;
	/**
	 * Filled once by the static initializer, with one entry per slot that decode can address.
	 */
	private static final String[] encodedStrings;
	/**
	 * Holds decoded texts by the same slot as encodedStrings; a slot stays null until decode first
	 * asks for it.
	 */
	private static final String[] decodedStrings;

	// Unpacks the encoded string table; entries are decoded on demand by decode(int, int)
	static {
		String[] table = new String[41];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first block's segments start at length 11 and are unmasked with seed 205.
		int partLength = 11;
		int position = -1;
		int seed = 205;
		boolean lastBlock = false;
		while (true) {
			// Starts at -1 so that the first segment begins at 0; later it steps past the length
			// character that ends the previous segment.
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask repeats every 7 characters, so characters 0 and 7 of a segment use the
				// same mask.
				switch (index % 7) {
					case 0: mask = 105; break;
					case 1: mask = 155; break;
					case 2: mask = 89; break;
					case 3: mask = 231; break;
					case 4: mask = 184; break;
					case 5: mask = 225; break;
					default: mask = 4; break;
				}
				// Each character is XORed with the seed combined with the mask for its position.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				// The character after a segment gives the length of the next segment.
				partLength = packed.charAt(position);
				continue;
			}
			// Set on the second pass, so the loop reads at most two blocks.
			if (lastBlock) {
				break;
			}
			// The second block starts over at position -1, with segment length 18 and seed 1.
			packed = "";
			packedLength = packed.length();
			partLength = 18;
			position = -1;
			seed = 1;
			lastBlock = true;
		}
		encodedStrings = table;
		decodedStrings = new String[41];
	}
	
	public TransactionPdfReport(Organization2 organization,
			ActiveItemSelector itemSource, Timestamp fromDate, Timestamp toDate,
			String reportTitle, boolean summaryMode) {
		super();
		this.organization = organization;
		this.itemSource = itemSource;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.reportTitle = reportTitle;
		this.summaryMode = summaryMode;		
	}
	
	/**
	 * Chooses the selected keys by mode, writes one summary section per matching query row into a
	 * new PDF, adds the header, and saves the generator. Statements, result sets and the document
	 * are all closed by try-with-resources, including when an exception is thrown.
	 */
	public final BatchReportGenerator buildReport(TransactionContext tx, Connection con) throws SQLException, IOException, DocumentException
	{
		// Only checked for null here; a null value stops the loop after the first row.
		final ViewContext[] pageContexts = ReportSettings.getPageContexts();
		Set selectedKeys;
		// Summary mode and detail mode each ask the item source for their own key set over the
		// same date range.
		if (this.summaryMode) {
			selectedKeys = this.itemSource.selectSummaryKeys(con, this.fromDate, this.toDate);
		} else {
			selectedKeys = this.itemSource.selectDetailKeys(con, this.fromDate, this.toDate);
		}

		// The decoded text serves as the statement for the main query.
		String final_sql_query = decode(2588, 8542);

		try (PreparedStatement pStmt = con.prepareStatement(final_sql_query))
		{
			// The organization id is the only bound parameter, so the query must have exactly one
			// placeholder.
			pStmt.setString(1, this.organization.getId());

			try (ResultSet rs = pStmt.executeQuery())
			{
				MessageBundle bundle = tx.getBundle();
				ContextManager ctx = tx.getContextManager();		    	

				// The generator gets the user id, a decoded name, the localized title from
				// localizedTitle, the configured report location and the transaction's connection.
				BatchReportGenerator reportGenerator = new BatchReportGenerator(ctx, tx.getUserSession().getUserId(), decode(2562, 29299),
						localizedTitle(bundle),
						tx.getContextManager().getConfiguration().getReportSettings().getLocation(),
						tx.getConnection());
				
				PdfTableDocument pdfDoc = new PdfTableDocument();

	            // The document writes into the generator's output and is closed on leaving this
	            // block, before save runs.
	            try (Document document = pdfDoc.createDocument(reportGenerator.output, reportTitle, decode(2565, -5179))){

	        		document.open();       

	        		while(rs.next())
	        		{ 
	        			// Column 12 is read by position, while addSummarySection reads the other
	        			// columns by name.
	        			String accUnit = rs.getString(12); 

	        			// An empty key set means no filtering, so every row gets a section.
	        			// Otherwise only rows whose column 12 value is in the set get one.
	        			if(selectedKeys.isEmpty() || selectedKeys.contains(accUnit))
	        			{
	        				addSummarySection(con, bundle , rs, pdfDoc, tx.calendarFactory());
	        			} 

	        			// without page contexts only the first row is handled
	        			if(pageContexts == null)
	        			{
	        				break;
	        			}
	        		}
	        		// The header is written after all sections have been added, while the document
	        		// is still open.
	        		HeaderWriter.writeHeader( document, ctx.getReportHeader() );
	            } 			

				// Saving happens on the caller's connection, after the document block has closed.
				reportGenerator.save(con);

				return reportGenerator;
			}
		}
	}
	
	/**
	 * Reads one row's columns by name and, if userCount is not blank, starts a new page. On it, it
	 * writes a centered label, a header paragraph, a justified intro, the statistics table and two
	 * closing paragraphs.
	 */
	private final void addSummarySection(Connection con, ResourceBundle bundle, ResultSet resultSet, PdfTableDocument pdfDoc, CalendarFactory calendarFactory) throws DocumentException, SQLException
	{
	    String masterId = ResultSetReader.getString( resultSet, decode(2578, 16967) );
		String orgId = ResultSetReader.getString(resultSet, decode(2586, 27708));
		String orgName = ResultSetReader.getString(resultSet, decode(2609, -18253));
		String rtId = ResultSetReader.getString(resultSet, decode(2575, 170));
		String rtName = ResultSetReader.getString(resultSet, decode(2579, 326));
		String accountUnit = ResultSetReader.getString(resultSet, decode(2571, -844));		
		String userCount = ResultSetReader.getString(resultSet, decode(2564, 14161));
		int activeCount = resultSet.getInt(decode(2610, -18260));
		// A zero count is shown with localized text instead of the digit, so 0 gives the bundle
		// text and 5 gives "5".
		String activeCountText = activeCount == 0 ? bundle.getString(decode(2585, -19709)) : activeCount + "";
		Timestamp lastUpdate = resultSet.getTimestamp(decode(2580, 1764));
		// modeOfData is placed between a fixed prefix and a suffix to form the bundle keys below,
		// so the two modes read different keys.
		String modeOfData = summaryMode ? decode(2568, 27986) : decode(2591, 3942);
		
		// Returning before newPage means a row with a blank userCount adds no page and no content.
		if(Validate.isBlank(userCount)) return;
		
		Document document = pdfDoc.getDocument();
		
		document.newPage();
		
		String orgLabel = masterId + decode(2619, 7024) + bundle.getString(decode(2563, 6069)) + decode(2584, 28415);			
		Paragraph p = pdfDoc.createParagraph(orgLabel);				
		p.setAlignment(Element.ALIGN_CENTER);
		document.add(p);			
		
		// The arguments go by position, so createHeaderParagraph receives orgName and rtId in its
		// second and third parameters.
		p = (createHeaderParagraph(pdfDoc, orgId, orgName, rtId, rtName, accountUnit));				
		document.add(p);

		p = pdfDoc.createParagraph(bundle.getString(decode(2574, -12390)) + " " +
				orgName + decode(2584, 28415));
		
		// The key is the prefix, the mode and a suffix joined together, and the joined key is then
		// looked up in the bundle.
		p.add(bundle.getString(decode(2614, 30516) + modeOfData + decode(2590, 6140)));
		p.add("\n");
		p.setAlignment(Element.ALIGN_JUSTIFIED);
		document.add(p);		

		// masterId fills the rtName parameter and userCount fills accountUnit, so userCount
		// becomes the value bound to the statistics query.
		addStatisticsTable(con, pdfDoc, bundle, masterId, lastUpdate, userCount, calendarFactory);
		
		p = pdfDoc.createParagraph(bundle.getString(decode(2614, 30516) + modeOfData + decode(2560, -15134)) + decode(2584, 28415));
		// The looked-up pattern is formatted with activeCountText as its argument.
		p.add(MessageFormat.format(bundle.getString(decode(2614, 30516) + modeOfData + decode(2573, 12207)), activeCountText));
		p.add(decode(2608, 9116));
		p.setAlignment(Element.ALIGN_JUSTIFIED);
		document.add(p);
		
		p = pdfDoc.createParagraph(bundle.getString(decode(2614, 30516) + modeOfData + decode(2570, 5993)));
		p.setAlignment(Element.ALIGN_LEFT);
		document.add(p);
	}

	/**
	 * Builds a left-aligned paragraph: the first line holds the second, third and first arguments
	 * joined by spaces, then rtName and accountUnit each get their own line, followed by a decoded
	 * trailer.
	 */
	public static Paragraph createHeaderParagraph(PdfTableDocument pdfDoc,String orgId,
			String userCount, String lastUpdate, String rtName,
			String accountUnit) {

		Paragraph p = pdfDoc.createParagraph(userCount +" " + lastUpdate +" " +orgId + "\n" );

		p.add(rtName +"\n");
		p.add(accountUnit +"\n");
		p.add(decode(2584, 28415));

		p.setAlignment(Paragraph.ALIGN_LEFT); 
		return p;
	}
	
	/**
	 * Adds a table that starts with one info cell and two header cells. Each row of the data query
	 * then adds two more cells: a count and a performance text. A blank paragraph follows the
	 * table.
	 */
	private void addStatisticsTable(Connection con, PdfTableDocument pdfDoc, ResourceBundle bundle, String rtName, Timestamp lastUpdate, String accountUnit, CalendarFactory calendarFactory) throws DocumentException, SQLException
	{		
		PdfPTable table = pdfDoc.createTable();
		final ViewContext[] pageContexts = ReportSettings.getPageContexts();			
		
		// Two label/value lines: the rtName argument, then lastUpdate shown as a date in the
		// bundle's locale.
		String summaryText = bundle.getString(decode(2581, 4717)) + decode(2569, -25389) + rtName + "\n" +
				bundle.getString(decode(2583, -21802)) + decode(2569, -25389) + EKPDate.showDate(lastUpdate, bundle.getLocale(), calendarFactory);
		
		if(!summaryMode)
		{
			// Detail mode adds a third line with the date retentionDays (90) days from now.
			summaryText += (decode(2566, -29359) + bundle.getString(decode(2612, -5531)) + decode(2569, -25389) + 
					EKPDate.showDate(EKPDate.getDaysFromNow(retentionDays, calendarFactory), bundle.getLocale(), calendarFactory) );
		}
		table.addCell(pdfDoc.createInfoCell(summaryText));
		table.addCell(pdfDoc.createHeaderCell(bundle.getString(decode(2572, 13127))));
		table.addCell(pdfDoc.createHeaderCell(bundle.getString(decode(2563, 6069))));
		
		String dataSql = decode(2561, -8552);
		try(PreparedStatement psData = con.prepareStatement(dataSql);) 
		{
			// The query's only parameter is the accountUnit argument, which holds userCount from
			// addSummarySection.
			psData.setString(1,accountUnit);
			
			try(ResultSet rsData = psData.executeQuery();)
			{
				while(rsData.next())
				{
					float l_count = rsData.getFloat(1);
					float length = rsData.getFloat(2);
					String a_count = ResultSetReader.getStringAt(rsData, 3);
					String performance;
					// The short-circuit skips the division when length is 0. Rows with length 0 or
					// a non-positive ratio get the single-text branch below.
					if(length != 0.0f 
							&& ((l_count/length)*100.0f) > 0.0f)
					{
						// For example, 78 of 100 gives 78.0, which is above 77.0 and takes this
						// branch; 50 of 100 gives 50.0 and takes the else branch.
						if(((l_count/length)*100.0f) > thresholdPercent)
						{
							performance = bundle.getString(decode(2615, -5278)) + "\n" + bundle.getString(decode(2611, -12372));
						}
						else
						{
							// In the middle band, the second line depends on summaryMode.
							performance = bundle.getString(decode(2577, -15036))+ "\n" + 
							(summaryMode ? bundle.getString(decode(2567, -16803)) :bundle.getString(decode(2576, -6839)));						
						}
					}
					else
					{
						// Reached for length 0 or a zero or negative percentage, such as 0 of 100.
						performance = bundle.getString(decode(2589, 19802));
					}
					
					table.addCell(pdfDoc.createCell(a_count));
					table.addCell(pdfDoc.createCell(performance));							
					// without page contexts only the first row is handled
					if(pageContexts == null)
					{
						break;
					}
				}
			}
		}

		// The table is added only after all rows are read, then a newline paragraph separates it
		// from the text that follows.
		pdfDoc.getDocument().add(table);
		pdfDoc.getDocument().add(pdfDoc.createParagraph("\n"));
	}
	
	/**
	 * Returns the report title looked up under one of two bundle keys, chosen by summaryMode.
	 */
	private final String localizedTitle(ResourceBundle bundle)
	{
		return bundle.getString(this.summaryMode ? decode(2613, 29012)
				: decode(2582, 20831));
	}

	// Decodes and caches the table entry selected by the given id and key
	private static String decode(int id, int key) {
		// The id is XORed with 0xa13 to give the slot: 2579 (0xa13) maps to slot 0 and 2580 to
		// slot 7.
		int index = (id ^ 0xa13) & 0xffff;
		// Once a slot is cached, later calls return it without using key, so one id must always be
		// paired with the same key.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int shift;
			// The low byte of the first encoded character picks one of 256 shift values.
			switch (chars[0] & 0xff) {
				case 0: shift = 146; break;
				case 1: shift = 158; break;
				case 2: shift = 107; break;
				case 3: shift = 187; break;
				case 4: shift = 6; break;
				case 5: shift = 213; break;
				case 6: shift = 121; break;
				case 7: shift = 168; break;
				case 8: shift = 151; break;
				case 9: shift = 49; break;
				case 10: shift = 28; break;
				case 11: shift = 128; break;
				case 12: shift = 15; break;
				case 13: shift = 1; break;
				case 14: shift = 65; break;
				case 15: shift = 116; break;
				case 16: shift = 171; break;
				case 17: shift = 203; break;
				case 18: shift = 55; break;
				case 19: shift = 123; break;
				case 20: shift = 250; break;
				case 21: shift = 240; break;
				case 22: shift = 228; break;
				case 23: shift = 86; break;
				case 24: shift = 84; break;
				case 25: shift = 71; break;
				case 26: shift = 108; break;
				case 27: shift = 94; break;
				case 28: shift = 160; break;
				case 29: shift = 226; break;
				case 30: shift = 17; break;
				case 31: shift = 249; break;
				case 32: shift = 148; break;
				case 33: shift = 67; break;
				case 34: shift = 136; break;
				case 35: shift = 252; break;
				case 36: shift = 244; break;
				case 37: shift = 72; break;
				case 38: shift = 217; break;
				case 39: shift = 142; break;
				case 40: shift = 179; break;
				case 41: shift = 73; break;
				case 42: shift = 245; break;
				case 43: shift = 132; break;
				case 44: shift = 153; break;
				case 45: shift = 173; break;
				case 46: shift = 197; break;
				case 47: shift = 29; break;
				case 48: shift = 33; break;
				case 49: shift = 4; break;
				case 50: shift = 235; break;
				case 51: shift = 167; break;
				case 52: shift = 35; break;
				case 53: shift = 106; break;
				case 54: shift = 5; break;
				case 55: shift = 159; break;
				case 56: shift = 83; break;
				case 57: shift = 87; break;
				case 58: shift = 155; break;
				case 59: shift = 239; break;
				case 60: shift = 50; break;
				case 61: shift = 90; break;
				case 62: shift = 232; break;
				case 63: shift = 12; break;
				case 64: shift = 185; break;
				case 65: shift = 199; break;
				case 66: shift = 74; break;
				case 67: shift = 92; break;
				case 68: shift = 59; break;
				case 69: shift = 40; break;
				case 70: shift = 122; break;
				case 71: shift = 13; break;
				case 72: shift = 248; break;
				case 73: shift = 97; break;
				case 74: shift = 14; break;
				case 75: shift = 255; break;
				case 76: shift = 150; break;
				case 77: shift = 216; break;
				case 78: shift = 7; break;
				case 79: shift = 62; break;
				case 80: shift = 124; break;
				case 81: shift = 61; break;
				case 82: shift = 157; break;
				case 83: shift = 56; break;
				case 84: shift = 138; break;
				case 85: shift = 125; break;
				case 86: shift = 34; break;
				case 87: shift = 85; break;
				case 88: shift = 130; break;
				case 89: shift = 64; break;
				case 90: shift = 139; break;
				case 91: shift = 214; break;
				case 92: shift = 140; break;
				case 93: shift = 166; break;
				case 94: shift = 227; break;
				case 95: shift = 89; break;
				case 96: shift = 75; break;
				case 97: shift = 170; break;
				case 98: shift = 242; break;
				case 99: shift = 36; break;
				case 100: shift = 102; break;
				case 101: shift = 163; break;
				case 102: shift = 178; break;
				case 103: shift = 21; break;
				case 104: shift = 220; break;
				case 105: shift = 156; break;
				case 106: shift = 186; break;
				case 107: shift = 231; break;
				case 108: shift = 98; break;
				case 109: shift = 210; break;
				case 110: shift = 184; break;
				case 111: shift = 117; break;
				case 112: shift = 204; break;
				case 113: shift = 2; break;
				case 114: shift = 225; break;
				case 115: shift = 224; break;
				case 116: shift = 103; break;
				case 117: shift = 46; break;
				case 118: shift = 177; break;
				case 119: shift = 152; break;
				case 120: shift = 88; break;
				case 121: shift = 20; break;
				case 122: shift = 38; break;
				case 123: shift = 111; break;
				case 124: shift = 149; break;
				case 125: shift = 129; break;
				case 126: shift = 105; break;
				case 127: shift = 69; break;
				case 128: shift = 182; break;
				case 129: shift = 43; break;
				case 130: shift = 101; break;
				case 131: shift = 48; break;
				case 132: shift = 42; break;
				case 133: shift = 137; break;
				case 134: shift = 127; break;
				case 135: shift = 45; break;
				case 136: shift = 175; break;
				case 137: shift = 181; break;
				case 138: shift = 80; break;
				case 139: shift = 161; break;
				case 140: shift = 27; break;
				case 141: shift = 114; break;
				case 142: shift = 76; break;
				case 143: shift = 247; break;
				case 144: shift = 147; break;
				case 145: shift = 215; break;
				case 146: shift = 8; break;
				case 147: shift = 192; break;
				case 148: shift = 223; break;
				case 149: shift = 243; break;
				case 150: shift = 145; break;
				case 151: shift = 120; break;
				case 152: shift = 202; break;
				case 153: shift = 41; break;
				case 154: shift = 119; break;
				case 155: shift = 112; break;
				case 156: shift = 54; break;
				case 157: shift = 209; break;
				case 158: shift = 236; break;
				case 159: shift = 96; break;
				case 160: shift = 237; break;
				case 161: shift = 58; break;
				case 162: shift = 194; break;
				case 163: shift = 207; break;
				case 164: shift = 162; break;
				case 165: shift = 95; break;
				case 166: shift = 53; break;
				case 167: shift = 251; break;
				case 168: shift = 133; break;
				case 169: shift = 200; break;
				case 170: shift = 51; break;
				case 171: shift = 52; break;
				case 172: shift = 115; break;
				case 173: shift = 218; break;
				case 174: shift = 234; break;
				case 175: shift = 23; break;
				case 176: shift = 241; break;
				case 177: shift = 180; break;
				case 178: shift = 206; break;
				case 179: shift = 126; break;
				case 180: shift = 32; break;
				case 181: shift = 118; break;
				case 182: shift = 174; break;
				case 183: shift = 188; break;
				case 184: shift = 190; break;
				case 185: shift = 57; break;
				case 186: shift = 233; break;
				case 187: shift = 19; break;
				case 188: shift = 201; break;
				case 189: shift = 81; break;
				case 190: shift = 66; break;
				case 191: shift = 39; break;
				case 192: shift = 208; break;
				case 193: shift = 172; break;
				case 194: shift = 229; break;
				case 195: shift = 164; break;
				case 196: shift = 0; break;
				case 197: shift = 212; break;
				case 198: shift = 198; break;
				case 199: shift = 3; break;
				case 200: shift = 238; break;
				case 201: shift = 205; break;
				case 202: shift = 246; break;
				case 203: shift = 253; break;
				case 204: shift = 47; break;
				case 205: shift = 9; break;
				case 206: shift = 219; break;
				case 207: shift = 254; break;
				case 208: shift = 70; break;
				case 209: shift = 131; break;
				case 210: shift = 196; break;
				case 211: shift = 154; break;
				case 212: shift = 222; break;
				case 213: shift = 93; break;
				case 214: shift = 143; break;
				case 215: shift = 31; break;
				case 216: shift = 68; break;
				case 217: shift = 110; break;
				case 218: shift = 221; break;
				case 219: shift = 141; break;
				case 220: shift = 99; break;
				case 221: shift = 44; break;
				case 222: shift = 195; break;
				case 223: shift = 22; break;
				case 224: shift = 77; break;
				case 225: shift = 193; break;
				case 226: shift = 60; break;
				case 227: shift = 176; break;
				case 228: shift = 37; break;
				case 229: shift = 211; break;
				case 230: shift = 183; break;
				case 231: shift = 16; break;
				case 232: shift = 26; break;
				case 233: shift = 134; break;
				case 234: shift = 18; break;
				case 235: shift = 191; break;
				case 236: shift = 144; break;
				case 237: shift = 91; break;
				case 238: shift = 79; break;
				case 239: shift = 169; break;
				case 240: shift = 30; break;
				case 241: shift = 100; break;
				case 242: shift = 165; break;
				case 243: shift = 230; break;
				case 244: shift = 109; break;
				case 245: shift = 113; break;
				case 246: shift = 24; break;
				case 247: shift = 135; break;
				case 248: shift = 104; break;
				case 249: shift = 82; break;
				case 250: shift = 78; break;
				case 251: shift = 189; break;
				case 252: shift = 10; break;
				case 253: shift = 63; break;
				case 254: shift = 25; break;
				default: shift = 11; break;
			}
			// The key's low byte minus the shift, wrapped into 0..255. For key 326 (0x146) the low
			// byte is 70, so a shift of 10 gives 60. A negative key such as -5179 is also reduced
			// to its low byte by the mask.
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The key's second byte minus the shift, wrapped the same way: for key 326 the byte is
			// 1, so a shift of 10 gives 1 - 10 + 256 = 247.
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Characters at even positions use evenKey and those at odd positions use oddKey, so
			// each half runs its own chain.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// The key is rotated right by 3 within 8 bits and then XORed with the
					// character just decoded, so each character depends on all earlier ones in its
					// half.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The result is interned and cached, so repeated calls return the same String
			// instance.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
