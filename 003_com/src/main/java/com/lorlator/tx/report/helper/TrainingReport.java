/*
 * Builds a PDF where each result row of an organization query whose user passes a period filter
 * gets its own page, with the training's sections and certificates and their completion, expiry,
 * issue and renewal dates. A RowWriter receives the same filtered rows at the same time. generate
 * creates a BatchReportGenerator and passes its output stream to writeReport, which runs the
 * query, filters users and calls writeRecordPage for each row. writeRecordPage fills its table
 * through addTrainingRows and addCertificateRows. Text literals come from decrypt, which decodes
 * entries of a static table built in the static initializer and caches them on first use.
 */
package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.certification.CertificateModel;
import com.lorlator.appl.certification.Section;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CopyContext;
import com.lorlator.custom.pdf.layout.PdfBuilder;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.render.DocumentFooter;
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
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Holds one training, one organization and one PdfBuilder for a single report run, so an instance
 * should serve one report at a time.
 */
public final class TrainingReport {
	/**
	 * Its id loads both the section and certificate lists, its user set filters rows, and its
	 * title heads every page.
	 */
	private final Section training;
	/**
	 * Only its id is used, as the one bind parameter of the main query.
	 */
	private final Organization3 organization;
	private final String reportTitle;
	/**
	 * Creates the document and every cell; writeRecordPage reads the current document back from
	 * this builder instead of taking it as a parameter.
	 */
	private final PdfBuilder pdfBuilder;
	/**
	 * Together with endDate, bounds the period passed to getUserIdsInPeriod to choose which users
	 * appear.
	 */
	private final Timestamp startDate;
	private final Timestamp endDate;
	/**
	 * Filled once by the static initializer; entries are still encoded there and get a second
	 * decoding in decrypt.
	 */
	private static final String[] STRING_TABLE;
	/**
	 * Same length as STRING_TABLE; a null slot means that entry has not been decoded yet, so each
	 * entry is decoded at most once and then reused.
	 */
	private static final String[] STRING_CACHE;

	// Decodes the packed string table read by decrypt.
	static {
		// Fifteen slots, matching STRING_CACHE; count advances once per decoded chunk across both
		// blocks.
		String[] table = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk only; each later length is read from the character that
		// follows the previous chunk.
		char chunkLength = 5;
		// Starts at -1 because the substring call pre-increments it, so the first chunk begins at
		// index 0.
		int pos = -1;
		int xorKey = 64;
		boolean secondBlock = false;
		while (true) {
			String chunk = packed.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int k = 0;
			do {
				int mask;
				// The mask cycles through seven values by position inside the chunk and is
				// combined with the block's xorKey; since XOR undoes itself, applying the same
				// pair restores each character.
				switch (k % 7) {
				case 0:
					mask = 231;
					break;
				case 1:
					mask = 218;
					break;
				case 2:
					mask = 218;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 174;
					break;
				case 5:
					mask = 161;
					break;
				default:
					mask = 98;
					break;
				}
				chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
				k++;
			} while (k < chars.length);
			// Interned so equal decoded strings share one instance.
			table[count++] = new String(chars).intern();
			// After a chunk, pos lands on the length character of the next one; with a chunk of 5
			// starting at 0, pos becomes 5, the length is read there, and the next chunk starts at
			// 6.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first block runs out, the loop restarts on the second block with its own
			// key and first chunk length; running out of the second block ends it.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 16;
			pos = -1;
			xorKey = 158;
			secondBlock = true;
		}
		STRING_TABLE = table;
		STRING_CACHE = new String[15];
	}

	/**
	 * Only stores its arguments and builds the PdfBuilder from the context's PDF settings, which
	 * is where the declared exceptions can come from.
	 */
	public TrainingReport(Section training, Organization3 organization, String reportTitle, Timestamp startDate,
			Timestamp endDate, ContextManager appContext) throws IOException, DocumentException {
		this.training = training;
		this.organization = organization;
		this.reportTitle = reportTitle;
		this.startDate = startDate;
		this.endDate = endDate;
		this.pdfBuilder = new PdfBuilder(appContext.getPdfSettings());
	}

