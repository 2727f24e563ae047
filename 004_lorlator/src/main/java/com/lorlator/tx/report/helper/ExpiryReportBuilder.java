package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.transcriptdelivery.CourseSection;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.pdf.document.PdfDocumentWriter;
import com.lorlator.db.ResultSetReader;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.pdf.DocumentFooterWriter;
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

public class ExpiryReportBuilder {

	private static final int EXPIRY_DAYS = 90;
	private static final float PERCENT_THRESHOLD = 77.0f;

	private final Organization2 organization;
	private final CourseSection recordFinder;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private final String reportTitle;
	private final boolean summaryMode;

	public ExpiryReportBuilder(Organization2 org, CourseSection tdFinder, Timestamp startDt, Timestamp endDt, String title, boolean summary) {
		this.organization = org;
		this.recordFinder = tdFinder;
		this.startDate = startDt;
		this.endDate = endDt;
		this.reportTitle = title;
		this.summaryMode = summary;
	}

	public final BatchReportGenerator generate(TransactionContext actionContext, Connection conn) throws SQLException, IOException, DocumentException {
		Set<String> transcriptIds = summaryMode
				? recordFinder.findSummaryRecordIds(conn, startDate, endDate)
				: recordFinder.findExpiringRecordIds(conn, startDate, endDate);

		String sql = decrypt(-7381, -12211);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, organization.getId());

