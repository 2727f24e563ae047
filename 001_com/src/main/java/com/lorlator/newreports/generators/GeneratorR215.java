package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.billing.InvoiceKey;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.payment.ChargeMode;
import com.lorlator.appl.search.SearchResultCodes;
import com.lorlator.appl.user.lookup.UserNameLoader;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public final class GeneratorR215
implements ReportGenerator
{
    private static final String EMPTY_VALUE;
    private final OutputFormatter formatter;
    private boolean             firstRow = true;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the encoded string table; each part is prefixed by its length.
    static
    {
        final String[] encoded = new String[31];
        int    encodedCount = 0;
        String packed       = "";
        int    packedLength = packed.length();
        char   partLength   = '\u0003';
        int    position     = -1;
        int    key          = 137;
        boolean lastBlock   = false;
        while (true)
        {
            position++;
            final char[] chars = packed.substring(position, position + partLength).toCharArray();
            int charIndex = 0;
            do
            {
                final int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 238;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 172;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            }
            while (charIndex < chars.length);
            encoded[encodedCount++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength)
            {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            // the second block has its own first part length and key
            packed       = "";
            packedLength = packed.length();
            partLength   = '\u000b';
            position     = -1;
            key          = 224;
            lastBlock    = true;
        }
        encodedStrings = encoded;
        decodedStrings = new String[31];
        EMPTY_VALUE = decodeString(5357, -1561);
    }

    public GeneratorR215(final OutputFormatter aOutputFormatter)
    {
        this.formatter = aOutputFormatter;
    }

    @Override
	public final void generate(final ReportContext aReportContext)
    throws SQLException
    {
        final HttpServletRequest httpServletRequest          = aReportContext.getRequest();
        final ContextManager                   contextManager    = aReportContext.getContextManager();
        final Connection                       connection        = aReportContext.getConnection();
        final ResourceBundle                   resourceBundle    = aReportContext.getResourceBundle();
        final NameFormat                       nameFormat        = aReportContext.getNameFormat();
        final String                                         strStatus              = Utility.getParameter(ReportOptionsKey.STATUS.toString(),
                                                                                                   httpServletRequest);
        final String                                         strUserTypeFilter      = Utility.getParameter(ReportOptionsKey.USER_TYPE.toString(),
                                                                                         httpServletRequest);
        final String                                         strUserOwnerIdFilter   = Utility.getParameter(UserAttr.OWNER_ID.toString(),
                                                                                              httpServletRequest);
        final String[] titles =
            new String[] {resourceBundle.getString(decodeString(5368, 16116)),
                resourceBundle.getString(decodeString(5369, 4229)),
                resourceBundle.getString(decodeString(5353, 14294)), };
        final String                                  strReportTitle         = resourceBundle.getString(decodeString(5361, -28267));

        this.formatter.startReport(strReportTitle, resourceBundle.getString(decodeString(5347, 2129)), titles);
        this.formatter.writeSummary(loadSummary(connection, strStatus, aReportContext.getLocale(), aReportContext.getCalendarFactory()));
        this.formatter.startTable();
        List<GeneratorR215.RowDto> results = queryRows(contextManager,
                                                              connection,
                                                              aReportContext.getSiteUrl(),
                                                              nameFormat,
                                                              strUserTypeFilter,
                                                              strUserOwnerIdFilter,
                                                              strStatus);
        applyUserNames(contextManager, results, connection);
        writeRows(results,
                  new CellValue[titles.length],
                  contextManager,
                  nameFormat,
                  aReportContext.getUser().getTimeZonePreference().resolve(TimeZone.getDefault()),
                  connection);
        this.formatter.endReport();
    }

    private void applyUserNames(final ContextManager contextManager,
                              final List<GeneratorR215.RowDto> results,
                              final Connection connection)
    {
        final String strLabel = ReportGeneratorConstants.getCurrentLabel();
        final UserNameLoader aDispatcher = new UserNameLoader(contextManager);
        Map<String, String> userDisplayNames =
            aDispatcher.loadDisplayNames(Lists.transform(results,
                                          new Function<GeneratorR215.RowDto, String>()
                                          {
                                              @Override
                                              public String apply(final GeneratorR215.RowDto aRowDto)
                                              {
                                                  return aRowDto.getUserId();
                                              }
                                          }),
                          SearchResultCodes.RESULT_NOT_FOUND,
                          connection);

        for (GeneratorR215.RowDto aRowDto : results)
        {
            GeneratorR215.RowDto.setUserName(aRowDto, userDisplayNames.get(aRowDto.getUserId()));
            if (strLabel != null)
            {
                break;
            }
        }
    }

    List<GeneratorR215.RowDto> queryRows(final ContextManager contextManager,
                               final Connection connection,
                               final String siteUrl,
                               final NameFormat nameFormat,
                               final String userTypeFilter,
                               final String userOwnerIdFilter,
                               final String strStatus)
    {
        return QueryExecutor.queryList(decodeString(5344, -28961), connection,
                                       buildHeader(nameFormat,
                                                   userTypeFilter,
                                                   userOwnerIdFilter,
                                                   contextManager,
                                                   connection,
                                                   siteUrl),
                                       createRowSource(),
                                       ParamBuilder.ofString(strStatus));
    }

    private final String[][] loadSummary(final Connection connection,
                                         final String strStatus,
                                         final Locale formattingLocale,
                                         final CalendarFactory calendarFactory)
    throws SQLException
    {
        final String strLabel = ReportGeneratorConstants.getCurrentLabel();
        final String[][] stringLabelKeys = new String[5][2];
        stringLabelKeys[0][0] = BundleLoader.getString(decodeString(5356, -9980), formattingLocale);
        stringLabelKeys[1][0] = BundleLoader.getString(decodeString(5346, 18671), formattingLocale);
        stringLabelKeys[2][0] = BundleLoader.getString(decodeString(5349, -3070), formattingLocale);
        stringLabelKeys[3][0] = BundleLoader.getString(decodeString(5370, 11983), formattingLocale);
        stringLabelKeys[4][0] = BundleLoader.getString(decodeString(5363, 19476), formattingLocale);
        final String sqlSummary      = decodeString(5348, 16827);

        PreparedStatement preparedStatement = connection.prepareStatement(sqlSummary);
        try
        {
            preparedStatement.setString(1, strStatus);
            preparedStatement.setInt(2,
                                     ChargeMode.CHARGED_PER_REGISTRATION
                                     .ordinal());
            preparedStatement.setInt(3,
                                     ChargeMode.ONLINE_PAYMENT.ordinal());
            preparedStatement.setString(4, strStatus);
            preparedStatement.setInt(5, ChargeMode.USE_MODULE_SETTING
                                     .ordinal());
            ResultSet rs = preparedStatement.executeQuery();
            try
            {
                if (rs.next())
                {
                    stringLabelKeys[0][1] = rs.getString(1);
                    final String nameOrBlank = rs.getString(2);
                    stringLabelKeys[1][1] = ((nameOrBlank == null) ||
                                (nameOrBlank.trim().length() == 0)) ?
                               decodeString(5357, -1561) : nameOrBlank;
                    NavPage checklistStepPage = NavPage.fromName(rs.getString(7));
                    summaryDates:
                    {
                        if (checklistStepPage.isGlobal() || rs.getString(7)
                        .equals(NavPage.HOME_PAGE.getName()))
                        {
                            stringLabelKeys[2][1] = decodeString(5357, -1561);
                            if (strLabel == null)
                            {
                                break summaryDates;
                            }
                        }

                        final Timestamp midnightTimeStamp;
                        final Timestamp localDataAwareDateTime;

                        midnightTimeStamp = rs.getTimestamp(3);
                        localDataAwareDateTime = rs.getTimestamp(4);
                        if (EKPDate.isNull(midnightTimeStamp) ||
                            EKPDate.isNull(localDataAwareDateTime))
                        {
                            stringLabelKeys[2][1] =
                                    decodeString(5357, -1561);
                            if (strLabel == null)
                            {
                                break summaryDates;
                            }
                        }
                        if (EKPDate.isNull(midnightTimeStamp))
                        {
                            stringLabelKeys[2][1] =
                                    EKPDate.showDate(midnightTimeStamp,
                                                     false,
                                                     formattingLocale,
                                                     calendarFactory);
                            if (strLabel == null)
                            {
                                break summaryDates;
                            }
                        }
                        if (EKPDate.isNull(localDataAwareDateTime))
                        {
                            stringLabelKeys[2][1] =
                                    EKPDate.showDate(localDataAwareDateTime,
                                                     false,
                                                     formattingLocale,
                                                     calendarFactory);
                            if (strLabel == null)
                            {
                                break summaryDates;
                            }
                        }
                        stringLabelKeys[2][1] =
                                EKPDate.showDate(midnightTimeStamp,
                                                 false,
                                                 formattingLocale,
                                                 calendarFactory) +
                                decodeString(5364, -1999) +
                                EKPDate.showDate(localDataAwareDateTime,
                                                 false,
                                                 formattingLocale,
                                                 calendarFactory);
                    }

                    summaryPrice:
                    {
                        if (rs.getFloat(6) != 0f)
                        {
                            NumberFormat nf =
                                NumberFormat.getInstance(Locale.ENGLISH);
                            nf.setMinimumFractionDigits(2);
                            final InvoiceKey invoiceKey;
                            invoiceKey =
                                    new InvoiceKey(rs.getString(5));
                            stringLabelKeys[3][1] =
                                    InvoiceKey.getSymbol(invoiceKey, formattingLocale) +
                                    " " + nf.format(rs.getFloat(6));
                            if (strLabel == null)
                            {
                                break summaryPrice;
                            }
                        }
                        stringLabelKeys[3][1] =
                                decodeString(5357, -1561);
                    }
                }
            } finally
            {
                rs.close();
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement(decodeString(5354, -8168) + CourseStatus.sqlFilter());
            preparedStatement.setString(1, strStatus);
            ResultSet lessonRs = preparedStatement.executeQuery();
            try
            {
                moduleInfo:
                {
                    if (lessonRs.next())
                    {
                        stringLabelKeys[4][1] = lessonRs.getString(1);
                        if (strLabel == null)
                        {
                            break moduleInfo;
                        }
                    }
                    stringLabelKeys[4][1] = decodeString(5357, -1561);
                }
            } finally
            {
                lessonRs.close();
            }
        } finally
        {
            preparedStatement.close();
        }
        return stringLabelKeys;
    }

    private final void writeRows(final List<GeneratorR215.RowDto> rows,
                           final CellValue[] row,
                           final ContextManager contextManager,
                           final NameFormat nameFormat,
                           final TimeZone userTimeZone,
                           final Connection connection)
    throws SQLException
    {
        String aBuilder = null;
        final String strLabel = ReportGeneratorConstants.getCurrentLabel();
        final Iterator<GeneratorR215.RowDto> iterator = rows.iterator();

        while (iterator.hasNext())
        {
            final GeneratorR215.RowDto rowDto = iterator.next();
            final String strGroup = GeneratorR215.RowDto.getUser(rowDto).getSalutation();
            final String str2     = GeneratorR215.RowDto.getUser(rowDto).getLastName();
            final String str      = GeneratorR215.RowDto.getUser(rowDto).getFirstName();
            final String assessmentGroup = GeneratorR215.RowDto.getGroupKey(rowDto);

            if (!assessmentGroup.equals(aBuilder)) {
                if (!this.firstRow)
                {
                    this.formatter.endGroup();
                }
                this.formatter.writeGroupHeader(GeneratorR215.RowDto.getGroupTitle(rowDto));
                aBuilder = assessmentGroup;
            }
            userName:
            {
                if ((strGroup != null) && !strGroup.equals(decodeString(5352, 22777)))
                {
                    row[0] = CellFactory.ofText(strGroup + " " + nameFormat.formatName(str, str2));
                    if (strLabel == null)
                    {
                        break userName;
                    }
                }
                row[0] = CellFactory.ofText(nameFormat.formatName(str, str2));
            }
            row[1] = CellFactory.ofDateTime(GeneratorR215.RowDto.getDate(rowDto), userTimeZone);
            row[2] = CellFactory.ofText("");
            this.formatter.writeRow(row);
            this.firstRow = false;

            if (strLabel != null)
            {
                break;
            }
        }
        this.formatter.endGroup();
    }

    private RowMapper<GeneratorR215.RowDto> createRowSource()
    {
        return new RowMapper<GeneratorR215.RowDto>()
        {
            @Override
            public GeneratorR215.RowDto map(final ResultSet aResultSet)
            throws SQLException
            {
                return new GeneratorR215.RowDto(aResultSet);
            }
        };
    }

    private static final String buildHeader(final NameFormat nameFormat,
                               final String userTypeFilter,
                               final String userOwnerIdFilter,
                               final ContextManager contextManager,
                               final Connection connection,
                               final String siteUrl)
    {
        final java.lang.StringBuilder sb;
        String ownerFilterLabel;
        String userTypeLabel;
        final String ownerDisplayName;

        // the request value is put into the SQL text: its backslashes and quotes escaped
        final String escapedOwnerIdFilter = userOwnerIdFilter == null ? null : userOwnerIdFilter.replace("\\", "\\\\").replace("'", "''");
        if (!Validate.isBlank(userOwnerIdFilter))
        {
            ownerFilterLabel = decodeString(5360, 22876) + escapedOwnerIdFilter +
                             decodeString(5375, 22099);
        } else
        {
            ownerFilterLabel = " ";
        }
        if (!Validate.isBlank(userTypeFilter) &&
            !userTypeFilter.equals(decodeString(5374, 16837)))
        {
            userTypeLabel =
                    decodeString(5351, -21913) + escapedOwnerIdFilter +
                    decodeString(5375, 22099);
        } else
        {
            userTypeLabel = " ";
        }
        ownerDisplayName = contextManager.lookup(siteUrl, connection).getFilterSql(ObjectType.VISIBLE_USER);

        sb = new java.lang.StringBuilder();
        sb.append(decodeString(5372, 21637)).append(decodeString(5366, -27488)).append(decodeString(5358, -21643))
        .append(decodeString(5362, -553)).append(decodeString(5359, 2456)).append("")
        .append(decodeString(5375, 22099));
        sb.append(ownerFilterLabel).append(userTypeLabel).append(decodeString(5365, -11273))
        .append(CourseStatus.sqlFilter())
        .append(Validate.isBlank(ownerDisplayName)
                ? ""
                : decodeString(5350, 13298) + ownerDisplayName + decodeString(5345, 9080));
        if (nameFormat.isShowFamilyNameFirst())
        {
            return sb + decodeString(5373, -19109);
        }
        return sb + decodeString(5367, -10971);
    }

    private static SQLException wrapException(final SQLException exception)
    {
        return exception;
    }

    // Decodes an entry of the string table once and caches the result.
    private static String decodeString(final int tableIndex, final int seed)
    {
        final int index = (tableIndex ^ 0x14f4) & 0xffff;
        if (decodedStrings[index] == null)
        {
            final char[] chars = encodedStrings[index].toCharArray();
            final int key;

            switch (chars[0] & 0xff)
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 163;
                    break;
                case 2:
                    key = 154;
                    break;
                case 3:
                    key = 60;
                    break;
                case 4:
                    key = 205;
                    break;
                case 5:
                    key = 164;
                    break;
                case 6:
                    key = 70;
                    break;
                case 7:
                    key = 203;
                    break;
                case 8:
                    key = 4;
                    break;
                case 9:
                    key = 183;
                    break;
                case 10:
                    key = 206;
                    break;
                case 11:
                    key = 218;
                    break;
                case 12:
                    key = 36;
                    break;
                case 13:
                    key = 61;
                    break;
                case 14:
                    key = 171;
                    break;
                case 15:
                    key = 231;
                    break;
                case 16:
                    key = 226;
                    break;
                case 17:
                    key = 156;
                    break;
                case 18:
                    key = 50;
                    break;
                case 19:
                    key = 188;
                    break;
                case 20:
                    key = 125;
                    break;
                case 21:
                    key = 7;
                    break;
                case 22:
                    key = 179;
                    break;
                case 23:
                    key = 193;
                    break;
                case 24:
                    key = 187;
                    break;
                case 25:
                    key = 113;
                    break;
                case 26:
                    key = 199;
                    break;
                case 27:
                    key = 90;
                    break;
                case 28:
                    key = 133;
                    break;
                case 29:
                    key = 235;
                    break;
                case 30:
                    key = 173;
                    break;
                case 31:
                    key = 222;
                    break;
                case 32:
                    key = 116;
                    break;
                case 33:
                    key = 152;
                    break;
                case 34:
                    key = 175;
                    break;
                case 35:
                    key = 120;
                    break;
                case 36:
                    key = 151;
                    break;
                case 37:
                    key = 21;
                    break;
                case 38:
                    key = 248;
                    break;
                case 39:
                    key = 33;
                    break;
                case 40:
                    key = 26;
                    break;
                case 41:
                    key = 166;
                    break;
                case 42:
                    key = 172;
                    break;
                case 43:
                    key = 209;
                    break;
                case 44:
                    key = 117;
                    break;
                case 45:
                    key = 66;
                    break;
                case 46:
                    key = 111;
                    break;
                case 47:
                    key = 136;
                    break;
                case 48:
                    key = 110;
                    break;
                case 49:
                    key = 118;
                    break;
                case 50:
                    key = 158;
                    break;
                case 51:
                    key = 168;
                    break;
                case 52:
                    key = 56;
                    break;
                case 53:
                    key = 108;
                    break;
                case 54:
                    key = 67;
                    break;
                case 55:
                    key = 126;
                    break;
                case 56:
                    key = 69;
                    break;
                case 57:
                    key = 207;
                    break;
                case 58:
                    key = 20;
                    break;
                case 59:
                    key = 68;
                    break;
                case 60:
                    key = 184;
                    break;
                case 61:
                    key = 252;
                    break;
                case 62:
                    key = 71;
                    break;
                case 63:
                    key = 39;
                    break;
                case 64:
                    key = 22;
                    break;
                case 65:
                    key = 75;
                    break;
                case 66:
                    key = 170;
                    break;
                case 67:
                    key = 86;
                    break;
                case 68:
                    key = 177;
                    break;
                case 69:
                    key = 202;
                    break;
                case 70:
                    key = 132;
                    break;
                case 71:
                    key = 216;
                    break;
                case 72:
                    key = 230;
                    break;
                case 73:
                    key = 78;
                    break;
                case 74:
                    key = 79;
                    break;
                case 75:
                    key = 53;
                    break;
                case 76:
                    key = 107;
                    break;
                case 77:
                    key = 27;
                    break;
                case 78:
                    key = 8;
                    break;
                case 79:
                    key = 23;
                    break;
                case 80:
                    key = 167;
                    break;
                case 81:
                    key = 129;
                    break;
                case 82:
                    key = 159;
                    break;
                case 83:
                    key = 234;
                    break;
                case 84:
                    key = 29;
                    break;
                case 85:
                    key = 242;
                    break;
                case 86:
                    key = 13;
                    break;
                case 87:
                    key = 143;
                    break;
                case 88:
                    key = 47;
                    break;
                case 89:
                    key = 210;
                    break;
                case 90:
                    key = 232;
                    break;
                case 91:
                    key = 214;
                    break;
                case 92:
                    key = 185;
                    break;
                case 93:
                    key = 240;
                    break;
                case 94:
                    key = 123;
                    break;
                case 95:
                    key = 31;
                    break;
                case 96:
                    key = 178;
                    break;
                case 97:
                    key = 197;
                    break;
                case 98:
                    key = 237;
                    break;
                case 99:
                    key = 58;
                    break;
                case 100:
                    key = 16;
                    break;
                case 101:
                    key = 51;
                    break;
                case 102:
                    key = 190;
                    break;
                case 103:
                    key = 15;
                    break;
                case 104:
                    key = 130;
                    break;
                case 105:
                    key = 145;
                    break;
                case 106:
                    key = 215;
                    break;
                case 107:
                    key = 38;
                    break;
                case 108:
                    key = 119;
                    break;
                case 109:
                    key = 35;
                    break;
                case 110:
                    key = 195;
                    break;
                case 111:
                    key = 144;
                    break;
                case 112:
                    key = 115;
                    break;
                case 113:
                    key = 149;
                    break;
                case 114:
                    key = 55;
                    break;
                case 115:
                    key = 228;
                    break;
                case 116:
                    key = 239;
                    break;
                case 117:
                    key = 76;
                    break;
                case 118:
                    key = 65;
                    break;
                case 119:
                    key = 85;
                    break;
                case 120:
                    key = 45;
                    break;
                case 121:
                    key = 181;
                    break;
                case 122:
                    key = 150;
                    break;
                case 123:
                    key = 160;
                    break;
                case 124:
                    key = 5;
                    break;
                case 125:
                    key = 186;
                    break;
                case 126:
                    key = 220;
                    break;
                case 127:
                    key = 191;
                    break;
                case 128:
                    key = 48;
                    break;
                case 129:
                    key = 10;
                    break;
                case 130:
                    key = 204;
                    break;
                case 131:
                    key = 17;
                    break;
                case 132:
                    key = 74;
                    break;
                case 133:
                    key = 102;
                    break;
                case 134:
                    key = 11;
                    break;
                case 135:
                    key = 99;
                    break;
                case 136:
                    key = 155;
                    break;
                case 137:
                    key = 241;
                    break;
                case 138:
                    key = 182;
                    break;
                case 139:
                    key = 0;
                    break;
                case 140:
                    key = 213;
                    break;
                case 141:
                    key = 106;
                    break;
                case 142:
                    key = 100;
                    break;
                case 143:
                    key = 194;
                    break;
                case 144:
                    key = 208;
                    break;
                case 145:
                    key = 96;
                    break;
                case 146:
                    key = 82;
                    break;
                case 147:
                    key = 247;
                    break;
                case 148:
                    key = 84;
                    break;
                case 149:
                    key = 63;
                    break;
                case 150:
                    key = 219;
                    break;
                case 151:
                    key = 255;
                    break;
                case 152:
                    key = 112;
                    break;
                case 153:
                    key = 114;
                    break;
                case 154:
                    key = 43;
                    break;
                case 155:
                    key = 109;
                    break;
                case 156:
                    key = 24;
                    break;
                case 157:
                    key = 217;
                    break;
                case 158:
                    key = 147;
                    break;
                case 159:
                    key = 3;
                    break;
                case 160:
                    key = 174;
                    break;
                case 161:
                    key = 223;
                    break;
                case 162:
                    key = 180;
                    break;
                case 163:
                    key = 59;
                    break;
                case 164:
                    key = 18;
                    break;
                case 165:
                    key = 12;
                    break;
                case 166:
                    key = 134;
                    break;
                case 167:
                    key = 211;
                    break;
                case 168:
                    key = 89;
                    break;
                case 169:
                    key = 229;
                    break;
                case 170:
                    key = 103;
                    break;
                case 171:
                    key = 28;
                    break;
                case 172:
                    key = 169;
                    break;
                case 173:
                    key = 141;
                    break;
                case 174:
                    key = 124;
                    break;
                case 175:
                    key = 162;
                    break;
                case 176:
                    key = 94;
                    break;
                case 177:
                    key = 37;
                    break;
                case 178:
                    key = 200;
                    break;
                case 179:
                    key = 9;
                    break;
                case 180:
                    key = 57;
                    break;
                case 181:
                    key = 49;
                    break;
                case 182:
                    key = 93;
                    break;
                case 183:
                    key = 201;
                    break;
                case 184:
                    key = 142;
                    break;
                case 185:
                    key = 42;
                    break;
                case 186:
                    key = 192;
                    break;
                case 187:
                    key = 165;
                    break;
                case 188:
                    key = 227;
                    break;
                case 189:
                    key = 249;
                    break;
                case 190:
                    key = 77;
                    break;
                case 191:
                    key = 244;
                    break;
                case 192:
                    key = 1;
                    break;
                case 193:
                    key = 83;
                    break;
                case 194:
                    key = 251;
                    break;
                case 195:
                    key = 40;
                    break;
                case 196:
                    key = 254;
                    break;
                case 197:
                    key = 157;
                    break;
                case 198:
                    key = 87;
                    break;
                case 199:
                    key = 19;
                    break;
                case 200:
                    key = 225;
                    break;
                case 201:
                    key = 25;
                    break;
                case 202:
                    key = 30;
                    break;
                case 203:
                    key = 6;
                    break;
                case 204:
                    key = 54;
                    break;
                case 205:
                    key = 139;
                    break;
                case 206:
                    key = 92;
                    break;
                case 207:
                    key = 250;
                    break;
                case 208:
                    key = 64;
                    break;
                case 209:
                    key = 46;
                    break;
                case 210:
                    key = 2;
                    break;
                case 211:
                    key = 243;
                    break;
                case 212:
                    key = 224;
                    break;
                case 213:
                    key = 101;
                    break;
                case 214:
                    key = 97;
                    break;
                case 215:
                    key = 138;
                    break;
                case 216:
                    key = 161;
                    break;
                case 217:
                    key = 189;
                    break;
                case 218:
                    key = 135;
                    break;
                case 219:
                    key = 80;
                    break;
                case 220:
                    key = 81;
                    break;
                case 221:
                    key = 34;
                    break;
                case 222:
                    key = 14;
                    break;
                case 223:
                    key = 245;
                    break;
                case 224:
                    key = 128;
                    break;
                case 225:
                    key = 52;
                    break;
                case 226:
                    key = 104;
                    break;
                case 227:
                    key = 236;
                    break;
                case 228:
                    key = 221;
                    break;
                case 229:
                    key = 62;
                    break;
                case 230:
                    key = 140;
                    break;
                case 231:
                    key = 198;
                    break;
                case 232:
                    key = 253;
                    break;
                case 233:
                    key = 73;
                    break;
                case 234:
                    key = 41;
                    break;
                case 235:
                    key = 146;
                    break;
                case 236:
                    key = 88;
                    break;
                case 237:
                    key = 121;
                    break;
                case 238:
                    key = 98;
                    break;
                case 239:
                    key = 153;
                    break;
                case 240:
                    key = 238;
                    break;
                case 241:
                    key = 233;
                    break;
                case 242:
                    key = 95;
                    break;
                case 243:
                    key = 176;
                    break;
                case 244:
                    key = 32;
                    break;
                case 245:
                    key = 148;
                    break;
                case 246:
                    key = 212;
                    break;
                case 247:
                    key = 127;
                    break;
                case 248:
                    key = 196;
                    break;
                case 249:
                    key = 137;
                    break;
                case 250:
                    key = 131;
                    break;
                case 251:
                    key = 91;
                    break;
                case 252:
                    key = 246;
                    break;
                case 253:
                    key = 44;
                    break;
                case 254:
                    key = 122;
                    break;
                default:
                    key = 105;
                    break;
            }

            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0)
            {
                oddKey += 256;
            }

            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else
                {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
