package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.certification.CertificateRecord;
import com.lorlator.appl.certification.ActiveItemSelector;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.custom.pdf.layout.ItemCodeFunction;
import com.lorlator.dao.appl.certification.CertificateRecordDao;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.pdf.PdfFactory;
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

public final class ReportPdfBuilder {
	private final ActiveItemSelector condition;
	private final Organization2 organization;
	private final String reportName;
	private final ItemCodeFunction pdfFactory;
	private final Timestamp fromDate;

	private final Timestamp toDate;

	public ReportPdfBuilder(ActiveItemSelector condition, Organization2 organization, String reportName,
			Timestamp fromDate, Timestamp toDate, ContextManager contextManager) throws IOException, DocumentException {
		this.condition = condition;
		this.organization = organization;
		this.reportName = reportName;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.pdfFactory = new ItemCodeFunction(contextManager.getPdfSettings());
	}

	public BatchReportGenerator generate(ResourceBundle bundle, ContextManager contextManager,
			RequestContext requestContext, String s, CLOSE_MARKER marker) throws IOException, SQLException, DocumentException {
		BatchReportGenerator generator = new BatchReportGenerator(contextManager, s, decryptString(27290, -4435),
				bundle.getString(decryptString(27291, 10212)), requestContext.session.getUser().getId(),
				requestContext.connection);
		try {
			writeReport(requestContext.connection, generator.outputStream, bundle, marker, contextManager);
		} finally {
			generator.finish(requestContext.connection);
		}
		return generator;
	}

	private void writeReport(Connection connection, OutputStream stream, ResourceBundle bundle, CLOSE_MARKER marker,
			ContextManager contextManager) throws DocumentException, SQLException {
		String queryPrefix = decryptString(27295, 13344);
		Set restrictCodeSet = condition.getCodesBetween(connection, fromDate, toDate);
		StringBuilder queryStringBuilder = new StringBuilder();
		queryStringBuilder.append(queryPrefix);
		Utility.appendFilter("", queryStringBuilder, contextManager);
		try (PreparedStatement preparedStatement = connection.prepareStatement(queryStringBuilder.toString())) {
			preparedStatement.setString(1, organization.getCode());
			ResultSet resultSet = preparedStatement.executeQuery();
			try {
				try (Document document = pdfFactory.createDocument(stream, reportName,
						bundle.getString(decryptString(27284, -9274)))) {
					document.open();
					List trainingCertificateRequirements = CertificateRecordDao
							.listRequired(connection, condition.getId());
					List trainingRequirementsTypeList = ActiveItemSelector
							.listRequired(connection, condition.getId());
					int index = 0;
					while (resultSet.next()) {
						String certificateCode = resultSet.getString(3);
						// Only codes in the restriction set are printed, unless the set is empty
						if (!(restrictCodeSet.isEmpty()) && !(restrictCodeSet.contains(certificateCode))) {
							continue;
						}
						if (++index > 1) {
							document.newPage();
						}
						writePage(connection, resultSet, trainingCertificateRequirements,
								trainingRequirementsTypeList, contextManager, bundle);
						marker.afterRow(resultSet, condition);

					}
					PdfFactory.finishDocument(document, contextManager.getReportInfo());
				}
			} finally {
				resultSet.close();
			}
		}
	}