			try (ResultSet rs = ps.executeQuery()) {
				MessageBundle bundle = actionContext.getBundle();
				ContextManager cm = actionContext.getContextManager();
				BatchReportGenerator generator = new BatchReportGenerator(cm, actionContext.getUserSession().getUser(), decrypt(-7391, 23448), resolveHeading(bundle), actionContext.getContextManager().getConfiguration().getReportSettings().getOutputDirectory(), actionContext.getConnection());
				PdfDocumentWriter pdfWriter = new PdfDocumentWriter();

				try (Document document = pdfWriter.createDocument(generator.output, reportTitle, decrypt(-7380, 12618))) {
					document.open();

					while (rs.next()) {
						String recordId = rs.getString(12);
						if (transcriptIds.isEmpty() || transcriptIds.contains(recordId)) {
							writeReportPage(conn, bundle, rs, pdfWriter, actionContext.calendarFactory());
						}
					}

					DocumentFooterWriter.writeFooter(document, cm.getFooter());
				}

				generator.save(conn);
				return generator;
			}
		}
	}

	private final void writeReportPage(Connection conn, ResourceBundle bundle, ResultSet rs, PdfDocumentWriter pdfWriter, CalendarFactory calFactory) throws DocumentException, SQLException {
		String participantName = ResultSetReader.getString(rs, decrypt(-7398, -32193));
		String courseTitle = ResultSetReader.getString(rs, decrypt(-7363, 28390));
		String courseCode = ResultSetReader.getString(rs, decrypt(-7376, 26783));
		String term = ResultSetReader.getString(rs, decrypt(-7387, -427));
		String session = ResultSetReader.getString(rs, decrypt(-7390, 3506));
		String location = ResultSetReader.getString(rs, decrypt(-7371, -9380));
		String sectionId = ResultSetReader.getString(rs, decrypt(-7384, 4351));
		int attemptNum = rs.getInt(decrypt(-7375, 16328));
		String attemptLabel = attemptNum == 0 ? bundle.getString(decrypt(-7392, -6645)) : "" + attemptNum;
		Timestamp uploadDate = rs.getTimestamp(decrypt(-7366, -23300));
		String reportType = summaryMode ? decrypt(-7368, 9066) : decrypt(-7372, 13044);

		if (Validate.isBlank(sectionId)) {
			return;
		}

		Document document = pdfWriter.getDocument();
		document.newPage();

		Paragraph title = pdfWriter.createParagraph(participantName + decrypt(-7394, -9093) + bundle.getString(decrypt(-7365, 10037)) + decrypt(-7383, -15332));
		title.setAlignment(1);
		document.add(title);
		document.add(buildHeaderParagraph(pdfWriter, courseTitle, courseCode, term, session, location));

		Paragraph expiryNotice = pdfWriter.createParagraph(bundle.getString(decrypt(-7395, -4047)) + " " + courseCode + decrypt(-7383, -15332));
		expiryNotice.add(bundle.getString(decrypt(-7382, 26623) + reportType + decrypt(-7386, 32539)));
		expiryNotice.add("\n");
		expiryNotice.setAlignment(3);
		document.add(expiryNotice);

		addDetailTable(conn, pdfWriter, bundle, participantName, uploadDate, sectionId, calFactory);

		Paragraph postDetailNote = pdfWriter.createParagraph(bundle.getString(decrypt(-7382, 26623) + reportType + decrypt(-7399, 26836)) + decrypt(-7383, -15332));
		postDetailNote.add(MessageFormat.format(bundle.getString(decrypt(-7382, 26623) + reportType + decrypt(-7374, -7248)), attemptLabel));
		postDetailNote.add(decrypt(-7370, -11576));
		postDetailNote.setAlignment(3);
		document.add(postDetailNote);

		Paragraph exceptionNote = pdfWriter.createParagraph(bundle.getString(decrypt(-7382, 26623) + reportType + decrypt(-7373, -16913)));
		exceptionNote.setAlignment(0);
		document.add(exceptionNote);
	}

	public static Paragraph buildHeaderParagraph(PdfDocumentWriter pdfWriter, String courseTitle, String courseCode, String term, String session, String location) {
		Paragraph headerPara = pdfWriter.createParagraph(courseCode + " " + term + " " + courseTitle + "\n");
		headerPara.add(session + "\n");
		headerPara.add(location + "\n");
		headerPara.add(decrypt(-7383, -15332));
		headerPara.setAlignment(0);
		return headerPara;
	}

	private void addDetailTable(Connection conn, PdfDocumentWriter pdfWriter, ResourceBundle bundle, String participantName, Timestamp uploadDate, String sectionId, CalendarFactory calFactory) throws DocumentException, SQLException {
		PdfPTable table = pdfWriter.createTable();

		{
			String cellText = bundle.getString(decrypt(-7393, 10748)) + decrypt(-7397, -7487) + participantName + "\n" + bundle.getString(decrypt(-7361, 3859)) + decrypt(-7397, -7487) + EKPDate.showDate(uploadDate, bundle.getLocale(), calFactory);
			if (!summaryMode) {
				cellText = cellText + decrypt(-7385, -13956) + bundle.getString(decrypt(-7388, -18635)) + decrypt(-7397, -7487) + EKPDate.showDate(EKPDate.getDaysFromNow(EXPIRY_DAYS, calFactory), bundle.getLocale(), calFactory);
			}
			table.addCell(pdfWriter.createInfoCell(cellText));
		}
		table.addCell(pdfWriter.createHeaderCell(bundle.getString(decrypt(-7402, -18864))));
		table.addCell(pdfWriter.createHeaderCell(bundle.getString(decrypt(-7365, 10037))));

		String sql = decrypt(-7389, -10775);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, sectionId);

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					float score = rs.getFloat(1);
					float total = rs.getFloat(2);
					String activityTitle = ResultSetReader.getStringAt(rs, 3);
					String outcome;
					if (total != 0.0f && score / total * 100.0f > 0.0f) {
						outcome = score / total * 100.0f > PERCENT_THRESHOLD
								? bundle.getString(decrypt(-7400, -25859)) + "\n" + bundle.getString(decrypt(-7369, -27549))
								: bundle.getString(decrypt(-7362, -13886)) + "\n" + (summaryMode ? bundle.getString(decrypt(-7396, -19348)) : bundle.getString(decrypt(-7367, 29379)));
					} else {
						outcome = bundle.getString(decrypt(-7379, -23067));
					}
					table.addCell(pdfWriter.createCell(activityTitle));
					table.addCell(pdfWriter.createCell(outcome));
				}
			}
		}

		pdfWriter.getDocument().add(table);
		pdfWriter.getDocument().add(pdfWriter.createParagraph("\n"));
	}

	private final String resolveHeading(ResourceBundle bundle) {
		return bundle.getString(summaryMode ? decrypt(-7378, 13791) : decrypt(-7377, 6097));
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Decodes an entry of the string table on first use and caches it.
	private static String decrypt(int keyA, int keyB) {
		int index = (keyA ^ 0xFFFFE33E) & 0xFFFF;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int offset;
			switch (chars[0] & 0xFF) {
				case 0:
					offset = 137;
					break;
				case 1:
					offset = 238;
					break;
				case 2:
					offset = 13;
					break;
				case 3:
					offset = 194;
					break;
				case 4:
					offset = 88;
					break;
				case 5:
					offset = 142;
					break;
				case 6:
					offset = 16;
					break;
				case 7:
					offset = 246;
					break;
				case 8:
					offset = 115;
					break;
				case 9:
					offset = 109;
					break;
				case 10:
					offset = 145;
					break;
				case 11:
					offset = 131;
					break;
				case 12:
					offset = 2;
					break;
				case 13:
					offset = 129;
					break;
				case 14:
					offset = 180;
					break;
				case 15:
					offset = 49;
					break;
				case 16:
					offset = 122;
					break;
				case 17:
					offset = 143;
					break;
				case 18:
					offset = 212;
					break;
				case 19:
					offset = 151;
					break;
				case 20:
					offset = 63;
					break;
				case 21:
					offset = 255;
					break;
				case 22:
					offset = 45;
					break;
				case 23:
					offset = 31;
					break;
				case 24:
					offset = 121;
					break;
				case 25:
					offset = 117;
					break;
				case 26:
					offset = 78;
					break;
				case 27:
					offset = 230;
					break;
				case 28:
					offset = 26;
					break;
				case 29:
					offset = 224;
					break;
				case 30:
					offset = 141;
					break;
				case 31:
					offset = 103;
					break;
				case 32:
					offset = 159;
					break;
				case 33:
					offset = 77;
					break;
				case 34:
					offset = 111;
					break;
				case 35:
					offset = 165;
					break;
				case 36:
					offset = 199;
					break;
				case 37:
					offset = 178;
					break;
				case 38:
					offset = 235;
					break;
				case 39:
					offset = 233;
					break;
				case 40:
					offset = 197;
					break;
				case 41:
					offset = 160;
					break;
				case 42:
					offset = 210;
					break;
				case 43:
					offset = 14;
					break;
				case 44:
					offset = 179;
					break;
				case 45:
					offset = 202;
					break;
				case 46:
					offset = 86;
					break;
				case 47:
					offset = 130;
					break;
				case 48:
					offset = 82;
					break;
				case 49:
					offset = 155;
					break;
				case 50:
					offset = 79;
					break;
				case 51:
					offset = 147;
					break;
				case 52:
					offset = 96;
					break;
				case 53:
					offset = 25;
					break;
				case 54:
					offset = 162;
					break;
				case 55:
					offset = 40;
					break;
				case 56:
					offset = 62;
					break;
				case 57:
					offset = 3;
					break;
				case 58:
					offset = 73;
					break;
				case 59:
					offset = 4;
					break;
				case 60:
					offset = 80;
					break;
				case 61:
					offset = 68;
					break;
				case 62:
					offset = 248;
					break;
				case 63:
					offset = 174;
					break;
				case 64:
					offset = 1;
					break;
				case 65:
					offset = 114;
					break;
				case 66:
					offset = 67;
					break;
				case 67:
					offset = 156;
					break;
				case 68:
					offset = 46;
					break;
				case 69:
					offset = 201;
					break;
				case 70:
					offset = 170;
					break;
				case 71:
					offset = 195;
					break;
				case 72:
					offset = 232;
					break;
				case 73:
					offset = 71;
					break;
				case 74:
					offset = 139;
					break;
				case 75:
					offset = 236;
					break;
				case 76:
					offset = 108;
					break;
				case 77:
					offset = 250;
					break;
				case 78:
					offset = 183;
					break;
				case 79:
					offset = 223;
					break;
				case 80:
					offset = 249;
					break;
				case 81:
					offset = 135;
					break;
				case 82:
					offset = 208;
					break;
				case 83:
					offset = 8;
					break;
				case 84:
					offset = 7;
					break;
				case 85:
					offset = 54;
					break;
				case 86:
					offset = 215;
					break;
				case 87:
					offset = 133;
					break;
				case 88:
					offset = 191;
					break;
				case 89:
					offset = 120;
					break;
				case 90:
					offset = 64;
					break;
				case 91:
					offset = 91;
					break;
				case 92:
					offset = 163;
					break;
				case 93:
					offset = 112;
					break;
				case 94:
					offset = 50;
					break;
				case 95:
					offset = 138;
					break;
				case 96:
					offset = 188;
					break;
				case 97:
					offset = 17;
					break;
				case 98:
					offset = 228;
					break;
				case 99:
					offset = 84;
					break;
				case 100:
					offset = 72;
					break;
				case 101:
					offset = 157;
					break;
				case 102:
					offset = 118;
					break;
				case 103:
					offset = 148;
					break;
				case 104:
					offset = 222;
					break;
				case 105:
					offset = 81;
					break;
				case 106:
					offset = 35;
					break;
				case 107:
					offset = 37;
					break;
				case 108:
					offset = 132;
					break;
				case 109:
					offset = 154;
					break;
				case 110:
					offset = 242;
					break;
				case 111:
					offset = 225;
					break;
				case 112:
					offset = 123;
					break;
				case 113:
					offset = 110;
					break;
				case 114:
					offset = 243;
					break;
				case 115:
					offset = 99;
					break;
				case 116:
					offset = 70;
					break;
				case 117:
					offset = 51;
					break;
				case 118:
					offset = 253;
					break;
				case 119:
					offset = 150;
					break;
				case 120:
					offset = 39;
					break;
				case 121:
					offset = 85;
					break;
				case 122:
					offset = 205;
					break;
				case 123:
					offset = 97;
					break;
				case 124:
					offset = 237;
					break;
				case 125:
					offset = 167;
					break;
				case 126:
					offset = 41;
					break;
				case 127:
					offset = 125;
					break;
				case 128:
					offset = 119;
					break;
				case 129:
					offset = 200;
					break;
				case 130:
					offset = 57;
					break;
				case 131:
					offset = 185;
					break;
				case 132:
					offset = 69;
					break;
				case 133:
					offset = 61;
					break;
				case 134:
					offset = 187;
					break;
				case 135:
					offset = 245;
					break;
				case 136:
					offset = 184;
					break;
				case 137:
					offset = 22;
					break;
				case 138:
					offset = 169;
					break;
				case 139:
					offset = 33;
					break;
				case 140:
					offset = 234;
					break;
				case 141:
					offset = 239;
					break;
				case 142:
					offset = 95;
					break;
				case 143:
					offset = 226;
					break;
				case 144:
					offset = 116;
					break;
				case 145:
					offset = 196;
					break;
				case 146:
					offset = 177;
					break;
				case 147:
					offset = 172;
					break;
				case 148:
					offset = 104;
					break;
				case 149:
					offset = 98;
					break;
				case 150:
					offset = 244;
					break;
				case 151:
					offset = 216;
					break;
				case 152:
					offset = 182;
					break;
				case 153:
					offset = 29;
					break;
				case 154:
					offset = 240;
					break;
				case 155:
					offset = 9;
					break;
				case 156:
					offset = 126;
					break;
				case 157:
					offset = 59;
					break;
				case 158:
					offset = 75;
					break;
				case 159:
					offset = 52;
					break;
				case 160:
					offset = 30;
					break;
				case 161:
					offset = 220;
					break;
				case 162:
					offset = 19;
					break;
				case 163:
					offset = 190;
					break;
				case 164:
					offset = 198;
					break;
				case 165:
					offset = 42;
					break;
				case 166:
					offset = 5;
					break;
				case 167:
					offset = 102;
					break;
				case 168:
					offset = 12;
					break;
				case 169:
					offset = 252;
					break;
				case 170:
					offset = 36;
					break;
				case 171:
					offset = 152;
					break;
				case 172:
					offset = 89;
					break;
				case 173:
					offset = 214;
					break;
				case 174:
					offset = 176;
					break;
				case 175:
					offset = 90;
					break;
				case 176:
					offset = 101;
					break;
				case 177:
					offset = 27;
					break;
				case 178:
					offset = 161;
					break;
				case 179:
					offset = 227;
					break;
				case 180:
					offset = 168;
					break;
				case 181:
					offset = 204;
					break;
				case 182:
					offset = 76;
					break;
				case 183:
					offset = 6;
					break;
				case 184:
					offset = 247;
					break;
				case 185:
					offset = 11;
					break;
				case 186:
					offset = 32;
					break;
				case 187:
					offset = 241;
					break;
				case 188:
					offset = 55;
					break;
				case 189:
					offset = 113;
					break;
				case 190:
					offset = 127;
					break;
				case 191:
					offset = 21;
					break;
				case 192:
					offset = 44;
					break;
				case 193:
					offset = 74;
					break;
				case 194:
					offset = 87;
					break;
				case 195:
					offset = 251;
					break;
				case 196:
					offset = 94;
					break;
				case 197:
					offset = 171;
					break;
				case 198:
					offset = 231;
					break;
				case 199:
					offset = 24;
					break;
				case 200:
					offset = 93;
					break;
				case 201:
					offset = 229;
					break;
				case 202:
					offset = 105;
					break;
				case 203:
					offset = 47;
					break;
				case 204:
					offset = 124;
					break;
				case 205:
					offset = 211;
					break;
				case 206:
					offset = 192;
					break;
				case 207:
					offset = 106;
					break;
				case 208:
					offset = 48;
					break;
				case 209:
					offset = 175;
					break;
				case 210:
					offset = 186;
					break;
				case 211:
					offset = 66;
					break;
				case 212:
					offset = 144;
					break;
				case 213:
					offset = 10;
					break;
				case 214:
					offset = 209;
					break;
				case 215:
					offset = 28;
					break;
				case 216:
					offset = 43;
					break;
				case 217:
					offset = 146;
					break;
				case 218:
					offset = 34;
					break;
				case 219:
					offset = 206;
					break;
				case 220:
					offset = 128;
					break;
				case 221:
					offset = 23;
					break;
				case 222:
					offset = 15;
					break;
				case 223:
					offset = 189;
					break;
				case 224:
					offset = 83;
					break;
				case 225:
					offset = 254;
					break;
				case 226:
					offset = 60;
					break;
				case 227:
					offset = 166;
					break;
				case 228:
					offset = 164;
					break;
				case 229:
					offset = 53;
					break;
				case 230:
					offset = 207;
					break;
				case 231:
					offset = 38;
					break;
				case 232:
					offset = 18;
					break;
				case 233:
					offset = 136;
					break;
				case 234:
					offset = 181;
					break;
				case 235:
					offset = 158;
					break;
				case 236:
					offset = 193;
					break;
				case 237:
					offset = 149;
					break;
				case 238:
					offset = 219;
					break;
				case 239:
					offset = 134;
					break;
				case 240:
					offset = 58;
					break;
				case 241:
					offset = 221;
					break;
				case 242:
					offset = 107;
					break;
				case 243:
					offset = 173;
					break;
				case 244:
					offset = 213;
					break;
				case 245:
					offset = 65;
					break;
				case 246:
					offset = 140;
					break;
				case 247:
					offset = 203;
					break;
				case 248:
					offset = 153;
					break;
				case 249:
					offset = 217;
					break;
				case 250:
					offset = 218;
					break;
				case 251:
					offset = 92;
					break;
				case 252:
					offset = 56;
					break;
				case 253:
					offset = 20;
					break;
				case 254:
					offset = 100;
					break;
				default:
					offset = 0;
					break;
			}
			int k1 = offset;
			int k2 = (keyB & 0xFF) - k1;
			if (k2 < 0) {
				k2 += 256;
			}
			int k3 = ((keyB & 0xFFFF) >>> 8) - k1;
			if (k3 < 0) {
				k3 += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ k2);
					k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[i] = (char) (chars[i] ^ k3);
					k3 = ((k3 >>> 3 | k3 << 5) ^ chars[i]) & 0xFF;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	// Splits the two length-prefixed sources into chunks and unmasks each chunk into the encoded table.
	static {
		String[] chunks = new String[41];
		int chunkIndex = 0;
		String source = "";
		int sourceLen = "".length();
		char chunkLen = '\u0019';
		int key = 111;
		boolean lastSource = false;
		int i = -1;
		while (true) {
			i++;
			char[] chars = source.substring(i, i + chunkLen).toCharArray();

			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 189;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 171;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 184;
						break;
					default:
						mask = 12;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			chunks[chunkIndex++] = new String(chars).intern();
			i += chunkLen;
			if (i < sourceLen) {
				chunkLen = source.charAt(i);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLen = "".length();
			chunkLen = '\u000b';
			i = -1;
			key = 4;
			lastSource = true;
		}

		encodedStrings = chunks;
		decodedStrings = new String[41];
	}
}
