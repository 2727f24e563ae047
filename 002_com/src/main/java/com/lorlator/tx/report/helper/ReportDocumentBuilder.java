/*
 * Builds a paged PDF report for one organization. generate picks an id set from the data source
 * for the date range (summary or detail ids), runs a roster query bound to the organization id,
 * and adds a section through addDetailSection for each roster row that passes the id filter. Each
 * section holds headings, a header paragraph, a table from addTableRows and closing paragraphs,
 * all written in order to the document held by the shared PdfReportWriter. SQL text, column names
 * and bundle keys all come from decode, which reads a static string table built once at class load
 * and caches each decoded entry. Once every row is done, the document is finished, saved through
 * the BatchReportGenerator, and the generator is returned.
 */
package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.ReportDataSource;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.pdf.writer.PdfReportWriter;
import com.lorlator.db.ResultSetReader;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.pdf.DocumentFinisher;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

public class ReportDocumentBuilder {

	/**
	 * Used only by addTableRows, and only when summaryOnly is false, to print the date 90 days
	 * from now in the table caption.
	 */
	private static final int maxDays = 90;
	/**
	 * Compared with a strict greater-than against totalUnits / collectedUnits * 100. For example,
	 * 80 of 100 gives 80, which passes, while exactly 77 falls to the lower branch.
	 */
	private static final float thresholdPercent = 77.0F;
	private final Organization2 organization;
	private final ReportDataSource dataSource;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private final String reportTitle;
	/**
	 * Selects the id set, the title key, the tense fragment spliced into several bundle keys,
	 * whether the caption carries the 90-day date, and which text the middle percent branch shows.
	 */
	private final boolean summaryOnly;

	/**
	 * Stores each argument as given, with no checks; every field is final, so one builder always
	 * describes one report configuration.
	 */
	public ReportDocumentBuilder(Organization2 organization, ReportDataSource dataSource, Timestamp startDate,
	                             Timestamp endDate, String reportTitle, boolean summaryOnly) {
		this.organization = organization;
		this.dataSource = dataSource;
		this.startDate = startDate;
		this.endDate = endDate;
		this.reportTitle = reportTitle;
		this.summaryOnly = summaryOnly;
	}

	/**
	 * Statement, result set and document are closed by try-with-resources in reverse order of
	 * opening. The document therefore closes before saveReport runs, while the roster result set
	 * stays open until the method returns. Roster queries use db, but the generator is handed
	 * originalContext.getConnection().
	 */
	public final BatchReportGenerator generate(TransactionContext originalContext, Connection db) throws SQLException, IOException, DocumentException {
		Set idSet;
		// The two branches differ only in which data-source method supplies the ids; both use the
		// same date range.
		if (this.summaryOnly) {
			idSet = this.dataSource.getSummaryIds(db, this.startDate, endDate);
		} else {
			idSet = this.dataSource.getDetailIds(db, this.startDate, endDate);
		}

		String rosterSql = decode(10951, -14834);

		try (PreparedStatement rosterStmt = db.prepareStatement(rosterSql)) {
			// The roster SQL takes a single parameter, the organization id.
			rosterStmt.setString(1, this.organization.getId());

			try (ResultSet rosterResult = rosterStmt.executeQuery()) {
				MessageBundle messages = originalContext.getBundle();
				ContextManager contextManager = originalContext.getContextManager();
				BatchReportGenerator generator = new BatchReportGenerator(
					contextManager,
					originalContext.getUserSession().getUserId(),
					decode(10954, 24061),
					getTitle(messages),
					originalContext.getContextManager().getConfiguration().getReportSettings().getReportPath(),
					originalContext.getConnection()
				);
				PdfReportWriter pdfWriter = new PdfReportWriter();

				// addDetailSection and addTableRows write through pdfWriter.getDocument() rather
				// than this local. They rely on this writer being the one that created the
				// document, and on the document being opened first.
				try (Document pdfDocument = pdfWriter.createDocument(
					generator.outputStream,
					this.reportTitle,
					decode(10945, 24787)
				)) {
					pdfDocument.open();

					while (rosterResult.next()) {
						// Column 12 is read by position while every other roster column is read by
						// name, so the query's twelfth column must stay the value matched against
						// the id set.
						String residence = rosterResult.getString(12);
						// An empty id set turns off filtering and every roster row gets a section.
						// With ids {"A"}, a row whose column 12 is "B" is skipped.
						if (idSet.isEmpty() || idSet.contains(residence)) {
							this.addDetailSection(db, messages, rosterResult, pdfWriter, originalContext.calendarFactory());
						}
					}

					// Runs inside the try block so the document is finished while still open; the
					// automatic close follows right after.
					DocumentFinisher.finish(pdfDocument, contextManager.getDocumentSettings());
				}

				// Runs only after the try block has closed the document, so the saved report holds
				// every section added above.
				generator.saveReport(db);
				return generator;
			}
		}
	}

