/*
 * Runs the JDBC reads and writes behind test-pool permissions and a tree of PermissionChecker rows
 * linked by parent id, and takes every SQL text and every first QueryRunner argument from decode.
 * Ordered id lists for each pooled key are written by deleteByKey followed by insertEntries and
 * read back by queryIds, which pads them with -1. collectAncestors walks parent ids up to the root
 * and feeds resetTree, hasAccess and filterPermitted, which look up each ancestor's key in the
 * maps of a PermissionManager. Private row mappers turn result-set rows into PermissionChecker
 * objects, lists or maps. The static block fills ENCODED before any query method can call decode,
 * which caches each text in DECODED.
 */
package com.lorlator.appl.ar.permissions;

import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.IntValue;
import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.assessment.PermissionChecker;
import com.lorlator.appl.assessment.ValueCodec;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.DuplicateIdException;
import com.lorlator.core.DuplicateNameException;
import com.lorlator.dao.Placeholders;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.util.LocaleUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PermissionDao {

	// XOR masks applied while unpacking the encoded text table
	private static final int[] UNPACK_MASKS = {157, 144, 157, 8, 117, 28, 11};

	// Start values for decoding, selected by the first character of an encoded entry
	private static final int[] SEED_TABLE = {
			205, 238, 29, 39, 91, 59, 243, 31, 7, 57,
			75, 160, 79, 18, 4, 74, 117, 64, 150, 23,
			80, 115, 155, 21, 224, 246, 141, 98, 33, 8,
			94, 104, 112, 153, 68, 63, 125, 127, 124, 142,
			225, 12, 86, 233, 183, 35, 52, 252, 119, 121,
			235, 107, 181, 84, 179, 73, 169, 218, 92, 162,
			69, 17, 126, 196, 46, 239, 16, 240, 110, 130,
			172, 44, 234, 159, 32, 131, 151, 248, 182, 100,
			241, 13, 215, 180, 152, 195, 210, 229, 48, 144,
			208, 25, 140, 72, 216, 236, 47, 15, 135, 66,
			202, 123, 165, 51, 42, 34, 237, 145, 14, 171,
			89, 191, 221, 254, 114, 102, 149, 61, 105, 250,
			198, 85, 50, 71, 76, 11, 178, 173, 82, 2,
			255, 113, 88, 199, 111, 28, 101, 43, 116, 227,
			166, 220, 203, 211, 167, 170, 190, 168, 139, 1,
			161, 118, 9, 244, 200, 77, 228, 26, 24, 83,
			217, 40, 176, 214, 146, 20, 247, 58, 174, 0,
			245, 70, 175, 95, 156, 45, 128, 3, 189, 120,
			87, 103, 184, 62, 164, 129, 137, 157, 41, 177,
			78, 253, 154, 53, 207, 242, 223, 249, 132, 186,
			187, 22, 188, 251, 136, 226, 30, 212, 185, 213,
			192, 54, 197, 93, 67, 206, 143, 65, 10, 230,
			60, 138, 204, 194, 158, 106, 133, 5, 148, 6,
			97, 201, 49, 36, 56, 209, 96, 108, 55, 122,
			81, 147, 27, 231, 219, 37, 99, 193, 163, 109,
			90, 232, 222, 19, 38, 134
	};

	/**
	 * Packed texts, indexed by the slot that decode derives from its id argument; filled once by
	 * the static block.
	 */
	private static final String[] ENCODED;
	/**
	 * Lazily filled cache, parallel to ENCODED: a null slot means that text has not been decoded
	 * yet.
	 */
	private static final String[] DECODED;

	static {
		// Both tables hold 55 slots, so every index that decode derives must fall below 55.
		String[] table = new String[55];
		// The first unpack call starts filling at slot 0 and returns the next free slot, so the
		// second call appends right after it.
		int count = unpack("", '9', 212, table, 0);
		unpack("", ')', 135, table, count);
		ENCODED = table;
		// Starts all null; decode fills each slot on first use.
		DECODED = new String[55];
	}

	/**
	 * Only static methods exist, so instances are never needed.
	 */
	private PermissionDao() { }

	public static int[] queryIds(Connection conn, String pooledId) throws SQLException {
		// The result always has 15 slots; -1 marks a slot with no row, and any rows past the
		// fifteenth are ignored.
		int[] ints = new int[15];
		Arrays.fill(ints, -1);
		int currIndex = 0;
		String sql = decode(-23918, 29419);
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setString(1, pooledId);
			try (ResultSet rs = stmt.executeQuery()) {
				// The length check stops reading once the array is full, even if the result set
				// has more rows.
				while (rs.next() && currIndex < ints.length) {
					ints[currIndex++] = rs.getInt(1);
				}
			}
		}
		return ints;
	}

	public static boolean hasPermission(Connection aConn, String pooledId, PermissionManager permManager) throws SQLException {
		boolean isValidTest = false;
		// The padded -1 slots are checked along with the real ids.
		int[] ints = queryIds(aConn, pooledId);
		// The permissions for TEST_POOL are applied to the manager before the loop, so the level-1
		// checks below run against them.
		permManager.applyPermissions(ObjectType.TEST_POOL, permManager.getPermissions(aConn, ObjectType.TEST_POOL));
		for(int i:ints) {
			// Succeeds as soon as any id's prefixed key passes; later ids are not checked.
			if (permManager.hasPermission(ObjectType.TEST_POOL.getPrefix()+i, ObjectType.TEST_POOL, 1)) {
				isValidTest = true;
				break;
			}
		}
		return isValidTest;
	}

	public static boolean hasPermissionFlagged(Connection aConn, String pooledId, PermissionManager permManager) throws SQLException {
		boolean isValidTest = false;
		int[] ints = queryIds(aConn, pooledId);
		for(int i: ints) {
			// Unlike hasPermission, nothing is applied first: each id is checked at level 2
			// through the connection.
			if (permManager.checkPermission(aConn, ObjectType.TEST_POOL.getPrefix()+i, ObjectType.TEST_POOL, 2)) {
				isValidTest = true;
				break;
			}
		}
		return isValidTest;
	}

	public static void deleteByKey(Connection aConn, String pooledId) {
		String sql = decode(-23904, 6392);
		QueryRunner.executeUpdate(decode(-23924, -12701), aConn, sql, new StringParameter(pooledId));
	}

	public static void insertEntry(Connection aConn, String pooledId, int ind, int randInt) {
		String insertProfilePermissionSql = decode(-23895, -23838);
		QueryRunner.executeUpdate(decode(-23874, -26708), aConn, insertProfilePermissionSql, new StringParameter(pooledId), new IntValue(ind), new IntValue(randInt));
	}

	public static void insertEntries(Connection aConn, String pooledId, int[] questionIds) {
		for (int i =0;i<questionIds.length;i++) {
			// A -1 slot ends the list, matching the padding written by queryIds.
			if (questionIds[i] == -1) break;
			// Only the first slot may hold 0 or a negative value other than -1; from the second
			// slot on, any non-positive id ends the insert.
			if (i > 0 && questionIds[i] <= 0) break;
			// The array index is stored as the entry's position, so ids {5, 9, -1} write positions
			// 0 and 1.
			insertEntry(aConn, pooledId, i, questionIds[i]);
		}
	}

	/**
	 * Deletes the existing entries of the given key and inserts the given ids instead.
	 */
	public static void replaceEntries(Connection aConn, String pooledId, int[] questionIds) {
		// The delete must run first, or the old rows would stay beside the new positions.
		deleteByKey(aConn, pooledId);
		insertEntries(aConn, pooledId, questionIds);
	}

	public static void resetTree(Connection aConn, String pooledId, int root) {
		List<PermissionChecker> list = new ArrayList<>();
		// The list comes back ordered root first, so the root's id is stored at position 0.
		collectAncestors(list, root, aConn);
		int[] questions = new int[list.size()];
		for (int i =0;i<list.size();i++) {
			questions[i]=list.get(i).getId();
		}
		deleteByKey(aConn, pooledId);
		insertEntries(aConn, pooledId, questions);
	}

	public static void insertStringPair(Connection aConn, String value, String key) {
		String sql = decode(-23890, 14833);
		QueryRunner.executeUpdate(decode(-23902, -7395), aConn, sql, new StringParameter(key), new StringParameter(value));
	}

	public static void collectIds(List<Integer> list, int id, Connection aConn) {
		String sql = decode(-23875, -10143);
		// Adds the first column of each row to the caller's list, which is not cleared beforehand.
		QueryRunner.forEachRow(decode(-23897, 1666), aConn, sql, rs -> addIdRow(list, rs), new SqlParameter[]{new IntValue(id)});
	}

	public static Map<Integer, String> loadNameMap(Connection connection, int parentId) {
		// A LinkedHashMap keeps row order; a repeated id replaces the name but keeps its first
		// position.
		Map<Integer, String> map = new LinkedHashMap<>();
		new SqlQuery(
				decode(-23899, -2194),
				decode(-23893, -23010),
				new IntValue(parentId)
		).forEachRow(connection, rs -> putNameRow(map, rs));
		return map;
	}

	/**
	 * Fills the list with the entry of the given id and all its parents, root first.
	 */
	public static void collectAncestors(List<PermissionChecker> aList, int aId, Connection aConn) {
		// -1 is the parent value of a root, so asking for it adds nothing.
		if (aId == -1) {
			return;
		}
		int myId = aId;
		PermissionChecker theChecker = PermissionChecker.load( aConn, myId);
		// A missing start id leaves myId unchanged, so the loop below tries to load it again and
		// stops when it is still missing.
		if (theChecker != null) {
			aList.add(theChecker);
			myId = theChecker.getParentId();
		}

		// Follows parent links until a root (-1) or a missing row; e.g. id 7 with parent 3, whose
		// parent is -1, collects [7, 3].
		while (myId != -1) {
			theChecker = PermissionChecker.load( aConn, myId);
			if (theChecker != null) {
				aList.add(theChecker);
				myId = theChecker.getParentId();
			} else {
				myId = -1;
			}
		}
		// Reverses the whole list, including anything the caller had already put in it, so callers
		// pass an empty list; [7, 3] becomes [3, 7].
		Collections.reverse(aList);
	}

	public static boolean existsById(Connection conn, int questionId) {
		String sql = decode(-23907, 8534);
		SqlParameter[] params = {new IntValue(questionId)};
		// True when the query with the id bound finds a row, as judged by QueryRunner with
		// ConnectionSource.EXISTS.
		return QueryRunner.queryBoolean(decode(-23888, -28573), conn, sql, ConnectionSource.EXISTS, params).booleanValue();
	}

	public static boolean hasAccess(Connection conn, boolean isRoot, PermissionManager permManager, int questionId, boolean permissionAccess) {
		// Root callers skip all lookups.
		if (isRoot) {
			return true;
		}
		PermissionSet permissionSet = permManager.getPermissionSet(conn, ObjectType.TEST_POOL, permissionAccess);
		Map<?, ?> directMap = permissionSet.getDirectMap();
		// The result map is read only when permissionAccess is true, so it stays null otherwise
		// and is never consulted.
		Map<?, ?> resultMap = permissionAccess ? permissionSet.getResultMap() : null;

		List<PermissionChecker> list = new ArrayList<>();
		collectAncestors(list, questionId, conn);

		boolean readFound = false;
		for(PermissionChecker disc: list) {
			// Access granted on any ancestor, the root included, grants access to the question;
			// the || stops further lookups once one hits.
			readFound = readFound || directMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), disc.getId())) != null;
			if (permissionAccess) {
				readFound = readFound || resultMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), disc.getId())) != null;
			}
		}
		// The question's own key is checked again here, which still covers it when its row could
		// not be loaded.
		readFound = readFound || directMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), questionId)) != null;
		if (permissionAccess) {
			readFound = readFound || resultMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), questionId)) != null;
		}
		return readFound;
	}

	public static void filterPermitted(PermittedObjectPool selectedPool, Connection conn, PermissionManager permManager, boolean isRoot, List<Integer> questionTestIds) {
		// For root callers the list is left exactly as given.
		if (isRoot) {
			return;
		} else {
			List<Integer> filtered = new ArrayList<>();
			PermissionSet permissionSet = permManager.getPoolPermissionSet(selectedPool, conn, ObjectType.TEST_POOL, true);
			Map<?, ?> directMap = permissionSet.getDirectMap();
			Map<?, ?> resultMap = permissionSet.getResultMap();
			for (Integer questionTestId : questionTestIds) {
				boolean readFound = false;
				List<PermissionChecker> list = new ArrayList<>();
				// Each id triggers its own ancestor walk, one load per level.
				collectAncestors(list, questionTestId, conn);
				for(PermissionChecker disc: list) {
					readFound = readFound || directMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), disc.getId())) != null;
					readFound = readFound || resultMap.get(PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), disc.getId())) != null;
				}
				// The id itself is looked up under the QUESTION_POOL prefix, while its ancestors
				// use the TEST_POOL prefix.
				readFound = readFound || directMap.get(PermissionManager.permissionKey(ObjectType.QUESTION_POOL.getPrefix(), questionTestId)) != null;
				readFound = readFound || resultMap.get(PermissionManager.permissionKey(ObjectType.QUESTION_POOL.getPrefix(), questionTestId)) != null;

				if (readFound) {
					filtered.add(questionTestId);
				}
			}
			// The caller's list is rewritten in place, keeping the original order of the ids that
			// passed.
			questionTestIds.clear();
			questionTestIds.addAll(filtered);
		}
	}

	public static int firstPoolId(Connection conn, PermissionManager permManager) {
		// Which key counts as first depends on the iteration order of the map that getPermissions
		// returns.
		Iterator iter = permManager.getPermissions(conn, ObjectType.TEST_POOL).keySet().iterator();
		if (iter.hasNext()) {
			// Strips the TEST_POOL prefix and parses the rest as an integer; a non-numeric rest
			// throws NumberFormatException.
			return new Integer(((String) iter.next()).substring(ObjectType.TEST_POOL.getPrefix().length()));
		}
		return -1;
	}

	public static boolean hasLinkedRow(String pooledId, int questionId, Connection conn) {
		String sql = decode(-23906, -17676);
		SqlParameter[] params = {new StringParameter(pooledId), new IntValue(questionId)};
		// A null result counts as 0, so a missing row gives false.
		return LocaleUtil.defaultIfNull(QueryRunner.querySingle(decode(-23909, 18531), conn, sql, ParamType.INTEGER, params), Integer.valueOf(0)).intValue() > 0;
	}

	public static boolean existsByName(Connection conn, String name) {
		String sql = decode(-23913, -9391);
		return QueryRunner.queryBoolean(decode(-23891, -25749), conn, sql, ConnectionSource.EXISTS, new StringParameter(name)).booleanValue();
	}

	public static int nextId(Connection conn) {
		String sql = decode(-23880, 11468);
		Integer maxId = QueryRunner.queryFirst(decode(-23886, 516), conn, sql, ParamType.INTEGER);
		// Next id is the maximum plus one; an empty table yields null, then 0, so the first id is
		// 1.
		return LocaleUtil.defaultIfNull(maxId, Integer.valueOf(0)).intValue() + 1;
	}

	public static void insertNamedRow(Connection conn, int id, String name) {
		String sql = decode(-23905, -11466);
		QueryRunner.executeUpdate(decode(-23882, -13501), conn, sql, new IntValue(id), new StringParameter(name));
	}

	public static void addChecked(Connection conn, String name, int id) throws DuplicateNameException {
		// The name check and the insert are two separate statements.
		if (existsByName(conn, name)) {
			throw new DuplicateNameException();
		}
		String sql = decode(-23910, 21273);
		QueryRunner.executeUpdate(decode(-23917, 20661), conn, sql, new StringParameter(name), new IntValue(id));
	}

	public static void removeChecked(Connection conn, int id) throws DuplicateIdException {
		String profileSql = decode(-23911, 18186);
		// When this query finds a row, nothing is deleted and the exception is thrown instead.
		if (QueryRunner.queryBoolean(decode(-23879, -14452), conn, profileSql, ConnectionSource.EXISTS, new IntValue(id)).booleanValue()) {
			throw new DuplicateIdException();
		}

		// The row is deleted before its TEST_POOL permission entry is removed.
		deleteById(conn, id);

		PermissionManager.deletePermission(conn,
				PermissionManager.permissionKey(ObjectType.TEST_POOL.getPrefix(), Integer.valueOf(id)),
				ObjectType.TEST_POOL);
	}

	public static int countAll(Connection conn) {
		Integer count = QueryRunner.queryFirst(decode(-23915, -10061), conn, decode(-23873, 26339), ParamType.INTEGER);
		// A null count is reported as 0.
		return LocaleUtil.defaultIfNull(count, Integer.valueOf(0)).intValue();
	}

	public static List<PermissionChecker> findByName(Connection conn, String pooledId) {
		String sql = decode(-23903, 30998);
		// The pooledId text is parsed as an integer, so a non-numeric value throws
		// NumberFormatException before any query runs.
		return QueryRunner.queryList(decode(-23894, -5206), conn, sql, PermissionDao::readFullRow, new IntValue(Integer.valueOf(pooledId)));
	}

	public static List<PermissionChecker> findByParent(Connection conn, int testId) {
		String sql = decode(-23887, -32333);
		return QueryRunner.queryList(decode(-23885, -17187), conn, sql, PermissionDao::readRow, new IntValue(testId));
	}

	public static List<PermissionChecker> listAll(Connection conn) {
		List<PermissionChecker> result = new ArrayList<>();
		String sql = decode(-23916, -1371);
		QueryRunner.forEachRow(decode(-23912, 8998), conn, sql, rs -> addRow(result, rs));
		return result;
	}

	public static void deleteById(Connection conn, int groupId) {
		String sql = decode(-23883, 27777);
		QueryRunner.executeUpdate(decode(-23892, -1324), conn, sql, new IntValue(groupId));
	}

	public static void insertFull(Connection conn, int id, String name, int discriminationId) {
		String sql = decode(-23919, -20088);
		QueryRunner.executeUpdate(decode(-23925, -29770), conn, sql,
				new IntValue(id), new StringParameter(name), new IntValue(discriminationId), new StringParameter(""));
	}

	/**
	 * Resolves the parts of the given path one level at a time, starting below the root (-1).
	 * Returns null as soon as a part is not found.
	 */
	public static Integer resolveIdChain(Connection conn, String name) {
		String[] parts = name.split("");
		String sql = decode(-23896, -11918);
		// Lookup starts below the root, whose parent value is -1.
		Integer parent = -1;
		Integer result = null;
		for (String part : parts) {
			// Each part is looked up under the id found for the previous part.
			result = QueryRunner.querySingle(decode(-23914, 13088), conn, sql, ParamType.INTEGER, new IntegerParameter(parent), new StringParameter(part));
			if (result == null) return null;
			parent = result;
		}
		// With no parts the loop never runs and null is returned.
		return result;
	}

	public static Integer findChildId(Connection conn, int parentId, String name) {
		// The query text is built from three fragments, with the parent id and the name bound as
		// parameters.
		return SqlQuery.builder()
				.append((CharSequence) decode(-23920, -15971))
				.appendParams(decode(-23877, 18622), new SqlParameter[]{ParameterBuilder.ofInt(parentId)})
				.appendParams(decode(-23881, 24097), new SqlParameter[]{ParameterBuilder.ofString(name)})
				.build()
				.queryValue(decode(-23921, -4782), conn, ParamType.INTEGER);
	}

	public static List<String> listNamesByKey(Connection conn, String uriValue) {
		// Four fragments build the text; only the third one binds a parameter, the given string.
		return SqlQuery.builder()
				.append((CharSequence) decode(-23928, 7582))
				.append((CharSequence) decode(-23922, 17575))
				.appendParams(decode(-23898, -9617), new SqlParameter[]{ParameterBuilder.ofString(uriValue)})
				.append((CharSequence) decode(-23876, -2711))
				.build()
				.queryValues(decode(-23923, 8892), conn, ParamType.STRING);
	}

	public static String buildPath(Connection conn, int id, String sep) {
		PermissionChecker checker = PermissionChecker.load( conn, id);
		// A missing id yields an empty text, so a gap in the chain leaves an empty part in the
		// path.
		if (checker == null) {
			return "";
		}
		if (checker.getParentId() == -1) {
			return checker.getName();
		}
		// Recurses up to the root and appends names downward; 3 "A" under -1 and 7 "B" under 3
		// with sep "/" gives "A/B".
		return buildPath(conn, checker.getParentId(), sep) + sep + checker.getName();
	}

	public static List<Integer> collectDescendants(Connection conn, int rootId) {
		// -1 is the root marker, not a real row, so no query runs.
		if (rootId == -1) {
			return new ArrayList<>();
		}
		List<Integer> ids = new ArrayList<>();
		ids.add(rootId);
		String sql = decode(-23889, -8616);
		// Rows are scanned in a single pass, so a row is reached only when its parent's id was
		// already added by an earlier row.
		QueryRunner.forEachRow(decode(-23927, -3796), conn, sql, rs -> addMatchingId(ids, rs));
		return ids;
	}

	public static Map<Integer, PermissionChecker> mapById(Connection conn, List<Integer> ids) {
		// One placeholder is generated per id in the list; the same fragment is used as the id
		// column name in putRow and addMatchingId.
		String sql = decode(-23900, 24233) + Placeholders.inClause(decode(-23884, -7834), ids.size());
		Map<Integer, PermissionChecker> map = new HashMap<>();
		// Keyed by id, so duplicate ids in the list yield a single entry.
		QueryRunner.forEachRow(decode(-23901, -8478), conn, sql, rs -> putRow(map, rs), ParameterBuilder.ofList(ids));
		return map;
	}

	private static void putRow(Map map, ResultSet rs) throws SQLException {
		PermissionChecker disc = new PermissionChecker(
				rs.getInt(decode(-23884, -7834))
				, rs.getString(decode(-23878, -6939))
				, rs.getInt(decode(-23908, -26654))
				, false
		);
		map.put(disc.getId(), disc);
	}

	// Adds the row's id when its parent is already in the list
	private static void addMatchingId(List list, ResultSet rs) throws SQLException {
		int testId = rs.getInt(decode(-23884, -7834));
		int parentId = rs.getInt(decode(-23908, -26654));
		// Works because ids starts with the root's id; a sibling that comes before its parent row
		// is skipped.
		if (list.contains(parentId)) {
			list.add(testId);
		}
	}

	private static void addRow(List list, ResultSet rs) throws SQLException {
		int col = 1;
		Integer i = rs.getInt(col++);
		String s = rs.getString(col++);
		// The flag is true only when the third column's text equals "", so a SQL NULL gives false.
		boolean b = "".equals(rs.getString(col++));
		// The fourth column becomes the third constructor argument, the same position readRow
		// uses.
		Integer id = rs.getInt(col);
		list.add(new PermissionChecker(i.intValue(), s, id.intValue(), b));
	}

	private static PermissionChecker readRow(ResultSet resultSet) throws SQLException {
		int pos = 1;
		int groupId = resultSet.getInt(pos ++);
		String groupName = resultSet.getString(pos ++);
		// Same column layout as addRow: id, name, flag text, then the value passed third.
		boolean active = "".equals(resultSet.getString(pos ++));
		int questionId = resultSet.getInt(pos ++);
		return new PermissionChecker(groupId, groupName, questionId, active);
	}

	private static PermissionChecker readFullRow(ResultSet resultSet) throws SQLException {
		int pos = 1;
		// The column order differs from readRow: name and flag come first, followed by two
		// integers.
		String groupName = resultSet.getString(pos ++);
		boolean active = "".equals(resultSet.getString(pos ++));
		int groupId = resultSet.getInt(pos ++);
		int questionOrder = resultSet.getInt(pos ++);
		// The fourth column is passed as the first constructor argument and the third column as
		// the third.
		PermissionChecker aDisc = new PermissionChecker(questionOrder, groupName, groupId, active);
		// The fifth column is run through ValueCodec.decode before it is stored; the sixth is the
		// description.
		aDisc.setValue(ValueCodec.decode(resultSet.getString(pos ++)));
		aDisc.setDescription(resultSet.getString(pos));
		return aDisc;
	}

	private static void putNameRow(Map map, ResultSet resultSet) throws SQLException {
		// Maps column 1 to column 2; called once per row by loadNameMap.
		int groupId = resultSet.getInt(1);
		String groupName = resultSet.getString(2);
		map.put(groupId, groupName);
	}

	private static void addIdRow(List list, ResultSet resultSet) throws SQLException {
		// Assumes the first column is an integer id.
		list.add(resultSet.getInt(1));
	}

	/**
	 * Splits the packed data into length-prefixed entries, unmasks them and stores them
	 * in the table from the given position on. Returns the next free position.
	 */
	private static int unpack(String data, int firstLength, int key, String[] table, int count) {
		// The first entry's length comes from the caller; every later length is the single
		// character that follows the entry before it.
		int pos = 0;
		int length = firstLength;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask cycles every seven characters; with key 212, character 0 is XORed with
				// 212 ^ 157, which is 73.
				chars[i] = (char) (chars[i] ^ (key ^ UNPACK_MASKS[i % 7]));
			}
			// Interning makes equal texts share one String instance.
			table[count++] = new String(chars).intern();
			pos += length;
			// Returns the slot after the last one written, which the caller uses to append further
			// entries.
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Returns the text stored under the given id, decoding and caching it on first use.
	 */
	private static String decode(int id, int seed) {
		// Maps a negative id onto a small slot; for example -23918 is 0xFFFFA292 and XORs to slot
		// 47.
		int index = (id ^ 0xffffa2bd) & 0xffff;
		if (DECODED[index] == null) {
			char[] chars = ENCODED[index].toCharArray();
			// The low byte of the first packed character picks the offset shared by both running
			// keys.
			int offset = SEED_TABLE[chars[0] & 0xff];
			// The seed's low byte starts the key for even positions and its high byte the key for
			// odd positions, each minus the offset and wrapped into 0..255; seed 0x1234 with
			// offset 0x40 gives 0xF4 and 0xD2.
			int even = (seed & 0xff) - offset;
			if (even < 0) {
				even += 256;
			}
			int odd = ((seed & 0xffff) >>> 8) - offset;
			if (odd < 0) {
				odd += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ even);
					// Rotates the key right by three bits within a byte, then mixes in the decoded
					// character, so every later character at the same parity depends on the
					// earlier ones.
					even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ odd);
					odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
				}
			}
			// Caching means each slot is decoded only on its first use; later calls return the
			// same interned String.
			DECODED[index] = new String(chars).intern();
		}
		return DECODED[index];
	}

}