	private void writePage(Connection connection, ResultSet resultSet, List<CertificateRecord> requiredCertificates,
			List<ActiveItemSelector> requiredTrainingEntries, ContextManager contextManager,
			ResourceBundle bundle) throws DocumentException, SQLException {
		Document document = pdfFactory.getDocument();
		PdfPTable table = new PdfPTable(1);
		String headingText = resultSet.getString(decryptString(27285, 21655)) + " "
				+ resultSet.getString(decryptString(27294, 14263));
		table.setWidthPercentage(100);
		table.getDefaultCell().setPadding(5);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		PdfPCell emptyCell = pdfFactory.createCell(pdfFactory.plainText(" "));
		emptyCell.setFixedHeight(25);
		table.addCell(emptyCell);
		table.addCell(pdfFactory.titleCell(condition.getName()));
		emptyCell = pdfFactory.createCell(pdfFactory.plainText(" "));
		emptyCell.setFixedHeight(37);
		table.addCell(emptyCell);
		table.addCell(pdfFactory.headingCell(headingText));
		table.addCell(decryptString(27289, 29274));
		document.add(table);
		float[] columnWidths = { 0.0f, 22.0f, 2.0f, 10.0f, 1.0f, 10.0f, 4.0f, 4.0f, 22.0f, 2.0f, 10.0f, 1.0f, 10.0f,
				2.0f };
		table = new PdfPTable(columnWidths.length);
		table.setWidthPercentage(100);
		table.getDefaultCell().setBorderWidth(0);
		table.getDefaultCell().setPadding(2);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		PdfPCell cell = null;
		table.setWidths(columnWidths);
		int i = 0;
		while (i < columnWidths.length) {
			cell = pdfFactory.createCell(pdfFactory.plainText(""));
			table.addCell(cell);
			i++;
		}
		String departmentName = resultSet.getString(decryptString(27282, 24261));
		addEntryRows(connection, requiredTrainingEntries, departmentName, table, contextManager);
		addRecordRows(connection, requiredCertificates, departmentName, table, contextManager);
		// Each entry fills half a row; pad the last row when the count is odd
		if ((requiredCertificates.size() + requiredTrainingEntries.size()) % 2 == 1) {
			int j = 0;
			while (j < 7) {
				cell = pdfFactory.createCell(pdfFactory.plainText(""));
				table.addCell(cell);
				j++;
			}
		}
		document.add(table);
		PdfContentByte directContent = pdfFactory.getDirectContent();
		float leftTextX = 175;
		float rightTextX = 600;
		float footerY = 50;
		String leftFooterText = getStringOrDefault(bundle,
				decryptString(27288, 516) + resultSet.getString(decryptString(27281, -26341)) + decryptString(27292, -30921), "");
		String rightFooterText = getStringOrDefault(bundle,
				decryptString(27288, 516) + resultSet.getString(decryptString(27281, -26341)) + decryptString(27286, 22181), "");
		directContent.beginText();
		directContent.setFontAndSize(pdfFactory.getBaseFont(), 10);
		directContent.showTextAligned(Element.ALIGN_CENTER, leftFooterText, leftTextX, footerY, 0);
		directContent.endText();
		directContent.beginText();
		directContent.setFontAndSize(pdfFactory.getBaseFont(), 10);
		directContent.showTextAligned(Element.ALIGN_CENTER, rightFooterText, rightTextX, footerY, 0);
		directContent.endText();
	}

