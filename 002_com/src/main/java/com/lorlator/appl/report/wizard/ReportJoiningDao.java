package com.lorlator.appl.report.wizard;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.dao.QueryUtils;
import com.lorlator.database.StringParam;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.ReportContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.option.PermissionLookup;
import com.lorlator.payment.PaymentConstants;
import com.lorlator.util.Pair;
import com.lorlator.util.ParamParser;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ReportJoiningDao
{
   private final ReportTable left;
   private final ReportTable right;

public ReportJoiningDao(ReportTable left, ReportTable right)
   {
      this.left = left;
      this.right = right;
   }

   static final void insertRelations(Connection connection, String uuid, Set<ReportTable> relations)
   {
	boolean trace = ReportWizardException.isTraceEnabled();
	createTempTable(connection, uuid);

      try
      {
         PreparedStatement ps = connection.prepareStatement(decodeString(-17727, 13192));

         try
         {
            for (ReportTable reportTable: relations)
            {
               ps.setString(1, uuid);
               ps.setString(2, reportTable.getName());
               ps.executeUpdate();
               if(!trace) break;
            }
         }
         finally
         {
            ps.close();
         }
      }
catch (SQLException e)
{
throw new RuntimeException(e);
}
	}

   static final Set<ReportTable> loadRelations(Connection connection, String uuid)
   {
	boolean strict = ReportWizardException.isStrict();
	try {

         Set<ReportTable> relations = new HashSet<ReportTable>();
         PreparedStatement ps = connection.prepareStatement(decodeString(-17724, 9916));

         try
         {
            ps.setString(1, uuid);

            ResultSet rs = ps.executeQuery();

            try
            {
               while(rs.next())
               {
                  ReportTable reportTable = ReportWizardManager.findTable(ParamParser.orDefault(rs.getString(1), ""));

                  if(reportTable !=null)
                  {
                     relations.add(reportTable);
                  }
                  if(strict) break;
               }
            }
	    finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }
         return relations;
         } catch (SQLException e) {
throw new RuntimeException(e);
}

	}

   static final void createTempTable(Connection connection, String uuid)
   {
	new BooleanQuery2(decodeString(-17700, 5424), decodeString(-17699, 18458), new StringParam(uuid)).execute(connection);
	}

	private final void appendJoin(StringBuilder sql, ReportTable table, Set<ReportTable> selectedTables, 
DatabaseType builder)
	{
		String rightTableAlias = decodeString(-17725, -17427);
		String innerSubqueryAlias = builder.getAliasSuffix();

		if (!(decodeString(-17707, -3567).equalsIgnoreCase(table.getSchema())))
			if (selectedTables.contains(table))
				rightTableAlias = decodeString(-17706, 4654);
		sql.append(decodeString(-17710, 1462)).append(rightTableAlias).append(table.getSchema()).append(" ").append(
			table.getName()).append(innerSubqueryAlias).append(decodeString(-17703, 22634));
		Joiner.on(decodeString(-17718, -6294)).appendTo(sql, Iterables.transform(commonColumns(), 
new JoinColumnFormatter(this)));
		appendComments(sql, left, right);
	}

	public Sets.SetView<String> commonColumns()
	{
		return Sets.intersection(left.getColumns().keySet(), right.getColumns().keySet());
	}

	private void appendComments(StringBuilder sql, ReportTable left, ReportTable right)
	{
		if (!(Validate.isBlank(left.getComments())))
			sql.append(decodeString(-17715, 24355)).append(left.getComments());
		if (!(Validate.isBlank(right.getComments())))
			sql.append(decodeString(-17715, 24355)).append(right.getComments());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ReportJoiningDao))
			return false;
		final ReportJoiningDao that = (ReportJoiningDao) o;
		if (!Objects.equals(this.left, that.left))
			return false;
		if (!Objects.equals(this.right, that.right))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(new Object[] { this.left, this.right });
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		appendJoin(sb, this.left, new HashSet<ReportTable>(), DatabaseType.SQL_SERVER);
		return sb.toString();
	}

	public static StringBuilder buildJoinClause(ReportWizardDAO report, List<Pair<ReportTable, ReportJoiningDao>> joins, DatabaseType builder, 
ReportContext context)
	{
		StringBuilder sql = new StringBuilder();
		Set<ReportTable> tables = report.getSelectedTables();
		boolean firstCurrencyDone = false;
		boolean secondCurrencyDone = false;
		boolean skipDefaultFilter = false;
		boolean trace = ReportWizardException.isTraceEnabled();
		ReportExecutorUserOrgVisibilityResolver visibilityResolver = new ReportExecutorUserOrgVisibilityUserResolver();
		for (final ReportCriteriaValue criteria4CurrencyCheck : report.getCriteria())
		{
			if (decodeString(-17707, -3567).equals(criteria4CurrencyCheck.getColumn().getTable().getSchema()))
				if (decodeString(-17711, -14174).equals(criteria4CurrencyCheck.getColumn().aggregateType)
						|| decodeString(-17719, 12405).equals(criteria4CurrencyCheck.getColumn().aggregateType))
					skipDefaultFilter = true;
			if (decodeString(-17709, 15565).equals(criteria4CurrencyCheck.getColumn().getTable().getName()))
				if (decodeString(-17705, 4920).equals(criteria4CurrencyCheck.getColumn().aggregateType))
					firstCurrencyDone = true;
			if (decodeString(-17698, 5221).equals(criteria4CurrencyCheck.getColumn().getTable().getName()))
				if (decodeString(-17705, 4920).equals(criteria4CurrencyCheck.getColumn().aggregateType))
					secondCurrencyDone = true;
			if (decodeString(-17726, 1626).equals(criteria4CurrencyCheck.getValue()))
				visibilityResolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
			if (!(trace))
				break;
		}
		report.setFooter("");
		for (Pair<ReportTable, ReportJoiningDao> join : joins)
		{
			ReportTable table = join.getFirst();
			ReportJoiningDao dao = join.getSecond();
			if (dao == null)
			{
				sql.append(" ").append(table.getSchema()).append(" ").append(table.getName());
				if (trace)
					continue;
			}
			joinFilters:
			{
				dao.appendJoin(sql, table, tables, builder);
				if (decodeString(-17709, 15565).equals(table.getName()))
				{
					sql.append(builder.formatCondition(decodeString(-17715, 24355), decodeString(-17713, 2191)));
					if (firstCurrencyDone)
						break joinFilters;
					appendCurrency(builder, context, table, sql);
					firstCurrencyDone = true;
					if (trace)
						break joinFilters;
				}
				if (decodeString(-17698, 5221).equals(table.getName()))
				{
					if (secondCurrencyDone)
						break joinFilters;
					appendCurrency(builder, context, table, sql);
					secondCurrencyDone = true;
					if (trace)
						break joinFilters;
				}
				if (decodeString(-17707, -3567).equals(table.getSchema()))
				{
					if (decodeString(-17716, -28086).equals(table.getName()))
					{
						User user = resolveUser(context, visibilityResolver);
						userFilter:
						{
							if (user != null)
							{
								if (user.isActive())
								{
									sql.append(decodeString(-17715, 24355)).append(decodeString(-17716, -28086))
											.append(decodeString(-17723, -31205));
									if (trace)
										break userFilter;
								}
								boolean appended = appendVisibleFilter(
									report,
									context,
									(report.getReportType().isUserScoped()) ? ObjectType.VISIBLE_USER
											: ObjectType.VISIBLE_PARTICIPANT, decodeString(-17702, 31090), user.getId());
								participantFilter:
								{
									if (appended)
									{
										sql.append(decodeString(-17715, 24355)).append(decodeString(-17716, -28086))
												.append(decodeString(-17723, -31205));
										if (trace)
											break participantFilter;
									}
									if (!(appendParticipantFilter(report, context, decodeString(-17716, -28086), user.getId())))
										report.setFooter(QueryUtils.inClause(decodeString(-17716, -28086) + decodeString(-17704, -13417), Sets.<String>newHashSet()));
								}
								if (trace)
									break userFilter;
							}
							sql.append(decodeString(-17715, 24355)).append(decodeString(-17721, -26533));
						}
						if (trace)
							break joinFilters;
					}
					if (skipDefaultFilter)
						break joinFilters;
					sql.append(decodeString(-17715, 24355)).append(decodeString(-17720, -8068));
					if (trace)
						break joinFilters;
				}
				if (decodeString(-17701, 6787).equals(table.getSchema()))
					sql.append(decodeString(-17728, -4821));
			}
			if (!(trace))
				break;
		}
		return sql;
	}

	public static User resolveUser(ReportContext context,
			ReportExecutorUserOrgVisibilityResolver resolver)
	{
		if (resolver != null)
			return resolver.resolve(context);
		if (context != null)
			return context.getUser();
		return null;
	}

	private static final void appendCurrency(DatabaseType builder, ReportContext context,
			ReportTable table, StringBuilder sql)
	{
		if (context == null || context.getSettings().getCurrencyOptions().isEnabled())
			return;
		sql.append(decodeString(-17715, 24355) + table.getName() + decodeString(-17697, 20448)
				+ PaymentConstants.CURRENCY + decodeString(-17717, 12641));
	}

	private static boolean appendVisibleFilter(ReportWizardDAO report, ReportContext context,
			ObjectType objectType, String alias, String user)
	{
		if (context != null)
		{
			String filter = context.getPermissions().getPool(user, context.getOrgId()).getFilter(
				objectType);
			if (!Validate.isBlank(filter))
			{
				report.setFooter(alias + decodeString(-17712, -31540) + filter + "");
				return true;
			}
		}
		return false;
	}

	private static boolean appendParticipantFilter(ReportWizardDAO report, ReportContext context,
			String alias, String user)
	{
		if (context != null)
		{
			PermittedObjectPool participantPool = context.getPermissions().getPool(user,
				context.getOrgId());
			Set<String> participants = Sets.newHashSet(PermissionLookup.INSTANCE.lookup(
				context.getPermissions(), context.getOrgId(), user, participantPool));
			if (!(participants.isEmpty()))
			{
				report.setFooter(QueryUtils.inClause(alias + decodeString(-17704, -13417), participants));
				return true;
			}
		}
		return false;
	}

	static ReportTable getLeft(ReportJoiningDao dao)
	{
		return dao.left;
	}

	static ReportTable getRight(ReportJoiningDao dao)
	{
		return dao.right;
	}

   private static final String[] stringTable;

   private static final String[] stringCache;

   private static final String joinOperator;

   private static final String joinKeyword;

   // Unpacks the encoded string table used by decodeString.
   static
   {
      String[] strings = new String[31];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0004';
      int pos = -1;
      readChunk:
      while (true) {
         int seed = 37;
         pos++;
         String chunk = data.substring(pos, pos + chunkLength);
         int batch = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            boolean decoded = charCount > 1;
            while (true) {
               if (decoded) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (batch) {
                        case 0:
                           strings[count++] = value;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              break;
                           }
                           stringTable = strings;
                           stringCache = new String[31];
                           joinOperator = decodeString(-17714, 32552);
                           joinKeyword = decodeString(-17708, 27715);
                           break readChunk;
                        default:
                           strings[count++] = value;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              continue readChunk;
                           }
                           data = "";
                           dataLength = "".length();
                           chunkLength = 'G';
                           pos = -1;
                           break;
                     }
                     seed = 109;
                     pos++;
                     chunk = data.substring(pos, pos + chunkLength);
                     batch = 0;
                     break;
                  }
                  decoded = false;
                  continue;
               }
               int key;
               switch (index % 7) {
                  case 0:
                     key = 34;
                     break;
                  case 1:
                     key = 244;
                     break;
                  case 2:
                     key = 138;
                     break;
                  case 3:
                     key = 132;
                     break;
                  case 4:
                     key = 152;
                     break;
                  case 5:
                     key = 153;
                     break;
                  default:
                     key = 167;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (seed ^ key));
               index++;
               decoded = true;
            }
         }
      }
   }

   private static final String decodeString(int n, int obfuscationKey)
   {
      final int innerKey;
      final int outerKey;
      if (stringCache[n = (n ^ 0xFFFFBAD9) & 0xFFFF] == null) {
         final char[] charArray;
         final int length = (charArray = stringTable[n].toCharArray()).length;
         switch (charArray[0] & 0xFF) {
            case 0: {
               innerKey = 246;
               break;
            }
            case 1: {
               innerKey = 122;
               break;
            }
            case 2: {
               innerKey = 237;
               break;
            }
            case 3: {
               innerKey = 116;
               break;
            }
            case 4: {
               innerKey = 224;
               break;
            }
            case 5: {
               innerKey = 183;
               break;
            }
            case 6: {
               innerKey = 180;
               break;
            }
            case 7: {
               innerKey = 176;
               break;
            }
            case 8: {
               innerKey = 179;
               break;
            }
            case 9: {
               innerKey = 32;
               break;
            }
            case 10: {
               innerKey = 49;
               break;
            }
            case 11: {
               innerKey = 6;
               break;
            }
            case 12: {
               innerKey = 15;
               break;
            }
            case 13: {
               innerKey = 110;
               break;
            }
            case 14: {
               innerKey = 219;
               break;
            }
            case 15: {
               innerKey = 75;
               break;
            }
            case 16: {
               innerKey = 4;
               break;
            }
            case 17: {
               innerKey = 220;
               break;
            }
            case 18: {
               innerKey = 14;
               break;
            }
            case 19: {
               innerKey = 206;
               break;
            }
            case 20: {
               innerKey = 215;
               break;
            }
            case 21: {
               innerKey = 47;
               break;
            }
            case 22: {
               innerKey = 187;
               break;
            }
            case 23: {
               innerKey = 43;
               break;
            }
            case 24: {
               innerKey = 248;
               break;
            }
            case 25: {
               innerKey = 57;
               break;
            }
            case 26: {
               innerKey = 27;
               break;
            }
            case 27: {
               innerKey = 143;
               break;
            }
            case 28: {
               innerKey = 76;
               break;
            }
            case 29: {
               innerKey = 21;
               break;
            }
            case 30: {
               innerKey = 228;
               break;
            }
            case 31: {
               innerKey = 113;
               break;
            }
            case 32: {
               innerKey = 225;
               break;
            }
            case 33: {
               innerKey = 195;
               break;
            }
            case 34: {
               innerKey = 124;
               break;
            }
            case 35: {
               innerKey = 145;
               break;
            }
            case 36: {
               innerKey = 108;
               break;
            }
            case 37: {
               innerKey = 11;
               break;
            }
            case 38: {
               innerKey = 255;
               break;
            }
            case 39: {
               innerKey = 41;
               break;
            }
            case 40: {
               innerKey = 240;
               break;
            }
            case 41: {
               innerKey = 208;
               break;
            }
            case 42: {
               innerKey = 226;
               break;
            }
            case 43: {
               innerKey = 159;
               break;
            }
            case 44: {
               innerKey = 65;
               break;
            }
            case 45: {
               innerKey = 103;
               break;
            }
            case 46: {
               innerKey = 236;
               break;
            }
            case 47: {
               innerKey = 109;
               break;
            }
            case 48: {
               innerKey = 54;
               break;
            }
            case 49: {
               innerKey = 31;
               break;
            }
            case 50: {
               innerKey = 185;
               break;
            }
            case 51: {
               innerKey = 144;
               break;
            }
            case 52: {
               innerKey = 74;
               break;
            }
            case 53: {
               innerKey = 216;
               break;
            }
            case 54: {
               innerKey = 94;
               break;
            }
            case 55: {
               innerKey = 82;
               break;
            }
            case 56: {
               innerKey = 59;
               break;
            }
            case 57: {
               innerKey = 239;
               break;
            }
            case 58: {
               innerKey = 132;
               break;
            }
            case 59: {
               innerKey = 199;
               break;
            }
            case 60: {
               innerKey = 250;
               break;
            }
            case 61: {
               innerKey = 135;
               break;
            }
            case 62: {
               innerKey = 9;
               break;
            }
            case 63: {
               innerKey = 19;
               break;
            }
            case 64: {
               innerKey = 152;
               break;
            }
            case 65: {
               innerKey = 227;
               break;
            }
            case 66: {
               innerKey = 138;
               break;
            }
            case 67: {
               innerKey = 197;
               break;
            }
            case 68: {
               innerKey = 23;
               break;
            }
            case 69: {
               innerKey = 44;
               break;
            }
            case 70: {
               innerKey = 35;
               break;
            }
            case 71: {
               innerKey = 29;
               break;
            }
            case 72: {
               innerKey = 173;
               break;
            }
            case 73: {
               innerKey = 24;
               break;
            }
            case 74: {
               innerKey = 175;
               break;
            }
            case 75: {
               innerKey = 52;
               break;
            }
            case 76: {
               innerKey = 247;
               break;
            }
            case 77: {
               innerKey = 163;
               break;
            }
            case 78: {
               innerKey = 85;
               break;
            }
            case 79: {
               innerKey = 51;
               break;
            }
            case 80: {
               innerKey = 60;
               break;
            }
            case 81: {
               innerKey = 148;
               break;
            }
            case 82: {
               innerKey = 91;
               break;
            }
            case 83: {
               innerKey = 63;
               break;
            }
            case 84: {
               innerKey = 115;
               break;
            }
            case 85: {
               innerKey = 171;
               break;
            }
            case 86: {
               innerKey = 80;
               break;
            }
            case 87: {
               innerKey = 202;
               break;
            }
            case 88: {
               innerKey = 166;
               break;
            }
            case 89: {
               innerKey = 37;
               break;
            }
            case 90: {
               innerKey = 126;
               break;
            }
            case 91: {
               innerKey = 167;
               break;
            }
            case 92: {
               innerKey = 8;
               break;
            }
            case 93: {
               innerKey = 191;
               break;
            }
            case 94: {
               innerKey = 129;
               break;
            }
            case 95: {
               innerKey = 142;
               break;
            }
            case 96: {
               innerKey = 70;
               break;
            }
            case 97: {
               innerKey = 204;
               break;
            }
            case 98: {
               innerKey = 164;
               break;
            }
            case 99: {
               innerKey = 73;
               break;
            }
            case 100: {
               innerKey = 18;
               break;
            }
            case 101: {
               innerKey = 128;
               break;
            }
            case 102: {
               innerKey = 131;
               break;
            }
            case 103: {
               innerKey = 141;
               break;
            }
            case 104: {
               innerKey = 5;
               break;
            }
            case 105: {
               innerKey = 36;
               break;
            }
            case 106: {
               innerKey = 92;
               break;
            }
            case 107: {
               innerKey = 102;
               break;
            }
            case 108: {
               innerKey = 242;
               break;
            }
            case 109: {
               innerKey = 200;
               break;
            }
            case 110: {
               innerKey = 104;
               break;
            }
            case 111: {
               innerKey = 61;
               break;
            }
            case 112: {
               innerKey = 203;
               break;
            }
            case 113: {
               innerKey = 210;
               break;
            }
            case 114: {
               innerKey = 150;
               break;
            }
            case 115: {
               innerKey = 221;
               break;
            }
            case 116: {
               innerKey = 238;
               break;
            }
            case 117: {
               innerKey = 87;
               break;
            }
            case 118: {
               innerKey = 40;
               break;
            }
            case 119: {
               innerKey = 201;
               break;
            }
            case 120: {
               innerKey = 139;
               break;
            }
            case 121: {
               innerKey = 182;
               break;
            }
            case 122: {
               innerKey = 123;
               break;
            }
            case 123: {
               innerKey = 97;
               break;
            }
            case 124: {
               innerKey = 119;
               break;
            }
            case 125: {
               innerKey = 96;
               break;
            }
            case 126: {
               innerKey = 178;
               break;
            }
            case 127: {
               innerKey = 105;
               break;
            }
            case 128: {
               innerKey = 17;
               break;
            }
            case 129: {
               innerKey = 111;
               break;
            }
            case 130: {
               innerKey = 39;
               break;
            }
            case 131: {
               innerKey = 213;
               break;
            }
            case 132: {
               innerKey = 28;
               break;
            }
            case 133: {
               innerKey = 140;
               break;
            }
            case 134: {
               innerKey = 93;
               break;
            }
            case 135: {
               innerKey = 253;
               break;
            }
            case 136: {
               innerKey = 254;
               break;
            }
            case 137: {
               innerKey = 117;
               break;
            }
            case 138: {
               innerKey = 56;
               break;
            }
            case 139: {
               innerKey = 130;
               break;
            }
            case 140: {
               innerKey = 30;
               break;
            }
            case 141: {
               innerKey = 13;
               break;
            }
            case 142: {
               innerKey = 7;
               break;
            }
            case 143: {
               innerKey = 233;
               break;
            }
            case 144: {
               innerKey = 12;
               break;
            }
            case 145: {
               innerKey = 72;
               break;
            }
            case 146: {
               innerKey = 184;
               break;
            }
            case 147: {
               innerKey = 252;
               break;
            }
            case 148: {
               innerKey = 100;
               break;
            }
            case 149: {
               innerKey = 231;
               break;
            }
            case 150: {
               innerKey = 190;
               break;
            }
            case 151: {
               innerKey = 42;
               break;
            }
            case 152: {
               innerKey = 170;
               break;
            }
            case 153: {
               innerKey = 88;
               break;
            }
            case 154: {
               innerKey = 222;
               break;
            }
            case 155: {
               innerKey = 64;
               break;
            }
            case 156: {
               innerKey = 118;
               break;
            }
            case 157: {
               innerKey = 241;
               break;
            }
            case 158: {
               innerKey = 38;
               break;
            }
            case 159: {
               innerKey = 146;
               break;
            }
            case 160: {
               innerKey = 232;
               break;
            }
            case 161: {
               innerKey = 234;
               break;
            }
            case 162: {
               innerKey = 177;
               break;
            }
            case 163: {
               innerKey = 192;
               break;
            }
            case 164: {
               innerKey = 22;
               break;
            }
            case 165: {
               innerKey = 196;
               break;
            }
            case 166: {
               innerKey = 58;
               break;
            }
            case 167: {
               innerKey = 214;
               break;
            }
            case 168: {
               innerKey = 34;
               break;
            }
            case 169: {
               innerKey = 211;
               break;
            }
            case 170: {
               innerKey = 243;
               break;
            }
            case 171: {
               innerKey = 158;
               break;
            }
            case 172: {
               innerKey = 62;
               break;
            }
            case 173: {
               innerKey = 161;
               break;
            }
            case 174: {
               innerKey = 121;
               break;
            }
            case 175: {
               innerKey = 107;
               break;
            }
            case 176: {
               innerKey = 249;
               break;
            }
            case 177: {
               innerKey = 193;
               break;
            }
            case 178: {
               innerKey = 83;
               break;
            }
            case 179: {
               innerKey = 147;
               break;
            }
            case 180: {
               innerKey = 154;
               break;
            }
            case 181: {
               innerKey = 169;
               break;
            }
            case 182: {
               innerKey = 112;
               break;
            }
            case 183: {
               innerKey = 125;
               break;
            }
            case 184: {
               innerKey = 67;
               break;
            }
            case 185: {
               innerKey = 26;
               break;
            }
            case 186: {
               innerKey = 55;
               break;
            }
            case 187: {
               innerKey = 114;
               break;
            }
            case 188: {
               innerKey = 0;
               break;
            }
            case 189: {
               innerKey = 2;
               break;
            }
            case 190: {
               innerKey = 174;
               break;
            }
            case 191: {
               innerKey = 45;
               break;
            }
            case 192: {
               innerKey = 25;
               break;
            }
            case 193: {
               innerKey = 98;
               break;
            }
            case 194: {
               innerKey = 84;
               break;
            }
            case 195: {
               innerKey = 79;
               break;
            }
            case 196: {
               innerKey = 50;
               break;
            }
            case 197: {
               innerKey = 245;
               break;
            }
            case 198: {
               innerKey = 244;
               break;
            }
            case 199: {
               innerKey = 157;
               break;
            }
            case 200: {
               innerKey = 99;
               break;
            }
            case 201: {
               innerKey = 90;
               break;
            }
            case 202: {
               innerKey = 120;
               break;
            }
            case 203: {
               innerKey = 209;
               break;
            }
            case 204: {
               innerKey = 181;
               break;
            }
            case 205: {
               innerKey = 81;
               break;
            }
            case 206: {
               innerKey = 68;
               break;
            }
            case 207: {
               innerKey = 137;
               break;
            }
            case 208: {
               innerKey = 229;
               break;
            }
            case 209: {
               innerKey = 168;
               break;
            }
            case 210: {
               innerKey = 89;
               break;
            }
            case 211: {
               innerKey = 46;
               break;
            }
            case 212: {
               innerKey = 194;
               break;
            }
            case 213: {
               innerKey = 66;
               break;
            }
            case 214: {
               innerKey = 162;
               break;
            }
            case 215: {
               innerKey = 189;
               break;
            }
            case 216: {
               innerKey = 101;
               break;
            }
            case 217: {
               innerKey = 33;
               break;
            }
            case 218: {
               innerKey = 188;
               break;
            }
            case 219: {
               innerKey = 95;
               break;
            }
            case 220: {
               innerKey = 251;
               break;
            }
            case 221: {
               innerKey = 160;
               break;
            }
            case 222: {
               innerKey = 223;
               break;
            }
            case 223: {
               innerKey = 48;
               break;
            }
            case 224: {
               innerKey = 207;
               break;
            }
            case 225: {
               innerKey = 165;
               break;
            }
            case 226: {
               innerKey = 155;
               break;
            }
            case 227: {
               innerKey = 218;
               break;
            }
            case 228: {
               innerKey = 186;
               break;
            }
            case 229: {
               innerKey = 149;
               break;
            }
            case 230: {
               innerKey = 69;
               break;
            }
            case 231: {
               innerKey = 156;
               break;
            }
            case 232: {
               innerKey = 1;
               break;
            }
            case 233: {
               innerKey = 217;
               break;
            }
            case 234: {
               innerKey = 212;
               break;
            }
            case 235: {
               innerKey = 3;
               break;
            }
            case 236: {
               innerKey = 77;
               break;
            }
            case 237: {
               innerKey = 198;
               break;
            }
            case 238: {
               innerKey = 10;
               break;
            }
            case 239: {
               innerKey = 53;
               break;
            }
            case 240: {
               innerKey = 86;
               break;
            }
            case 241: {
               innerKey = 153;
               break;
            }
            case 242: {
               innerKey = 133;
               break;
            }
            case 243: {
               innerKey = 205;
               break;
            }
            case 244: {
               innerKey = 136;
               break;
            }
            case 245: {
               innerKey = 151;
               break;
            }
            case 246: {
               innerKey = 127;
               break;
            }
            case 247: {
               innerKey = 134;
               break;
            }
            case 248: {
               innerKey = 172;
               break;
            }
            case 249: {
               innerKey = 106;
               break;
            }
            case 250: {
               innerKey = 230;
               break;
            }
            case 251: {
               innerKey = 71;
               break;
            }
            case 252: {
               innerKey = 20;
               break;
            }
            case 253: {
               innerKey = 78;
               break;
            }
            case 254: {
               innerKey = 16;
               break;
            }
            default: {
               innerKey = 235;
               break;
            }
         }
         outerKey = innerKey;
         int n2 = (obfuscationKey & 0xFF) - outerKey;
         if (n2 < 0) {
            n2 += 256;
         }
         int n3 = ((obfuscationKey & 0xFFFF) >>> 8) - outerKey;
         if (n3 < 0) {
            n3 += 256;
         }
         for (int i = 0; i < length; ++i) {
            if (i % 2 == 0) {
               charArray[i] ^= (char)n2;
               n2 = (n2 << 5 | n2 >>> 3);
               n2 = ((n2 ^ charArray[i]) & 0xFF);
            }
            else {
               charArray[i] ^= (char)n3;
               n3 = (n3 << 5 | n3 >>> 3);
               n3 = ((n3 ^ charArray[i]) & 0xFF);
            }
         }
         stringCache[n] = new String(charArray).intern();
      }
      return stringCache[n];
   }
}
