/*
 * Builds the table-and-join text of a report query from a path of tables, and stores a set of
 * table aliases per id in a database table. buildJoinSql walks the path in order. A step with no
 * joining writes a bare table. Each other step asks its ReportJoiningDao to append a join whose
 * conditions pair every column name the two tables share. During the walk it also adds currency
 * filters and visibility or permission conditions for certain tables, some of them stored on the
 * wizard instead of in the query. Most keywords and names come from a string table that
 * decodeString decodes on first use.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.user.User;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.Query2;
import com.lorlator.db.params.StringParam;
import com.lorlator.loader.DefaultPolicyResolver;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.DaoUtil;
import com.lorlator.newreports.ReportContext;
import com.lorlator.payment.PaymentConstants;
import com.lorlator.util.Pair;
import com.lorlator.util.StringUtil;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ReportJoiningDao {
    /**
     * The two tables this join links. commonColumnNames intersects their column-name key sets, and
     * equals and hashCode compare both of them by position.
     */
    private final ReportTable leftTable;
    private final ReportTable rightTable;
    
    public ReportJoiningDao(ReportTable leftTable, ReportTable rightTable) {
        super();
        this.leftTable = leftTable;
        this.rightTable = rightTable;
    }

    /**
     * Runs createTemporaryTable for id, then inserts one row per table, with id as parameter 1 and
     * the table alias as parameter 2. An empty set leaves only the table-creation step. Any
     * SQLException is rethrown as a RuntimeException.
     */
    static final void insertTableLinks(Connection conn, String id, Set<ReportTable> tables) {
        createTemporaryTable(conn, id);
        try {
            // One prepared statement is reused for every table and closed in the finally block,
            // even if an insert fails partway.
            PreparedStatement pst = conn.prepareStatement(decodeString(-4204, -21787));
            try {
                for (ReportTable table : tables) {
                    pst.setString(1, id);
                    pst.setString(2, table.getAlias());
                    // Each table costs one executeUpdate call, with no batching, so n tables mean
                    // n round trips.
                    pst.executeUpdate();
                }
            } finally {
                pst.close();
            }
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the aliases stored for id and maps each one to a ReportTable through
     * ReportWizardManager.getTable. A null column value becomes an empty string before the lookup.
     * Aliases with no matching table are dropped silently instead of failing.
     */
    static final Set<ReportTable> loadTables(Connection conn, String id) {
        try {
            Set<ReportTable> tables = new HashSet<ReportTable>();
            decodeString(-4216, -21388);
            PreparedStatement pst = conn.prepareStatement(decodeString(-4216, -21388));
            try {
                pst.setString(1, id);
                ResultSet rs = pst.executeQuery();
                try {
                    while(rs.next()) {
                        ReportTable table = ReportWizardManager.getTable(StringUtil.defaultString(rs.getString(1), ""));
                        if (table != null) 
                            tables.add(table);
                    }
                    // The nested finally blocks close the result set and then the statement, even
                    // on this early return.
                    return tables;
                } finally {
                    rs.close();
                }
            } finally {
                pst.close();
            }
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs a single Query2 on the caller's connection, built from two table strings with id as its
     * only parameter. insertTableLinks calls it before any insert.
     */
    static final void createTemporaryTable(Connection conn, String id) {
        decodeString(-4195, -16067);
        new Query2(decodeString(-4201, 10288), decodeString(-4195, -16067), new StringParam(id)).execute(conn);
    }

    /**
     * Appends one join of targetTable: a prefix, the join keyword, the table name, a space, the
     * alias, the database-specific table suffix, an opening string, the column conditions, and
     * then both table descriptions. The conditions and descriptions always come from this object's
     * own left and right tables, not from targetTable.
     */
    private final void appendJoinClause(StringBuilder result, ReportTable targetTable, Set<ReportTable> filterTables, DatabaseType dbType) {                                                
        // Default join keyword, kept unless the test below swaps it.
        String joinType = decodeString(-4211, -26376);
        String schema = dbType.tableSuffix();

        // The keyword is swapped only when the target's table name differs from one fixed name
        // (compared ignoring case) and the target is among the filter tables. toString passes an
        // empty set, so it always keeps the default.
        if (!decodeString(-4218, -12464).equalsIgnoreCase(targetTable.getTableName()) 
              && filterTables.contains(targetTable)) {
            // This is the same string table entry that the static block stores in joinKeyword.
            joinType = decodeString(-4214, 26747);

        }

        result
            .append(decodeString(-4208, 9536)).append(joinType).append(targetTable.getTableName())
            .append(" ").append(targetTable.getAlias()).append(schema)
            .append(decodeString(-4221, 13432));

        // Add all the links between the two sources
        Joiner.on(decodeString(-4217, -6957)).appendTo(result, Iterables.transform(commonColumnNames(),
                new ReportJoiningDao$1(this)));

        // Add the table description
        appendTableDescriptions(result, leftTable, rightTable);
    }

    /**
     * Returns a live Guava view, not a copy. It reflects later changes to either table's column
     * maps, and it iterates in the left key set's order, which sets the order of the join
     * conditions.
     */
    public Sets.SetView<String> commonColumnNames() {
        return Sets.intersection(this.leftTable.getColumns().keySet(), this.rightTable.getColumns().keySet());
    }

    /**
     * Each non-blank description is appended after the same prefix string, the left one first. The
     * parameters shadow the fields, but appendJoinClause passes the fields themselves.
     */
    private void appendTableDescriptions(StringBuilder result, ReportTable leftTable, ReportTable rightTable) {
        if (!Validate.isBlank(leftTable.getDescription()))
            result.append(decodeString(-4219, 2699)).append(leftTable.getDescription());
        if (!Validate.isBlank(rightTable.getDescription()))
            result.append(decodeString(-4219, 2699)).append(rightTable.getDescription());
    }

    /**
     * Two joinings are equal only when the left tables match and the right tables match, so
     * swapping the two tables gives an unequal object. hashCode hashes the same two fields in the
     * same order, which keeps it consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ReportJoiningDao))
            return false;
        ReportJoiningDao other = (ReportJoiningDao) obj;
        if (!Objects.equals(this.leftTable, other.leftTable))
            return false;
        if (!Objects.equals(this.rightTable, other.rightTable))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.leftTable, this.rightTable);
    }

    /**
     * Renders the join as SQL Server text, with the left table as the target and no filter tables,
     * so the default join keyword is always used.
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        this.appendJoinClause(result, this.leftTable, new HashSet<ReportTable>(), DatabaseType.SQL_SERVER);
        return result.toString();
    }
    
    /**
     * Works in three phases. It scans every criteria value to set three flags and choose a
     * visibility resolver. It then resets the wizard's extra condition to an empty string. Finally
     * it walks the path and appends to a new builder. The flags record filters the criteria
     * already supply, so the walk does not add them a second time. The wizard is changed as a side
     * effect: branches in the walk may set its extra condition again.
     */
    public static StringBuilder buildJoinSql(final ReportWizardDAO wizard, List<Pair<ReportTable, ReportJoiningDao>> pathToTargetTable, DatabaseType dbType, ReportContext context) {
        StringBuilder query = new StringBuilder();
        
        Set<ReportTable> criteriaTables = wizard.getCriteriaTables();
         
        boolean permissions = false;
        boolean currency = false;
        boolean owners = false;
        
        // Default resolver. If any criteria value equals one fixed string, the owner resolver
        // replaces it and stays in place for the rest of the scan.
        ReportExecutorUserOrgVisibilityResolver visibilityResolver = new ReportExecutorUserOrgVisibilityUserResolver();
        
        for (ReportCriteriaValue reportCriteriaValue : wizard.getCriteriaValues()) {
            
            // permissions is set by a criterion on the fixed table name with one of two column
            // names. It later stops the extra condition that is appended for the other aliases of
            // that table.
            if (decodeString(-4218, -12464).equals(reportCriteriaValue.getColumn().getTable().getTableName()) && (decodeString(-4205, 28027)
                        .equals(reportCriteriaValue.getColumn().name)
                    || decodeString(-4206, 26578).equals(reportCriteriaValue.getColumn().name))) {
                permissions = true;
            }

            // The currency and owners flags test the same column name but two different table
            // aliases. Each flag stops appendCurrency for its own alias during the walk.
            if (decodeString(-4215, -11164)
                    .equals(reportCriteriaValue.getColumn().getTable().getAlias()) && decodeString(-4200, -18806).equals(reportCriteriaValue.getColumn().name)) {
                currency = true;
            }
            
            if (decodeString(-4224, 8062)
                    .equals(reportCriteriaValue.getColumn().getTable().getAlias()) && decodeString(-4200, -18806).equals(reportCriteriaValue.getColumn().name)) {
                owners = true;
            }
            
            if (decodeString(-4223, 8075).equals(reportCriteriaValue.getValue())) {
            	visibilityResolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
            }
        }
        
        // clear the extra condition
        wizard.setExtraCondition("");
        
        // Steps are handled in list order. Each pair holds the table to add and the joining that
        // links it. A null joining writes a bare table, so the first entry normally supplies the
        // base table.
        for (Pair<ReportTable, ReportJoiningDao> pathToTable : pathToTargetTable) {
            ReportTable targetTable = pathToTable.getFirst();
            ReportJoiningDao joining = pathToTable.getSecond();
            
            if (joining == null) {
                // A bare table is a leading space, the table name, a space and the alias, with no
                // join keyword and no table suffix.
                query.append(" ").append(targetTable.getTableName()).append(" ").append(targetTable.getAlias());
            } else {
                joining.appendJoinClause(query, targetTable, criteriaTables, dbType);
                
                // For the first special alias, a condition built by dbType.formatCondition is
                // always appended. The currency filter is added at most once per call, and only if
                // no criterion already covers it.
                if (decodeString(-4215, -11164).equals(targetTable.getAlias())) {
                	query.append(dbType.formatCondition(decodeString(-4219, 2699), decodeString(-4193, -17364)));
                	
                	if (!currency) {
                		appendCurrency(dbType, context, targetTable, query);
                		currency = true;
                	}
                } else if (decodeString(-4224, 8062).equals(targetTable.getAlias())) {
                	if (!owners) {
                		appendCurrency(dbType, context, targetTable, query);
                		owners = true;
                	}
                } else if (decodeString(-4218, -12464).equals(targetTable.getTableName())) {
                	if (decodeString(-4197, -13950).equals(targetTable.getAlias())) {

                		// visibilityResolver is never null here, so resolveUser always calls the
                		// resolver and never falls back to the context's user.
                		final User user = resolveUser(context, visibilityResolver);

                		// With no resolved user, a fixed condition is appended. A restricted user
                		// gets the alias followed by a fixed suffix.
                		if (user == null) {
                			query
                				.append(decodeString(-4219, 2699))
                				.append(decodeString(-4207, -5755));
                		} else if (user.isRestricted()) {
                			query
                				.append(decodeString(-4219, 2699))
                				.append(decodeString(-4197, -13950))
                				.append(decodeString(-4199, 26897));
                		} else {
                			// Whether the report definition is user based decides which visibility
                			// edge is read from the permitted object pool.
                			final ObjectType visibility = wizard.getDefinition().isUserBased()
                					? ObjectType.VISIBLE_USER
                							: ObjectType.VISIBLE_PARTICIPANT;

                			// Three checks run in order. First the visibility id list: if it is
                			// non-empty, it is stored on the wizard and the query also gets the
                			// alias condition. Otherwise come the permitted names from the policy
                			// resolver, which are stored on the wizard. If both are empty, the
                			// last branch runs.
                			boolean hasParticipants = addVisibilityCriteria(wizard, context, visibility, decodeString(-4202, 8355), user.getUsername());

                			if (hasParticipants) {
                				query
                					.append(decodeString(-4219, 2699))
                					.append(decodeString(-4197, -13950))
                					.append(decodeString(-4199, 26897));
                			}
                			else if (addPermittedObjectCriteria(wizard, context, decodeString(-4197, -13950), user.getUsername())) {
                				// Do nothing
                			}
                			else {
                				// Nothing is permitted, so the wizard stores an IN condition on
                				// the alias built from an empty set. The SQL that results depends
                				// on DaoUtil.inCondition.
                				wizard.setExtraCondition(DaoUtil.inCondition(decodeString(-4197, -13950) + decodeString(-4209, -11183), Sets.<String>newHashSet()));
                			}
                		}
                	} else if (!permissions) {
                		query
                			.append(decodeString(-4219, 2699))
                			.append(decodeString(-4198, 22109));
                	}
                } else if (decodeString(-4210, 11081).equals(targetTable.getTableName())) {
                	// A second fixed table name gets a fixed string appended, with no flag check.
                	query.append(decodeString(-4203, -4097));
                }

            }
        }

        return query;
    }
    
    /**
     * Prefers the resolver and uses the context's user only when the resolver is null. With both
     * null it returns null, and buildJoinSql treats that as no user.
     */
    public static User resolveUser(ReportContext context, ReportExecutorUserOrgVisibilityResolver visibilityResolver) {
    	User user = null;
    	
    	if (visibilityResolver != null) {
			user = visibilityResolver.resolve(context);
		}
		else if (context != null) {
			user = context.getUser();
		}
    	
    	return user;
    }
    
    /**
     * Adds a condition on targetTable's alias, with PaymentConstants.CURRENCY placed between two
     * fixed strings. This happens only when a context exists and its payment settings are not
     * multi-currency. A null context adds nothing.
     */
    private final static void appendCurrency(DatabaseType dbType, ReportContext context, ReportTable targetTable, final StringBuilder query) {
    	if (context != null && !context.getSettings().getPaymentSettings().isMultiCurrency()) {
    		query.append(
    				decodeString(-4219, 2699)
    					+ targetTable.getAlias()
    					+ decodeString(-4196, -14855)
    					+ PaymentConstants.CURRENCY
    					+ decodeString(-4220, -22222)
    					);
    	}
    }

	/**
	 * Gets the permitted object pool for username from the context's permission service and turns
	 * it into an id list for the given edge. A non-blank list is stored on the wizard as the
	 * alias, a fixed operator string and the ids, and the method returns true. A null context or a
	 * blank list leaves the wizard unchanged and returns false.
	 */
	private static boolean addVisibilityCriteria(final ReportWizardDAO wizard, ReportContext context, final ObjectType visibilityEdge, String alias, final String username) {
		boolean addVisibilityCriteria = false;
		
		if (context != null) {
			final String children = context
					.getPermissionService()
					.getPermittedObjectPool(username, context.getConnection())
					.toIdList(visibilityEdge);
			
			if (!Validate.isBlank(children)) {
				wizard.setExtraCondition(alias + decodeString(-4194, 10602) + children + "");
				addVisibilityCriteria = true;
			}
		}
		
		return addVisibilityCriteria;
	}
	
	/**
	 * Collects into a set the names that DefaultPolicyResolver lists for username from the pool. A
	 * non-empty set becomes an IN condition on the alias plus a fixed suffix, stored on the
	 * wizard. If the context is null or nothing is permitted, it returns false and leaves the
	 * wizard unchanged.
	 */
	private static boolean addPermittedObjectCriteria(final ReportWizardDAO wizard, ReportContext context, String alias, final String username) {
		boolean addPermittedObjects = false;

		if (context != null) {
			final PermittedObjectPool pool = context
					.getPermissionService()
					.getPermittedObjectPool(username, context.getConnection());
			
			final Set<String> permitted = Sets.newHashSet(
					DefaultPolicyResolver.instance.listNames(
							context.getPermissionService(),
							context.getConnection(),
							username,
							pool));
			
			if (!permitted.isEmpty()) {
				wizard.setExtraCondition(
						DaoUtil.inCondition(alias + decodeString(-4209, -11183), permitted));
				addPermittedObjects = true;
			}
		}

		return addPermittedObjects;
	}

    // Decodes and caches an entry of the string table
    private static String decodeString(int key, int salt) {
        // The 0xffff mask keeps the slot non-negative. A key whose slot is 31 or more throws
        // ArrayIndexOutOfBoundsException, because both arrays have 31 entries.
        int slot = (key ^ 0xffffef93) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            // The low byte of the entry's first character picks one switch case, and its byte
            // becomes xor. Values with no case use 0.
            int i = (int)chars[0] & 0xFF;

            int xor;
            switch (i) {
                case 0: xor = 190; break;
                case 1: xor = 21; break;
                case 2: xor = 25; break;
                case 3: xor = 200; break;
                case 4: xor = 244; break;
                case 5: xor = 228; break;
                case 6: xor = 24; break;
                case 7: xor = 234; break;
                case 8: xor = 30; break;
                case 9: xor = 251; break;
                case 10: xor = 16; break;
                case 11: xor = 138; break;
                case 12: xor = 112; break;
                case 13: xor = 171; break;
                case 14: xor = 19; break;
                case 15: xor = 145; break;
                case 16: xor = 242; break;
                case 17: xor = 111; break;
                case 18: xor = 31; break;
                case 19: xor = 60; break;
                case 20: xor = 8; break;
                case 21: xor = 187; break;
                case 22: xor = 164; break;
                case 23: xor = 133; break;
                case 24: xor = 219; break;
                case 25: xor = 11; break;
                case 26: xor = 238; break;
                case 27: xor = 7; break;
                case 28: xor = 180; break;
                case 29: xor = 126; break;
                case 30: xor = 153; break;
                case 31: xor = 40; break;
                case 32: xor = 108; break;
                case 33: xor = 247; break;
                case 34: xor = 222; break;
                case 35: xor = 57; break;
                case 36: xor = 102; break;
                case 37: xor = 183; break;
                case 38: xor = 47; break;
                case 39: xor = 6; break;
                case 40: xor = 186; break;
                case 41: xor = 104; break;
                case 42: xor = 81; break;
                case 43: xor = 206; break;
                case 44: xor = 97; break;
                case 45: xor = 48; break;
                case 46: xor = 241; break;
                case 47: xor = 106; break;
                case 48: xor = 17; break;
                case 49: xor = 141; break;
                case 50: xor = 61; break;
                case 51: xor = 144; break;
                case 52: xor = 89; break;
                case 53: xor = 94; break;
                case 54: xor = 155; break;
                case 55: xor = 72; break;
                case 56: xor = 84; break;
                case 57: xor = 114; break;
                case 58: xor = 109; break;
                case 59: xor = 166; break;
                case 60: xor = 64; break;
                case 61: xor = 36; break;
                case 62: xor = 121; break;
                case 63: xor = 174; break;
                case 64: xor = 254; break;
                case 65: xor = 218; break;
                case 66: xor = 4; break;
                case 67: xor = 23; break;
                case 68: xor = 143; break;
                case 69: xor = 95; break;
                case 70: xor = 63; break;
                case 71: xor = 41; break;
                case 72: xor = 34; break;
                case 73: xor = 227; break;
                case 74: xor = 212; break;
                case 75: xor = 211; break;
                case 76: xor = 239; break;
                case 77: xor = 129; break;
                case 78: xor = 88; break;
                case 79: xor = 207; break;
                case 80: xor = 134; break;
                case 81: xor = 130; break;
                case 82: xor = 68; break;
                case 83: xor = 93; break;
                case 84: xor = 231; break;
                case 85: xor = 201; break;
                case 86: xor = 236; break;
                case 87: xor = 255; break;
                case 88: xor = 79; break;
                case 89: xor = 5; break;
                case 90: xor = 139; break;
                case 91: xor = 150; break;
                case 92: xor = 51; break;
                case 93: xor = 101; break;
                case 94: xor = 151; break;
                case 95: xor = 52; break;
                case 96: xor = 191; break;
                case 97: xor = 26; break;
                case 98: xor = 117; break;
                case 99: xor = 225; break;
                case 100: xor = 12; break;
                case 101: xor = 210; break;
                case 102: xor = 160; break;
                case 103: xor = 49; break;
                case 104: xor = 28; break;
                case 105: xor = 45; break;
                case 106: xor = 246; break;
                case 107: xor = 156; break;
                case 108: xor = 188; break;
                case 109: xor = 76; break;
                case 110: xor = 158; break;
                case 111: xor = 173; break;
                case 112: xor = 131; break;
                case 113: xor = 163; break;
                case 114: xor = 100; break;
                case 115: xor = 96; break;
                case 116: xor = 116; break;
                case 117: xor = 9; break;
                case 118: xor = 71; break;
                case 119: xor = 249; break;
                case 120: xor = 37; break;
                case 121: xor = 85; break;
                case 122: xor = 213; break;
                case 123: xor = 203; break;
                case 124: xor = 67; break;
                case 125: xor = 50; break;
                case 126: xor = 1; break;
                case 127: xor = 15; break;
                case 128: xor = 38; break;
                case 129: xor = 221; break;
                case 130: xor = 103; break;
                case 131: xor = 165; break;
                case 132: xor = 209; break;
                case 133: xor = 232; break;
                case 134: xor = 195; break;
                case 135: xor = 168; break;
                case 136: xor = 161; break;
                case 137: xor = 223; break;
                case 138: xor = 167; break;
                case 139: xor = 178; break;
                case 140: xor = 80; break;
                case 141: xor = 78; break;
                case 142: xor = 42; break;
                case 143: xor = 250; break;
                case 144: xor = 149; break;
                case 145: xor = 92; break;
                case 146: xor = 172; break;
                case 147: xor = 66; break;
                case 148: xor = 125; break;
                case 149: xor = 216; break;
                case 150: xor = 69; break;
                case 151: xor = 146; break;
                case 152: xor = 18; break;
                case 153: xor = 230; break;
                case 154: xor = 248; break;
                case 155: xor = 27; break;
                case 156: xor = 205; break;
                case 157: xor = 157; break;
                case 158: xor = 20; break;
                case 159: xor = 199; break;
                case 160: xor = 189; break;
                case 161: xor = 229; break;
                case 162: xor = 237; break;
                case 163: xor = 91; break;
                case 164: xor = 83; break;
                case 165: xor = 162; break;
                case 166: xor = 137; break;
                case 167: xor = 196; break;
                case 168: xor = 3; break;
                case 169: xor = 198; break;
                case 170: xor = 115; break;
                case 171: xor = 127; break;
                case 172: xor = 252; break;
                case 173: xor = 70; break;
                case 174: xor = 176; break;
                case 175: xor = 184; break;
                case 176: xor = 46; break;
                case 177: xor = 204; break;
                case 178: xor = 54; break;
                case 179: xor = 185; break;
                case 180: xor = 29; break;
                case 181: xor = 73; break;
                case 182: xor = 128; break;
                case 183: xor = 135; break;
                case 184: xor = 140; break;
                case 185: xor = 136; break;
                case 186: xor = 110; break;
                case 187: xor = 105; break;
                case 188: xor = 220; break;
                case 189: xor = 33; break;
                case 190: xor = 107; break;
                case 191: xor = 14; break;
                case 192: xor = 118; break;
                case 193: xor = 119; break;
                case 194: xor = 182; break;
                case 195: xor = 154; break;
                case 196: xor = 43; break;
                case 197: xor = 86; break;
                case 198: xor = 22; break;
                case 199: xor = 148; break;
                case 200: xor = 90; break;
                case 201: xor = 197; break;
                case 202: xor = 226; break;
                case 203: xor = 44; break;
                case 204: xor = 181; break;
                case 205: xor = 192; break;
                case 206: xor = 39; break;
                case 207: xor = 142; break;
                case 208: xor = 193; break;
                case 209: xor = 215; break;
                case 210: xor = 159; break;
                case 211: xor = 87; break;
                case 212: xor = 77; break;
                case 213: xor = 10; break;
                case 214: xor = 217; break;
                case 215: xor = 240; break;
                case 216: xor = 147; break;
                case 217: xor = 152; break;
                case 218: xor = 177; break;
                case 219: xor = 169; break;
                case 220: xor = 98; break;
                case 221: xor = 253; break;
                case 222: xor = 65; break;
                case 223: xor = 62; break;
                case 224: xor = 235; break;
                case 225: xor = 123; break;
                case 226: xor = 124; break;
                case 227: xor = 59; break;
                case 228: xor = 32; break;
                case 229: xor = 175; break;
                case 230: xor = 179; break;
                case 231: xor = 170; break;
                case 232: xor = 120; break;
                case 233: xor = 233; break;
                case 234: xor = 243; break;
                case 235: xor = 55; break;
                case 236: xor = 56; break;
                case 237: xor = 74; break;
                case 238: xor = 224; break;
                case 239: xor = 132; break;
                case 240: xor = 35; break;
                case 241: xor = 58; break;
                case 242: xor = 202; break;
                case 243: xor = 53; break;
                case 244: xor = 2; break;
                case 245: xor = 214; break;
                case 246: xor = 245; break;
                case 247: xor = 75; break;
                case 248: xor = 82; break;
                case 249: xor = 113; break;
                case 250: xor = 99; break;
                case 251: xor = 13; break;
                case 252: xor = 208; break;
                case 253: xor = 122; break;
                case 254: xor = 194; break;
                default: xor = 0;
            }
            // Two starting keys: the low byte of salt and the high byte of salt, each reduced by
            // xor and wrapped into 0..255. For example, a low byte of 16 with xor 30 gives -14,
            // which wraps to 242.
            i = salt & 0xFF;
            i -= xor;
            if (i < 0) i += 256;
            int j = (salt & 0xFFFF & 0xFF00) >>> 8;
            j -= xor;
            if (j < 0) j += 256;

            // The xor variable is reused as the loop index once its byte has been used in the two
            // keys above.
            for (xor = 0; xor < chars.length; xor++) {
                // Even positions use i and odd positions use j. After each character, its key
                // becomes its 8-bit right rotation by 3, XORed with the decoded character. Each
                // character therefore depends on every earlier character at the same parity.
                chars[xor] ^= xor % 2 == 0 ? i : j;
                if (xor % 2 == 0)
                    i = ((i >>> 3 | i << 5) ^ (int)chars[xor]) & 0xFF;
                else
                    j = ((j >>> 3 | j << 5) ^ (int)chars[xor]) & 0xFF;
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
    
    /**
     * Package-level static access to the private left and right tables.
     */
    static ReportTable getLeftTable(ReportJoiningDao joiningDao) {
        return joiningDao.leftTable;
    }

    static ReportTable getRightTable(ReportJoiningDao joiningDao) {
        return joiningDao.rightTable;
    }

    /**
     * encodedStrings holds the 31 entries built by the static block. decodedStrings is a cache of
     * the same size that decodeString fills; a slot stays null until it is first used.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the string table from length-prefixed chunks
    static {
        String[] strings = new String[31];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 5;
        int seed = 146;
        boolean lastPart = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: key = 192; break;
                    case 1: key = 35; break;
                    case 2: key = 53; break;
                    case 3: key = 143; break;
                    case 4: key = 217; break;
                    case 5: key = 83; break;
                    default: key = 34;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 7;
            position = -1;
            seed = 4;
            lastPart = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[31];
        // These two fields are assigned last because decodeString needs both arrays to exist
        // already. Calling it any earlier in this block would fail on a null array.
        joinKeyword = decodeString(-4214, 26747);
        encodedTableKeyword = decodeString(-4222, -8497);
    }

    private static final String joinKeyword, encodedTableKeyword;
}
