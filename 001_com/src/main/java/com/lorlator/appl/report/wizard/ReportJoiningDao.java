/*
 * Builds SQL join text for the report wizard and stores, loads and deletes the set of table
 * aliases kept under a group key. Each instance pairs a left and right ReportTable and renders one
 * join from their shared join columns and any extra join conditions. The static buildJoinClause
 * walks an ordered list of table and join pairs and adds per-alias filters: currency checks,
 * visibility conditions and a permission-derived group key written back into the ReportWizardDAO.
 * All SQL fragments come from decryptString, which decodes entries of a static table built in the
 * class initializer and caches each result.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.SetFormatter;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.jdbc.StringParam;
import com.lorlator.newreports.ReportContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.O.permload.PermissionResolver;
import com.lorlator.payment.CurrencyConstants;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable pair of tables; equality and hashing depend on both sides and on their order, so (A,
 * B) and (B, A) are different joins.
 */
public final class ReportJoiningDao {
	/**
	 * Table-name prefix that appendJoin uses unless the parent table qualifies for the alternative
	 * prefix.
	 */
	private static final String DEFAULT_ALIAS;
	private static final String UNUSED_TEXT;
	/**
	 * Left side of the join; its alias and column names fill the first half of each column
	 * equality, and its join-column key order sets the order of those equalities.
	 */
	private final ReportTable left;
	private final ReportTable right;
	
	/**
	 * Stores both tables as given with no null check; a null side fails later in commonColumns or
	 * appendJoin rather than here.
	 */
	public ReportJoiningDao(ReportTable left, ReportTable right) {
		this.left = left;
		this.right = right;
	}
	