	public BatchReportGenerator generate(ResourceBundle resBundle, ContextManager appContext,
			CopyContext copyContext, String outputFilePath, RowWriter columnWriter)
			throws IOException, SQLException, DocumentException {
		// The generator gets the output path, a decoded name, a localized label, the session
		// user's id and the connection; its outputStream is where the PDF bytes go.
		BatchReportGenerator generator = new BatchReportGenerator(appContext, outputFilePath,
				decrypt(-14835, 273), resBundle.getString(decrypt(-14836, -26644)),
				copyContext.session.getUser().getId(), copyContext.connection);
		try {
			writeReport(copyContext.connection, generator.outputStream, resBundle, columnWriter, appContext);
		} finally {
			generator.finish(copyContext.connection);
		}
		return generator;
	}

	/**
	 * Streams the query rows into one PDF document and the row writer, then adds the footer and
	 * closes the document.
	 */
	private void writeReport(Connection connection, OutputStream outputStream, ResourceBundle resBundle,
			RowWriter columnWriter, ContextManager appContext) throws DocumentException, SQLException {
		StringBuilder sqlBuilder = new StringBuilder();
		// Loaded before the query runs; an empty set turns the filter below off instead of
		// excluding everyone.
		Set<String> allowedUserIds = this.training.getUserIdsInPeriod(connection, this.startDate, this.endDate);
		sqlBuilder.append(decrypt(-14845, 26364));
		// Appends a further SQL fragment chosen from appContext before the statement is prepared,
		// so it must come after the base text.
		Utility.appendEncodedFragment("", sqlBuilder, appContext);
		try (PreparedStatement stmt = connection.prepareStatement(sqlBuilder.toString())) {
			stmt.setString(1, this.organization.getId());
			ResultSet rs = stmt.executeQuery();
			try {
				// The document writes to the generator's stream and is closed by
				// try-with-resources after the footer, before the result set is closed.
				try (Document document = this.pdfBuilder.createDocument(outputStream, this.reportTitle,
						resBundle.getString(decrypt(-14846, 13450)))) {
					document.open();
					List<CertificateModel> certificates = CertificateDao.getCertificates(connection,
							this.training.getId());
					List<Section> trainings = Section.getSections(connection, this.training.getId());
					int recordCount = 0;
					// The user id comes from column 3 by position, so the selected column order
					// must keep the user id third.
					while (rs.next()) {
						String userId = rs.getString(3);
						// With allowed ids {a, b} a row for c is skipped; with an empty set every
						// row is kept.
						if (!allowedUserIds.isEmpty() && !allowedUserIds.contains(userId)) {
							continue;
						}

						recordCount++;
						// A page break goes only between records, so there is no blank first page;
						// with zero kept rows the document holds only the footer.
						if (recordCount > 1) {
							document.newPage();
						}
						writeRecordPage(connection, rs, certificates, trainings, appContext, resBundle);
						// Called after the page is written, so the PDF and the row writer see
						// exactly the same filtered rows in the same order.
						columnWriter.writeRow(rs, this.training);
					}
					DocumentFooter.addFooter(document, appContext.getFooterSettings());
				}
			} finally {
				rs.close();
			}
		}
	}