	/**
	 * Reads all named columns before the blank check, so a row that produces no page still needs
	 * every column to exist. A blank eventTime returns early and adds nothing, not even the new
	 * page.
	 */
	private final void addDetailSection(Connection con, ResourceBundle bundle, ResultSet resultSet, PdfReportWriter pdfReportWriter,
	                                    CalendarFactory calFactory) throws DocumentException, SQLException {
		String memberLabel = ResultSetReader.getString(resultSet, decode(10948, -4234));
		String firstName = ResultSetReader.getString(resultSet, decode(10962, 5227));
		String collectionLabel = ResultSetReader.getString(resultSet, decode(10988, -4897));
		String distribution = ResultSetReader.getString(resultSet, decode(10964, 16065));
		String filingDate = ResultSetReader.getString(resultSet, decode(10982, -15953));
		String eventDate = ResultSetReader.getString(resultSet, decode(10991, -11736));
		String eventTime = ResultSetReader.getString(resultSet, decode(10973, 21881));
		int attendees = resultSet.getInt(decode(10963, -29962));
		// JDBC getInt returns 0 for SQL NULL, so both NULL and 0 print the bundle text; any other
		// count prints as plain digits, for example 12 becomes "12".
		String attendeeCount = attendees == 0 ? bundle.getString(decode(10961, 25915)) : attendees + "";
		Timestamp endTimestamp = resultSet.getTimestamp(decode(10965, -3475));
		// The chosen fragment sits between a shared prefix and several suffixes to form the keys
		// used below, so the bundle must hold every key in both variants.
		String tense = this.summaryOnly ? decode(10975, 1936) : decode(10959, 11997);
		if (Validate.isBlank(eventTime)) {
			return;
		}

		Document docRef = pdfReportWriter.getDocument();
		// Each included roster row starts on a fresh page.
		docRef.newPage();
		Paragraph headingParagraph = pdfReportWriter.createParagraph(memberLabel + decode(10953, -5822)
			+ bundle.getString(decode(10947, -17363)) + decode(10949, 26342));
		// In this library's Element constants, 1 is centred alignment, 3 below is justified, and 0
		// is left.
		headingParagraph.setAlignment(1);
		docRef.add(headingParagraph);
		// Arguments are positional against differently named parameters. collectionLabel fills
		// memberLabel, distribution fills speakerEmail, firstName fills address, filingDate fills
		// accessibility and eventDate fills phoneNumber.
		Paragraph contactInfo = createHeaderParagraph(pdfReportWriter, firstName, collectionLabel, distribution, filingDate, eventDate);
		docRef.add(contactInfo);
		Paragraph introParagraph = pdfReportWriter.createParagraph(bundle.getString(decode(10966, -25254)) + " " + collectionLabel + decode(10949, 26342));
		introParagraph.add(bundle.getString(decode(10944, -2665) + tense + decode(10968, -12563)));
		introParagraph.add("\n");
		introParagraph.setAlignment(3);
		docRef.add(introParagraph);
		// Called between the intro and the detailed paragraph because the document appends in call
		// order. It gets memberLabel as address, endTimestamp as miscValue and eventTime as the
		// query parameter state.
		this.addTableRows(con, pdfReportWriter, bundle, memberLabel, endTimestamp, eventTime, calFactory);
		Paragraph detailedParagraph = pdfReportWriter
			.createParagraph(bundle.getString(decode(10944, -2665) + tense + decode(10960, -28095)) + decode(10949, 26342));
		// MessageFormat puts attendeeCount into the pattern's placeholder as an already-formatted
		// string, so no locale number formatting applies.
		detailedParagraph.add(MessageFormat.format(bundle.getString(decode(10944, -2665) + tense + decode(10986, 25832)), attendeeCount));
		detailedParagraph.add(decode(10969, -7202));
		detailedParagraph.setAlignment(3);
		docRef.add(detailedParagraph);
		Paragraph closingParagraph = pdfReportWriter.createParagraph(bundle.getString(decode(10944, -2665) + tense + decode(10957, -16412)));
		closingParagraph.setAlignment(0);
		docRef.add(closingParagraph);
	}