	/**
	 * Replaces the stored aliases for a group key: the delete runs first, so an empty set leaves
	 * nothing stored under that key.
	 */
	static final void saveTables(Connection connection, String groupKey, Set<ReportTable> tables) {
		deleteJoins(connection, groupKey);
		
		try {
			String qry = decryptString(-736, 9243); //-L
			// One prepared statement is reused for every table, with both parameters set again on
			// each pass; any SQLException is rethrown unchecked.
			try (PreparedStatement stmt = connection.prepareStatement(qry)) {
				for (ReportTable table : tables) {
					stmt.setString(1, groupKey);
					stmt.setString(2, table.getAlias());
					stmt.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads back the aliases stored for a group key and resolves each through ReportWizardManager;
	 * returned set order is not defined.
	 */
	static final Set<ReportTable> loadTables(Connection connection, String groupKey) {
		try {
			Set<ReportTable> retVal = new HashSet<>();
			String qry = decryptString(-717, 12521); //-L
			try(PreparedStatement stmt = connection.prepareStatement(qry)) {
				stmt.setString(1, groupKey);
				try(ResultSet rst = stmt.executeQuery()) {
					while(rst.next()) {
						// A null column value becomes an empty name before lookup, and names that
						// resolve to no table are dropped rather than raising an error.
						ReportTable table = ReportWizardManager.getTable(ListSplitter.defaultIfNull(rst.getString(1), "")); //-L
						if (table != null) {
							retVal.add(table);
						}
					}
				}
			}
			return retVal;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Builds and runs a parameterised statement on the caller's connection with the group key as
	 * its only bound value.
	 */
	static final void deleteJoins(Connection connection, String groupKey) {
		new KeywordQuery(decryptString(-733, -1616), decryptString(-722, -7349), new StringParam(groupKey)).execute(connection); //-L -L
	}
	
	/**
	 * Appends one join for parent: fixed text, prefix, table name, alias and the database's table
	 * hint, then the column equalities and any extra join conditions. The equalities always use
	 * this object's left and right tables, not parent.
	 */
	private final void appendJoin(StringBuilder builder, ReportTable parent, Set<ReportTable> tables, DatabaseType databaseType) {
		String aliasPrefix = DEFAULT_ALIAS;
		String parentAlias = databaseType.getTableHint();
		// The alternative prefix applies only when parent's table name differs,
		// case-insensitively, from one fixed name and parent is in the given set; toString passes
		// an empty set, so there it never applies.
		if (!decryptString(-732, -10046).equalsIgnoreCase(parent.getTableName()) && tables.contains(parent)) { //-L
			aliasPrefix = decryptString(-715, 32159); //-L
		}
		builder.append(decryptString(-705, 15080)).append(aliasPrefix).append(parent.getTableName()).append(" ").append(parent.getAlias()).append(parentAlias) //-L
				.append(decryptString(-727, 20094)); //-L
		// Column equalities are joined by a decoded separator; with no shared columns nothing is
		// written between the header and the join conditions.
		Joiner.on(decryptString(-735, 27538)).appendTo(builder, Iterables.transform(commonColumns(), new Function<String, String>() { //-L
				// The format pattern is decoded once per appendJoin call, when the anonymous
				// function is created.
				private final String pattern = decodeJoinPattern("");
				
				@Override
				public String apply(String f) {
					// For shared key f, the pattern gets four values in order: left alias, left
					// column mapped from f, right alias, right column mapped from f.
					return String.format(pattern, leftTable(ReportJoiningDao.this).getAlias(), leftTable(ReportJoiningDao.this).getJoinColumns().get(f), rightTable(ReportJoiningDao.this).getAlias(), rightTable(ReportJoiningDao.this).getJoinColumns().get(f)); //-L
				}
		}));
		appendAliases(builder, left, right);
	}
	
	/**
	 * Returns a live view: later changes to either table's join-column map change the result, and
	 * iteration follows the left map's key order.
	 */
	public Sets.SetView<String> commonColumns() {
		return Sets.intersection(left.getJoinColumns().keySet(), right.getJoinColumns().keySet());
	}
	
	/**
	 * Adds each side's join condition, left before right, each preceded by the same connector;
	 * blank conditions are skipped.
	 */
	private void appendAliases(StringBuilder builder, ReportTable leftTable, ReportTable rightTable) {
		if (!Validate.isBlank(leftTable.getJoinCondition())) {
			builder.append(decryptString(-714, -6692)).append(leftTable.getJoinCondition()); //-L
		}
		if (!Validate.isBlank(rightTable.getJoinCondition())) {
			builder.append(decryptString(-714, -6692)).append(rightTable.getJoinCondition()); //-L
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof ReportJoiningDao) {
			ReportJoiningDao that = (ReportJoiningDao) o;
			if (!Objects.equals(left, that.left)) return false;
			if (!Objects.equals(right, that.right)) return false;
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
		StringBuilder builder = new StringBuilder();
		appendJoin(builder, left, new HashSet<ReportTable>(), DatabaseType.SQL_SERVER);
		return builder.toString();
	}
	
	/**
	 * First scans the criteria to set flags that suppress or add filters, then walks the pairs in
	 * list order, so the list must begin with the table that has no join. Returns the builder and,
	 * as a side effect, sets rwd's group key.
	 */
	public static StringBuilder buildJoinClause(ReportWizardDAO rwd, List<Pair<ReportTable, ReportJoiningDao>> tables, DatabaseType databaseType, ReportContext context) {		
		StringBuilder builder = new StringBuilder();
		Set<ReportTable> parents = rwd.getParentTables();
		boolean forMedia = false;
		boolean forUnit = false;
		boolean hasJoinUser = false;
		// Defaults to the user resolver; any criterion whose value matches one fixed string
		// switches to the owner resolver, and nothing switches it back.
		ReportExecutorUserOrgVisibilityResolver userVisibilityContext = new ReportExecutorUserOrgVisibilityUserResolver();
		List<ReportCriteriaValue> criteriaList = rwd.getCriteriaValues();
		// Flags mark filters the criteria already cover: forUnit for two columns of one table,
		// forMedia and hasJoinUser for one column on two aliases; a covered filter is not added
		// again below.
		for(ReportCriteriaValue rcv : criteriaList) {
			if (decryptString(-732, -10046).equals(rcv.getCriteria().getTable().getTableName())) { //-L
				if (decryptString(-721, 11703).equals(rcv.getCriteria().columnName) || decryptString(-720, -17147).equals(rcv.getCriteria().columnName)) { //-L -L
					forUnit = true;
				}				
			}
			
			if (decryptString(-716, -28530).equals(rcv.getCriteria().getTable().getAlias()) && decryptString(-711, -12984).equals(rcv.getCriteria().columnName)) {//-L -L
				forMedia = true;
			}
			
			if (decryptString(-719, -20222).equals(rcv.getCriteria().getTable().getAlias())	&& decryptString(-711, -12984).equals(rcv.getCriteria().columnName)) {//-L -L
				hasJoinUser = true;
			}
			
			if (decryptString(-725, -18693).equals(rcv.getValue())) { //-L
				userVisibilityContext = new ReportExecutorUserOrgVisibilityOwnerResolver();
			}
		}
		// Clears any group key left from an earlier build before the visibility branches may set a
		// new one.
		rwd.setGroupKey("");
		
		for (Pair<ReportTable, ReportJoiningDao> tup : tables) {
			ReportTable right = tup.getFirst();
			ReportJoiningDao join = tup.getSecond();
			// A pair without a join writes just the table name and alias and skips every per-alias
			// filter below.
			if (join == null) {
				builder.append(" ").append(right.getTableName()).append(" ").append(right.getAlias()); //-L
				continue;
			} else {
				join.appendJoin(builder, right, parents, databaseType);
			}
			
			// This alias always gets an extra database-specific concatenated condition; the
			// currency check follows only once, since forMedia is set after the first use.
			if (decryptString(-716, -28530).equals(right.getAlias())) { //-L
				builder.append(databaseType.concat(decryptString(-714, -6692), decryptString(-729, 26324))); //-L -L
				if (!forMedia) {
					appendCurrencyCheck(databaseType, context, right, builder);
					forMedia = true;
				}
			} else if (decryptString(-719, -20222).equals(right.getAlias())) { //-L
				if (!hasJoinUser) {
					appendCurrencyCheck(databaseType, context, right, builder);
					hasJoinUser = true;
				}
			} else if (decryptString(-732, -10046).equals(right.getTableName())) { //-L
				// For one alias of this table the executor's visibility decides the filter: no
				// executor appends a fixed condition, full access or a usable permission condition
				// append the same open condition, otherwise the group key is set from permitted
				// names.
				if (decryptString(-730, -25189).equals(right.getAlias())) { //-L
					UserAssignment executor = resolveVisibilityContext(context, userVisibilityContext);
					if (executor == null) {
						builder.append(decryptString(-714, -6692)).append(decryptString(-728, -7055)); //-L -L
					}
					else if (executor.hasFullAccess())	{
						builder.append(decryptString(-714, -6692)).append(decryptString(-730, -25189)).append(decryptString(-712, 1860)); //-L
					}
					else
					{
						// User reports check VISIBLE_USER visibility and all other reports
						// VISIBLE_PARTICIPANT.
						ObjectType objectTypeId = rwd.getReportDefinition().isUserReport() ? ObjectType.VISIBLE_USER : ObjectType.VISIBLE_PARTICIPANT;									
						if (appendVisibility(rwd, context, objectTypeId, decryptString(-718, 29279), executor.getUserId())) { //-L
							builder.append(decryptString(-714, -6692)).append(decryptString(-730, -25189)).append(decryptString(-712, 1860)); //-L
						} else {
							// When neither a permission condition nor any permitted name is found,
							// the group key is set from an empty name set.
							if (!appendPermissionNames(rwd, context, decryptString(-730, -25189), executor.getUserId())) rwd.setGroupKey(SetFormatter.format(decryptString(-730, -25189) + decryptString(-708, 11684), Sets.<String>newHashSet())); //-L
						}
					}
				} else if (!forUnit) {
					builder.append(decryptString(-714, -6692)).append(decryptString(-713, -28440)); //-L -L
				}
			} else if (decryptString(-734, -22666).equals(right.getTableName())) {//-L
				builder.append(decryptString(-724, -6542)); //-L
			}
		}		
		return builder;
	}
	
	/**
	 * Prefers the resolver's assignment; with no resolver falls back to the context's own
	 * assignment, and returns null when the context is also null.
	 */
	public static UserAssignment resolveVisibilityContext(ReportContext context, ReportExecutorUserOrgVisibilityResolver userVisibilityContext) {
		return userVisibilityContext != null ? userVisibilityContext.getUserAssignment(context) : (context != null ? context.getUserAssignment() : null); 	
	}
	
	/**
	 * Adds a currency equality for the alias only when a context exists and multi-currency payment
	 * is off; otherwise appends nothing.
	 */
	private static final void appendCurrencyCheck(DatabaseType databaseType, final ReportContext context, ReportTable right, StringBuilder builder) {
		if (context != null && !context.getSettings().getPaymentSettings().isMultiCurrency()) {
			builder.append(decryptString(-714, -6692) + right.getAlias() + decryptString(-726, 29665) + CurrencyConstants.CURRENCY + decryptString(-723, -28808)); //-L -L -L
		}
	}
	
	/**
	 * Sets rwd's group key to field, an operator and the permitted-object condition, and returns
	 * true, only when a context exists and that condition is not blank.
	 */
	private static boolean appendVisibility(ReportWizardDAO rwd, ReportContext context, ObjectType objectTypeId, String field, String executor) {
		boolean retVal = false;
		if (context != null) {
			String permission = context.getPermissionService().getPermittedObjectPool(executor, context.getSession()).getCondition(objectTypeId);
			if (!Validate.isBlank(permission)) {
				rwd.setGroupKey(field + decryptString(-706, -2802) + permission + ""); //-L
				retVal = true;
			}
		}
		return retVal;
	}
	
	private static boolean appendPermissionNames(ReportWizardDAO rwd, ReportContext context, String field, String executor) {
		boolean retVal = false;
		if (context != null) {
			PermittedObjectPool permissionSet = context.getPermissionService().getPermittedObjectPool(executor, context.getSession());
			// Names are copied into a HashSet, so duplicates collapse before formatting and order
			// is not kept.
			Set<String> names = Sets.newHashSet(PermissionResolver.instance.getVisibleNames(context.getPermissionService(), context.getSession(), executor, permissionSet));
			if (!names.isEmpty()) {
				rwd.setGroupKey(SetFormatter.format(field + decryptString(-708, 11684), names)); //-L
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Static accessors used by the anonymous column formatter in appendJoin.
	 */
	static ReportTable leftTable(ReportJoiningDao dao) {
		return dao.left;
	}

	static ReportTable rightTable(ReportJoiningDao dao) {
		return dao.right;
	}
	// *****************************************************************
	//
	//  String decoding
	//
	// *****************************************************************

	private static final String[] ENCODED_TABLE;
	/**
	 * Lazily filled results of decryptString, indexed like the encoded table; a null slot means
	 * not yet decoded.
	 */
	private static final String[] DECODED_CACHE;

	// Unpacks the length-prefixed chunks of the two encoded literals into the string table.
	static {
		// Holds 31 entries; each decoded chunk takes the next slot in order.
		String[] table = new String[31];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		// The first chunk length is fixed; every later length is read from the character just
		// after the previous chunk, and pos starts at -1 because each pass first increments it to
		// skip that length character.
		int chunkLength = 11;
		int pos = -1;
		int key = 126;
		boolean lastLiteral = false;
		while (true) {
			pos++;
			// Each character is XORed with key ^ salt, the salt cycling over seven values by
			// position within the chunk; with key 126 and position 7 the salt is 9, giving a mask
			// of 126 ^ 9 = 119.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int salt;
				switch (i % 7) {
				case 0: salt = 9;   break;
				case 1: salt = 79;  break;
				case 2: salt = 87;  break;
				case 3: salt = 127; break;
				case 4: salt = 188; break;
				case 5: salt = 183; break;
				default: salt = 243; break;
				}
				chars[i] ^= key ^ salt;
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			// More input remains, so the character at pos gives the next chunk's length.
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			// After the second literal is finished the loop stops; after the first it switches to
			// the second literal with its own first chunk length of 17 and key 226.
			if (lastLiteral) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 17;
			pos = -1;
			key = 226;
			lastLiteral = true;
		}
		ENCODED_TABLE = table;
		DECODED_CACHE = new String[31];
		// These decodes must come after both arrays are assigned, because decryptString reads
		// them.
		DEFAULT_ALIAS = decryptString(-707, -12021); //-L
		UNUSED_TEXT = decryptString(-710, 22172); //-L
	}

	// Decodes the format used to render one column equality of a join.
	private static String decodeJoinPattern(String encoded) {
		// Each character is XORed with 211 and a salt cycling over seven values by position; the
		// result is interned and used as a String.format pattern.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int salt;
			switch (i % 7) {
			case 0: salt = 143; break;
			case 1: salt = 93;  break;
			case 2: salt = 236; break;
			case 3: salt = 216; break;
			case 4: salt = 32;  break;
			case 5: salt = 208; break;
			default: salt = 9;  break;
			}
			chars[i] ^= 211 ^ salt;
		}
		return new String(chars).intern();
	}

	/**
	 * Decodes table entry n ^ 0xfd3a (low 16 bits), caching it; e.g. n = -736 is 0xFD20 in 16
	 * bits, and 0xFD20 ^ 0xFD3A = 26, while n = -705 gives 5.
	 */
	private static final String decryptString(final int n, final int seed) {
		int cacheIdx = n ^ 0xfd3a;
		cacheIdx &= 0xffff;

		if (DECODED_CACHE[cacheIdx] == null) {
			char[] chars = ENCODED_TABLE[cacheIdx].toCharArray();
			// The low byte of the entry's first character selects a substitution value that is
			// subtracted from both key bytes below.
			int shift = (int)chars[0] & 0xff;
			switch (shift) {
			case 0:  shift = 124; break;
			case 1:  shift = 19;  break;
			case 2:  shift = 235; break;
			case 3:  shift = 91;  break;
			case 4:  shift = 28;  break;
			case 5:  shift = 81;  break;
			case 6:  shift = 51;  break;
			case 7:  shift = 79;  break;
			case 8:  shift = 158; break;
			case 9:  shift = 166; break;
			case 10: shift = 118; break;
			case 11: shift = 147; break;
			case 12: shift = 41;  break;
			case 13: shift = 189; break;
			case 14: shift = 0;   break;
			case 15: shift = 99;  break;
			case 16: shift = 216; break;
			case 17: shift = 152; break;
			case 18: shift = 8;   break;
			case 19: shift = 36;  break;
			case 20: shift = 123; break;
			case 21: shift = 98;  break;
			case 22: shift = 117; break;
			case 23: shift = 142; break;
			case 24: shift = 191; break;
			case 25: shift = 85;  break;
			case 26: shift = 69;  break;
			case 27: shift = 88;  break;
			case 28: shift = 132; break;
			case 29: shift = 173; break;
			case 30: shift = 162; break;
			case 31: shift = 29;  break;
			case 32: shift = 100; break;
			case 33: shift = 151; break;
			case 34: shift = 205; break;
			case 35: shift = 50;  break;
			case 36: shift = 131; break;
			case 37: shift = 140; break;
			case 38: shift = 68;  break;
			case 39: shift = 116; break;
			case 40: shift = 163; break;
			case 41: shift = 5;   break;
			case 42: shift = 86;  break;
			case 43: shift = 138; break;
			case 44: shift = 171; break;
			case 45: shift = 110; break;
			case 46: shift = 37;  break;
			case 47: shift = 26;  break;
			case 48: shift = 15;  break;
			case 49: shift = 66;  break;
			case 50: shift = 242; break;
			case 51: shift = 49;  break;
			case 52: shift = 226; break;
			case 53: shift = 38;  break;
			case 54: shift = 61;  break;
			case 55: shift = 248; break;
			case 56: shift = 58;  break;
			case 57: shift = 172; break;
			case 58: shift = 195; break;
			case 59: shift = 229; break;
			case 60: shift = 137; break;
			case 61: shift = 181; break;
			case 62: shift = 247; break;
			case 63: shift = 208; break;
			case 64: shift = 121; break;
			case 65: shift = 64;  break;
			case 66: shift = 190; break;
			case 67: shift = 168; break;
			case 68: shift = 112; break;
			case 69: shift = 136; break;
			case 70: shift = 179; break;
			case 71: shift = 232; break;
			case 72: shift = 13;  break;
			case 73: shift = 32;  break;
			case 74: shift = 186; break;
			case 75: shift = 134; break;
			case 76: shift = 164; break;
			case 77: shift = 214; break;
			case 78: shift = 217; break;
			case 79: shift = 253; break;
			case 80: shift = 238; break;
			case 81: shift = 127; break;
			case 82: shift = 33;  break;
			case 83: shift = 194; break;
			case 84: shift = 59;  break;
			case 85: shift = 10;  break;
			case 86: shift = 204; break;
			case 87: shift = 174; break;
			case 88: shift = 57;  break;
			case 89: shift = 215; break;
			case 90: shift = 170; break;
			case 91: shift = 70;  break;
			case 92: shift = 12;  break;
			case 93: shift = 149; break;
			case 94: shift = 213; break;
			case 95: shift = 243; break;
			case 96: shift = 244; break;
			case 97: shift = 212; break;
			case 98: shift = 77;  break;
			case 99: shift = 156; break;
			case 100: shift = 153; break;
			case 101: shift = 157; break;
			case 102: shift = 219; break;
			case 103: shift = 255; break;
			case 104: shift = 160; break;
			case 105: shift = 75;  break;
			case 106: shift = 93;  break;
			case 107: shift = 18;  break;
			case 108: shift = 143; break;
			case 109: shift = 221; break;
			case 110: shift = 105; break;
			case 111: shift = 53;  break;
			case 112: shift = 23;  break;
			case 113: shift = 178; break;
			case 114: shift = 220; break;
			case 115: shift = 211; break;
			case 116: shift = 9;  break;
			case 117: shift = 130;  break;
			case 118: shift = 161;  break;
			case 119: shift = 24;  break;
			case 120: shift = 72;  break;
			case 121: shift = 148;  break;
			case 122: shift = 109;  break;
			case 123: shift = 150;  break;
			case 124: shift = 89;  break;
			case 125: shift = 234;  break;
			case 126: shift = 246;  break;
			case 127: shift = 210;  break;
			case 128: shift = 185;  break;
			case 129: shift = 254;  break;
			case 130: shift = 240;  break;
			case 131: shift = 92;  break;
			case 132: shift = 200;  break;
			case 133: shift = 47;  break;
			case 134: shift = 35;  break;
			case 135: shift = 241;  break;
			case 136: shift = 175;  break;
			case 137: shift = 146;  break;
			case 138: shift = 228;  break;
			case 139: shift = 30;  break;
			case 140: shift = 218;  break;
			case 141: shift = 113;  break;
			case 142: shift = 154;  break;
			case 143: shift = 231;  break;
			case 144: shift = 20;  break;
			case 145: shift = 31;  break;
			case 146: shift = 22;  break;
			case 147: shift = 55;  break;
			case 148: shift = 21;  break;
			case 149: shift = 233;  break;
			case 150: shift = 199;  break;
			case 151: shift = 139;  break;
			case 152: shift = 245;  break;
			case 153: shift = 197;  break;
			case 154: shift = 202;  break;
			case 155: shift = 223;  break;
			case 156: shift = 188;  break;
			case 157: shift = 106;  break;
			case 158: shift = 207;  break;
			case 159: shift = 128;  break;
			case 160: shift = 103;  break;
			case 161: shift = 71;  break;
			case 162: shift = 90;  break;
			case 163: shift = 101;  break;
			case 164: shift = 180;  break;
			case 165: shift = 3;  break;
			case 166: shift = 43;  break;
			case 167: shift = 14;  break;
			case 168: shift = 126;  break;
			case 169: shift = 145;  break;
			case 170: shift = 206;  break;
			case 171: shift = 114;  break;
			case 172: shift = 2;  break;
			case 173: shift = 111;  break;
			case 174: shift = 52;  break;
			case 175: shift = 80;  break;
			case 176: shift = 87;  break;
			case 177: shift = 1;  break;
			case 178: shift = 236;  break;
			case 179: shift = 67;  break;
			case 180: shift = 102;  break;
			case 181: shift = 167;  break;
			case 182: shift = 250;  break;
			case 183: shift = 129;  break;
			case 184: shift = 97;  break;
			case 185: shift = 78;  break;
			case 186: shift = 11;  break;
			case 187: shift = 224;  break;
			case 188: shift = 45;  break;
			case 189: shift = 184;  break;
			case 190: shift = 39;  break;
			case 191: shift = 48;  break;
			case 192: shift = 107;  break;
			case 193: shift = 120;  break;
			case 194: shift = 6;  break;
			case 195: shift = 187;  break;
			case 196: shift = 165;  break;
			case 197: shift = 54;  break;
			case 198: shift = 133;  break;
			case 199: shift = 201;  break;
			case 200: shift = 125;  break;
			case 201: shift = 60;  break;
			case 202: shift = 42;  break;
			case 203: shift = 135;  break;
			case 204: shift = 46;  break;
			case 205: shift = 177;  break;
			case 206: shift = 169;  break;
			case 207: shift = 222;  break;
			case 208: shift = 227;  break;
			case 209: shift = 73;  break;
			case 210: shift = 141;  break;
			case 211: shift = 155;  break;
			case 212: shift = 94;  break;
			case 213: shift = 83;  break;
			case 214: shift = 122;  break;
			case 215: shift = 249;  break;
			case 216: shift = 65;  break;
			case 217: shift = 251;  break;
			case 218: shift = 95;  break;
			case 219: shift = 34;  break;
			case 220: shift = 119;  break;
			case 221: shift = 16;  break;
			case 222: shift = 56;  break;
			case 223: shift = 159;  break;
			case 224: shift = 203;  break;
			case 225: shift = 196;  break;
			case 226: shift = 237;  break;
			case 227: shift = 192;  break;
			case 228: shift = 82;  break;
			case 229: shift = 225;  break;
			case 230: shift = 84;  break;
			case 231: shift = 104;  break;
			case 232: shift = 230;  break;
			case 233: shift = 115;  break;
			case 234: shift = 27;  break;
			case 235: shift = 193;  break;
			case 236: shift = 252;  break;
			case 237: shift = 40;  break;
			case 238: shift = 239;  break;
			case 239: shift = 44;  break;
			case 240: shift = 198;  break;
			case 241: shift = 25;  break;
			case 242: shift = 96;  break;
			case 243: shift = 74;  break;
			case 244: shift = 183;  break;
			case 245: shift = 62;  break;
			case 246: shift = 182;  break;
			case 247: shift = 176;  break;
			case 248: shift = 144;  break;
			case 249: shift = 7;  break;
			case 250: shift = 4;  break;
			case 251: shift = 63;  break;
			case 252: shift = 76;  break;
			case 253: shift = 108;  break;
			case 254: shift = 17;  break;
			default: shift = 209;  break;
			}

			// The seed's low byte minus the substitution, wrapped into 0..255, starts the
			// even-position key: seed 9243 is 0x241B, low byte 27, so a substitution of 30 gives
			// 27 - 30 + 256 = 253.
			int chunk = ((int)seed & 0xff);
			int mask = chunk - shift;
			if (mask < 0) mask = mask + 256;

			// Masking to 16 bits before shifting keeps negative seeds in range: -1616 becomes
			// 0xF9B0, so this byte is 249 and the low byte above is 176.
			int keyByte = ((int)((seed&0xffff) >>> 8) & 0xff);
			int data = keyByte - shift;
			if (data < 0) data = data + 256;

			// Even and odd positions use separate running keys; after each XOR the key is rotated
			// left by five bits within a byte and mixed with the decoded character, so every later
			// character depends on all earlier ones.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] ^= mask;
					// Rotation example: 8 is 00001000, and (8 << 5) | (8 >>> 3) is 257, whose low
					// byte is 1 before mixing with the character.
					int t = (mask << 5) | (mask >>> 3);
					mask = (t ^ chars[i]) & 0xff;
				} else {
					chars[i] ^= data;
					data = (((data << 5) | (data >>> 3)) ^ chars[i]) & 0xff;
				}
			}
			// Interned so equal decoded strings share one instance; later calls with the same n
			// return this cached value and ignore the seed.
			DECODED_CACHE[cacheIdx] = new String(chars).intern();
		}
		return DECODED_CACHE[cacheIdx];
	}

}
