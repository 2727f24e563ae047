package com.lorlator.tx.report;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.AssignmentLoader;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.cache.CacheManager;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.AttributeFieldUtil;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.custom.pdf.layout.LayoutDocumentBuilder;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.objects.ObjectType;
import com.lorlator.pdf.DocumentFooter;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.session.WeekdayRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public final class ReportR210C implements Transaction {
	private static final String flagParamName;
	private static final String targetParamName;
	private final static String[] decodedStrings;
	private final static String[] decodeCache;

	static {
		final String[] strings = new String[37];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int offset = -1;
		int key = 198;
		boolean lastPart = false;
		while (true) {
			offset++;
			final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				final int mask;
				switch (pos % 7) {
					case 0: mask = 182; break;
					case 1: mask = 11; break;
					case 2: mask = 239; break;
					case 3: mask = 171; break;
					case 4: mask = 151; break;
					case 5: mask = 195; break;
					default: mask = 250; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// continue with the second packed block, which uses another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			offset = -1;
			key = 35;
			lastPart = true;
		}
		decodedStrings = strings;
		decodeCache = new String[37];
		targetParamName = decodeString(7103, 16438);
		flagParamName = decodeString(7060, -7183);
	}

	@Override
	public final void execute(TransactionContext context) throws java.sql.SQLException, java.io.IOException {
		final HttpServletRequest req = context.getRequest();

		if (Values.isEmpty(context.getStringParameter(flagParamName, ""))) {
			context.setRedirectUrl(this.generateReport(context, Collections.singleton(context
					.getStringParameter(targetParamName)), null).getRedirectUrl());
		} else {

			final Set<String> ids = Utility.getRequestValues(ReportOptionsKey.SESSION_IDS.toString(),
					req);
			final Set<String> statuses = Utility.getRequestValues(ReportOptionsKey.STATUSES.toString(), req);

			final BatchReportGenerator batchReportGenerator = this.generateReport(context, ids, statuses);

			context.setView(batchReportGenerator.getView());
		}
	}
	private BatchReportGenerator generateReport(TransactionContext context, final Set<String> ids, final Set<String> statuses) throws java.io.FileNotFoundException, java.io.IOException, SQLException {
		final ResourceBundle bundle = context.getBundle();
		final java.sql.Connection connection = context.getConnection();
		final CalendarFactory calendarFactory = context.calendarFactory();
		final ContextManager contextManager = context.getContextManager();
		final CacheManager cache = contextManager.getCacheManager();
		final Info info = contextManager.getInfo();
		final BatchReportGenerator batchReportGenerator = new BatchReportGenerator(
				contextManager,
				context.getUserSession().getUserId(),
				decodeString(7062, -23223),
				bundle.getString(decodeString(7059, 4823)),
				context.getContextManager().getSettings().getReportSettings().getOutputPath(),
				connection);
		Document document = null;
		try {
			final BaseFont bf = DocumentFooter.loadBaseFont(info
					.getProperty(decodeString(7100, 13973)));
			final Font font = new Font(bf, 7.0f, Font.NORMAL);
			final LayoutDocumentBuilder builder = new LayoutDocumentBuilder(contextManager
					.getInfo(), contextManager.getResources(), LayoutDocumentBuilder.defaultLayout(
					context.getContextManager().getInfo()));
			document = builder.createDocument(
					batchReportGenerator.output,
					decodeString(7070, 2181),
					bundle.getString(decodeString(7059, 4823))
				);
			document.setPageSize(PageSize.A4.rotate());

			final boolean isRTL = context.getUserSession().getLanguage().isRightToLeft(); 
			final Map<String, String> facilityMap = Facility.loadFacilityNames(connection, contextManager);
			final Formatter format = context.getTitleAndIdFormat();
			final float col_widths[];
			if (isRTL) {
				col_widths = new float[] { 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 13.4f, 2.0f };
			} else {
				col_widths = new float[] { 2.0f, 13.4f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f };
			}

			final WeekdayRange pager = new WeekdayRange(context);
			final int startDay = pager.getStartDay();
			final int endDay = pager.getEndDay();
 			
			for (final String id : ids) {
				final CourseSession courseSession = new ConnectionCourseSource(connection).load(id);
				final Enrollment enrollment = contextManager.getCacheManager().getEnrollmentCache().get(connection, courseSession.getCourseId());
				addDatePages(id, document, bundle, connection, calendarFactory, cache, contextManager, courseSession, enrollment, font, format, facilityMap, col_widths, isRTL, statuses, startDay, endDay,
				context);
			}
						
			final boolean documentOpened = document.isOpen();
			if(!documentOpened) {
				document.open();
				document.newPage();
				addTitleSection(document, bundle,font, isRTL);
			}
		  }
		  catch (final com.lowagie.text.DocumentException e)
		  {
				throw new RuntimeException(e);
		  }
		  finally {
			if (null != document)
			{
				document.close();
			}
			batchReportGenerator.finish(connection);
		  }
		return batchReportGenerator;
	}
	public final Map<Integer, String> addDatePages(final String id, final Document document, final ResourceBundle bundle, final java.sql.Connection connection, final CalendarFactory calendarFactory, final CacheManager cache,
	final ContextManager contextManager, final CourseSession courseSession, final Enrollment enrollment, final Font font, final Formatter format, final Map<String, String> facilityMap, final float[] col_widths, final boolean isRTL,
	final Set<String> statuses, final int startDay, final int endDay, TransactionContext context) throws DocumentException, SQLException
	{
		final Map<Integer, String> id_date_map = new HashMap<Integer, String>();
		int counter = 0;
		final AssignmentLoader assignmentLoader = new AssignmentLoader(connection, contextManager);
		final List assignList = assignmentLoader.loadSchedules(id);
		Calendar cal = calendarFactory.get();
		boolean shouldPublish = false;
		if ((Validate.isEmpty(assignList)) || assignList.size() <= 1) {
			if ((courseSession.getDateRange().start.orNull() != null) && (courseSession.getDateRange().end.orNull() != null)) {
				final Date beginDate = (Date) courseSession.getDateRange().start.orNull();
				cal.setTime(beginDate);
			} else {
				cal = null;
			}
			// without a date range a single undated page is still written
			do {
				shouldPublish = true;
				// only days inside the weekday range are published; the range may wrap past the end of the week
				if ((cal != null) && (startDay <= endDay) && ((cal.get(java.util.Calendar.DAY_OF_WEEK) < startDay) || (cal.get(java.util.Calendar.DAY_OF_WEEK) > endDay))) {
					shouldPublish = false;
				}
				if ((cal != null) && (startDay > endDay) && (cal.get(java.util.Calendar.DAY_OF_WEEK) < startDay) && (cal.get(java.util.Calendar.DAY_OF_WEEK) > endDay)) {
					shouldPublish = false;
				}
				if (shouldPublish) {
					String date = "";
					if (cal != null) {
						date = decodeString(7041, 27343) + EKPDate.showFixedDate(cal.getTime(), bundle.getLocale(), false) + "";
					}
					if (!document.isOpen()) {
						document.open();
					}
					document.newPage();
					id_date_map.put(counter++, date);
					this.addSection(document, bundle, connection, calendarFactory, cache, courseSession, enrollment, date, font, format, facilityMap, col_widths, isRTL, statuses, context);
				}
				if (cal != null) {
					cal.add(Calendar.DATE, 1);
				}
			} while ((cal != null) && (cal.getTime().before((Date) courseSession.getDateRange().end.orNull())));
		} else {
			for (final Iterator ssi = assignList.iterator(); ssi.hasNext();) {
				final Course slate = (Course) ssi.next();
				String slateDate = decodeString(7041, 27343) + bundle.getString(decodeString(7065, 28336)) + decodeString(7061, -20263) + bundle.getString(decodeString(7102, -2241));
				if ((slate.getStartDate() != null) || (slate.getEndDate() != null)) {
					slateDate = decodeString(7041, 27343) + bundle.getString(decodeString(7065, 28336)) + decodeString(7061, -20263) + EKPDate.showFixedDate(slate.getStartDate(), bundle.getLocale(), false) + decodeString(7063, 5324) + EKPDate.showFixedDate(slate.getEndDate(), bundle.getLocale(), false) + "";
				}
				if (!document.isOpen()) {
					document.open();
				}
				document.newPage();
				id_date_map.put(counter++, slateDate);
				this.addSection(document, bundle, connection, calendarFactory, cache, courseSession, enrollment, slateDate, font, format, facilityMap, col_widths, isRTL, statuses, context);
			}
		}
		return id_date_map;
	}
	
	
	private final void addTitleSection(final Document document, final ResourceBundle bundle,  final Font font, final boolean isRightToLeft)
			throws DocumentException, SQLException {
		final PdfPTable table = DocumentFooter.createTable(1);
		final PdfPCell titleSection = new PdfPCell(new Phrase(bundle.getString(decodeString(7052, 10758)), font));
		if (isRightToLeft) {
			titleSection.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		addCell(table, titleSection, false);
		document.add(table);
	}
	
	public final void addSection(final Document document, final ResourceBundle bundle, 
			final java.sql.Connection connection,
			final CalendarFactory calendarFactory, final CacheManager cache,
			final CourseSession courseSession,
			final Enrollment enrollment, String slateDate,
			final Font font, final Formatter format, final Map<String, String> facilityMap,
			final float[] col_widths, final boolean isRTL, final Set<String> statuses, TransactionContext context)
	throws DocumentException, SQLException 
	{
		final PdfPTable userStatusTableHolder = DocumentFooter.createTable(1);
		if (isRTL) {
			userStatusTableHolder.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}

	
		final PdfPTable dateSection = DocumentFooter.createTable(1);
		final PdfPCell dateCell = new PdfPCell(new Phrase(bundle.getString(decodeString(7043, 15662)) + slateDate, font));
		if (isRTL) {
			dateCell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		addCell(dateSection, dateCell, false);
		addTextCell(dateSection, "", false, font);
		document.add(dateSection);
		
		final PdfPTable infoTable = createNestedInfoTable(context.getContextManager(), bundle, cache, calendarFactory, courseSession, enrollment, font, format, facilityMap, isRTL, context.getPermittedObjectPool());
		addNestedTable(userStatusTableHolder, infoTable);
		
		addTextCell(userStatusTableHolder, "", false, font);
		addTextCell(userStatusTableHolder, "", false, font);
		addTextCell(userStatusTableHolder, "", false, font);
		final List<String> columnTitles = buildColumnTitles(bundle);
		final PdfPTable userStatusTable = DocumentFooter.createTable(columnTitles.size());
		if ((isRTL)) {
			userStatusTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		userStatusTable.setTotalWidth(col_widths);
		addColspanHeader(bundle, columnTitles, userStatusTable, font);
		addHeaderCells(columnTitles, userStatusTable, font);
	
		document.add(userStatusTableHolder);
		document.add(addUserRows(connection,userStatusTable, courseSession,font,statuses,context.getLogicalDomain(),((User) context.assignment().get()).hasGlobalAccess(),context.nameFormat(),context.getPermittedObjectPool()));
	}
	private static final void addHeaderCells(final List<String> columnTitles, final PdfPTable userStatusTable, final Font font) {
		for (int i = 0; i < 8; i++) {
			addTextCell(userStatusTable, columnTitles.get(i), true, font);
		}
	}
	private static final void addColspanHeader(final ResourceBundle bundle, final List<?> columnTitles, final PdfPTable userStatusTable, final Font font) {
		final int bannerColspan5 = (userStatusTable.getRunDirection() == PdfWriter.RUN_DIRECTION_RTL) ? 4 : 5;
		final int bannerColspan3 = (userStatusTable.getRunDirection() == PdfWriter.RUN_DIRECTION_RTL) ? 5 : 4;
		final PdfPCell headerCell = new PdfPCell(new Phrase(bundle.getString(decodeString(7048, 28093)).toUpperCase(), font));
		headerCell.setRunDirection(userStatusTable.getRunDirection());
		headerCell.setColspan(bannerColspan5);
		addCell(userStatusTable, headerCell, true);
	
		final int bannerColspan4 = columnTitles.size()
		- bannerColspan5 - bannerColspan3;
		if (bannerColspan4 > 0) {
			final PdfPCell middleCell = new PdfPCell(new Phrase("", font));
			middleCell.setRunDirection(userStatusTable.getRunDirection());
			middleCell.setColspan(bannerColspan4);
			addCell(userStatusTable, middleCell, true);
		}
	
		final PdfPCell trailingCell = new PdfPCell(new Phrase("", font));
		trailingCell.setRunDirection(userStatusTable.getRunDirection());
		trailingCell.setColspan(bannerColspan3);
		addCell(userStatusTable, trailingCell, true);
	}
	private static final List<String> buildColumnTitles(final ResourceBundle bundle) {
		final List<String> columnTitles = new ArrayList<String>();
		columnTitles.add(bundle.getString(decodeString(7040, 26706)));
		columnTitles.add(bundle.getString(decodeString(7049, -26626)));
		columnTitles.add(bundle.getString(decodeString(7045, 17989)));
		columnTitles.add(bundle.getString(decodeString(7046, 773)));
		columnTitles.add(bundle.getString(decodeString(7055, 3378)));
		columnTitles.add(bundle.getString(decodeString(7057, -11171)));
		columnTitles.add(bundle.getString(decodeString(7101, -19435)));
		columnTitles.add(bundle.getString(decodeString(7053, 19314)));
		return columnTitles;
	}
	private static final PdfPTable createNestedInfoTable(final ContextManager contextManager, final ResourceBundle bundle, final CacheManager cache, final CalendarFactory calendarFactory, final CourseSession courseSession,
	final Enrollment enrollment,
	final Font font, final Formatter format, final Map<String, String> facilityMap, final boolean isRTL, PermittedObjectPool pool)
	throws DocumentException {
		final PdfPTable infoHolderTable = DocumentFooter.createTable(1);
		if (isRTL) {
			infoHolderTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		infoHolderTable.setTotalWidth(new float[] { 31f });
		final PdfPTable infoTable = createInfoTable(contextManager, bundle, cache, calendarFactory, courseSession, enrollment, font, format, facilityMap, isRTL, pool);
		addNestedTable(infoHolderTable, infoTable);
		return infoHolderTable;
	}
	
	public static final PdfPTable createInfoTable(ContextManager contextManager, final ResourceBundle bundle, final CacheManager cache, final CalendarFactory calendarFactory,
	final CourseSession courseSession, final Enrollment enrollment,
	final Font font, final Formatter format, final Map<String, String> facilityMap, final boolean isRTL, PermittedObjectPool pool)
	throws DocumentException {
		
		final PdfPTable nestedTable = DocumentFooter
				.createTable(2);
		float[] col_widths;
		if (isRTL) {
			nestedTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
		}
		if (isRTL) {
			col_widths = new float[] { 70f, 20f };
		} else {
			col_widths = new float[] { 20f, 70f };
		}
		nestedTable.setTotalWidth(col_widths);
	
		addTextCell(nestedTable,
				bundle.getString(decodeString(7051, 13546)) + "", false, font);
		addTextCell(nestedTable, format.format(enrollment.getTitleAndId()), false, font);
	
		addTextCell(nestedTable, bundle
				.getString(decodeString(7069, -15243)) + decodeString(7061, -20263), false, font);
		addTextCell(nestedTable, EKPDate.showDate(
				(java.util.Date) courseSession.getDateRange().start.orNull(), true, bundle.getLocale(),
				calendarFactory), false, font);
	
		addTextCell(nestedTable, bundle
				.getString(decodeString(7071, 25426)) + decodeString(7061, -20263), false, font);
		addTextCell(nestedTable, EKPDate.showDate(
				(java.util.Date) courseSession.getDateRange().end.orNull(), true, bundle.getLocale(),
				calendarFactory), false, font);
	
		addTextCell(nestedTable, bundle
				.getString(decodeString(7056, -26230)) + decodeString(7061, -20263), false, font);
		addTextCell(nestedTable, LanguageResolver
				.localizeOrFallback(contextManager, bundle, enrollment.getLanguage()), 
				false, font);
	
		addTextCell(nestedTable, bundle.getString(decodeString(7044, 24750)) + decodeString(7061, -20263), false, font);
		
		final Map<String, UserName> userNameMap = pool.filterVisible(courseSession.getSessionUsers().entrySet(), entry -> entryKeyString((Map.Entry) entry), ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<UserName>()).stream().collect(Collectors.toMap(ReportR210C::entryKey, ReportR210C::entryValue));
		
		int userCount = userNameMap.keySet().size();
		if (userCount == 0) {
			addTextCell(nestedTable, "", false, font);
		}
		for (final UserName userName : userNameMap.values()) {
			addTextCell(nestedTable, userName.getDisplayName(true, false), false,
					font);
			if (--userCount != 0) {
				addTextCell(nestedTable, "", false, font);
			}
		}
		addTextCell(nestedTable, bundle
				.getString(decodeString(7054, 11568)) + decodeString(7061, -20263), false, font);
		addTextCell(nestedTable,
				courseSession.getFacilityText(bundle, facilityMap), false, font);
		return nestedTable;
	}
	public static final PdfPTable addUserRows(final java.sql.Connection connection,
			final PdfPTable table,
			final CourseItem courseItem, final Font font,
			final Set<String> statuses, final AccessChecker accessChecker, final boolean isRtl, final NameFormat nameFormat, PermittedObjectPool pool)
			throws SQLException 
		{
			String needStatusFilter = CourseStatus.toSqlList(CourseStatus.except(CourseStatus.all(),new CourseStatus[] {CourseStatus.NOT_STARTED, CourseStatus.IN_PROCESS}));
			if (statuses != null && statuses.size() != 0) {
				needStatusFilter = CourseStatus.codesToSqlList(statuses);
			}
			final StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(decodeString(7066, 13140)).append(decodeString(7058, 21236)).append(decodeString(7050, -12351)).append(decodeString(7067, 707)).append(decodeString(7047, 18931)).append(needStatusFilter);
			Utility.appendVisibleUsers(queryBuilder,decodeString(7042, -14363), pool);
			queryBuilder.append(decodeString(7096, -6955));
			final PreparedStatement moduleStatement = connection.prepareStatement(queryBuilder.toString());
			int userCounter = 0;
			try {
				moduleStatement.setString(1, courseItem.getId());
				final ResultSet rs2 = moduleStatement.executeQuery();
				try {
					while (rs2.next()) {
						final String thirdColumnText = rs2.getString(1);
						final String nameText = rs2
								.getString(2);
						final String secondNameText = rs2
								.getString(3);
						final String coreEntityUserAttribute1 = rs2
								.getString(4);
						final String coreEntityUserAttribute2 = rs2
								.getString(5);
						final String sixthColumnText = rs2.getString(6);
						final String userId = rs2
								.getString(7);
						final String nameKey =rs2.getString(8);
						if (accessChecker.canAccess(userId, isRtl)) {
							final String attrDescription1 = AttributeFieldUtil
									.getDescription(connection, 1,
											coreEntityUserAttribute1);
	
							final String attrDescription2 = AttributeFieldUtil
									.getDescription(connection, 2,
											coreEntityUserAttribute2);
							final UserName userName = new UserName(nameKey, secondNameText, nameText);
							final String formattedName = nameFormat.formatNameAndPid(userName);
	
							addTextCell(table, String
									.valueOf(++userCounter), true, font);
							addTextCell(table, formattedName, true, font);
							addTextCell(table, thirdColumnText,
									true, font);
	
							final String attr1 = attrDescription1 == null ? "" : attrDescription1;
							addTextCell(table, attr1, true, font);
	
							final String attr2 = attrDescription2 == null ? "" : attrDescription2;
							addTextCell(table, attr2, true, font);
							addTextCell(table,
									sixthColumnText, true,
									font);
							addTextCell(table, "", true, font);
							addTextCell(table, "", true, font);
						}
					}
					// five more empty rows, numbered in their first cell
					for (int i = 0; i < 40; i++) {
						if (i % 8 == 0) {
							addTextCell(table, String
									.valueOf(++userCounter) + "\n", true, font);
						} else {
							addTextCell(table, "", true, font);
						}
					}
				} finally {
					rs2.close();
				}
			} finally {
				moduleStatement.close();
			}
		
		return table;
	}
	
	private static final PdfPTable addNestedTable(final PdfPTable outerTable, final PdfPTable nestedTable) {
		return addCell(outerTable, new PdfPCell(nestedTable), false);
	}
	private static final PdfPTable addTextCell(final PdfPTable table, final String title, final boolean addBorder, final com.lowagie.text.Font font) {
		final String titleForCell = title == null ? "" : title;
		return addCell(table, new PdfPCell(new Phrase(titleForCell, font)), addBorder);
	}
	private static final PdfPTable addCell(final PdfPTable table, final PdfPCell cell, final boolean addBorder) {
		if (!addBorder) {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		table.addCell(cell);
		return table;
	}

	private static UserName entryValue(Map.Entry entry) {
		return (UserName) entry.getValue();
	}
	private static String entryKey(Map.Entry entry) {
		return (String) entry.getKey();
	}
	private static String entryKeyString(Map.Entry entry) {
		return (String) entry.getKey();
	}
	
	private static String decodeString(int index, int seed) {

		final int slot = (index ^ 0x1b9c) & 0xFFFF;
		if (decodeCache[slot] == null) {
			char[] cs = decodedStrings[slot].toCharArray();
			final int key;
			switch (cs[0] & 0xFF) {
				case 0: key = 251; break;
				case 1: key = 91; break;
				case 2: key = 207; break;
				case 3: key = 37; break;
				case 4: key = 81; break;
				case 5: key = 181; break;
				case 6: key = 118; break;
				case 7: key = 120; break;
				case 8: key = 71; break;
				case 9: key = 205; break;
				case 10: key = 102; break;
				case 11: key = 164; break;
				case 12: key = 88; break;
				case 13: key = 64; break;
				case 14: key = 15; break;
				case 15: key = 184; break;
				case 16: key = 108; break;
				case 17: key = 96; break;
				case 18: key = 177; break;
				case 19: key = 55; break;
				case 20: key = 47; break;
				case 21: key = 196; break;
				case 22: key = 104; break;
				case 23: key = 212; break;
				case 24: key = 160; break;
				case 25: key = 40; break;
				case 26: key = 249; break;
				case 27: key = 125; break;
				case 28: key = 78; break;
				case 29: key = 117; break;
				case 30: key = 235; break;
				case 31: key = 134; break;
				case 32: key = 156; break;
				case 33: key = 1; break;
				case 34: key = 70; break;
				case 35: key = 179; break;
				case 36: key = 27; break;
				case 37: key = 19; break;
				case 38: key = 115; break;
				case 39: key = 231; break;
				case 40: key = 113; break;
				case 41: key = 60; break;
				case 42: key = 224; break;
				case 43: key = 51; break;
				case 44: key = 6; break;
				case 45: key = 172; break;
				case 46: key = 50; break;
				case 47: key = 221; break;
				case 48: key = 31; break;
				case 49: key = 234; break;
				case 50: key = 123; break;
				case 51: key = 22; break;
				case 52: key = 187; break;
				case 53: key = 76; break;
				case 54: key = 87; break;
				case 55: key = 79; break;
				case 56: key = 202; break;
				case 57: key = 245; break;
				case 58: key = 250; break;
				case 59: key = 253; break;
				case 60: key = 163; break;
				case 61: key = 121; break;
				case 62: key = 229; break;
				case 63: key = 147; break;
				case 64: key = 180; break;
				case 65: key = 194; break;
				case 66: key = 139; break;
				case 67: key = 89; break;
				case 68: key = 158; break;
				case 69: key = 220; break;
				case 70: key = 100; break;
				case 71: key = 129; break;
				case 72: key = 66; break;
				case 73: key = 95; break;
				case 74: key = 222; break;
				case 75: key = 247; break;
				case 76: key = 29; break;
				case 77: key = 142; break;
				case 78: key = 99; break;
				case 79: key = 190; break;
				case 80: key = 73; break;
				case 81: key = 94; break;
				case 82: key = 124; break;
				case 83: key = 191; break;
				case 84: key = 239; break;
				case 85: key = 210; break;
				case 86: key = 11; break;
				case 87: key = 75; break;
				case 88: key = 58; break;
				case 89: key = 206; break;
				case 90: key = 10; break;
				case 91: key = 217; break;
				case 92: key = 165; break;
				case 93: key = 63; break;
				case 94: key = 216; break;
				case 95: key = 243; break;
				case 96: key = 21; break;
				case 97: key = 101; break;
				case 98: key = 146; break;
				case 99: key = 233; break;
				case 100: key = 28; break;
				case 101: key = 110; break;
				case 102: key = 176; break;
				case 103: key = 195; break;
				case 104: key = 61; break;
				case 105: key = 119; break;
				case 106: key = 56; break;
				case 107: key = 137; break;
				case 108: key = 13; break;
				case 109: key = 52; break;
				case 110: key = 24; break;
				case 111: key = 35; break;
				case 112: key = 4; break;
				case 113: key = 227; break;
				case 114: key = 0; break;
				case 115: key = 25; break;
				case 116: key = 90; break;
				case 117: key = 59; break;
				case 118: key = 211; break;
				case 119: key = 238; break;
				case 120: key = 69; break;
				case 121: key = 144; break;
				case 122: key = 226; break;
				case 123: key = 173; break;
				case 124: key = 3; break;
				case 125: key = 111; break;
				case 126: key = 232; break;
				case 127: key = 242; break;
				case 128: key = 44; break;
				case 129: key = 43; break;
				case 130: key = 132; break;
				case 131: key = 225; break;
				case 132: key = 138; break;
				case 133: key = 167; break;
				case 134: key = 98; break;
				case 135: key = 97; break;
				case 136: key = 38; break;
				case 137: key = 248; break;
				case 138: key = 42; break;
				case 139: key = 240; break;
				case 140: key = 183; break;
				case 141: key = 130; break;
				case 142: key = 168; break;
				case 143: key = 82; break;
				case 144: key = 140; break;
				case 145: key = 141; break;
				case 146: key = 153; break;
				case 147: key = 84; break;
				case 148: key = 152; break;
				case 149: key = 16; break;
				case 150: key = 166; break;
				case 151: key = 159; break;
				case 152: key = 170; break;
				case 153: key = 62; break;
				case 154: key = 255; break;
				case 155: key = 197; break;
				case 156: key = 74; break;
				case 157: key = 133; break;
				case 158: key = 209; break;
				case 159: key = 7; break;
				case 160: key = 148; break;
				case 161: key = 20; break;
				case 162: key = 77; break;
				case 163: key = 54; break;
				case 164: key = 171; break;
				case 165: key = 208; break;
				case 166: key = 149; break;
				case 167: key = 214; break;
				case 168: key = 174; break;
				case 169: key = 105; break;
				case 170: key = 30; break;
				case 171: key = 68; break;
				case 172: key = 230; break;
				case 173: key = 126; break;
				case 174: key = 128; break;
				case 175: key = 236; break;
				case 176: key = 150; break;
				case 177: key = 175; break;
				case 178: key = 80; break;
				case 179: key = 155; break;
				case 180: key = 215; break;
				case 181: key = 136; break;
				case 182: key = 86; break;
				case 183: key = 67; break;
				case 184: key = 241; break;
				case 185: key = 8; break;
				case 186: key = 198; break;
				case 187: key = 32; break;
				case 188: key = 112; break;
				case 189: key = 182; break;
				case 190: key = 34; break;
				case 191: key = 26; break;
				case 192: key = 199; break;
				case 193: key = 178; break;
				case 194: key = 103; break;
				case 195: key = 109; break;
				case 196: key = 114; break;
				case 197: key = 45; break;
				case 198: key = 203; break;
				case 199: key = 36; break;
				case 200: key = 18; break;
				case 201: key = 9; break;
				case 202: key = 161; break;
				case 203: key = 49; break;
				case 204: key = 2; break;
				case 205: key = 39; break;
				case 206: key = 151; break;
				case 207: key = 188; break;
				case 208: key = 48; break;
				case 209: key = 5; break;
				case 210: key = 254; break;
				case 211: key = 244; break;
				case 212: key = 83; break;
				case 213: key = 12; break;
				case 214: key = 53; break;
				case 215: key = 246; break;
				case 216: key = 145; break;
				case 217: key = 185; break;
				case 218: key = 135; break;
				case 219: key = 228; break;
				case 220: key = 41; break;
				case 221: key = 143; break;
				case 222: key = 193; break;
				case 223: key = 154; break;
				case 224: key = 116; break;
				case 225: key = 72; break;
				case 226: key = 92; break;
				case 227: key = 157; break;
				case 228: key = 17; break;
				case 229: key = 201; break;
				case 230: key = 200; break;
				case 231: key = 218; break;
				case 232: key = 204; break;
				case 233: key = 57; break;
				case 234: key = 106; break;
				case 235: key = 14; break;
				case 236: key = 213; break;
				case 237: key = 252; break;
				case 238: key = 131; break;
				case 239: key = 189; break;
				case 240: key = 33; break;
				case 241: key = 186; break;
				case 242: key = 85; break;
				case 243: key = 127; break;
				case 244: key = 169; break;
				case 245: key = 162; break;
				case 246: key = 192; break;
				case 247: key = 122; break;
				case 248: key = 46; break;
				case 249: key = 93; break;
				case 250: key = 23; break;
				case 251: key = 65; break;
				case 252: key = 237; break;
				case 253: key = 223; break;
				case 254: key = 219; break;
				default: key = 107;
			}
			int cb0 = (seed & 0xFF) - key;
			if (cb0 < 0) {
				cb0 += 0x100;
			}
			int cb1 = ((seed & 0xFFFF) >>> 8) - key;
			if (cb1 < 0) {
				cb1 += 0x100;
			}
			for (int i = 0; i < cs.length; ++i) {
				if ((i % 2) == 0) {
					cs[i] ^= cb0;
					cb0 = (cb0 >>> 3 | cb0 << 5) ^ cs[i];
					cb0 &= 0xFF;
				} else {
					cs[i] ^= cb1;
					cb1 = (cb1 >>> 3 | cb1 << 5) ^ cs[i];
					cb1 &= 0xFF;
				}
			}
			decodeCache[slot] = new String(cs).intern();
		}
		return decodeCache[slot];
	}
	
}