	/**
	 * Writes one record's page: a centered header, a two-column grid of training and certificate
	 * dates, then two footer texts drawn at fixed positions.
	 */
	private void writeRecordPage(Connection connection, ResultSet rs,
			List<CertificateModel> certificates, List<Section> trainings, ContextManager appContext,
			ResourceBundle resBundle) throws DocumentException, SQLException {
		Document document = this.pdfBuilder.getDocument();
		// A single borderless, centered column stacks a 25 point spacer, the training title, a 37
		// point spacer, the user's name and one decoded line.
		PdfPTable headerTable = new PdfPTable(1);
		headerTable.setWidthPercentage(100.0f);
		headerTable.getDefaultCell().setPadding(5.0f);
		headerTable.getDefaultCell().setHorizontalAlignment(1);
		headerTable.getDefaultCell().setBorderWidth(0.0f);
		headerTable.getDefaultCell().setBorder(0);
		PdfPCell spacerCell = this.pdfBuilder.toCell(this.pdfBuilder.normalText(" "));
		spacerCell.setFixedHeight(25.0f);
		headerTable.addCell(spacerCell);
		headerTable.addCell(this.pdfBuilder.titleText(this.training.getTitle()));
		spacerCell = this.pdfBuilder.toCell(this.pdfBuilder.normalText(" "));
		spacerCell.setFixedHeight(37.0f);
		headerTable.addCell(spacerCell);
		// The full name joins two named columns with one space between them.
		String fullName = rs.getString(decrypt(-14843, -31130)) + " "
				+ rs.getString(decrypt(-14840, -31001));
		headerTable.addCell(this.pdfBuilder.nameText(fullName));
		headerTable.addCell(decrypt(-14847, -112));
		document.add(headerTable);
		// Fourteen relative widths form two blocks of seven cells (spacer, label, gap, date, gap,
		// date, end gap); the left block sums to 49 and the right to 51, so the total is 100, and
		// the first column has width 0.
		float[] colWidths = { 0.0f, 22.0f, 2.0f, 10.0f, 1.0f, 10.0f, 4.0f, 4.0f, 22.0f, 2.0f, 10.0f,
				1.0f, 10.0f, 2.0f };
		PdfPTable trainingTable = new PdfPTable(colWidths.length);
		trainingTable.setWidthPercentage(100.0f);
		trainingTable.getDefaultCell().setBorderWidth(0.0f);
		trainingTable.getDefaultCell().setPadding(2.0f);
		trainingTable.getDefaultCell().setBorder(0);
		trainingTable.setWidths(colWidths);
		// One row of fourteen blank cells goes first, so the data starts on the table's second
		// row.
		for (int i = 0; i < colWidths.length; i++) {
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
		}
		String userId = rs.getString(decrypt(-14834, -21701));
		// Trainings come before certificates; each item adds seven cells, so the items fill the
		// table two per row in that order.
		addTrainingRows(connection, trainings, userId, trainingTable, appContext);
		addCertificateRows(connection, certificates, userId, trainingTable, appContext);
		// An odd item count leaves half a row, which a PdfPTable would not render; three items
		// give 21 cells, and the 7 blanks make 28, which is two full rows.
		if ((certificates.size() + trainings.size()) % 2 == 1) {
			for (int i = 0; i < 7; i++) {
				trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
			}
		}
		document.add(trainingTable);
		// The footer texts go straight onto the page's content layer at absolute coordinates, so
		// they sit at the same spot on every record page whatever the table length.
		PdfContentByte content = this.pdfBuilder.getContentByte();
		float yPos = 50.0f;
		float xPos1 = 175.0f;
		float xPos2 = 600.0f;
		// The message key is a decoded prefix, a value from a named column and a decoded suffix;
		// the left and right keys differ only in the suffix, and a missing message yields an empty
		// string.
		String leftText = getMessage(resBundle,
				decrypt(-14844, -18808) + rs.getString(decrypt(-14841, -20356))
						+ decrypt(-14842, -12945),
				"");
		String rightText = getMessage(resBundle,
				decrypt(-14844, -18808) + rs.getString(decrypt(-14841, -20356))
						+ decrypt(-14839, -18053),
				"");
		// Each text is centered (alignment 1) on its x position at y = 50 points in the builder's
		// base font at 10 points, and each beginText has a matching endText.
		content.beginText();
		content.setFontAndSize(this.pdfBuilder.getBaseFont(), 10.0f);
		content.showTextAligned(1, leftText, xPos1, yPos, 0.0f);
		content.endText();
		content.beginText();
		content.setFontAndSize(this.pdfBuilder.getBaseFont(), 10.0f);
		content.showTextAligned(1, rightText, xPos2, yPos, 0.0f);
		content.endText();
	}

