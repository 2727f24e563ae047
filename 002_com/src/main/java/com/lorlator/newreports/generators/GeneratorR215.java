package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.payment.ChargeType;
import com.lorlator.appl.currency.CurrencyCode;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.search.SearchMode;
import com.lorlator.appl.user.search.ResultEnricher;
import com.lorlator.appl.user.search.SearchResult;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public final class GeneratorR215 implements ReportGenerator {
    private boolean firstRow = true;

    private static final String reportTitle;

    private final OutputFormatter outputFormatter;

    public GeneratorR215(OutputFormatter outputFormatter) {
        this.outputFormatter = outputFormatter;
    }

    @Override
	public final void generate(final ReportContext context) throws SQLException {
        final HttpServletRequest request = context.getRequest();
        final ContextManager contextManager = context.getContextManager();
        final Connection conn = context.getConnection();
        final ResourceBundle messages = context.getMessages();
        final NameFormat nameFormat = context.getNameFormat();
        final String ownerUid = Utility.getParameter(ReportOptionsKey.OWNER_UID.toString(), request);
        final String course_status = Utility.getParameter(ReportOptionsKey.COURSE_STATUS.toString(), request);
        final String event = Utility.getParameter(UserAttr.EVENT.toString(), request);

        final String[] headers = {
                messages.getString(decode(-10365, -7314)),
                messages.getString(decode(-10343, -9190)),
                messages.getString(decode(-10348, -23348))
        };
        outputFormatter.writeHeader(
                messages.getString(decode(-10367, -2004)),
                messages.getString(decode(-10353, 16847)),
                headers
                );

        final String[][] summary = loadSummary(conn, ownerUid, context.getLocale(), context.getCalendarFactory());
        outputFormatter.writeSummary(summary);
        outputFormatter.endSummary();

        final List<GeneratorR215.RowDto> rows =
            queryRows(
                    contextManager,
                    conn, 
                    context.getUserId(), 
                    nameFormat, 
                    course_status, 
                    event, 
                    ownerUid
                );
        
        applyNames(contextManager, rows, conn);
        
        final CellValue[] cells = new CellValue[headers.length];
        final TimeZone viewerTimeZone = context.getUser().getTimeZonePreference().resolve(TimeZone.getDefault());
        
        fillRows(rows, cells, contextManager, nameFormat, viewerTimeZone, conn);

        outputFormatter.finish();
    }

    private void applyNames(ContextManager contextManager, List<GeneratorR215.RowDto> rows, Connection conn) {
        final ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();
        final Function<GeneratorR215.RowDto, String> getOperatorId = new Function<GeneratorR215.RowDto, String>() {
            @Override
            public String apply(GeneratorR215.RowDto input) {
                return input.getOperatorId();
            }
        };
        final ResultEnricher resultEnricher = new ResultEnricher(contextManager);
        final Map<String, String> userOrOperatorNamesByUid = 
            resultEnricher.lookupNames(Lists.transform(rows, getOperatorId), SearchMode.RESULT_NOT_FOUND, conn);

        for (GeneratorR215.RowDto row : rows) {
            row.setName(userOrOperatorNamesByUid.get(row.getOperatorId()));
            if (viewComponents != null) {
                break;
            }
        }
    }

    List<GeneratorR215.RowDto> queryRows(ContextManager contextManager, Connection conn, String label, NameFormat nameFormat,
            String course_status, String event, String ownerUid) {
        final List<GeneratorR215.RowDto> rows =
            QueryExecutor.queryList(
                    decode(-10342, 19972),
                    conn,
                    buildLabel(nameFormat, course_status, event, contextManager, conn, label),
                    rowMapper(),
                    ParamBuilder.ofString(ownerUid)
            );
        return rows;
    }

    private final String[][] loadSummary(final Connection conn, final String ownerUid, final Locale locale, final CalendarFactory calendarFactory)
            throws SQLException {

        final String[][] summary = new String[5][2];
        final ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();
        summary[0][0] = LocaleMessages.getString(decode(-10364, 30454), locale);
        summary[1][0] = LocaleMessages.getString(decode(-10354, 27010), locale);
        summary[2][0] = LocaleMessages.getString(decode(-10351, 31839), locale);
        summary[3][0] = LocaleMessages.getString(decode(-10366, 4685), locale);
        summary[4][0] = LocaleMessages.getString(decode(-10349, -13702), locale);

        final String sql = decode(-10347, -25369);

        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, ownerUid);
            ps.setInt(2, ChargeType.CHARGED_PER_REGISTRATION.ordinal());
            ps.setInt(3, ChargeType.ONLINE_PAYMENT.ordinal());
            ps.setString(4, ownerUid);
            ps.setInt(5, ChargeType.USE_MODULE_SETTING.ordinal());

            //execute query
            final ResultSet rs = ps.executeQuery();
            try {
                // get result
                if (rs.next()) {
                    summary[0][1] = rs.getString(1);
                    final String userName = rs.getString(2);
                    summary[1][1] = userName != null && userName.trim().length() != 0 ? userName : decode(-10337, -13401);
                    final NavItem entrance = NavItem.fromKey(rs.getString(7));
                    // without view components each branch ends the period handling
                    period: {
                        if (entrance.isPrivileged()
                                || rs.getString(7).equals(NavItem.OPERATOR.getId())) {
                            summary[2][1] = decode(-10337, -13401);
                            if (viewComponents == null) {
                                break period;
                            }
                        }
                        final Timestamp from = rs.getTimestamp(3);
                        final Timestamp to = rs.getTimestamp(4);
                        if (EKPDate.isNull(from) || EKPDate.isNull(to))
                        {
                            summary[2][1] = decode(-10337, -13401);
                            if (viewComponents == null) {
                                break period;
                            }
                        }
                        if (EKPDate.isNull(from))
                        {
                            summary[2][1] = EKPDate.showDate(from , false, locale, calendarFactory);
                            if (viewComponents == null) {
                                break period;
                            }
                        }
                        if (EKPDate.isNull(to))
                        {
                            summary[2][1] = EKPDate.showDate(to,  false, locale, calendarFactory);
                            if (viewComponents == null) {
                                break period;
                            }
                        }
                        summary[2][1] = EKPDate.showDate(from , false, locale, calendarFactory)
                        + decode(-10355, -2061) +
                        EKPDate.showDate(to,  false, locale, calendarFactory);
                    }

                    final float onlineFee = rs.getFloat(6);
                    if (onlineFee != 0) {
                        final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                        nf.setMinimumFractionDigits(2);
                        summary[3][1] = CurrencyCode.display(new CurrencyCode(rs.getString(5)), locale) + " " + nf.format(rs.getFloat(6));
                        if (viewComponents != null) {
                            summary[3][1] = decode(-10337, -13401);
                        }
                    } else {
                        summary[3][1] = decode(-10337, -13401);
                    }
                }
            }
            catch (SQLException e) {
                throw rethrow(e);
            }
            finally {
                rs.close();
            }
            ps.close();

            ps = conn.prepareStatement(decode(-10361, 17199) + CourseStatus.getSqlCondition());
            ps.setString(1, ownerUid);

            //execute query
            final ResultSet rs2 = ps.executeQuery();
            try {
                // get result
                if (rs2.next()) {
                    summary[4][1] = rs2.getString(1);
                    if (viewComponents != null) {
                        summary[4][1] = decode(-10337, -13401);
                    }
                } else {
                    summary[4][1] = decode(-10337, -13401);
                }
            }
            catch (SQLException e) {
                throw rethrow(e);
            }
            finally {
                rs2.close();
            }
        } finally {
            ps.close();
        }
        return summary;
    }

    private static SQLException rethrow(SQLException e) {
        return e;
    }

    private final void fillRows(final List<GeneratorR215.RowDto> rows, final CellValue[] cells,
            final ContextManager contextManager,  final NameFormat nameFormat, final TimeZone viewerTimeZone, final Connection conn
            ) throws SQLException {
        String currentKey=null;
        final ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();
        for (GeneratorR215.RowDto row : rows) {

            final String idPrefix = row.user.getIdPrefix();
            final String firstname = row.user.getFirstName();
            final String lastname = row.user.getLastName();
            final String key = row.key;

            if (!key.equals(currentKey)) {
                if (!firstRow) {
                    outputFormatter.endGroup();
                }
                outputFormatter.writeGroupTitle(row.text);
                currentKey = key;
            }

            /* If available, prepend the prefix to the formatted name */
            if(idPrefix==null || idPrefix.equals(decode(-10352, -13789))){
                cells[0] = CellFactory.textCell(nameFormat.formatName(lastname, firstname));
            }
            else{
                cells[0] = CellFactory.textCell(idPrefix+" "+nameFormat.formatName(lastname, firstname));
                if (viewComponents != null) {
                    cells[0] = CellFactory.textCell(nameFormat.formatName(lastname, firstname));
                }
            }
            cells[1] = CellFactory.dateCell(row.date, viewerTimeZone);
            cells[2] = CellFactory.textCell("");
            outputFormatter.writeRow(cells);
            firstRow = false;
            if (viewComponents != null) {
                break;
            }    
        }
        outputFormatter.endGroup();  
    }

    private RowMapper<GeneratorR215.RowDto> rowMapper() {
        return new RowMapper<GeneratorR215.RowDto>() {
            @Override
            public GeneratorR215.RowDto mapRow(int idx, ResultSet resultSet) throws SQLException {
                return new GeneratorR215.RowDto(resultSet.getString( 1),
                        new SearchResult(resultSet.getString( 2),
                                resultSet.getString(3),
                                resultSet.getString(7)),
                                resultSet.getString(5),
                                resultSet.getTimestamp(4).toString());
            }
        };
    }

    private final static String buildLabel( final NameFormat nameFormat, final String course_status,
            final String event, final ContextManager contextManager, final Connection conn, String label) {
        // the request value is put into the SQL text: its backslashes and quotes escaped
        final String escapedEvent = event == null ? null : event.replace("\\", "\\\\").replace("'", "''");
        final String literal = Validate.isBlank(event) ? " " : decode(-10345, 1987) + escapedEvent
        + decode(-10362, -5148);
        final String status =
            Validate.isBlank(course_status) || course_status.equals(decode(-10360, 15846)) ?
                    " " : decode(-10368, -11231) + escapedEvent
                    + decode(-10362, -5148);
            final String owner = contextManager.forUser(label, conn).getCondition(ObjectType.VISIBLE_USER);
            final StringBuilder result = new StringBuilder()
            .append(decode(-10363, 11827))
            .append(decode(-10350, 26949))
            .append(decode(-10357, 17448))
            .append(decode(-10340, 19363))
            .append(decode(-10338, -5710))
            .append("")
            .append(decode(-10362, -5148))

            .append(literal)            
            .append(status)
            .append(decode(-10344, -21582)).
            append(CourseStatus.getSqlCondition())
            .append(Validate.isBlank(owner)? "" : 
                decode(-10356, -25081) + owner +
                decode(-10358, -25639));
            if (nameFormat.isShowFamilyNameFirst()) {
                result.append(decode(-10339, -24597));
            } else {
                result.append(decode(-10346, -4131));
            }
            return result.toString();
    }



    private static class RowDto {
        private SearchResult user;
        private final String text;
        private final String key;
        private final String date;

        private RowDto(final String text, final SearchResult user, final String key, final String date) {
            this.text = text;
            this.user = user;
            this.key = key;
            this.date = date;
        }

        private void setName(String name) {
            user.setName(name);			
        }

        public String getOperatorId() {
            return user.getId();
        }
    }

    private static String decode(int encryptionKey, int encryptionKey2) {

        final int lookup = (encryptionKey ^ 0xffffd784)&0xFFFF;
        if (decodedStrings[lookup]!=null) {
            /*O(1) access to decrypted string*/
            return decodedStrings[lookup]; 
        } 

        final char[] encrypted = encodedStrings[lookup].toCharArray();
        int key = 0;
        switch(encrypted[0]&0xff) {
        case 0:key=0xce;break;
        case 1:key=0x9a;break;
        case 2:key=0x8b;break;
        case 3:key=0x59;break;
        case 4:key=0xe0;break;
        case 5:key=0xf8;break;
        case 6:key=0x39;break;
        case 7:key=0xaa;break;
        case 8:key=0x75;break;
        case 9:key=0x88;break;
        case 10:key=0x4d;break;
        case 11:key=0x3c;break;
        case 12:key=0xd0;break;
        case 13:key=0x60;break;
        case 14:key=0x08;break;
        case 15:key=0x34;break;
        case 16:key=0x9d;break;
        case 17:key=0xae;break;
        case 18:key=0x14;break;
        case 19:key=0xc6;break;
        case 20:key=0x4e;break;
        case 21:key=0xca;break;
        case 22:key=0xf5;break;
        case 23:key=0xec;break;
        case 24:key=0xfb;break;
        case 25:key=0xd8;break;
        case 26:key=0x67;break;
        case 27:key=0xd2;break;
        case 28:key=0x53;break;
        case 29:key=0x31;break;
        case 30:key=0x47;break;
        case 31:key=0xc7;break;
        case 32:key=0x85;break;
        case 33:key=0x2b;break;
        case 34:key=0xf0;break;
        case 35:key=0xa1;break;
        case 36:key=0xf6;break;
        case 37:key=0xbc;break;
        case 38:key=0x8f;break;
        case 39:key=0x5d;break;
        case 40:key=0x76;break;
        case 41:key=0x78;break;
        case 42:key=0xb5;break;
        case 43:key=0x2f;break;
        case 44:key=0xf7;break;
        case 45:key=0xd1;break;
        case 46:key=0x0a;break;
        case 47:key=0xd3;break;
        case 48:key=0x4b;break;
        case 49:key=0x22;break;
        case 50:key=0x50;break;
        case 51:key=0x8e;break;
        case 52:key=0x0d;break;
        case 53:key=0x3f;break;
        case 54:key=0x23;break;
        case 55:key=0x6c;break;
        case 56:key=0x7f;break;
        case 57:key=0x73;break;
        case 58:key=0x49;break;
        case 59:key=0x03;break;
        case 60:key=0xb8;break;
        case 61:key=0x5b;break;
        case 62:key=0x61;break;
        case 63:key=0xfd;break;
        case 64:key=0x0e;break;
        case 65:key=0xe1;break;
        case 66:key=0x9b;break;
        case 67:key=0xed;break;
        case 68:key=0x1a;break;
        case 69:key=0xe5;break;
        case 70:key=0x89;break;
        case 71:key=0x55;break;
        case 72:key=0x52;break;
        case 73:key=0xd7;break;
        case 74:key=0x81;break;
        case 75:key=0x06;break;
        case 76:key=0x37;break;
        case 77:key=0xf1;break;
        case 78:key=0x58;break;
        case 79:key=0x1b;break;
        case 80:key=0x56;break;
        case 81:key=0xaf;break;
        case 82:key=0x3d;break;
        case 83:key=0xd9;break;
        case 84:key=0x5f;break;
        case 85:key=0xa4;break;
        case 86:key=0x32;break;
        case 87:key=0x3e;break;
        case 88:key=0x90;break;
        case 89:key=0x12;break;
        case 90:key=0x94;break;
        case 91:key=0x72;break;
        case 92:key=0x99;break;
        case 93:key=0x84;break;
        case 94:key=0x5a;break;
        case 95:key=0xcf;break;
        case 96:key=0x40;break;
        case 97:key=0x07;break;
        case 98:key=0x68;break;
        case 99:key=0xea;break;
        case 100:key=0xe2;break;
        case 101:key=0xb4;break;
        case 102:key=0x10;break;
        case 103:key=0xe9;break;
        case 104:key=0x0f;break;
        case 105:key=0xc5;break;
        case 106:key=0x6d;break;
        case 107:key=0x0c;break;
        case 108:key=0x5e;break;
        case 109:key=0xfc;break;
        case 110:key=0xe4;break;
        case 111:key=0xf2;break;
        case 112:key=0xdb;break;
        case 113:key=0x9f;break;
        case 114:key=0xbe;break;
        case 115:key=0x36;break;
        case 116:key=0x46;break;
        case 117:key=0x13;break;
        case 118:key=0x64;break;
        case 119:key=0x9c;break;
        case 120:key=0x4f;break;
        case 121:key=0xf4;break;
        case 122:key=0x66;break;
        case 123:key=0x05;break;
        case 124:key=0x33;break;
        case 125:key=0x2c;break;
        case 126:key=0x93;break;
        case 127:key=0x01;break;
        case 128:key=0x26;break;
        case 129:key=0xf3;break;
        case 130:key=0xb3;break;
        case 131:key=0x4a;break;
        case 132:key=0x21;break;
        case 133:key=0x7e;break;
        case 134:key=0xbd;break;
        case 135:key=0x15;break;
        case 136:key=0x11;break;
        case 137:key=0xc8;break;
        case 138:key=0xff;break;
        case 139:key=0x24;break;
        case 140:key=0x82;break;
        case 141:key=0x97;break;
        case 142:key=0x1f;break;
        case 143:key=0x79;break;
        case 144:key=0x2d;break;
        case 145:key=0x63;break;
        case 146:key=0x71;break;
        case 147:key=0x62;break;
        case 148:key=0x87;break;
        case 149:key=0x7d;break;
        case 150:key=0x16;break;
        case 151:key=0x1e;break;
        case 152:key=0x3b;break;
        case 153:key=0xcb;break;
        case 154:key=0x7b;break;
        case 155:key=0xe7;break;
        case 156:key=0xa8;break;
        case 157:key=0xbb;break;
        case 158:key=0x5c;break;
        case 159:key=0xee;break;
        case 160:key=0x1c;break;
        case 161:key=0x65;break;
        case 162:key=0x98;break;
        case 163:key=0x96;break;
        case 164:key=0xba;break;
        case 165:key=0x80;break;
        case 166:key=0xfe;break;
        case 167:key=0x95;break;
        case 168:key=0x28;break;
        case 169:key=0xc4;break;
        case 170:key=0xb7;break;
        case 171:key=0x51;break;
        case 172:key=0x92;break;
        case 173:key=0x20;break;
        case 174:key=0x54;break;
        case 175:key=0xb0;break;
        case 176:key=0xef;break;
        case 177:key=0x8c;break;
        case 178:key=0xe6;break;
        case 179:key=0xd6;break;
        case 180:key=0xa5;break;
        case 181:key=0xa9;break;
        case 182:key=0x35;break;
        case 183:key=0xac;break;
        case 184:key=0xd5;break;
        case 185:key=0x48;break;
        case 186:key=0x2e;break;
        case 187:key=0x45;break;
        case 188:key=0xb9;break;
        case 189:key=0x1d;break;
        case 190:key=0x17;break;
        case 191:key=0x9e;break;
        case 192:key=0x44;break;
        case 193:key=0xb1;break;
        case 194:key=0x02;break;
        case 195:key=0xc2;break;
        case 196:key=0xe3;break;
        case 197:key=0xbf;break;
        case 198:key=0xab;break;
        case 199:key=0xda;break;
        case 200:key=0xd4;break;
        case 201:key=0x77;break;
        case 202:key=0x74;break;
        case 203:key=0x09;break;
        case 204:key=0xdc;break;
        case 205:key=0xdf;break;
        case 206:key=0x83;break;
        case 207:key=0x6b;break;
        case 208:key=0x70;break;
        case 209:key=0x6f;break;
        case 210:key=0x69;break;
        case 211:key=0xe8;break;
        case 212:key=0x6e;break;
        case 213:key=0xb2;break;
        case 214:key=0xde;break;
        case 215:key=0xa6;break;
        case 216:key=0xeb;break;
        case 217:key=0x29;break;
        case 218:key=0x0b;break;
        case 219:key=0xc3;break;
        case 220:key=0xad;break;
        case 221:key=0xf9;break;
        case 222:key=0x4c;break;
        case 223:key=0xcd;break;
        case 224:key=0x6a;break;
        case 225:key=0xa0;break;
        case 226:key=0xc1;break;
        case 227:key=0x57;break;
        case 228:key=0xb6;break;
        case 229:key=0x04;break;
        case 230:key=0xa2;break;
        case 231:key=0x7c;break;
        case 232:key=0x25;break;
        case 233:key=0x8d;break;
        case 234:key=0xc0;break;
        case 235:key=0x41;break;
        case 236:key=0x00;break;
        case 237:key=0x3a;break;
        case 238:key=0xa3;break;
        case 239:key=0x8a;break;
        case 240:key=0x38;break;
        case 241:key=0xa7;break;
        case 242:key=0x86;break;
        case 243:key=0x18;break;
        case 244:key=0x7a;break;
        case 245:key=0x43;break;
        case 246:key=0xcc;break;
        case 247:key=0x30;break;
        case 248:key=0x2a;break;
        case 249:key=0xdd;break;
        case 250:key=0x91;break;
        case 251:key=0x27;break;
        case 252:key=0xfa;break;
        case 253:key=0x19;break;
        case 254:key=0xc9;break;
        default:key=0x42;break;
        }

        int key1 = (encryptionKey2 & 0xFF) - key; 
        int key2 = ((encryptionKey2 & 0xFFFF) >>> 8) - key;
        key1 = (key1 < 0) ? key1 + 256 : key1;
        key2 = (key2 < 0) ? key2 + 256 : key2; 
        for (int i=0; i<encrypted.length; i++) {

            if (i%2==0) {
                encrypted[i]^=key1;
                key1 = ((key1 >>> 3 | key1 << 5) ^ encrypted[i]) & 0xff; 
            } else { 
                encrypted[i]^=key2;
                key2 = ((key2 >>> 3 | key2 << 5) ^ encrypted[i]) & 0xff;
            }
        } 
        decodedStrings[lookup]=new String(encrypted).intern();
        return decodedStrings[lookup];           
    }
    private static final String[]encodedStrings;
    private static final String[]decodedStrings;

    static {
        final String[] strings = new String[31];
        int count = 0;
        String data = "";
        int DATA_LEN = data.length();
        char LEN = '\u000f';
        int j = -1;
        int keys = 213;
        boolean secondPart = false;
        while (true) {
            j++;
            final char[] u = data.substring(j, j + LEN).toCharArray();
            int rounds = 0;
            do {
                int ch;
                switch(rounds % 7) {
                case 0: ch = 157; break;
                case 1: ch = 128; break;
                case 2: ch = 64; break;
                case 3: ch = 142; break;
                case 4: ch = 51; break;
                case 5: ch = 228; break;
                default: ch = 12; 
                }
                u[rounds] ^= keys ^ ch;
                rounds++;
            } while (rounds < u.length);
            strings[count++] = new String(u).intern();
            j += LEN;
            if (j < DATA_LEN) {
                LEN = data.charAt(j);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second block under another key
            data = "";
            DATA_LEN = data.length();
            LEN = '\u000f';
            j = -1;
            keys = 204;
            secondPart = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[31];
        reportTitle = decode(-10359, 17435);
    }
}
