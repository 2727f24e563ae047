package com.lorlator.appl.report.wizard;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.P.acl.PermissionChecker;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.DatabaseType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.dao.Placeholders;
import com.lorlator.newreports.ReportContext;
import com.lorlator.payment.MessageRouter;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.StringLimiter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ReportJoiningDao {
  private static final String keyword;
  private static final String blank;
  private final ReportTable left;
  private final ReportTable right;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Unpacks the encoded string table used by decrypt(int, int).
  static {
    final String[] strings = new String[31];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int offset = -1;
    readChunks:
    while (true) {
      int key = 184;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        final char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
          final int mask;
          switch (pos % 7) {
            case 0:
              mask = 109;
              break;
            case 1:
              mask = 14;
              break;
            case 2:
              mask = 147;
              break;
            case 3:
              mask = 110;
              break;
            case 4:
              mask = 245;
              break;
            case 5:
              mask = 82;
              break;
            default:
              mask = 27;
              break;
          }
          chars[pos] = (char) (chars[pos] ^ (key ^ mask));
          pos++;
        } while (pos < chars.length);
        final String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            strings[count++] = decoded;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[31];
            blank = decrypt(-15246, 6235);
            keyword = decrypt(-15257, 28992);
            break readChunks;
          default:
            strings[count++] = decoded;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue readChunks;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 'N';
            offset = -1;
            break;
        }
        key = 78;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }

  public ReportJoiningDao(final ReportTable left, final ReportTable right) {
    this.left = left;
    this.right = right;
  }

  static final void saveTables(final Connection connection, final String reportName,
      final Set<ReportTable> reportTables) {
    deleteTables(connection, reportName);
    try {
      final PreparedStatement ps = connection.prepareStatement(decrypt(-15249, -18416));
      try {
        for (final ReportTable table : reportTables) {
          ps.setString(1, reportName);
          ps.setString(2, table.getAlias());
          ps.executeUpdate();
        }
      } finally {
        ps.close();
      }
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  static final Set<ReportTable> loadTables(final Connection connection, final String reportName) {
    try {
      final Set<ReportTable> tables = new HashSet<>();
      final PreparedStatement ps = connection.prepareStatement(decrypt(-15247, 16249));
      try {
        ps.setString(1, reportName);
        final ResultSet resultSet = ps.executeQuery();
        try {
          while (resultSet.next()) {
            final ReportTable reportTable =
                ReportWizardManager.getTable(StringLimiter.valueOrDefault(resultSet.getString(1), ""));
            if (reportTable != null) {
              tables.add(reportTable);
            }
          }
        } finally {
          resultSet.close();
        }
      } finally {
        ps.close();
      }
      return tables;
    } catch (final SQLException e) {
      throw new RuntimeException(e);
    }
  }

  static final void deleteTables(final Connection connection, final String reportName) {
    new SqlQuery(decrypt(-15258, 6258), decrypt(-15243, -12248), new StringParameter(reportName))
        .update(connection);
  }

  private final void appendJoin(final StringBuilder query, final ReportTable newTable,
      final Set<ReportTable> usedTables, final DatabaseType dbType) {
    String join = decrypt(-15257, 28992);
    final String tableSuffix = dbType.getTableSuffix();
    if (!decrypt(-15236, 6090).equalsIgnoreCase(newTable.getTableName()) && usedTables.contains(newTable)) {
      join = decrypt(-15238, -30516);
    }
    query.append(decrypt(-15240, 4134))
        .append(join).append(newTable.getTableName()).append(" ")
        .append(newTable.getAlias()).append(tableSuffix)
        .append(decrypt(-15252, -16679));
    Joiner.on(decrypt(-15256, -15836)).appendTo(query, Iterables.transform(commonKeys(),
        new JoinConditionFunction(this)));
    appendDescriptions(query, left, right);
  }

  public SetView<String> commonKeys() {
    return Sets
        .intersection(left.getJoinColumns().keySet(), right.getJoinColumns().keySet());
  }

  private void appendDescriptions(final StringBuilder query, final ReportTable table1,
      final ReportTable table2) {
    if (!Validate.isBlank(table1.getCondition())) {
      query.append(decrypt(-15233, 9256)).append(table1.getCondition());
    }
    if (!Validate.isBlank(table2.getCondition())) {
      query.append(decrypt(-15233, 9256)).append(table2.getCondition());
    }
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object instanceof ReportJoiningDao) {
      final ReportJoiningDao other = (ReportJoiningDao) object;
      if (!Objects.equals(left, other.left)) {
        return false;
      }
      if (!Objects.equals(right, other.right)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(left, right);
  }

  @Override
  public String toString() {
    final StringBuilder query = new StringBuilder();
    appendJoin(query, left, new HashSet<>(), DatabaseType.SQL_SERVER);
    return query.toString();
  }

  public static StringBuilder buildJoinClause(final ReportWizardDAO reportWizard,
      final List<Pair<ReportTable, ReportJoiningDao>> joinHistory, final DatabaseType dbType,
      final ReportContext context) {
    final StringBuilder query = new StringBuilder();
    final Set<ReportTable> usedTables = reportWizard.getSelectedTables();
    boolean firstCurrencyAdded = false;
    boolean secondCurrencyAdded = false;
    boolean tableCriterionSet = false;
    ReportExecutorUserOrgVisibilityResolver userResolver =
        new ReportExecutorUserOrgVisibilityUserResolver();
    for (final ReportCriteriaValue val : reportWizard.getCriteria()) {
      if (decrypt(-15236, 6090).equals(val.getField().getTable().getTableName())
          && (decrypt(-15242, -16958).equals(val.getField().column)
          || decrypt(-15263, 23703).equals(val.getField().column))) {
        tableCriterionSet = true;
      }
      if (decrypt(-15261, 9057).equals(val.getField().getTable().getAlias())
          && decrypt(-15248, -20928).equals(val.getField().column)) {
        firstCurrencyAdded = true;
      }
      if (decrypt(-15255, 15672).equals(val.getField().getTable().getAlias())
          && decrypt(-15248, -20928).equals(val.getField().column)) {
        secondCurrencyAdded = true;
      }
      if (decrypt(-15235, 30453).equals(val.getValue())) {
        userResolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
      }
    }
    reportWizard.setFolder("");
    for (final Pair<ReportTable, ReportJoiningDao> e : joinHistory) {
      final ReportTable newTable = e.getFirst();
      final ReportJoiningDao join = e.getSecond();
      if (join == null) {
        query.append(" ").append(newTable.getTableName()).append(" ")
            .append(newTable.getAlias());
        continue;
      }
      join.appendJoin(query, newTable, usedTables, dbType);
      if (decrypt(-15261, 9057).equals(newTable.getAlias())) {
        query
            .append(dbType.combine(decrypt(-15233, 9256), decrypt(-15234, -30414)));
        if (!firstCurrencyAdded) {
          appendCurrency(dbType, context, newTable, query);
          firstCurrencyAdded = true;
        }
      } else if (decrypt(-15255, 15672).equals(newTable.getAlias())) {
        if (!secondCurrencyAdded) {
          appendCurrency(dbType, context, newTable, query);
          secondCurrencyAdded = true;
        }
      } else if (decrypt(-15236, 6090).equals(newTable.getTableName())) {
        if (decrypt(-15253, 4722).equals(newTable.getAlias())) {
          final User user = resolveUser(context, userResolver);
          if (user == null) {
            query
                .append(decrypt(-15233, 9256)).append(decrypt(-15239, -13073));
          } else if (user.hasFullAccess()) {
            query
                .append(decrypt(-15233, 9256))
                .append(decrypt(-15253, 4722))
                .append(decrypt(-15254, 22137));
          } else {
            final ObjectType objectTypeToQuery =
                reportWizard.getReportType().isUserReport() ? ObjectType.VISIBLE_USER
                    : ObjectType.VISIBLE_PARTICIPANT;
            boolean customFolder =
                addUserCriterion(reportWizard, context, objectTypeToQuery, decrypt(-15241, 6696),
                    user.getId());
            if (customFolder) {
              query
                  .append(decrypt(-15233, 9256))
                  .append(decrypt(-15253, 4722))
                  .append(decrypt(-15254, 22137));
            } else {
              customFolder =
                  addObjectCriterion(reportWizard, context, decrypt(-15253, 4722), user.getId());
              if (!customFolder) {
                reportWizard.setFolder(
                    Placeholders.build(decrypt(-15253, 4722) + decrypt(-15259, -19962),
                        Sets.newHashSet()));
              }
            }
          }
        } else if (!tableCriterionSet) {
          query.append(decrypt(-15233, 9256)).append(decrypt(-15262, -16256));
        }
      } else if (decrypt(-15245, -10633).equals(newTable.getTableName())) {
        query.append(decrypt(-15260, -31802));
      }
    }
    return query;
  }

  public static User resolveUser(final ReportContext context,
      final ReportExecutorUserOrgVisibilityResolver userResolver) {
    if (userResolver != null) {
      return userResolver.resolve(context);
    }
    if (context != null) {
      return context.getUser();
    }
    return null;
  }

  private static final void appendCurrency(final DatabaseType dbType, final ReportContext context,
      final ReportTable newTable, final StringBuilder query) {
    if (context == null || context.getSystemSettings().getCurrencySettings()
        .isDisabled()) {
      return;
    }
    query.append(decrypt(-15233, 9256)
        + newTable.getAlias() + decrypt(-15244, 23747) + MessageRouter.CURRENCY
        + decrypt(-15250, -10116));
  }

  private static boolean addUserCriterion(final ReportWizardDAO reportWizard,
      final ReportContext context, final ObjectType type, final String user1, final String user2) {
    if (context != null) {
      final String objectState =
          context.getPermissionService().getPool(user2, context.getScope()).getCondition(type);
      if (!Validate.isBlank(objectState)) {
        reportWizard.setFolder(
            user1 + decrypt(-15237, 10597)
                + objectState + "");
        return true;
      }
    }
    return false;
  }

  private static boolean addObjectCriterion(final ReportWizardDAO reportWizard,
      final ReportContext context, final String user1, final String user2) {
    if (context != null) {
      final PermittedObjectPool permittedObjectPool =
          context.getPermissionService().getPool(user2, context.getScope());
      final Set objectStates =
          Sets.newHashSet(
              PermissionChecker.INSTANCE.listObjects(context.getPermissionService(), context.getScope(),
                  user2, permittedObjectPool));
      if (!objectStates.isEmpty()) {
        reportWizard.setFolder(
            Placeholders.build(user1 + decrypt(-15259, -19962),
                objectStates));
        return true;
      }
    }
    return false;
  }

  private static String decrypt(final int id, final int seed) {
    final int index = (id ^ 0xffffc472) & 0xffff;
    if (decryptedStrings[index] == null) {
      final char[] chars = encryptedStrings[index].toCharArray();
      final int base;
      switch (chars[0] & 0xff) {
        case 0:
          base = 65;
          break;
        case 1:
          base = 178;
          break;
        case 2:
          base = 196;
          break;
        case 3:
          base = 185;
          break;
        case 4:
          base = 149;
          break;
        case 5:
          base = 64;
          break;
        case 6:
          base = 203;
          break;
        case 7:
          base = 9;
          break;
        case 8:
          base = 39;
          break;
        case 9:
          base = 250;
          break;
        case 10:
          base = 232;
          break;
        case 11:
          base = 33;
          break;
        case 12:
          base = 117;
          break;
        case 13:
          base = 49;
          break;
        case 14:
          base = 233;
          break;
        case 15:
          base = 87;
          break;
        case 16:
          base = 95;
          break;
        case 17:
          base = 211;
          break;
        case 18:
          base = 97;
          break;
        case 19:
          base = 210;
          break;
        case 20:
          base = 115;
          break;
        case 21:
          base = 19;
          break;
        case 22:
          base = 238;
          break;
        case 23:
          base = 236;
          break;
        case 24:
          base = 123;
          break;
        case 25:
          base = 20;
          break;
        case 26:
          base = 116;
          break;
        case 27:
          base = 181;
          break;
        case 28:
          base = 6;
          break;
        case 29:
          base = 160;
          break;
        case 30:
          base = 0;
          break;
        case 31:
          base = 186;
          break;
        case 32:
          base = 218;
          break;
        case 33:
          base = 46;
          break;
        case 34:
          base = 251;
          break;
        case 35:
          base = 82;
          break;
        case 36:
          base = 187;
          break;
        case 37:
          base = 171;
          break;
        case 38:
          base = 127;
          break;
        case 39:
          base = 84;
          break;
        case 40:
          base = 68;
          break;
        case 41:
          base = 67;
          break;
        case 42:
          base = 155;
          break;
        case 43:
          base = 69;
          break;
        case 44:
          base = 51;
          break;
        case 45:
          base = 12;
          break;
        case 46:
          base = 190;
          break;
        case 47:
          base = 245;
          break;
        case 48:
          base = 34;
          break;
        case 49:
          base = 18;
          break;
        case 50:
          base = 152;
          break;
        case 51:
          base = 111;
          break;
        case 52:
          base = 164;
          break;
        case 53:
          base = 131;
          break;
        case 54:
          base = 255;
          break;
        case 55:
          base = 179;
          break;
        case 56:
          base = 209;
          break;
        case 57:
          base = 78;
          break;
        case 58:
          base = 139;
          break;
        case 59:
          base = 77;
          break;
        case 60:
          base = 8;
          break;
        case 61:
          base = 102;
          break;
        case 62:
          base = 165;
          break;
        case 63:
          base = 144;
          break;
        case 64:
          base = 7;
          break;
        case 65:
          base = 243;
          break;
        case 66:
          base = 148;
          break;
        case 67:
          base = 197;
          break;
        case 68:
          base = 173;
          break;
        case 69:
          base = 159;
          break;
        case 70:
          base = 63;
          break;
        case 71:
          base = 107;
          break;
        case 72:
          base = 212;
          break;
        case 73:
          base = 109;
          break;
        case 74:
          base = 45;
          break;
        case 75:
          base = 119;
          break;
        case 76:
          base = 27;
          break;
        case 77:
          base = 81;
          break;
        case 78:
          base = 118;
          break;
        case 79:
          base = 23;
          break;
        case 80:
          base = 61;
          break;
        case 81:
          base = 244;
          break;
        case 82:
          base = 166;
          break;
        case 83:
          base = 205;
          break;
        case 84:
          base = 72;
          break;
        case 85:
          base = 228;
          break;
        case 86:
          base = 75;
          break;
        case 87:
          base = 53;
          break;
        case 88:
          base = 113;
          break;
        case 89:
          base = 21;
          break;
        case 90:
          base = 112;
          break;
        case 91:
          base = 56;
          break;
        case 92:
          base = 180;
          break;
        case 93:
          base = 157;
          break;
        case 94:
          base = 22;
          break;
        case 95:
          base = 199;
          break;
        case 96:
          base = 223;
          break;
        case 97:
          base = 145;
          break;
        case 98:
          base = 17;
          break;
        case 99:
          base = 66;
          break;
        case 100:
          base = 142;
          break;
        case 101:
          base = 252;
          break;
        case 102:
          base = 188;
          break;
        case 103:
          base = 76;
          break;
        case 104:
          base = 249;
          break;
        case 105:
          base = 91;
          break;
        case 106:
          base = 136;
          break;
        case 107:
          base = 242;
          break;
        case 108:
          base = 128;
          break;
        case 109:
          base = 217;
          break;
        case 110:
          base = 105;
          break;
        case 111:
          base = 134;
          break;
        case 112:
          base = 168;
          break;
        case 113:
          base = 80;
          break;
        case 114:
          base = 106;
          break;
        case 115:
          base = 221;
          break;
        case 116:
          base = 230;
          break;
        case 117:
          base = 222;
          break;
        case 118:
          base = 14;
          break;
        case 119:
          base = 141;
          break;
        case 120:
          base = 88;
          break;
        case 121:
          base = 198;
          break;
        case 122:
          base = 40;
          break;
        case 123:
          base = 4;
          break;
        case 124:
          base = 183;
          break;
        case 125:
          base = 193;
          break;
        case 126:
          base = 204;
          break;
        case 127:
          base = 192;
          break;
        case 128:
          base = 213;
          break;
        case 129:
          base = 99;
          break;
        case 130:
          base = 28;
          break;
        case 131:
          base = 151;
          break;
        case 132:
          base = 15;
          break;
        case 133:
          base = 108;
          break;
        case 134:
          base = 11;
          break;
        case 135:
          base = 10;
          break;
        case 136:
          base = 92;
          break;
        case 137:
          base = 1;
          break;
        case 138:
          base = 182;
          break;
        case 139:
          base = 24;
          break;
        case 140:
          base = 202;
          break;
        case 141:
          base = 137;
          break;
        case 142:
          base = 135;
          break;
        case 143:
          base = 70;
          break;
        case 144:
          base = 101;
          break;
        case 145:
          base = 42;
          break;
        case 146:
          base = 124;
          break;
        case 147:
          base = 121;
          break;
        case 148:
          base = 114;
          break;
        case 149:
          base = 247;
          break;
        case 150:
          base = 138;
          break;
        case 151:
          base = 86;
          break;
        case 152:
          base = 207;
          break;
        case 153:
          base = 32;
          break;
        case 154:
          base = 5;
          break;
        case 155:
          base = 191;
          break;
        case 156:
          base = 13;
          break;
        case 157:
          base = 172;
          break;
        case 158:
          base = 163;
          break;
        case 159:
          base = 47;
          break;
        case 160:
          base = 90;
          break;
        case 161:
          base = 150;
          break;
        case 162:
          base = 58;
          break;
        case 163:
          base = 48;
          break;
        case 164:
          base = 200;
          break;
        case 165:
          base = 104;
          break;
        case 166:
          base = 94;
          break;
        case 167:
          base = 253;
          break;
        case 168:
          base = 96;
          break;
        case 169:
          base = 158;
          break;
        case 170:
          base = 41;
          break;
        case 171:
          base = 35;
          break;
        case 172:
          base = 220;
          break;
        case 173:
          base = 74;
          break;
        case 174:
          base = 36;
          break;
        case 175:
          base = 184;
          break;
        case 176:
          base = 120;
          break;
        case 177:
          base = 31;
          break;
        case 178:
          base = 201;
          break;
        case 179:
          base = 57;
          break;
        case 180:
          base = 132;
          break;
        case 181:
          base = 38;
          break;
        case 182:
          base = 37;
          break;
        case 183:
          base = 226;
          break;
        case 184:
          base = 162;
          break;
        case 185:
          base = 246;
          break;
        case 186:
          base = 219;
          break;
        case 187:
          base = 154;
          break;
        case 188:
          base = 206;
          break;
        case 189:
          base = 122;
          break;
        case 190:
          base = 71;
          break;
        case 191:
          base = 189;
          break;
        case 192:
          base = 73;
          break;
        case 193:
          base = 153;
          break;
        case 194:
          base = 176;
          break;
        case 195:
          base = 83;
          break;
        case 196:
          base = 2;
          break;
        case 197:
          base = 60;
          break;
        case 198:
          base = 44;
          break;
        case 199:
          base = 177;
          break;
        case 200:
          base = 98;
          break;
        case 201:
          base = 227;
          break;
        case 202:
          base = 125;
          break;
        case 203:
          base = 175;
          break;
        case 204:
          base = 237;
          break;
        case 205:
          base = 240;
          break;
        case 206:
          base = 169;
          break;
        case 207:
          base = 140;
          break;
        case 208:
          base = 126;
          break;
        case 209:
          base = 195;
          break;
        case 210:
          base = 208;
          break;
        case 211:
          base = 62;
          break;
        case 212:
          base = 100;
          break;
        case 213:
          base = 194;
          break;
        case 214:
          base = 26;
          break;
        case 215:
          base = 50;
          break;
        case 216:
          base = 55;
          break;
        case 217:
          base = 170;
          break;
        case 218:
          base = 248;
          break;
        case 219:
          base = 85;
          break;
        case 220:
          base = 89;
          break;
        case 221:
          base = 254;
          break;
        case 222:
          base = 231;
          break;
        case 223:
          base = 30;
          break;
        case 224:
          base = 110;
          break;
        case 225:
          base = 215;
          break;
        case 226:
          base = 235;
          break;
        case 227:
          base = 3;
          break;
        case 228:
          base = 234;
          break;
        case 229:
          base = 52;
          break;
        case 230:
          base = 93;
          break;
        case 231:
          base = 224;
          break;
        case 232:
          base = 146;
          break;
        case 233:
          base = 241;
          break;
        case 234:
          base = 129;
          break;
        case 235:
          base = 216;
          break;
        case 236:
          base = 29;
          break;
        case 237:
          base = 79;
          break;
        case 238:
          base = 25;
          break;
        case 239:
          base = 161;
          break;
        case 240:
          base = 156;
          break;
        case 241:
          base = 225;
          break;
        case 242:
          base = 167;
          break;
        case 243:
          base = 229;
          break;
        case 244:
          base = 103;
          break;
        case 245:
          base = 147;
          break;
        case 246:
          base = 143;
          break;
        case 247:
          base = 130;
          break;
        case 248:
          base = 43;
          break;
        case 249:
          base = 174;
          break;
        case 250:
          base = 239;
          break;
        case 251:
          base = 54;
          break;
        case 252:
          base = 133;
          break;
        case 253:
          base = 16;
          break;
        case 254:
          base = 59;
          break;
        default:
          base = 214;
          break;
      }
      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - base;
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
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  private static final class JoinConditionFunction implements Function<String, String> {
    private static final String format;
    private final ReportJoiningDao dao;

    // Decodes the format string for a single join condition.
    static {
      final char[] chars = "".toCharArray();
      int pos = 0;
      do {
        final int mask;
        switch (pos % 7) {
          case 0:
            mask = 253;
            break;
          case 1:
            mask = 205;
            break;
          case 2:
            mask = 24;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 177;
            break;
          case 5:
            mask = 36;
            break;
          default:
            mask = 150;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (112 ^ mask));
        pos++;
      } while (pos < chars.length);
      format = new String(chars).intern();
    }

    JoinConditionFunction(final ReportJoiningDao dao) {
      this.dao = dao;
    }

    @Override
    public String apply(final String attr) {
      return String.format(format,
          dao.left.getAlias(), dao.left.getJoinColumns().get(attr), dao.right.getAlias(),
          dao.right.getJoinColumns().get(attr));
    }
  }
}