	/**
	 * Loads the user once for locale and time zone, then adds seven cells per section, matching
	 * the seven-column block layout.
	 */
	private void addTrainingRows(Connection connection, List<Section> trainings, String userId,
			PdfPTable trainingTable, ContextManager appContext) throws SQLException {
		User user = User.load(appContext, connection, userId);
		for (int i = 0; i < trainings.size(); i++) {
			Section trainingSection = trainings.get(i);
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.labelText(trainingSection.getTitle())));
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
			String completionDate = "";
			// The completion date is looked up per section for this user; the cell stays empty
			// when there is no date.
			Timestamp completionTimestamp = trainingSection.getCompletionDate(connection, userId);
			if (hasDate(completionTimestamp)) {
				completionDate = EKPDate.showDate(completionTimestamp, user.getLocale(),
						user.getTimeZone());
			}
			PdfPCell completionCell = this.pdfBuilder.toCell(this.pdfBuilder.dateText(completionDate));
			// Alignment 1 centers the text and border 2 draws only the bottom edge, so the date
			// sits on an underline.
			completionCell.setHorizontalAlignment(1);
			completionCell.setBorder(2);
			trainingTable.addCell(completionCell);
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
			String expirationDate = "";
			// The expiration is the completion time plus three years (Calendar field 1 is YEAR),
			// shown only when a completion date exists.
			Calendar expirationCal = Calendar.getInstance();
			expirationCal.setTime(completionTimestamp);
			expirationCal.add(1, 3);
			if (hasDate(completionTimestamp)) {
				expirationDate = EKPDate.showDate(expirationCal.getTime(), user.getLocale(),
						user.getTimeZone());
			}
			PdfPCell expirationCell = this.pdfBuilder.toCell(this.pdfBuilder.dateText(expirationDate));
			expirationCell.setHorizontalAlignment(1);
			expirationCell.setBorder(2);
			trainingTable.addCell(expirationCell);
			trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
		}
	}

	/**
	 * True when EKPDate.isNull reports the timestamp as not null; every date cell uses this one
	 * test.
	 */
	private static boolean hasDate (Timestamp timestamp) {
		return ! EKPDate.isNull(timestamp);
	}

	/**
	 * Reuses one prepared statement for all certificates, clearing parameters before each run, and
	 * loads the user once for date formatting.
	 */
	private void addCertificateRows(Connection connection, List<CertificateModel> certificates,
			String userId, PdfPTable trainingTable, ContextManager appContext) throws SQLException {
		String certDateSql = decrypt(-14848, 19918);
		User user = User.load(appContext, connection, userId);
		try (PreparedStatement pstmt1 = connection.prepareStatement(certDateSql)) {
			for (CertificateModel certificate : certificates) {
				pstmt1.clearParameters();
				// A null certificate id is bound as SQL NULL of type NUMERIC (2); passing it to
				// setInt would unbox null and throw.
				if (certificate.getCertificateId() == null) {
					pstmt1.setNull(1, 2);
				} else {
					pstmt1.setInt(1, certificate.getCertificateId());
				}
				pstmt1.setString(2, userId);
				try (ResultSet rs1 = pstmt1.executeQuery()) {
					// Only the first result row is read; with no row both dates stay empty, but
					// all seven cells are still added so the grid stays aligned.
					boolean hasDate = rs1.next();
					trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
					trainingTable
							.addCell(this.pdfBuilder.toCell(this.pdfBuilder.labelText(certificate.getName())));
					trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
					String issueDate = "";
					// The column is first tested as a Timestamp and then read again as a Date for
					// display.
					if (hasDate && hasDate(rs1.getTimestamp(decrypt(-14833, -30778)))) {
						issueDate = EKPDate.showDate(rs1.getDate(decrypt(-14833, -30778)),
								user.getLocale(), user.getTimeZone());
					}
					PdfPCell issueCell = this.pdfBuilder.toCell(this.pdfBuilder.dateText(issueDate));
					issueCell.setHorizontalAlignment(1);
					issueCell.setBorder(2);
					trainingTable.addCell(issueCell);
					trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
					String renewalDate = "";
					if (hasDate && hasDate(rs1.getTimestamp(decrypt(-14838, 1699)))) {
						renewalDate = EKPDate.showDate(rs1.getDate(decrypt(-14838, 1699)),
								user.getLocale(), user.getTimeZone());
					}
					PdfPCell renewalCell = this.pdfBuilder.toCell(this.pdfBuilder.dateText(renewalDate));
					renewalCell.setHorizontalAlignment(1);
					renewalCell.setBorder(2);
					trainingTable.addCell(renewalCell);
					trainingTable.addCell(this.pdfBuilder.toCell(this.pdfBuilder.normalText("")));
				}
			}
		}
	}

	/**
	 * Looks up a key and returns defaultValue when the bundle hands back the key itself; any other
	 * value, including an empty one, is returned as is.
	 */
	public static final String getMessage(ResourceBundle resBundle, String key,
			String defaultValue) {
		String result = resBundle.getString(key);
		if (result.equals(key)) {
			result = defaultValue;
		}
		return result;
	}

	// Decodes a string table entry with the given key and caches the result.
	private static String decrypt(int startIndex, int stringIndex) {
		// Maps the first argument to a table slot by XOR with a constant, keeping the low 16 bits;
		// callers must pass values that land within 0 to 14.
		int bIdx = (startIndex ^ 0xFFFFC604) & 65535;
		if (STRING_CACHE[bIdx] == null) {
			char[] chars = STRING_TABLE[bIdx].toCharArray();
			int offset = 0;
			// The low byte of the first encoded character picks an offset from a fixed 256-way
			// lookup; default covers 255.
			switch (chars[0] & 0xFF) {
			case 0:
				offset = 117;
				break;
			case 1:
				offset = 48;
				break;
			case 2:
				offset = 214;
				break;
			case 3:
				offset = 128;
				break;
			case 4:
				offset = 94;
				break;
			case 5:
				offset = 191;
				break;
			case 6:
				offset = 86;
				break;
			case 7:
				offset = 6;
				break;
			case 8:
				offset = 113;
				break;
			case 9:
				offset = 193;
				break;
			case 10:
				offset = 147;
				break;
			case 11:
				offset = 93;
				break;
			case 12:
				offset = 28;
				break;
			case 13:
				offset = 121;
				break;
			case 14:
				offset = 22;
				break;
			case 15:
				offset = 179;
				break;
			case 16:
				offset = 108;
				break;
			case 17:
				offset = 107;
				break;
			case 18:
				offset = 27;
				break;
			case 19:
				offset = 198;
				break;
			case 20:
				offset = 65;
				break;
			case 21:
				offset = 13;
				break;
			case 22:
				offset = 250;
				break;
			case 23:
				offset = 162;
				break;
			case 24:
				offset = 100;
				break;
			case 25:
				offset = 177;
				break;
			case 26:
				offset = 205;
				break;
			case 27:
				offset = 11;
				break;
			case 28:
				offset = 99;
				break;
			case 29:
				offset = 30;
				break;
			case 30:
				offset = 24;
				break;
			case 31:
				offset = 88;
				break;
			case 32:
				offset = 139;
				break;
			case 33:
				offset = 183;
				break;
			case 34:
				offset = 17;
				break;
			case 35:
				offset = 197;
				break;
			case 36:
				offset = 218;
				break;
			case 37:
				offset = 82;
				break;
			case 38:
				offset = 47;
				break;
			case 39:
				offset = 126;
				break;
			case 40:
				offset = 98;
				break;
			case 41:
				offset = 145;
				break;
			case 42:
				offset = 23;
				break;
			case 43:
				offset = 209;
				break;
			case 44:
				offset = 44;
				break;
			case 45:
				offset = 220;
				break;
			case 46:
				offset = 106;
				break;
			case 47:
				offset = 182;
				break;
			case 48:
				offset = 114;
				break;
			case 49:
				offset = 130;
				break;
			case 50:
				offset = 46;
				break;
			case 51:
				offset = 124;
				break;
			case 52:
				offset = 152;
				break;
			case 53:
				offset = 161;
				break;
			case 54:
				offset = 34;
				break;
			case 55:
				offset = 90;
				break;
			case 56:
				offset = 122;
				break;
			case 57:
				offset = 58;
				break;
			case 58:
				offset = 137;
				break;
			case 59:
				offset = 25;
				break;
			case 60:
				offset = 70;
				break;
			case 61:
				offset = 104;
				break;
			case 62:
				offset = 192;
				break;
			case 63:
				offset = 219;
				break;
			case 64:
				offset = 187;
				break;
			case 65:
				offset = 226;
				break;
			case 66:
				offset = 10;
				break;
			case 67:
				offset = 125;
				break;
			case 68:
				offset = 78;
				break;
			case 69:
				offset = 174;
				break;
			case 70:
				offset = 37;
				break;
			case 71:
				offset = 185;
				break;
			case 72:
				offset = 115;
				break;
			case 73:
				offset = 170;
				break;
			case 74:
				offset = 163;
				break;
			case 75:
				offset = 153;
				break;
			case 76:
				offset = 156;
				break;
			case 77:
				offset = 239;
				break;
			case 78:
				offset = 67;
				break;
			case 79:
				offset = 168;
				break;
			case 80:
				offset = 43;
				break;
			case 81:
				offset = 9;
				break;
			case 82:
				offset = 222;
				break;
			case 83:
				offset = 230;
				break;
			case 84:
				offset = 136;
				break;
			case 85:
				offset = 227;
				break;
			case 86:
				offset = 251;
				break;
			case 87:
				offset = 62;
				break;
			case 88:
				offset = 225;
				break;
			case 89:
				offset = 223;
				break;
			case 90:
				offset = 141;
				break;
			case 91:
				offset = 89;
				break;
			case 92:
				offset = 36;
				break;
			case 93:
				offset = 135;
				break;
			case 94:
				offset = 240;
				break;
			case 95:
				offset = 131;
				break;
			case 96:
				offset = 203;
				break;
			case 97:
				offset = 138;
				break;
			case 98:
				offset = 19;
				break;
			case 99:
				offset = 55;
				break;
			case 100:
				offset = 151;
				break;
			case 101:
				offset = 92;
				break;
			case 102:
				offset = 229;
				break;
			case 103:
				offset = 217;
				break;
			case 104:
				offset = 54;
				break;
			case 105:
				offset = 160;
				break;
			case 106:
				offset = 4;
				break;
			case 107:
				offset = 32;
				break;
			case 108:
				offset = 234;
				break;
			case 109:
				offset = 80;
				break;
			case 110:
				offset = 8;
				break;
			case 111:
				offset = 21;
				break;
			case 112:
				offset = 134;
				break;
			case 113:
				offset = 180;
				break;
			case 114:
				offset = 173;
				break;
			case 115:
				offset = 79;
				break;
			case 116:
				offset = 33;
				break;
			case 117:
				offset = 66;
				break;
			case 118:
				offset = 132;
				break;
			case 119:
				offset = 224;
				break;
			case 120:
				offset = 45;
				break;
			case 121:
				offset = 244;
				break;
			case 122:
				offset = 42;
				break;
			case 123:
				offset = 69;
				break;
			case 124:
				offset = 127;
				break;
			case 125:
				offset = 84;
				break;
			case 126:
				offset = 118;
				break;
			case 127:
				offset = 189;
				break;
			case 128:
				offset = 253;
				break;
			case 129:
				offset = 120;
				break;
			case 130:
				offset = 14;
				break;
			case 131:
				offset = 171;
				break;
			case 132:
				offset = 53;
				break;
			case 133:
				offset = 20;
				break;
			case 134:
				offset = 204;
				break;
			case 135:
				offset = 63;
				break;
			case 136:
				offset = 2;
				break;
			case 137:
				offset = 190;
				break;
			case 138:
				offset = 85;
				break;
			case 139:
				offset = 158;
				break;
			case 140:
				offset = 56;
				break;
			case 141:
				offset = 243;
				break;
			case 142:
				offset = 186;
				break;
			case 143:
				offset = 83;
				break;
			case 144:
				offset = 64;
				break;
			case 145:
				offset = 142;
				break;
			case 146:
				offset = 254;
				break;
			case 147:
				offset = 68;
				break;
			case 148:
				offset = 195;
				break;
			case 149:
				offset = 252;
				break;
			case 150:
				offset = 60;
				break;
			case 151:
				offset = 59;
				break;
			case 152:
				offset = 221;
				break;
			case 153:
				offset = 237;
				break;
			case 154:
				offset = 207;
				break;
			case 155:
				offset = 129;
				break;
			case 156:
				offset = 61;
				break;
			case 157:
				offset = 5;
				break;
			case 158:
				offset = 233;
				break;
			case 159:
				offset = 35;
				break;
			case 160:
				offset = 87;
				break;
			case 161:
				offset = 31;
				break;
			case 162:
				offset = 206;
				break;
			case 163:
				offset = 208;
				break;
			case 164:
				offset = 0;
				break;
			case 165:
				offset = 102;
				break;
			case 166:
				offset = 212;
				break;
			case 167:
				offset = 232;
				break;
			case 168:
				offset = 15;
				break;
			case 169:
				offset = 146;
				break;
			case 170:
				offset = 50;
				break;
			case 171:
				offset = 249;
				break;
			case 172:
				offset = 194;
				break;
			case 173:
				offset = 148;
				break;
			case 174:
				offset = 167;
				break;
			case 175:
				offset = 150;
				break;
			case 176:
				offset = 133;
				break;
			case 177:
				offset = 235;
				break;
			case 178:
				offset = 97;
				break;
			case 179:
				offset = 119;
				break;
			case 180:
				offset = 175;
				break;
			case 181:
				offset = 140;
				break;
			case 182:
				offset = 111;
				break;
			case 183:
				offset = 3;
				break;
			case 184:
				offset = 238;
				break;
			case 185:
				offset = 73;
				break;
			case 186:
				offset = 200;
				break;
			case 187:
				offset = 178;
				break;
			case 188:
				offset = 96;
				break;
			case 189:
				offset = 247;
				break;
			case 190:
				offset = 74;
				break;
			case 191:
				offset = 116;
				break;
			case 192:
				offset = 236;
				break;
			case 193:
				offset = 123;
				break;
			case 194:
				offset = 176;
				break;
			case 195:
				offset = 101;
				break;
			case 196:
				offset = 52;
				break;
			case 197:
				offset = 215;
				break;
			case 198:
				offset = 75;
				break;
			case 199:
				offset = 41;
				break;
			case 200:
				offset = 57;
				break;
			case 201:
				offset = 242;
				break;
			case 202:
				offset = 181;
				break;
			case 203:
				offset = 241;
				break;
			case 204:
				offset = 109;
				break;
			case 205:
				offset = 159;
				break;
			case 206:
				offset = 29;
				break;
			case 207:
				offset = 105;
				break;
			case 208:
				offset = 228;
				break;
			case 209:
				offset = 112;
				break;
			case 210:
				offset = 166;
				break;
			case 211:
				offset = 91;
				break;
			case 212:
				offset = 154;
				break;
			case 213:
				offset = 155;
				break;
			case 214:
				offset = 12;
				break;
			case 215:
				offset = 149;
				break;
			case 216:
				offset = 26;
				break;
			case 217:
				offset = 248;
				break;
			case 218:
				offset = 216;
				break;
			case 219:
				offset = 245;
				break;
			case 220:
				offset = 172;
				break;
			case 221:
				offset = 213;
				break;
			case 222:
				offset = 7;
				break;
			case 223:
				offset = 188;
				break;
			case 224:
				offset = 211;
				break;
			case 225:
				offset = 16;
				break;
			case 226:
				offset = 164;
				break;
			case 227:
				offset = 157;
				break;
			case 228:
				offset = 184;
				break;
			case 229:
				offset = 110;
				break;
			case 230:
				offset = 71;
				break;
			case 231:
				offset = 255;
				break;
			case 232:
				offset = 81;
				break;
			case 233:
				offset = 246;
				break;
			case 234:
				offset = 77;
				break;
			case 235:
				offset = 199;
				break;
			case 236:
				offset = 40;
				break;
			case 237:
				offset = 169;
				break;
			case 238:
				offset = 144;
				break;
			case 239:
				offset = 231;
				break;
			case 240:
				offset = 165;
				break;
			case 241:
				offset = 49;
				break;
			case 242:
				offset = 196;
				break;
			case 243:
				offset = 210;
				break;
			case 244:
				offset = 1;
				break;
			case 245:
				offset = 72;
				break;
			case 246:
				offset = 143;
				break;
			case 247:
				offset = 95;
				break;
			case 248:
				offset = 38;
				break;
			case 249:
				offset = 201;
				break;
			case 250:
				offset = 76;
				break;
			case 251:
				offset = 39;
				break;
			case 252:
				offset = 51;
				break;
			case 253:
				offset = 103;
				break;
			case 254:
				offset = 202;
				break;
			default:
				offset = 18;
			}
			// The low byte of stringIndex minus the offset, wrapped into 0 to 255, seeds the even
			// key, and bits 8 to 15 seed the odd key; a low byte of 10 with offset 20 gives -10,
			// which wraps to 246.
			int evenKey = (stringIndex & 0xFF) - offset;
			if (evenKey < 0)
				evenKey += 256;
			int oddKey = ((stringIndex & 0xFFFF) >>> 8) - offset;
			if (oddKey < 0)
				oddKey += 256;
			// Even and odd positions use separate rolling keys; after each XOR the key rotates
			// right by 3 within 8 bits (1 becomes 32) and is XORed with the decoded character, so
			// each character depends on the earlier ones of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = (evenKey >>> 3 | evenKey << 5) & 255;
					evenKey = (evenKey ^ chars[i]) & 255;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = (oddKey >>> 3 | oddKey << 5) & 255;
					oddKey = (oddKey ^ chars[i]) & 255;
				}
			}
			// Stored interned, so later calls with the same slot return this string without
			// decoding again.
			STRING_CACHE[bIdx] = new String(chars).intern();
		}
		return STRING_CACHE[bIdx];
	}
}
