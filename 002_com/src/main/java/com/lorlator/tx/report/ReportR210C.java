package com.lorlator.tx.report;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.objects.ObjectType;
import com.lorlator.pdf.DocumentFinisher;
import com.lorlator.format.TitleFormat;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.domain.ApprovalWorkflow;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.CourseDao;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.Messages;
import com.lorlator.appl.permission.PermissionFilter;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserFieldUtils;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.tx.catalog.session.WeekRange;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.pdf.layout.PdfDocumentBuilder;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class ReportR210C
  implements Transaction
{
  private static final String PRELOADED_FIRST;
  private static final String PRELOADED_SECOND;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Unpacks the encoded string table in chunks whose length prefixes each chunk
  static
  {
    String[] encoded = new String[37];
    int index = 0;
    String data = "";
    int length = data.length();
    char chunkLength = '\u0015';
    int offset = -1;
    outer:
    while (true) {
      int key = 121;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
          int mask;
          switch (pos % 7) {
            case 0: mask = 193; break;
            case 1: mask = 224; break;
            case 2: mask = 96; break;
            case 3: mask = 142; break;
            case 4: mask = 143; break;
            case 5: mask = 98; break;
            default: mask = 157; break;
          }
          chars[pos] = (char) (chars[pos] ^ (key ^ mask));
          pos++;
        } while (pos < chars.length);
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            encoded[index++] = decoded;
            if ((offset += chunkLength) < length) {
              chunkLength = data.charAt(offset);
              break;
            }
            ENCODED_STRINGS = encoded;
            DECODED_STRINGS = new String[37];
            PRELOADED_SECOND = decodeString(26761, 14787);
            PRELOADED_FIRST = decodeString(26760, -13599);
            break outer;
          default:
            encoded[index++] = decoded;
            if ((offset += chunkLength) < length) {
              chunkLength = data.charAt(offset);
              continue outer;
            }
            data = "";
            length = data.length();
            chunkLength = '\u000f';
            offset = -1;
            break;
        }
        key = 199;
        offset++;
        chunk = data.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }

  @Override
  public final void execute(TransactionContext context)
    throws SQLException, IOException
  {
    String[] strArray = ReportParameters.getFlags();
    boolean isEmailDocument = BoolStrings.isTrue(context.getStringParameter(decodeString(26776, 21416), ""));
    if (isEmailDocument) {
      BatchReportGenerator emailScheduleReport = 
        generateReport(
          context, 
          Collections.singleton(
            context.getStringParameter(decodeString(26775, 26111))
          ), 
          null);
      context.setRedirectUrl(emailScheduleReport.getDownloadUrl());
      if (strArray != null)
        return;
    }
    HttpServletRequest request = context.getRequest();
    Set<String> scheduleKeys = Utility.getSelectedValues(ReportOptionsKey.u_2.toString(), request);
    Set<String> facilities = Utility.getSelectedValues(ReportOptionsKey.aF.toString(), request);
    BatchReportGenerator reportGenerator = generateReport(context, scheduleKeys, facilities);
    context.setView(reportGenerator.getView());
  }

  private BatchReportGenerator generateReport(TransactionContext context, Set<String> scheduleKeys, Set<String> facilities)
    throws FileNotFoundException, IOException, SQLException
  {
    ResourceBundle messages = context.getBundle();
    String[] str2 = ReportParameters.getFlags();
    Connection connection = context.getConnection();
    CalendarFactory calendarFactory = context.calendarFactory();
    ContextManager contextManager = context.getContextManager();
    ContextManager app = contextManager.getApplication();
    Info info = contextManager.getInfo();
    BatchReportGenerator reportGenerator = 
      new BatchReportGenerator(
        contextManager, context.getUserSession().getUser(), 
        decodeString(26759, -8508), 
        messages.getString(decodeString(26765, 22224)), 
        context.getContextManager().getSystem().getReportConfig().getOutputPath(), connection);
    Document document = null;
    try {
      BaseFont text_font = DocumentFinisher.createBaseFont(info.getProperty(decodeString(26764, -22947)));
      Font bodyFont = new Font(text_font, 7f, Font.NORMAL);
      document = 
        new PdfDocumentBuilder(
          contextManager.getInfo(), contextManager.getSettings(), 
          PdfDocumentBuilder.resolveLayout(context.getContextManager().getInfo()))
          .createDocument(
            reportGenerator.output, 
            decodeString(26774, -5368), 
            messages.getString(decodeString(26765, 22224)));
      document.setPageSize(PageSize.A4.rotate());
      boolean isRTL = context.getUserSession().getLanguage().isRightToLeft();
      Map<String, String> facilityTranslation = Facility.loadTranslations(connection, contextManager);
      TitleFormat TitleAndIdFormat = context.getTitleAndIdFormat();
      float[] widths = isRTL 
          ? new float[] {7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 13.4f, 2f }
          : new float[] {2f, 13.4f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f };
      WeekRange weekRange = new WeekRange(context);
      int firstDay = weekRange.getFirstDay();
      int lastDay = weekRange.getLastDay();
      for (String scheduleKey : scheduleKeys) {
        ChargeRecord chargeRecord =
            new ConnectionProvider(connection).loadSchedule(scheduleKey);
        Course course = 
          contextManager.getApplication().getCourses().load(
            connection, chargeRecord.getCourseId());

        addScheduleSections(
          scheduleKey, document, messages, connection, calendarFactory, app, 
          contextManager, chargeRecord, course, bodyFont, 
          TitleAndIdFormat, facilityTranslation, widths, isRTL, 
          facilities, firstDay, lastDay, context);
        if (str2 == null)
          break;
      }
      if (!document.isOpen()) {
        document.open();
        document.newPage();
        addHeading(document, messages, bodyFont, isRTL);
      }
      return reportGenerator;
    }
    catch (DocumentException e)
    {
      throw new RuntimeException(e);
    }
    finally {
      if (document != null)
        document.close();
      reportGenerator.finish(connection);
    }
  }

  public final Map<Integer, String> addScheduleSections(
    String scheduleKey, 
    Document document, 
    ResourceBundle messages, 
    Connection connection, 
    CalendarFactory calendarFactory, 
    ContextManager app, 
    ContextManager contextManager, 
    ChargeRecord chargeRecord, 
    Course course, 
    Font font, 
    TitleFormat titleAndIdFormat, 
    Map<String, String> facilityTranslation, 
    float[] widths, 
    boolean isRTL, 
    Set<String> detailsRequired, 
    int firstDay, 
    int lastDay, 
    TransactionContext context)
    throws DocumentException, SQLException
  {
    Map<Integer, String> map = new HashMap<Integer, String>();
    int k = 0;
    String[] str3 = ReportParameters.getFlags();
    CourseDao courseDao = new CourseDao(connection, contextManager);
    List<CourseEntry> entries = courseDao.findSessions(scheduleKey);
    String sectionDateMsg;
    Calendar cal = calendarFactory.get();
    if (Validate.isEmpty(entries) || entries.size() <= 1) {
      if (chargeRecord.getPeriod().start.orNull() != null && chargeRecord.getPeriod().end.orNull() != null)
        cal.setTime((Date) chargeRecord.getPeriod().start.orNull());
      else
        cal = null;
      // Without a period a single undated section is written
      do {
        boolean inWeek = true;
        if (cal != null) {
          // The week range may wrap around the end of the week
          if (firstDay <= lastDay && str3 != null)
            inWeek = cal.get(7) >= firstDay && cal.get(7) <= lastDay;
          else
            inWeek = cal.get(7) >= firstDay || cal.get(7) <= lastDay;
        }
        if (inWeek) {
          sectionDateMsg = "";
          if (cal != null) {
            sectionDateMsg = 
              decodeString(26780, -24188)
                + EKPDate.showFixedDate(cal.getTime(), 
                  messages.getLocale(), false) + "";
          }
          if (!document.isOpen())
            document.open();
          document.newPage();
          map.put(Integer.valueOf(k++), sectionDateMsg);
          addSection(document, messages, connection, calendarFactory, app, 
            chargeRecord, course, sectionDateMsg, font, titleAndIdFormat, 
            facilityTranslation, widths, isRTL, detailsRequired, context);
        }
        if (cal != null)
          cal.add(5, 1);
      } while ((cal != null) && cal.getTime().before((Date) chargeRecord.getPeriod().end.orNull()));
    } else {
      for (CourseEntry ce : entries) {
        String sectionDateMsg1 = 
          (decodeString(26780, -24188)
            + messages.getString(decodeString(26755, -30348))
            + decodeString(26798, 9135) + messages
            .getString(decodeString(26763, -5939)));
        if ((ce.getStartDate() != null) || (ce.getEndDate() != null)) {
          sectionDateMsg1 = 
            decodeString(26780, -24188)
              + messages.getString(decodeString(26755, -30348))
              + decodeString(26798, 9135)
              + EKPDate.showFixedDate(ce.getStartDate(), messages.getLocale(), false)
              + decodeString(26794, 30235)
              + EKPDate.showFixedDate(ce.getEndDate(), messages.getLocale(), false) + "";
        }
        if (!document.isOpen())
          document.open();
        document.newPage();
        map.put(Integer.valueOf(k++), sectionDateMsg1);
        addSection(document, messages, connection, calendarFactory, app, 
          chargeRecord, course, sectionDateMsg1, font, titleAndIdFormat, 
          facilityTranslation, widths, isRTL, detailsRequired, context);
        if (str3 == null)
          break;
      }
    }
    return map;
  }

  private final void addHeading(Document document, ResourceBundle messages, 
    Font font, boolean isRTL) throws DocumentException, SQLException
  {
    PdfPTable headingTable = DocumentFinisher.createTable(1);
    PdfPCell cell = 
      new PdfPCell(new Phrase(messages.getString(decodeString(26781, 3159)), 
        font));
    if (isRTL)
      cell.setRunDirection(3);
    addCell(headingTable, cell, false);
    document.add(headingTable);
  }

  public final void addSection(Document document, ResourceBundle messages, 
    Connection connection, CalendarFactory calendarFactory, ContextManager app, 
    ChargeRecord chargeRecord, Course course, String sectionDateMsg, 
    Font font, TitleFormat titleAndIdFormat, Map<String, String> facilityTranslation, 
    float[] widths, boolean isRTL, Set<String> detailsRequired, TransactionContext context)
    throws DocumentException, SQLException
  {
    PdfPTable table = DocumentFinisher.createTable(1);
    if (isRTL)
      table.setRunDirection(3);
    PdfPTable sectionHeadingTable = DocumentFinisher.createTable(1);
    PdfPCell sectionTitleCell = 
      new PdfPCell(
        new Phrase(
          messages.getString(decodeString(26762, 3654))
            + sectionDateMsg, font));
    if (isRTL)
      sectionTitleCell.setRunDirection(3);
    addCell(sectionHeadingTable, sectionTitleCell, false);
    addTextCell(sectionHeadingTable, "", false, font);
    document.add(sectionHeadingTable);
    PdfPTable instructorAndCourseTable = 
      createSummaryTable(context.getContextManager(), messages, app, 
        calendarFactory, chargeRecord, course, font, titleAndIdFormat, 
        facilityTranslation, isRTL, context.getPermittedObjectPool());
    addNestedTable(table, instructorAndCourseTable);
    addTextCell(table, "", false, font);
    addTextCell(table, "", false, font);
    addTextCell(table, "", false, font);
    List<String> columnTitles = getColumnTitles(messages);
    PdfPTable scheduledStudentsTable = 
      DocumentFinisher.createTable(columnTitles.size());
    if (isRTL)
      scheduledStudentsTable.setRunDirection(3);
    scheduledStudentsTable.setTotalWidth(widths);
    addHeaderRow(messages, columnTitles, scheduledStudentsTable, font);
    addHeaderCells(columnTitles, scheduledStudentsTable, font);
    document.add(table);
    User sessionUser = (User) context.assignment().get();
    NameFormat nameFormat = context.nameFormat();
    PdfPTable scheduledStudentsTableCompleted = 
      addStudentRows(connection, scheduledStudentsTable, chargeRecord, font, 
        detailsRequired, context.getLogicalDomain(), sessionUser.getDomainFlag(), 
        nameFormat, context.getPermittedObjectPool());
    document.add(scheduledStudentsTableCompleted);
  }

  private static final void addHeaderCells(List<String> columnTitles, 
    PdfPTable scheduledStudentsTable, Font font)
  {
    String[] strArray = ReportParameters.getFlags();
    int k = 0;
    while (k < 8) {
      addTextCell(scheduledStudentsTable, columnTitles.get(k), true, font);
      k++;
      if (strArray == null)
        break;
    }
  }

  private static final void addHeaderRow(ResourceBundle messages, 
    List<?> columnTitles, PdfPTable scheduledStudentsTable, Font font)
  {
    int siteOffset = scheduledStudentsTable.getRunDirection() == 3 ? 4 : 5;
    int coppaFilteredOffset = scheduledStudentsTable.getRunDirection() == 3 ? 5 : 4;
    String nameTemplateText = messages.getString(decodeString(26756, 9663));
    PdfPCell cell = 
      new PdfPCell(new Phrase(nameTemplateText.toUpperCase(), font));
    cell.setRunDirection(scheduledStudentsTable.getRunDirection());
    cell.setColspan(siteOffset);
    addCell(scheduledStudentsTable, cell, true);
    int blankSpanWidth = 
      columnTitles.size() - siteOffset - coppaFilteredOffset;
    if (blankSpanWidth > 0) {
      cell = new PdfPCell(new Phrase("", font));
      cell.setRunDirection(scheduledStudentsTable.getRunDirection());
      cell.setColspan(blankSpanWidth);
      addCell(scheduledStudentsTable, cell, true);
    }
    cell = new PdfPCell(new Phrase("", font));
    cell.setRunDirection(scheduledStudentsTable.getRunDirection());
    cell.setColspan(coppaFilteredOffset);
    addCell(scheduledStudentsTable, cell, true);
  }

  private static final List<String> getColumnTitles(ResourceBundle messages)
  {
    List<String> title = new ArrayList<>();

    title.add(messages.getString(decodeString(26753, -19089)));
    title.add(messages.getString(decodeString(26777, -15409)));
    title
      .add(messages.getString(decodeString(26754, -18363)));
    title.add(
      messages.getString(decodeString(26792, 24805)));
    title.add(
      messages.getString(decodeString(26779, -23940)));
    title.add(messages.getString(decodeString(26782, -987)));
    title.add(messages.getString(decodeString(26768, -16246)));
    title.add(messages.getString(decodeString(26752, 2684)));

    return title;
  }

  private static final PdfPTable createSummaryTable(ContextManager manager, ResourceBundle messages, 
    ContextManager app, CalendarFactory calendarFactory, ChargeRecord chargeRecord, 
    Course course, Font font, TitleFormat titleAndIdFormat, 
    Map<String, String> facilityTranslation, boolean isRTL, PermittedObjectPool pool)
    throws DocumentException
  {
    PdfPTable table = DocumentFinisher.createTable(1);
    if (isRTL)
      table.setRunDirection(3);
    table.setTotalWidth(new float[] { 31f });
    PdfPTable nested = 
      createDetailTable(manager, messages, app, calendarFactory, 
        chargeRecord, course, font, titleAndIdFormat, facilityTranslation, 
        isRTL, pool);
    addNestedTable(table, nested);

    return table;
  }

  public static final PdfPTable createDetailTable(ContextManager manager, ResourceBundle messages, 
    ContextManager app, CalendarFactory calendarFactory, ChargeRecord chargeRecord, 
    Course course, Font font, TitleFormat titleAndIdFormat, 
    Map<String, String> facilityTranslation, boolean isRTL, PermittedObjectPool pool)
    throws DocumentException
  {
    String[] firstMatch = ReportParameters.getFlags();
    PdfPTable table = DocumentFinisher.createTable(2);
    if (isRTL)
      table.setRunDirection(3);

    float[] widths = isRTL 
        ? new float[] { 70f, 20f }
        : new float[] { 20f, 70f };
    table.setTotalWidth(widths);

    addTextCell(table, 
      messages.getString(decodeString(26758, -29756)) + "", false, font);
    addTextCell(table, titleAndIdFormat.format(course.getTitleAndId()), false, font);
    addTextCell(table, 
      messages.getString(decodeString(26793, -5768)) + decodeString(26798, 9135), false, font);
    Date beginDate = (Date) chargeRecord.getPeriod().start.orNull();
    addTextCell(table, 
      EKPDate.showDate(beginDate, true, 
        messages.getLocale(), calendarFactory), false, font);
    addTextCell(table, 
      messages.getString(decodeString(26795, 2932)) + decodeString(26798, 9135), false, font);
    Date endDate = (Date) chargeRecord.getPeriod().end.orNull();
    addTextCell(table, 
      EKPDate.showDate(endDate, true, messages.getLocale(), 
        calendarFactory), false, font);
    addTextCell(table, messages.getString(decodeString(26783, 13545)) + decodeString(26798, 9135), false, font);
    addTextCell(table, 
      Messages.translate(manager, messages, course.getLanguage()), false, font);
    addTextCell(table,
      messages.getString(decodeString(26767, -18245)) + decodeString(26798, 9135), false, font);
    Map studentMap = 
      pool.filter(chargeRecord.getStudents().entrySet(), entry -> (String) ((Map.Entry) entry).getKey(),
        ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, 
        new ArrayList()).stream().collect(
          Collectors.toMap(entry -> (String) ((Map.Entry) entry).getKey(),
            entry -> (UserName) ((Map.Entry) entry).getValue()));
    int index = 
      studentMap.keySet().size();
    if (index == 0) {
      addTextCell(table, "", false, font);
    }
    for (UserName name : (Collection<UserName>) studentMap.values()) {
      addTextCell(table, name.getDisplayName(true, false), false, font);
      if (--index != 0) {
        addTextCell(table, "", false, font);
      }
      if (firstMatch == null)
        break;
    }

    addTextCell(table, messages.getString(decodeString(26773, -14894)) + 
      decodeString(26798, 9135), false, font);
    addTextCell(table, chargeRecord.describeFacility(messages, facilityTranslation), false, font);

    return table;
  }

  public static final PdfPTable addStudentRows(Connection connection, 
    PdfPTable scheduledStudentsTable, CourseFilter courseFilter, Font font, 
    Set<String> detailsRequired, ApprovalWorkflow approvalWorkflow,
    boolean isRTL, NameFormat nameFormat, PermittedObjectPool pool)
    throws SQLException
  {
    String statusFilter = 
        CourseStatus.toSqlList(CourseStatus.combine(
          CourseStatus.allStatuses(), new CourseStatus[] {
            CourseStatus.NOT_STARTED, 
            CourseStatus.IN_PROCESS }));
    String[] strArray = ReportParameters.getFlags();
    PermissionFilter courseFilter2 = 
        Utility.createPermissionFilter(decodeString(26778, 28072), pool);
    if ((detailsRequired != null) && (detailsRequired.size() != 0)) {
      statusFilter = CourseStatus.sqlListOf(detailsRequired);
    }
    StringBuilder codedSql = new StringBuilder();
    String sql = 
      decodeString(26757, -30051)
        + decodeString(26771, 3150)
        + decodeString(26770, -23225)
        + decodeString(26772, 31848)
        + decodeString(26769, 2897)
        + statusFilter;

    codedSql.append(sql).append(courseFilter2.getSqlClause());
    codedSql.append(decodeString(26766, -18384));

    PreparedStatement stmt = 
      connection.prepareStatement(codedSql.toString());
    try {
      stmt.setString(1, courseFilter.getId());
      if (StringUtils.isNotEmpty(courseFilter2.getSqlClause())) {
        stmt.setInt(2, courseFilter2.getUser().getId());
      }
      ResultSet rs = stmt.executeQuery();
      int k = 1;
      try {
        while (rs.next()) {
          String deletedLevel = rs.getString(1);
          String role = rs.getString(2);
          String courseOuterStatus = rs.getString(3);
          String departmentNumber = rs.getString(4);
          String siteNumber = rs.getString(5);
          String userNumber = rs.getString(6);
          String status = rs.getString(7);
          String userName = rs.getString(8);
          if (!approvalWorkflow.accepts(status, isRTL) && (strArray != null))
            continue;
          String department = UserFieldUtils.lookupName(connection, 1, departmentNumber);
          String site = UserFieldUtils.lookupName(connection, 2, siteNumber);
          UserName formattedName = 
            new UserName(userName, courseOuterStatus, role);
          userName = nameFormat.formatNameAndPid(formattedName);
          addTextCell(scheduledStudentsTable, 
            String.valueOf(k++), true, font);
          addTextCell(scheduledStudentsTable, userName, true, font);
          addTextCell(scheduledStudentsTable, 
            deletedLevel, true, font);
          addTextCell(scheduledStudentsTable, 
            department == null ? "" : department, true, font);

          addTextCell(scheduledStudentsTable, 
            site == null ? "" : site, true, font);
          addTextCell(scheduledStudentsTable, 
            userNumber, true, font);
          addTextCell(scheduledStudentsTable, "", true, font);
          addTextCell(scheduledStudentsTable, "", true, font);
          if (strArray == null)
            break;
        }
        // Blank numbered rows for walk-in attendees
        for (int b = 0; b < 40; b++) {
          if (b % 8 == 0)
            addTextCell(scheduledStudentsTable, 
              String.valueOf(k++) + "\n", true, font);
          if (b % 8 != 0 || strArray == null)
            addTextCell(scheduledStudentsTable, "", true, font);
          if (strArray == null)
            break;
        }
      } finally {
        rs.close();
      }
    } finally {
      stmt.close();
    }
    return scheduledStudentsTable;
  }

  private static final PdfPTable addNestedTable(PdfPTable table, 
    PdfPTable nested) {
    return addCell(table, 
      new PdfPCell(nested), false);
  }

  private static final PdfPTable addTextCell(PdfPTable table, String text, 
    boolean hasBorder, Font font) {
    text = text == null ? "" : text;
    return addCell(table, new PdfPCell(new Phrase(text, font)), 
      hasBorder);
  }

  private static final PdfPTable addCell(PdfPTable table, PdfPCell cell, 
    boolean hasBorder) {
    if (!hasBorder) {
      cell.setBorder(0);
    }
    table.addCell(cell);
    return table;
  }

  // Decodes an entry of the string table once and caches it
  private static String decodeString(int id, int key)
  {
    int slot = (id ^ 0x688a) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int mask;
      switch (chars[0] & 0xff) {
        case 0: mask = 121; break;
        case 1: mask = 138; break;
        case 2: mask = 246; break;
        case 3: mask = 76; break;
        case 4: mask = 69; break;
        case 5: mask = 214; break;
        case 6: mask = 156; break;
        case 7: mask = 129; break;
        case 8: mask = 205; break;
        case 9: mask = 82; break;
        case 10: mask = 213; break;
        case 11: mask = 209; break;
        case 12: mask = 179; break;
        case 13: mask = 16; break;
        case 14: mask = 223; break;
        case 15: mask = 30; break;
        case 16: mask = 189; break;
        case 17: mask = 215; break;
        case 18: mask = 173; break;
        case 19: mask = 102; break;
        case 20: mask = 191; break;
        case 21: mask = 101; break;
        case 22: mask = 11; break;
        case 23: mask = 13; break;
        case 24: mask = 155; break;
        case 25: mask = 36; break;
        case 26: mask = 249; break;
        case 27: mask = 143; break;
        case 28: mask = 15; break;
        case 29: mask = 10; break;
        case 30: mask = 84; break;
        case 31: mask = 115; break;
        case 32: mask = 154; break;
        case 33: mask = 253; break;
        case 34: mask = 0; break;
        case 35: mask = 202; break;
        case 36: mask = 8; break;
        case 37: mask = 210; break;
        case 38: mask = 20; break;
        case 39: mask = 41; break;
        case 40: mask = 254; break;
        case 41: mask = 55; break;
        case 42: mask = 1; break;
        case 43: mask = 237; break;
        case 44: mask = 48; break;
        case 45: mask = 224; break;
        case 46: mask = 34; break;
        case 47: mask = 212; break;
        case 48: mask = 226; break;
        case 49: mask = 91; break;
        case 50: mask = 19; break;
        case 51: mask = 201; break;
        case 52: mask = 119; break;
        case 53: mask = 193; break;
        case 54: mask = 37; break;
        case 55: mask = 252; break;
        case 56: mask = 46; break;
        case 57: mask = 109; break;
        case 58: mask = 178; break;
        case 59: mask = 105; break;
        case 60: mask = 181; break;
        case 61: mask = 251; break;
        case 62: mask = 220; break;
        case 63: mask = 26; break;
        case 64: mask = 86; break;
        case 65: mask = 21; break;
        case 66: mask = 106; break;
        case 67: mask = 12; break;
        case 68: mask = 49; break;
        case 69: mask = 117; break;
        case 70: mask = 208; break;
        case 71: mask = 104; break;
        case 72: mask = 188; break;
        case 73: mask = 63; break;
        case 74: mask = 65; break;
        case 75: mask = 151; break;
        case 76: mask = 88; break;
        case 77: mask = 112; break;
        case 78: mask = 190; break;
        case 79: mask = 61; break;
        case 80: mask = 150; break;
        case 81: mask = 192; break;
        case 82: mask = 236; break;
        case 83: mask = 45; break;
        case 84: mask = 79; break;
        case 85: mask = 2; break;
        case 86: mask = 43; break;
        case 87: mask = 234; break;
        case 88: mask = 161; break;
        case 89: mask = 229; break;
        case 90: mask = 90; break;
        case 91: mask = 182; break;
        case 92: mask = 152; break;
        case 93: mask = 24; break;
        case 94: mask = 148; break;
        case 95: mask = 4; break;
        case 96: mask = 164; break;
        case 97: mask = 233; break;
        case 98: mask = 141; break;
        case 99: mask = 171; break;
        case 100: mask = 54; break;
        case 101: mask = 240; break;
        case 102: mask = 132; break;
        case 103: mask = 77; break;
        case 104: mask = 199; break;
        case 105: mask = 203; break;
        case 106: mask = 118; break;
        case 107: mask = 176; break;
        case 108: mask = 33; break;
        case 109: mask = 232; break;
        case 110: mask = 185; break;
        case 111: mask = 248; break;
        case 112: mask = 163; break;
        case 113: mask = 228; break;
        case 114: mask = 114; break;
        case 115: mask = 17; break;
        case 116: mask = 83; break;
        case 117: mask = 64; break;
        case 118: mask = 98; break;
        case 119: mask = 157; break;
        case 120: mask = 183; break;
        case 121: mask = 195; break;
        case 122: mask = 58; break;
        case 123: mask = 52; break;
        case 124: mask = 227; break;
        case 125: mask = 39; break;
        case 126: mask = 95; break;
        case 127: mask = 231; break;
        case 128: mask = 113; break;
        case 129: mask = 168; break;
        case 130: mask = 158; break;
        case 131: mask = 87; break;
        case 132: mask = 147; break;
        case 133: mask = 241; break;
        case 134: mask = 238; break;
        case 135: mask = 127; break;
        case 136: mask = 207; break;
        case 137: mask = 153; break;
        case 138: mask = 85; break;
        case 139: mask = 130; break;
        case 140: mask = 92; break;
        case 141: mask = 122; break;
        case 142: mask = 56; break;
        case 143: mask = 75; break;
        case 144: mask = 32; break;
        case 145: mask = 162; break;
        case 146: mask = 172; break;
        case 147: mask = 103; break;
        case 148: mask = 134; break;
        case 149: mask = 128; break;
        case 150: mask = 66; break;
        case 151: mask = 136; break;
        case 152: mask = 108; break;
        case 153: mask = 186; break;
        case 154: mask = 131; break;
        case 155: mask = 142; break;
        case 156: mask = 62; break;
        case 157: mask = 230; break;
        case 158: mask = 71; break;
        case 159: mask = 18; break;
        case 160: mask = 242; break;
        case 161: mask = 5; break;
        case 162: mask = 107; break;
        case 163: mask = 198; break;
        case 164: mask = 245; break;
        case 165: mask = 159; break;
        case 166: mask = 100; break;
        case 167: mask = 125; break;
        case 168: mask = 42; break;
        case 169: mask = 174; break;
        case 170: mask = 120; break;
        case 171: mask = 180; break;
        case 172: mask = 247; break;
        case 173: mask = 78; break;
        case 174: mask = 126; break;
        case 175: mask = 137; break;
        case 176: mask = 47; break;
        case 177: mask = 6; break;
        case 178: mask = 170; break;
        case 179: mask = 96; break;
        case 180: mask = 124; break;
        case 181: mask = 110; break;
        case 182: mask = 50; break;
        case 183: mask = 239; break;
        case 184: mask = 7; break;
        case 185: mask = 74; break;
        case 186: mask = 244; break;
        case 187: mask = 222; break;
        case 188: mask = 218; break;
        case 189: mask = 73; break;
        case 190: mask = 149; break;
        case 191: mask = 145; break;
        case 192: mask = 111; break;
        case 193: mask = 23; break;
        case 194: mask = 133; break;
        case 195: mask = 219; break;
        case 196: mask = 14; break;
        case 197: mask = 211; break;
        case 198: mask = 204; break;
        case 199: mask = 94; break;
        case 200: mask = 165; break;
        case 201: mask = 51; break;
        case 202: mask = 250; break;
        case 203: mask = 200; break;
        case 204: mask = 135; break;
        case 205: mask = 169; break;
        case 206: mask = 93; break;
        case 207: mask = 44; break;
        case 208: mask = 160; break;
        case 209: mask = 243; break;
        case 210: mask = 217; break;
        case 211: mask = 139; break;
        case 212: mask = 166; break;
        case 213: mask = 81; break;
        case 214: mask = 60; break;
        case 215: mask = 116; break;
        case 216: mask = 235; break;
        case 217: mask = 89; break;
        case 218: mask = 216; break;
        case 219: mask = 255; break;
        case 220: mask = 146; break;
        case 221: mask = 25; break;
        case 222: mask = 38; break;
        case 223: mask = 27; break;
        case 224: mask = 72; break;
        case 225: mask = 184; break;
        case 226: mask = 35; break;
        case 227: mask = 3; break;
        case 228: mask = 194; break;
        case 229: mask = 68; break;
        case 230: mask = 70; break;
        case 231: mask = 28; break;
        case 232: mask = 29; break;
        case 233: mask = 53; break;
        case 234: mask = 59; break;
        case 235: mask = 221; break;
        case 236: mask = 196; break;
        case 237: mask = 99; break;
        case 238: mask = 187; break;
        case 239: mask = 175; break;
        case 240: mask = 197; break;
        case 241: mask = 140; break;
        case 242: mask = 144; break;
        case 243: mask = 167; break;
        case 244: mask = 225; break;
        case 245: mask = 57; break;
        case 246: mask = 80; break;
        case 247: mask = 22; break;
        case 248: mask = 177; break;
        case 249: mask = 97; break;
        case 250: mask = 40; break;
        case 251: mask = 206; break;
        case 252: mask = 67; break;
        case 253: mask = 9; break;
        case 254: mask = 123; break;
        default: mask = 31; break;
      }
      int evenKey = (key & 0xff) - mask;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - mask;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (chars[pos] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }
}