	/**
	 * The first line joins memberLabel, speakerEmail and address with spaces. accessibility and
	 * phoneNumber each get their own line, and the same decoded trailer used after the section
	 * heading follows them. Java string concatenation prints a null argument as "null".
	 */
	public static Paragraph createHeaderParagraph(PdfReportWriter pdfReportWriter, String address, String memberLabel,
	                                              String speakerEmail, String accessibility, String phoneNumber) {
		Paragraph memberParagraph = pdfReportWriter.createParagraph(memberLabel + " " + speakerEmail + " " + address + "\n");
		memberParagraph.add(accessibility + "\n");
		memberParagraph.add(phoneNumber + "\n");
		memberParagraph.add(decode(10949, 26342));
		memberParagraph.setAlignment(0);
		return memberParagraph;
	}

	/**
	 * The table gets one caption cell, two header cells, then a unit label cell and a status cell
	 * for each query row. It is added to the document only after the query closes, followed by a
	 * blank paragraph.
	 */
	private void addTableRows(Connection con, PdfReportWriter pdfReportWriter, ResourceBundle bundle, String address,
	                          Timestamp miscValue, String state, CalendarFactory calFactory)
			throws DocumentException, SQLException {
		PdfPTable docTable = pdfReportWriter.createTable();
		String labelText = bundle.getString(decode(10985, -28721)) + decode(10955, -27259) + address + "\n" + bundle.getString(decode(10952, -24826))
			+ decode(10955, -27259) + EKPDate.showDate(miscValue, bundle.getLocale(), calFactory);
		// Detail mode appends the 90-day date to the caption; summary mode shows only address and
		// the formatted miscValue.
		if (!this.summaryOnly) {
			labelText = labelText + decode(10967, -8602) + bundle.getString(decode(10950, 6129)) + decode(10955, -27259)
				+ EKPDate.showDate(EKPDate.getDaysFromNow(maxDays, calFactory), bundle.getLocale(), calFactory);
		}

		docTable.addCell(pdfReportWriter.createCaptionCell(labelText));
		docTable.addCell(pdfReportWriter.createHeaderCell(bundle.getString(decode(10971, 16698))));
		docTable.addCell(pdfReportWriter.createHeaderCell(bundle.getString(decode(10947, -17363))));
		String totalUnitQuery = decode(10989, 8703);

		try (PreparedStatement perStmt = con.prepareStatement(totalUnitQuery)) {
			// state, the event time from the roster row, is the only bound parameter.
			perStmt.setString(1, state);

			try (ResultSet perRs = perStmt.executeQuery()) {
				while (perRs.next()) {
					float totalUnits = perRs.getFloat(1);
					float collectedUnits = perRs.getFloat(2);
					String unitLabel = ResultSetReader.getString(perRs, 3);
					String percentString;
					// A zero collectedUnits skips the division entirely. A ratio of zero or less,
					// for example totalUnits 0, also goes to the last branch. 50 of 100 gives 50,
					// which lands in the middle branch, and 90 of 100 gives 90, which lands in the
					// first.
					if (collectedUnits != 0.0F && totalUnits / collectedUnits * 100.0F > 0.0F) {
						if (totalUnits / collectedUnits * 100.0F > thresholdPercent) {
							percentString = bundle.getString(decode(10970, -1081)) + "\n" + bundle.getString(decode(10958, -25336));
						} else {
							// Only this middle band varies with summaryOnly; the upper and zero
							// bands read the same keys in both modes.
							percentString = bundle.getString(decode(10956, 30910)) + "\n" + (this.summaryOnly ? bundle.getString(decode(10974, -11967))
								: bundle.getString(decode(10972, 20218)));
						}
					} else {
						percentString = bundle.getString(decode(10990, -16567));
					}

					// Added in pairs so each query row fills exactly one label cell and one status
					// cell.
					docTable.addCell(pdfReportWriter.createCell(unitLabel));
					docTable.addCell(pdfReportWriter.createCell(percentString));
				}
			}
		}

		pdfReportWriter.getDocument().add(docTable);
		pdfReportWriter.getDocument().add(pdfReportWriter.createParagraph("\n"));
	}