	private void addEntryRows(Connection connection, List<ActiveItemSelector> requiredTrainingEntries,
			String departmentName, PdfPTable table, ContextManager contextManager) throws SQLException {
		UserAssignment departmentRecord = UserAssignment.load(contextManager, connection, departmentName);

		int i = 0;
		while (i < requiredTrainingEntries.size()) {
			ActiveItemSelector trainingEntry = requiredTrainingEntries.get(i);
			PdfPCell cell = pdfFactory.createCell(pdfFactory.plainText(""));
			table.addCell(cell);
			cell = pdfFactory.createCell(pdfFactory.labelText(trainingEntry.getName()));
			table.addCell(cell);
			cell = pdfFactory.createCell(pdfFactory.plainText(""));
			table.addCell(cell);
			String formattedDate = "";
			Timestamp creationDate = trainingEntry.getRecordDate(connection, departmentName);
			if (hasDate(creationDate)) {
				formattedDate = EKPDate.showDate(creationDate, departmentRecord.getDateFormat(),
						departmentRecord.getTimeZone());
			}
			cell = pdfFactory.createCell(pdfFactory.valueText(formattedDate));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);
			cell = pdfFactory.createCell(pdfFactory.plainText(""));
			table.addCell(cell);
			formattedDate = "";
			// The second date is three years after the first
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(creationDate);
			calendar.add(Calendar.YEAR, 3);
			if (hasDate(creationDate)) {
				formattedDate = EKPDate.showDate(calendar.getTime(), departmentRecord.getDateFormat(),
						departmentRecord.getTimeZone());
			}
			cell = pdfFactory.createCell(pdfFactory.valueText(formattedDate));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);
			cell = pdfFactory.createCell(pdfFactory.plainText(""));
			table.addCell(cell);
			i++;
		}
	}

	private static boolean hasDate(Timestamp timestamp) {
		return !EKPDate.isNull(timestamp);
	}

	private void addRecordRows(Connection connection, List<CertificateRecord> requiredCertificates,
			String departmentName, PdfPTable table, ContextManager contextManager) throws SQLException {
		String recordQuery = decryptString(27280, 23436);
		UserAssignment departmentRecord = UserAssignment.load(contextManager, connection, departmentName);
		try (PreparedStatement statement = connection.prepareStatement(recordQuery)) {
			for (CertificateRecord record : requiredCertificates) {
				statement.clearParameters();
				if (record.getCertificateId() == null) {
					statement.setNull(1, Types.NUMERIC);
				} else {
					statement.setInt(1, record.getCertificateId().intValue());
				}
				statement.setString(2, departmentName);
				try (ResultSet resultSet = statement.executeQuery()) {
					boolean hasResult = resultSet.next();
					PdfPCell cell = pdfFactory.createCell(pdfFactory.plainText(""));
					table.addCell(cell);
					cell = pdfFactory.createCell(pdfFactory.labelText(record.getName()));
					table.addCell(cell);
					cell = pdfFactory.createCell(pdfFactory.plainText(""));
					table.addCell(cell);
					String firstDateText = "";
					if (hasResult && hasDate(resultSet.getTimestamp(decryptString(27283, -11370)))) {
						firstDateText = EKPDate.showDate(resultSet.getDate(decryptString(27283, -11370)),
								departmentRecord.getDateFormat(), departmentRecord.getTimeZone());
					}
					cell = pdfFactory.createCell(pdfFactory.valueText(firstDateText));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.BOTTOM);
					table.addCell(cell);
					cell = pdfFactory.createCell(pdfFactory.plainText(""));
					table.addCell(cell);
					String secondDateText = "";
					if (hasResult && hasDate(resultSet.getTimestamp(decryptString(27287, 23656)))) {
						secondDateText = EKPDate.showDate(resultSet.getDate(decryptString(27287, 23656)),
								departmentRecord.getDateFormat(), departmentRecord.getTimeZone());
					}
					cell = pdfFactory.createCell(pdfFactory.valueText(secondDateText));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					cell.setBorder(Rectangle.BOTTOM);
					table.addCell(cell);
					cell = pdfFactory.createCell(pdfFactory.plainText(""));
					table.addCell(cell);
				}
			}
		}
	}

	public static final String getStringOrDefault(ResourceBundle bundle, String key, String fallback) {
		String value = bundle.getString(key);
		if (value.equals(key)) {
			return fallback;
		}
		return value;
	}

	// Decodes and caches the string table entry selected by id, using seed for the key stream
	private static String decryptString(int id, int seed) {
		int index = (id ^ 0x6a92) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int key;
			switch (chars[0] & 255) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 200;
				break;
			case 3:
				key = 159;
				break;
			case 4:
				key = 50;
				break;
			case 5:
				key = 65;
				break;
			case 6:
				key = 131;
				break;
			case 7:
				key = 156;
				break;
			case 8:
				key = 127;
				break;
			case 9:
				key = 220;
				break;
			case 10:
				key = 44;
				break;
			case 11:
				key = 250;
				break;
			case 12:
				key = 25;
				break;
			case 13:
				key = 178;
				break;
			case 14:
				key = 253;
				break;
			case 15:
				key = 164;
				break;
			case 16:
				key = 238;
				break;
			case 17:
				key = 31;
				break;
			case 18:
				key = 84;
				break;
			case 19:
				key = 221;
				break;
			case 20:
				key = 5;
				break;
			case 21:
				key = 7;
				break;
			case 22:
				key = 123;
				break;
			case 23:
				key = 205;
				break;
			case 24:
				key = 55;
				break;
			case 25:
				key = 27;
				break;
			case 26:
				key = 201;
				break;
			case 27:
				key = 96;
				break;
			case 28:
				key = 76;
				break;
			case 29:
				key = 203;
				break;
			case 30:
				key = 39;
				break;
			case 31:
				key = 158;
				break;
			case 32:
				key = 128;
				break;
			case 33:
				key = 67;
				break;
			case 34:
				key = 244;
				break;
			case 35:
				key = 94;
				break;
			case 36:
				key = 49;
				break;
			case 37:
				key = 236;
				break;
			case 38:
				key = 228;
				break;
			case 39:
				key = 242;
				break;
			case 40:
				key = 149;
				break;
			case 41:
				key = 42;
				break;
			case 42:
				key = 71;
				break;
			case 43:
				key = 180;
				break;
			case 44:
				key = 169;
				break;
			case 45:
				key = 162;
				break;
			case 46:
				key = 181;
				break;
			case 47:
				key = 17;
				break;
			case 48:
				key = 245;
				break;
			case 49:
				key = 34;
				break;
			case 50:
				key = 36;
				break;
			case 51:
				key = 217;
				break;
			case 52:
				key = 106;
				break;
			case 53:
				key = 23;
				break;
			case 54:
				key = 38;
				break;
			case 55:
				key = 73;
				break;
			case 56:
				key = 153;
				break;
			case 57:
				key = 10;
				break;
			case 58:
				key = 184;
				break;
			case 59:
				key = 194;
				break;
			case 60:
				key = 148;
				break;
			case 61:
				key = 209;
				break;
			case 62:
				key = 133;
				break;
			case 63:
				key = 174;
				break;
			case 64:
				key = 172;
				break;
			case 65:
				key = 108;
				break;
			case 66:
				key = 6;
				break;
			case 67:
				key = 75;
				break;
			case 68:
				key = 80;
				break;
			case 69:
				key = 251;
				break;
			case 70:
				key = 118;
				break;
			case 71:
				key = 30;
				break;
			case 72:
				key = 74;
				break;
			case 73:
				key = 152;
				break;
			case 74:
				key = 130;
				break;
			case 75:
				key = 85;
				break;
			case 76:
				key = 252;
				break;
			case 77:
				key = 99;
				break;
			case 78:
				key = 175;
				break;
			case 79:
				key = 248;
				break;
			case 80:
				key = 60;
				break;
			case 81:
				key = 119;
				break;
			case 82:
				key = 145;
				break;
			case 83:
				key = 95;
				break;
			case 84:
				key = 69;
				break;
			case 85:
				key = 111;
				break;
			case 86:
				key = 93;
				break;
			case 87:
				key = 12;
				break;
			case 88:
				key = 26;
				break;
			case 89:
				key = 160;
				break;
			case 90:
				key = 35;
				break;
			case 91:
				key = 121;
				break;
			case 92:
				key = 147;
				break;
			case 93:
				key = 72;
				break;
			case 94:
				key = 1;
				break;
			case 95:
				key = 136;
				break;
			case 96:
				key = 18;
				break;
			case 97:
				key = 140;
				break;
			case 98:
				key = 165;
				break;
			case 99:
				key = 83;
				break;
			case 100:
				key = 86;
				break;
			case 101:
				key = 229;
				break;
			case 102:
				key = 168;
				break;
			case 103:
				key = 8;
				break;
			case 104:
				key = 227;
				break;
			case 105:
				key = 231;
				break;
			case 106:
				key = 105;
				break;
			case 107:
				key = 179;
				break;
			case 108:
				key = 177;
				break;
			case 109:
				key = 4;
				break;
			case 110:
				key = 213;
				break;
			case 111:
				key = 199;
				break;
			case 112:
				key = 125;
				break;
			case 113:
				key = 78;
				break;
			case 114:
				key = 21;
				break;
			case 115:
				key = 216;
				break;
			case 116:
				key = 233;
				break;
			case 117:
				key = 171;
				break;
			case 118:
				key = 2;
				break;
			case 119:
				key = 101;
				break;
			case 120:
				key = 197;
				break;
			case 121:
				key = 188;
				break;
			case 122:
				key = 29;
				break;
			case 123:
				key = 100;
				break;
			case 124:
				key = 230;
				break;
			case 125:
				key = 124;
				break;
			case 126:
				key = 186;
				break;
			case 127:
				key = 63;
				break;
			case 128:
				key = 52;
				break;
			case 129:
				key = 54;
				break;
			case 130:
				key = 214;
				break;
			case 131:
				key = 66;
				break;
			case 132:
				key = 215;
				break;
			case 133:
				key = 139;
				break;
			case 134:
				key = 104;
				break;
			case 135:
				key = 107;
				break;
			case 136:
				key = 237;
				break;
			case 137:
				key = 138;
				break;
			case 138:
				key = 144;
				break;
			case 139:
				key = 109;
				break;
			case 140:
				key = 249;
				break;
			case 141:
				key = 126;
				break;
			case 142:
				key = 41;
				break;
			case 143:
				key = 33;
				break;
			case 144:
				key = 161;
				break;
			case 145:
				key = 166;
				break;
			case 146:
				key = 176;
				break;
			case 147:
				key = 40;
				break;
			case 148:
				key = 222;
				break;
			case 149:
				key = 120;
				break;
			case 150:
				key = 15;
				break;
			case 151:
				key = 225;
				break;
			case 152:
				key = 113;
				break;
			case 153:
				key = 206;
				break;
			case 154:
				key = 202;
				break;
			case 155:
				key = 32;
				break;
			case 156:
				key = 13;
				break;
			case 157:
				key = 20;
				break;
			case 158:
				key = 3;
				break;
			case 159:
				key = 150;
				break;
			case 160:
				key = 57;
				break;
			case 161:
				key = 16;
				break;
			case 162:
				key = 170;
				break;
			case 163:
				key = 239;
				break;
			case 164:
				key = 146;
				break;
			case 165:
				key = 47;
				break;
			case 166:
				key = 212;
				break;
			case 167:
				key = 28;
				break;
			case 168:
				key = 110;
				break;
			case 169:
				key = 91;
				break;
			case 170:
				key = 204;
				break;
			case 171:
				key = 218;
				break;
			case 172:
				key = 122;
				break;
			case 173:
				key = 61;
				break;
			case 174:
				key = 195;
				break;
			case 175:
				key = 137;
				break;
			case 176:
				key = 116;
				break;
			case 177:
				key = 102;
				break;
			case 178:
				key = 51;
				break;
			case 179:
				key = 182;
				break;
			case 180:
				key = 117;
				break;
			case 181:
				key = 246;
				break;
			case 182:
				key = 19;
				break;
			case 183:
				key = 235;
				break;
			case 184:
				key = 62;
				break;
			case 185:
				key = 98;
				break;
			case 186:
				key = 24;
				break;
			case 187:
				key = 90;
				break;
			case 188:
				key = 190;
				break;
			case 189:
				key = 240;
				break;
			case 190:
				key = 103;
				break;
			case 191:
				key = 193;
				break;
			case 192:
				key = 115;
				break;
			case 193:
				key = 247;
				break;
			case 194:
				key = 88;
				break;
			case 195:
				key = 210;
				break;
			case 196:
				key = 68;
				break;
			case 197:
				key = 59;
				break;
			case 198:
				key = 173;
				break;
			case 199:
				key = 135;
				break;
			case 200:
				key = 81;
				break;
			case 201:
				key = 154;
				break;
			case 202:
				key = 224;
				break;
			case 203:
				key = 0;
				break;
			case 204:
				key = 189;
				break;
			case 205:
				key = 11;
				break;
			case 206:
				key = 234;
				break;
			case 207:
				key = 77;
				break;
			case 208:
				key = 129;
				break;
			case 209:
				key = 155;
				break;
			case 210:
				key = 114;
				break;
			case 211:
				key = 192;
				break;
			case 212:
				key = 79;
				break;
			case 213:
				key = 97;
				break;
			case 214:
				key = 255;
				break;
			case 215:
				key = 87;
				break;
			case 216:
				key = 191;
				break;
			case 217:
				key = 207;
				break;
			case 218:
				key = 211;
				break;
			case 219:
				key = 142;
				break;
			case 220:
				key = 22;
				break;
			case 221:
				key = 219;
				break;
			case 222:
				key = 82;
				break;
			case 223:
				key = 58;
				break;
			case 224:
				key = 208;
				break;
			case 225:
				key = 46;
				break;
			case 226:
				key = 70;
				break;
			case 227:
				key = 143;
				break;
			case 228:
				key = 53;
				break;
			case 229:
				key = 134;
				break;
			case 230:
				key = 112;
				break;
			case 231:
				key = 48;
				break;
			case 232:
				key = 157;
				break;
			case 233:
				key = 183;
				break;
			case 234:
				key = 223;
				break;
			case 235:
				key = 185;
				break;
			case 236:
				key = 89;
				break;
			case 237:
				key = 241;
				break;
			case 238:
				key = 196;
				break;
			case 239:
				key = 243;
				break;
			case 240:
				key = 141;
				break;
			case 241:
				key = 14;
				break;
			case 242:
				key = 163;
				break;
			case 243:
				key = 187;
				break;
			case 244:
				key = 226;
				break;
			case 245:
				key = 254;
				break;
			case 246:
				key = 64;
				break;
			case 247:
				key = 167;
				break;
			case 248:
				key = 9;
				break;
			case 249:
				key = 45;
				break;
			case 250:
				key = 92;
				break;
			case 251:
				key = 151;
				break;
			case 252:
				key = 37;
				break;
			case 253:
				key = 132;
				break;
			case 254:
				key = 232;
				break;
			default:
				key = 198;
				break;
			}
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if ((i % 2) == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	private static final String[] encodedStrings;

	private static final String[] decodedStrings;

	// Splits the packed tables into length-prefixed chunks and unmasks each chunk
	static {
		String[] array = new String[15];
		int stringCount = 0;
		String encryptedString = "";
		int encryptedLength = encryptedString.length();
		char chunkLength = '\u0006';
		int startIndex = -1;
		outer: while (true) {
			int keyValue = 175;
			String chunk = encryptedString.substring(++startIndex, startIndex + chunkLength);
			int pass = -1;
			while (true) {
				char[] chunkChars = chunk.toCharArray();
				int chunkIndex = 0;
				do {
					int mask;
					switch (chunkIndex % 7) {
					case 0:
						mask = 244;
						break;
					case 1:
						mask = 164;
						break;
					case 2:
						mask = 192;
						break;
					case 3:
						mask = 178;
						break;
					case 4:
						mask = 26;
						break;
					case 5:
						mask = 156;
						break;
					default:
						mask = 58;
						break;
					}
					chunkChars[chunkIndex] = (char) (chunkChars[chunkIndex] ^ (keyValue ^ mask));
					chunkIndex++;
				} while (chunkIndex < chunkChars.length);
				String decoded = new String(chunkChars).intern();
				switch (pass) {
				case 0:
					array[stringCount++] = decoded;
					if ((startIndex += chunkLength) < encryptedLength) {
						chunkLength = encryptedString.charAt(startIndex);
						break;
					}
					break outer;
				default:
					array[stringCount++] = decoded;
					if ((startIndex += chunkLength) < encryptedLength) {
						chunkLength = encryptedString.charAt(startIndex);
						continue outer;
					}
					encryptedString = "";
					encryptedLength = encryptedString.length();
					chunkLength = '\u0235';
					startIndex = -1;
					break;
				}
				keyValue = 163;
				chunk = encryptedString.substring(++startIndex, startIndex + chunkLength);
				pass = 0;
			}
		}
		encodedStrings = array;
		decodedStrings = new String[15];
	}
}