	/**
	 * ResourceBundle.getString throws MissingResourceException when the chosen key is absent,
	 * which aborts generate before any PDF is created.
	 */
	private final String getTitle(ResourceBundle resourceBundle) {
		String msgKey = this.summaryOnly ? decode(10987, -27065) : decode(10946, -19140);
		return resourceBundle.getString(msgKey);
	}

	/**
	 * Holds the entries built by the static block, still masked; decode indexes it directly.
	 */
	private static final String[] encodedStrings;
	/**
	 * Starts with every slot null; decode fills a slot on the first request for it.
	 */
	private static final String[] decodedStrings;

	// Unpacks the masked string table from two length-prefixed blocks.
	static {
		// Sized for 41 slots, and count advances once per unpacked chunk.
		String[] strings = new String[41];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		// pos starts at -1 because each pass increments it before reading. The first chunk then
		// starts at 0, and after a chunk pos lands on the next length character, which the
		// following increment steps over. With length 20, the first chunk spans 0 to 19, the
		// length sits at 20, and the next chunk starts at 21.
		int pos = -1;
		int seed = 85;
		boolean secondBlock = false;

		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// Each character's mask is picked by its position modulo 7, so the seven masks
				// repeat every seven characters within a chunk.
				switch (j % 7) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 142;
						break;
					case 2:
						mask = 249;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 34;
						break;
					case 5:
						mask = 253;
						break;
					default:
						mask = 124;
						break;
				}
				// The actual XOR key is seed XOR mask; for position 0 of the first block, 85 ^ 57
				// gives 108.
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();

			pos += chunkLength;
			// A length character follows each chunk while data remains; when none does, the
			// current block is exhausted.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The second block is the last, so reaching its end stops the loop.
			if (secondBlock) {
				break;
			}

			// Switches to the second block with its own first chunk length and seed, then loops
			// again with the same restart rules.
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0017';
			pos = -1;
			seed = 47;
			secondBlock = true;
		}

		encodedStrings = strings;
		decodedStrings = new String[41];
	}

	// Decodes the masked string at the given slot once and caches the result.
	private static String decode(int decodedIndex, int key) {
		// Maps the call-site number to a slot by XOR with 0x2ace, kept to 16 bits; for example,
		// 10951 ^ 0x2ace gives slot 9.
		int index = (decodedIndex ^ 0x2ace) & 65535;
		// Only the first request for a slot decodes it; later calls return the cached string.
		if (decodedStrings[index] == null) {
			String encoded = encodedStrings[index];
			char[] ch = encoded.toCharArray();
			int k;
			// The low byte of the encoded first character picks k from a fixed 256-entry table;
			// that character is decoded in the loop below like every other.
			switch (ch[0] & 255) {
				case 0:
					k = 207;
					break;
				case 1:
					k = 141;
					break;
				case 2:
					k = 216;
					break;
				case 3:
					k = 99;
					break;
				case 4:
					k = 66;
					break;
				case 5:
					k = 24;
					break;
				case 6:
					k = 183;
					break;
				case 7:
					k = 10;
					break;
				case 8:
					k = 246;
					break;
				case 9:
					k = 64;
					break;
				case 10:
					k = 88;
					break;
				case 11:
					k = 105;
					break;
				case 12:
					k = 211;
					break;
				case 13:
					k = 101;
					break;
				case 14:
					k = 69;
					break;
				case 15:
					k = 235;
					break;
				case 16:
					k = 212;
					break;
				case 17:
					k = 37;
					break;
				case 18:
					k = 46;
					break;
				case 19:
					k = 197;
					break;
				case 20:
					k = 59;
					break;
				case 21:
					k = 68;
					break;
				case 22:
					k = 151;
					break;
				case 23:
					k = 225;
					break;
				case 24:
					k = 187;
					break;
				case 25:
					k = 23;
					break;
				case 26:
					k = 70;
					break;
				case 27:
					k = 33;
					break;
				case 28:
					k = 8;
					break;
				case 29:
					k = 192;
					break;
				case 30:
					k = 221;
					break;
				case 31:
					k = 14;
					break;
				case 32:
					k = 91;
					break;
				case 33:
					k = 143;
					break;
				case 34:
					k = 243;
					break;
				case 35:
					k = 242;
					break;
				case 36:
					k = 178;
					break;
				case 37:
					k = 54;
					break;
				case 38:
					k = 78;
					break;
				case 39:
					k = 127;
					break;
				case 40:
					k = 89;
					break;
				case 41:
					k = 80;
					break;
				case 42:
					k = 60;
					break;
				case 43:
					k = 234;
					break;
				case 44:
					k = 72;
					break;
				case 45:
					k = 131;
					break;
				case 46:
					k = 28;
					break;
				case 47:
					k = 206;
					break;
				case 48:
					k = 198;
					break;
				case 49:
					k = 13;
					break;
				case 50:
					k = 163;
					break;
				case 51:
					k = 77;
					break;
				case 52:
					k = 149;
					break;
				case 53:
					k = 138;
					break;
				case 54:
					k = 58;
					break;
				case 55:
					k = 136;
					break;
				case 56:
					k = 100;
					break;
				case 57:
					k = 51;
					break;
				case 58:
					k = 179;
					break;
				case 59:
					k = 75;
					break;
				case 60:
					k = 185;
					break;
				case 61:
					k = 65;
					break;
				case 62:
					k = 27;
					break;
				case 63:
					k = 98;
					break;
				case 64:
					k = 173;
					break;
				case 65:
					k = 12;
					break;
				case 66:
					k = 42;
					break;
				case 67:
					k = 193;
					break;
				case 68:
					k = 45;
					break;
				case 69:
					k = 116;
					break;
				case 70:
					k = 191;
					break;
				case 71:
					k = 2;
					break;
				case 72:
					k = 62;
					break;
				case 73:
					k = 240;
					break;
				case 74:
					k = 156;
					break;
				case 75:
					k = 97;
					break;
				case 76:
					k = 209;
					break;
				case 77:
					k = 90;
					break;
				case 78:
					k = 248;
					break;
				case 79:
					k = 92;
					break;
				case 80:
					k = 140;
					break;
				case 81:
					k = 85;
					break;
				case 82:
					k = 241;
					break;
				case 83:
					k = 231;
					break;
				case 84:
					k = 134;
					break;
				case 85:
					k = 40;
					break;
				case 86:
					k = 113;
					break;
				case 87:
					k = 63;
					break;
				case 88:
					k = 117;
					break;
				case 89:
					k = 4;
					break;
				case 90:
					k = 9;
					break;
				case 91:
					k = 155;
					break;
				case 92:
					k = 35;
					break;
				case 93:
					k = 158;
					break;
				case 94:
					k = 53;
					break;
				case 95:
					k = 32;
					break;
				case 96:
					k = 164;
					break;
				case 97:
					k = 247;
					break;
				case 98:
					k = 230;
					break;
				case 99:
					k = 125;
					break;
				case 100:
					k = 254;
					break;
				case 101:
					k = 128;
					break;
				case 102:
					k = 189;
					break;
				case 103:
					k = 11;
					break;
				case 104:
					k = 199;
					break;
				case 105:
					k = 172;
					break;
				case 106:
					k = 126;
					break;
				case 107:
					k = 203;
					break;
				case 108:
					k = 83;
					break;
				case 109:
					k = 25;
					break;
				case 110:
					k = 87;
					break;
				case 111:
					k = 186;
					break;
				case 112:
					k = 255;
					break;
				case 113:
					k = 57;
					break;
				case 114:
					k = 145;
					break;
				case 115:
					k = 181;
					break;
				case 116:
					k = 165;
					break;
				case 117:
					k = 142;
					break;
				case 118:
					k = 144;
					break;
				case 119:
					k = 5;
					break;
				case 120:
					k = 22;
					break;
				case 121:
					k = 61;
					break;
				case 122:
					k = 129;
					break;
				case 123:
					k = 130;
					break;
				case 124:
					k = 250;
					break;
				case 125:
					k = 150;
					break;
				case 126:
					k = 95;
					break;
				case 127:
					k = 245;
					break;
				case 128:
					k = 3;
					break;
				case 129:
					k = 55;
					break;
				case 130:
					k = 102;
					break;
				case 131:
					k = 214;
					break;
				case 132:
					k = 222;
					break;
				case 133:
					k = 182;
					break;
				case 134:
					k = 120;
					break;
				case 135:
					k = 121;
					break;
				case 136:
					k = 215;
					break;
				case 137:
					k = 29;
					break;
				case 138:
					k = 82;
					break;
				case 139:
					k = 204;
					break;
				case 140:
					k = 253;
					break;
				case 141:
					k = 44;
					break;
				case 142:
					k = 20;
					break;
				case 143:
					k = 159;
					break;
				case 144:
					k = 139;
					break;
				case 145:
					k = 236;
					break;
				case 146:
					k = 43;
					break;
				case 147:
					k = 220;
					break;
				case 148:
					k = 223;
					break;
				case 149:
					k = 226;
					break;
				case 150:
					k = 15;
					break;
				case 151:
					k = 188;
					break;
				case 152:
					k = 152;
					break;
				case 153:
					k = 200;
					break;
				case 154:
					k = 76;
					break;
				case 155:
					k = 205;
					break;
				case 156:
					k = 252;
					break;
				case 157:
					k = 176;
					break;
				case 158:
					k = 38;
					break;
				case 159:
					k = 169;
					break;
				case 160:
					k = 107;
					break;
				case 161:
					k = 1;
					break;
				case 162:
					k = 162;
					break;
				case 163:
					k = 213;
					break;
				case 164:
					k = 52;
					break;
				case 165:
					k = 93;
					break;
				case 166:
					k = 132;
					break;
				case 167:
					k = 196;
					break;
				case 168:
					k = 81;
					break;
				case 169:
					k = 219;
					break;
				case 170:
					k = 111;
					break;
				case 171:
					k = 239;
					break;
				case 172:
					k = 108;
					break;
				case 173:
					k = 237;
					break;
				case 174:
					k = 48;
					break;
				case 175:
					k = 49;
					break;
				case 176:
					k = 96;
					break;
				case 177:
					k = 0;
					break;
				case 178:
					k = 177;
					break;
				case 179:
					k = 244;
					break;
				case 180:
					k = 217;
					break;
				case 181:
					k = 168;
					break;
				case 182:
					k = 238;
					break;
				case 183:
					k = 251;
					break;
				case 184:
					k = 110;
					break;
				case 185:
					k = 233;
					break;
				case 186:
					k = 218;
					break;
				case 187:
					k = 84;
					break;
				case 188:
					k = 109;
					break;
				case 189:
					k = 21;
					break;
				case 190:
					k = 137;
					break;
				case 191:
					k = 195;
					break;
				case 192:
					k = 19;
					break;
				case 193:
					k = 31;
					break;
				case 194:
					k = 119;
					break;
				case 195:
					k = 166;
					break;
				case 196:
					k = 86;
					break;
				case 197:
					k = 201;
					break;
				case 198:
					k = 154;
					break;
				case 199:
					k = 56;
					break;
				case 200:
					k = 161;
					break;
				case 201:
					k = 114;
					break;
				case 202:
					k = 34;
					break;
				case 203:
					k = 148;
					break;
				case 204:
					k = 7;
					break;
				case 205:
					k = 133;
					break;
				case 206:
					k = 26;
					break;
				case 207:
					k = 224;
					break;
				case 208:
					k = 30;
					break;
				case 209:
					k = 175;
					break;
				case 210:
					k = 157;
					break;
				case 211:
					k = 103;
					break;
				case 212:
					k = 79;
					break;
				case 213:
					k = 194;
					break;
				case 214:
					k = 229;
					break;
				case 215:
					k = 170;
					break;
				case 216:
					k = 122;
					break;
				case 217:
					k = 153;
					break;
				case 218:
					k = 228;
					break;
				case 219:
					k = 146;
					break;
				case 220:
					k = 249;
					break;
				case 221:
					k = 210;
					break;
				case 222:
					k = 171;
					break;
				case 223:
					k = 39;
					break;
				case 224:
					k = 208;
					break;
				case 225:
					k = 180;
					break;
				case 226:
					k = 135;
					break;
				case 227:
					k = 124;
					break;
				case 228:
					k = 47;
					break;
				case 229:
					k = 94;
					break;
				case 230:
					k = 6;
					break;
				case 231:
					k = 17;
					break;
				case 232:
					k = 167;
					break;
				case 233:
					k = 123;
					break;
				case 234:
					k = 160;
					break;
				case 235:
					k = 184;
					break;
				case 236:
					k = 71;
					break;
				case 237:
					k = 115;
					break;
				case 238:
					k = 227;
					break;
				case 239:
					k = 190;
					break;
				case 240:
					k = 104;
					break;
				case 241:
					k = 41;
					break;
				case 242:
					k = 18;
					break;
				case 243:
					k = 36;
					break;
				case 244:
					k = 118;
					break;
				case 245:
					k = 147;
					break;
				case 246:
					k = 50;
					break;
				case 247:
					k = 112;
					break;
				case 248:
					k = 16;
					break;
				case 249:
					k = 73;
					break;
				case 250:
					k = 202;
					break;
				case 251:
					k = 67;
					break;
				case 252:
					k = 74;
					break;
				case 253:
					k = 174;
					break;
				case 254:
					k = 106;
					break;
				default:
					k = 232;
					break;
			}

			// The key's low byte minus k, wrapped into 0..255. A low byte of 14 with k of 99 gives
			// -85, which becomes 171.
			int lowKey = (key & 0xFF) - k;
			if (lowKey < 0) {
				lowKey += 256;
			}
			// The same subtraction and wrap applied to the key's second byte, after masking to 16
			// bits so a negative int key still yields 0..255.
			int highKey = ((key & 0xFFFF) >>> 8) - k;
			if (highKey < 0) {
				highKey += 256;
			}
			// Even positions use lowKey and odd positions use highKey. After each character, its
			// key is rotated right by 3 within 8 bits and XORed with the decoded character, so
			// each output depends on every earlier character of the same parity. Rotating 171
			// gives 117 before that XOR.
			for (int i = 0; i < ch.length; i++) {
				if (i % 2 == 0) {
					ch[i] = (char) (ch[i] ^ lowKey);
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ ch[i]) & 0xFF;
				} else {
					ch[i] = (char) (ch[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ ch[i]) & 0xFF;
				}
			}

			// Interned before caching, so repeated requests for a slot return the same String
			// instance.
			decodedStrings[index] = new String(ch).intern();
		}
		return decodedStrings[index];
	}
}
