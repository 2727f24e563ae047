/*
 * Builds the editor for a pool's random question selection rule and sets it as the transaction's
 * view. execute chooses between two paths: showEditor builds a ParameterTable from the weight and
 * order request parameters, and loadEditorData builds PoolRow entries with per-language question
 * counts for a RandomEditorView. loadEditorData draws on the request, the user's stored tree node
 * preference, the pool's stored rule settings and the user's question pool permissions. Parameter
 * names and log texts come from decodeString, which decodes entries of a table filled once in the
 * static initializer and caches them. Item IDs pass between helpers as decimal strings in arrays
 * and as ints in lists, so matching goes through Integer.toString.
 */
package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.feature.Feature;
import com.lorlator.appl.language.LanguageNames;
import com.lorlator.appl.language.Languages;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionKeys;
import com.lorlator.appl.permission.PermittedObjects;
import com.lorlator.appl.pool.Pool;
import com.lorlator.appl.pool.PoolAccess;
import com.lorlator.appl.pool.PoolSettings;
import com.lorlator.appl.pool.item.PoolItem;
import com.lorlator.appl.pool.item.PoolItemLoader;
import com.lorlator.appl.pool.rule.PoolRuleLoader;
import com.lorlator.appl.scope.Scope;
import com.lorlator.appl.tree.TreeNode;
import com.lorlator.appl.tree.TreeNodes;
import com.lorlator.appl.tree.TreePath;
import com.lorlator.appl.tree.TreeSearchContext;
import com.lorlator.core.UserPreferences;
import com.lorlator.core.UserSession;
import com.lorlator.dao.criteria.CriteriaDao;
import com.lorlator.dao.question.LanguageBundle;
import com.lorlator.dao.question.QuestionCountDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.sql.SqlDialect;
import com.lorlator.sql.SqlParameter;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.Log;
import com.lorlator.view.Utf8ParameterSource;
import com.lorlator.view.random.editor.ParameterTable;
import com.lorlator.view.random.editor.RandomEditorView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Transaction that shows the editor for the random question selection rule of a pool.
 */
public final class EditRand implements Transaction {

	/**
	 * Public constants assigned at the end of the static block from the decoded table. KEY_B,
	 * KEY_C and KEY_D hold the same strings that loadEditorData and its helpers get by calling
	 * decodeString directly with the same id and seed.
	 */
	public static final String KEY_A;
	public static final String KEY_B;
	public static final String KEY_C;
	public static final String KEY_D;
	public static final String KEY_E;
	public static final String KEY_F;
	public static final String KEY_G;

	// encoded string table and the cache of decoded entries
	private static final String[] ENCODED;
	/**
	 * Slot i stays null until the first decodeString call that maps to index i, then holds that
	 * decoded string for every later call.
	 */
	private static final String[] DECODED;

	static {
		// Receives the 19 first-stage strings in the order their segments are read; count is the
		// next free slot.
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int length = data.length();
		// Only the first segment of each data string has a fixed length; every later segment is
		// preceded by one char whose value is that segment's length.
		int segmentLength = 8;
		int position = -1;
		outer:
		while (true) {
			// Segments of the first data string are XORed with key 60, those of the second with
			// key 99.
			int key = 60;
			// Stepping past the length char (or from -1 to 0 at the start) puts position on the
			// first char of the next segment.
			position++;
			String segment = data.substring(position, position + segmentLength);
			int mode = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int j = 0;
				do {
					int salt;
					// The mask for char j is key XOR one of seven salt values, chosen by j modulo
					// 7, so the pattern repeats every seven chars.
					switch (j % 7) {
						case 0:
							salt = 132;
							break;
						case 1:
							salt = 107;
							break;
						case 2:
							salt = 202;
							break;
						case 3:
							salt = 82;
							break;
						case 4:
							salt = 210;
							break;
						case 5:
							salt = 95;
							break;
						default:
							salt = 20;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ salt));
					j++;
				} while (j < chars.length);
				// Interning lets equal decoded strings share one instance.
				String value = new String(chars).intern();
				// mode is -1 while the first data string is being read and 0 once the inner loop
				// has switched to the second one.
				if (mode == 0) {
					decoded[count++] = value;
					// Advancing by the segment length lands on the next length char; reaching the
					// end of the second data string ends the whole decoding.
					if ((position += segmentLength) >= length) {
						break outer;
					}
					segmentLength = data.charAt(position);
				} else {
					decoded[count++] = value;
					// While the first data string has more segments, control jumps back to the
					// outer loop, which resets the key to 60 and skips the length char.
					if ((position += segmentLength) < length) {
						segmentLength = data.charAt(position);
						continue outer;
					}
					// switch to the second part of the table
					data = "";
					length = data.length();
					// The second table starts over at position -1 with a fixed first segment
					// length of 4, read below with key 99.
					segmentLength = 4;
					position = -1;
				}
				key = 99;
				position++;
				segment = data.substring(position, position + segmentLength);
				mode = 0;
			}
		}
		// These two assignments must come before the KEY_ constants, because decodeString reads
		// both arrays.
		ENCODED = decoded;
		DECODED = new String[19];
		// Each constant is decoded now, so its seed is the one that fills the cache slot; later
		// calls with the same id get the cached string back.
		KEY_F = decodeString(-24075, -17881);
		KEY_A = decodeString(-24085, 5092);
		KEY_D = decodeString(-24083, 3668);
		KEY_G = decodeString(-24086, 28502);
		KEY_E = decodeString(-24092, 26771);
		KEY_C = decodeString(-24094, -2340);
		KEY_B = decodeString(-24088, 27976);
	}

	/**
	 * Shows the editor when the mode parameter is an empty string,
	 * otherwise loads the editor data.
	 * @param context
	 * @throws SQLException
	 */
	@Override
	public final void execute(TransactionContext context) throws SQLException {
		// A missing parameter (null) goes to loadEditorData; only a parameter that is present and
		// empty shows the editor.
		if (context.getStringParameter(decodeString(-24073, 23109)) != null
				&& context.getStringParameter(decodeString(-24073, 23109)).equals("")) {
			showEditor(context);
		} else {
			loadEditorData(context);
		}
	}

	/**
	 * Shows the parameter table of a random selection rule.
	 * @param context
	 * @throws SQLException
	 */
	private final void showEditor(TransactionContext context) throws SQLException {
		// Pool id as a string, a node key used as the loader's last argument, and the mode that
		// ParameterTable receives unchanged.
		String pool = context.getStringParameter(decodeString(-24089, -3946));
		int parentKey = context.getIntParameter(decodeString(-24081, -31024));
		int mode = context.getIntParameter(decodeString(-24093, 32675));
		Scope limit = context.getContextManager().getScope();
		// look up the pool and then convert its date to a timestamp
		Connection connection = context.getConnection();
		Pool pool_ = Pool.load(connection, pool);
		// A pool without a modified date passes null to the item loader rather than a timestamp.
		Timestamp lastSuffixChange = pool_.getModifiedDate() == null ? null : new Timestamp(pool_.getModifiedDate().getTime());
		List<PoolItem> items = loadQuestionItems(connection, limit, 
			lastSuffixChange, pool, parentKey);
		List<String> branchBreakpoints = new ArrayList<String>();
		List<String> branchValues = new ArrayList<String>();
		// Both lists are filled in step, so index i of the ID array pairs with index i of the
		// order value array.
		collectSelectedParams(context, branchBreakpoints, branchValues);
		String[] defaultBranchBreakpoints = branchBreakpoints.toArray(new String[branchBreakpoints.size()]);
		String[] defaultBranchValues = branchValues.toArray(new String[branchValues.size()]);
		// The table is editable only if the user may edit this pool and also holds the exam
		// criteria editor feature.
		boolean poolEditable = 
			hasPoolAccess(context, connection, context.getUserSession(), pool)
				&& hasExamCriteriaPermission(context.getUserSession());
		ParameterTable content =
			new ParameterTable (
				parentKey,
				pool,
				defaultBranchBreakpoints,
				defaultBranchValues,
				items,
				mode,
				poolEditable);
		context.setView(content);
	}
	
	private boolean hasPoolAccess(TransactionContext context, Connection connection, UserSession session, String pool) {
		// Delegates entirely to PoolAccess.canEdit, which also receives the transaction context.
		return PoolAccess.canEdit(connection, session, pool, context);
	}

	/**
	 * Checks whether the user may edit exam criteria.
	 * @param session
	 * @return
	 */
	private boolean hasExamCriteriaPermission(UserSession session) {
		// Answers from the session's rights alone, without a database call.
		return session.getRights().has(Feature.EXAM_CRITERIA_EDITOR);
	}

	/**
	 * Builds the editor view of a random selection rule from the request parameters
	 * or from the stored pool settings.
	 * @param context
	 * @throws SQLException
	 */
	private final void loadEditorData(TransactionContext context) throws SQLException {
		Connection connection = context.getConnection();
		Scope limit = context.getContextManager().getScope();
		// User preferences that store a tree node ID per level; -999 at a level means no node is
		// stored there.
		UserPreferences overrideCount = context.getUserSession().getPreferences(context.getConnection());
		List<Integer> branchBreakpoints = new ArrayList<Integer>();
		List<Integer> branchValues = new ArrayList<Integer>();

		final String pool = context.getStringParameter(decodeString(-24089, -3946));
		final int randomize = context.getIntParameter(decodeString(-24081, -31024));
		// repair is true when this parameter is absent. Weights, orders and the selected IDs then
		// come from the stored rule settings; otherwise they come from the request.
		final boolean repair = context.getStringParameter(decodeString(-24084, 277)) == null;
		int mode = context.getIntParameter(decodeString(-24093, 32675));

		// Level 3 is read first. It is the most specific level this method consults.
		int preferenceLevel = 3;
		int currentStratumNode = overrideCount.getValue(preferenceLevel);
		// -666 is the default passed in, so this branch runs when the request carries no such
		// parameter.
		if (context.getIntParameter(decodeString(-24090, 27981), -666) == -666) {
			// fall back to lower levels while no node is stored
			while (currentStratumNode == -999 && --preferenceLevel > 0) {
				currentStratumNode = overrideCount.getValue(preferenceLevel);
			}
		} else {
			ArrayList<Integer> rowValues = new ArrayList<Integer>();
			// Fifteen row parameters share the KEY_D prefix followed by 0 to 14; a missing row
			// reads as -1.
			for (int i = 0; i < 15; i++) {
				rowValues.add(context.getIntParameter(decodeString(-24083, 3668) + i, -1));
			}
			// mode picks one of those rows, so it must be between 0 and 14 or get throws
			// IndexOutOfBoundsException.
			currentStratumNode = rowValues.get(mode);
			// -2 in the chosen row means take the row before it. The step back happens once, so a
			// -2 there is kept.
			if (currentStratumNode == -2 && mode > 0) {
				--mode; // fall back to the previous row
				currentStratumNode = rowValues.get(mode);
			}
		}
		// look up the pool and then convert its date to a timestamp
		Pool pool_ = Pool.load(connection, pool);
		Timestamp lastSuffixChange = pool_.getModifiedDate() == null ? null : new Timestamp(pool_.getModifiedDate().getTime());
		List<PoolItem> items = loadQuestionItems(connection, limit, 
			lastSuffixChange, pool, randomize);
		if (repair) appendPoolSettings(connection, pool, randomize, branchBreakpoints, branchValues);
		List<TreeNode> moreContext = new ArrayList<TreeNode>();
		// The path of the current node plus a final TreeNode(-1) entry makes up the context list
		// handed to both the search context and the view.
		TreePath.collect(moreContext, currentStratumNode, connection, limit); 
		moreContext.add(new TreeNode(-1)); 
		TreeSearchContext searchContext = new TreeSearchContext(
			context.getConnection(), context.getUserSession(), moreContext, 
			context.assignmentOrNull().hasFullAccess(), limit);
		// Top-level items the user may see, passed to the view apart from the rows.
		List<PoolItem> partialItems = filterPermittedQuestions(
			connection, items, context);
		// The same permitted-object maps are reused below for the path check, the row permission
		// flags and collectPermittedIds.
		PermittedObjects objectsPermitted = context.getUserSession().getPermissionManager().getPermittedObjects(
			context.getPermittedObjectPool(), connection, ObjectType.QUESTION_POOL, true);
		Map<String, String> permittedObjects = objectsPermitted.getPermitted();
		Map<String, String> permittedObjectsInGroup = objectsPermitted.getPermittedInGroup();
		// the current node is only kept if the user has access to a node on its path
		List<TreeNode> uplineNodes = new ArrayList<TreeNode>();
		TreePath.collect(uplineNodes, currentStratumNode, connection, limit);
		boolean canEditCurrent = false;
		// Full access wins at once; otherwise a direct or group permission on any node of the path
		// keeps the node.
		for (TreeNode node: uplineNodes) {
			if (context.assignmentOrNull().hasFullAccess() || 
				permittedObjectsInGroup.get(ObjectType.QUESTION_POOL.getPrefix() + node.getId()) != null || 
				permittedObjects.get(ObjectType.QUESTION_POOL.getPrefix() + node.getId()) != null) {
				canEditCurrent = true;
				break;
			}
		}
		if (!canEditCurrent) {
			// -999 marks the node as dropped, which disables the additions below and forces
			// pointOfDeparture to -1.
			currentStratumNode = -999;
		}
		// add the current node and its sub nodes to the stratum lists
		if (!branchBreakpoints.contains(currentStratumNode) && currentStratumNode != -999 && currentStratumNode != -1) {
			List<Integer> subNodeIds = TreeNodes.getSubNodeIds(currentStratumNode, connection);
			branchBreakpoints.add(currentStratumNode);
			branchValues.add(0);
			for (Integer subNodeId: subNodeIds) {
				branchBreakpoints.add(subNodeId);
				branchValues.add(0);
			}
		}
		// Copying to int arrays keeps the positions of the lists, which mapIdToValue and indexOfId
		// rely on to pair IDs with values and orders.
		int[] branchBreakpointsArray = new int[branchBreakpoints.size()];
		for (int i=0; i<branchBreakpoints.size(); ++i) {
			branchBreakpointsArray[i] = branchBreakpoints.get(i);
		}
		int[] branchValuesArray = new int[branchValues.size()];
		for (int i=0; i<branchValues.size(); ++i) {
			branchValuesArray[i] = branchValues.get(i);
		}
		String[] defaultBranchBreakpoints;
		// With repair, the selection is the permitted ancestors of the stored IDs; otherwise it is
		// whatever the request marks as selected.
		if (repair) {
			defaultBranchBreakpoints = collectPermittedIds(
				items, branchBreakpointsArray, 
				permittedObjects, permittedObjectsInGroup);
		} else {
			defaultBranchBreakpoints = collectSelectedIds(
				context, items, currentStratumNode);
		}
		// 0 means rows are not yet under the current node. -1 (no node, or a node that cannot be
		// expanded) lets every row pass the position test in the loop.
		int pointOfDeparture = 0;
		if (currentStratumNode == -999 || currentStratumNode == -1
				|| !TreeNodes.isExpandable(connection, currentStratumNode, limit)) {
			pointOfDeparture = -1;
		}
		List<LanguageBundle> languages = pool_.getLanguageBundles();
		Set<String> languageCodes = languages
			.stream().map(LanguageBundle::getLanguageCode)
			.collect(Collectors.toSet());
		List<PoolRow> result = new ArrayList<PoolRow>();
		QuestionCountDao countDao = new QuestionCountDao(connection);
		ArrayList<SqlParameter> parameters = new ArrayList<SqlParameter>();
		// parameters receives the placeholder values in clause order and is passed on with the
		// clause to the count query.
		String sqlClause = buildSelectionClause(connection, pool, randomize, parameters);
		// restrict the rows to the selected nodes, their ancestors and their children
		Set<Integer> categoryAncestors = Sets.newHashSet();
		// With no stored or added IDs the set stays empty, and the loop below then shows every
		// item instead of a subset.
		if (!Validate.isEmpty(branchBreakpoints)) {
			// The set unites the stored IDs and their ancestors, the IDs behind weight parameters
			// in the request, and the children of the selected items.
			categoryAncestors.addAll(collectPoolIds(items, branchBreakpoints));
			categoryAncestors.addAll(getRandomParameterIds(context));
			categoryAncestors.addAll(collectMatchingIds(items, defaultBranchBreakpoints));
		}
		// The table maps item ID and language code to a question count, limited to the IDs in the
		// set.
		Table<Integer, String, Integer> countsByLanguage = countDao.countByLanguage(
			Lists.newArrayList(categoryAncestors), 
			sqlClause, parameters);
		for (PoolItem item: items) {
			// When a restriction set exists, items outside it get no row and no count lookup.
			if (!Validate.isEmpty(categoryAncestors)
				&& !categoryAncestors.contains(item.getId())) {
				continue;
			}
			PoolRow comp = new PoolRow();
			// Weight comes from the weight prefix plus the item ID and order from the KEY_B prefix
			// plus the item ID. Both are used only when repair is false.
			int weight = context.getIntParameter(decodeString(-24076, -31901) + item.getId());
			int order = context.getIntParameter(decodeString(-24088, 27976) + item.getId());
			boolean inRandomSet = containsId(item.getId(), defaultBranchBreakpoints);
			// Walking the items in the loader's order, a row whose level is at most the current
			// value resets it to 0, and reaching the current node sets it to that node's level.
			// Example: the current node at level 2, then items at levels 3, 3, 2. The two level-3
			// rows see 2 and pass, and the next level-2 row resets to 0.
			if (pointOfDeparture != -1 && 
					pointOfDeparture >= item.getLevel())
				pointOfDeparture = 0;
			if (currentStratumNode == item.getId())
				pointOfDeparture = item.getLevel();
			// A group entry alone marks the row as group-only. A direct entry or full access
			// clears that flag, while either kind grants permission.
			boolean groupPermissionOnly = false;
			boolean hasPermission = false;
			if (permittedObjectsInGroup.get(PermissionKeys.key(
					ObjectType.QUESTION_POOL.getPrefix(), item.getId())) != null) {
				groupPermissionOnly = true;
				hasPermission = true;
			}
			if (context.assignmentOrNull().hasFullAccess() || permittedObjects.get(PermissionKeys.key(
					ObjectType.QUESTION_POOL.getPrefix(), item.getId())) != null) {
				groupPermissionOnly = false;
				hasPermission = true;
			}
			comp.selected = inRandomSet;
			comp.groupPermissionOnly = groupPermissionOnly;
			// A row can be expanded only inside the current node's subtree (or everywhere when the
			// value is -1). It also needs permission at the top level or below a selected parent,
			// membership in the selection itself, or a selected parent plus a permitted node on
			// the item's path.
			if ((pointOfDeparture == -1 || pointOfDeparture > 0)
					&& ((hasPermission && (item.getLevel() == 1 || containsId(item.getParentId(), defaultBranchBreakpoints)))
						|| inRandomSet
						|| (containsId(item.getParentId(), defaultBranchBreakpoints)
							&& hasPermittedChild(context.getConnection(), permittedObjects, item.getId(), limit)))) {
				// the row may be expanded to the next level
				String defaultSWValue = 
					repair ? mapIdToValue(item.getId(), branchBreakpointsArray, branchValuesArray) : Integer.toString(weight);
				// Both branches fill weight, item and order the same way and differ only in the
				// expandable flag. With repair, a missing stored ID yields weight "0" and order
				// "0".
				comp.expandable = true;
				comp.weight = defaultSWValue;
				comp.item = item;
				comp.order = repair ? indexOfId(
						item.getId(), branchBreakpointsArray) : Integer.toString(order);
			} else {
				String defaultSWValue = 
					repair ? mapIdToValue(item.getId(), branchBreakpointsArray, branchValuesArray) : Integer.toString(weight);
				comp.expandable = false;
				comp.weight = defaultSWValue;
				comp.item = item;
				comp.order = repair ? indexOfId(
						item.getId(), branchBreakpointsArray) : Integer.toString(order);
			}
			// Per-language counts for this item, summed with generic-language matching and sorted
			// by code.
			comp.languageCounts = toSortedPairs(
				context, item.getId(), languageCodes, countsByLanguage);
			result.add(comp);
		}
		RandomEditorView editor =
			new RandomEditorView(
				randomize,
				pool,
				result,
				partialItems,
				searchContext,
				moreContext,
				languages,
				mode);
		context.setView(editor);
	}

	/**
	 * Collects the given IDs together with the IDs of all their ancestors.
	 * @param items
	 * @param ids
	 * @return
	 */
	private Set<Integer> collectPoolIds(
		List<PoolItem> items, List<Integer> ids) {
		// The given IDs are included themselves. Duplicates collapse because the result is a set.
		Set<Integer> result = Sets.newHashSet();
		for (Integer id: ids) {
			result.add(id);
			addAncestorIds(items, id, result);
		}
		return result;
	}

	/**
	 * Adds the parent chain of the item with the given ID.
	 * @param items
	 * @param id
	 * @param result
	 */
	private void addAncestorIds(List<PoolItem> items,
			Integer id, Set<Integer> result) {
		// Linear search for the item; an ID not present among the items ends the chain without
		// adding anything.
		for (PoolItem item: items) {
			if (item.getId() == id.intValue()) {
				// -1 as parent ID marks a top-level item, so nothing more is added.
				if (item.getParentId() == - 1) return;
				result.add(item.getParentId());
				// Recursing on the parent climbs one level per call until the top level or an
				// unknown ID stops it.
				addAncestorIds(items, Integer.valueOf(item.getParentId()), result);
				return;
			}
		}
	}

	/**
	 * Collects the numeric IDs found as suffixes of the weight parameter names.
	 * @param context
	 * @return
	 */
	private List<Integer> getRandomParameterIds(
			TransactionContext context) {
		// Only names with the weight prefix count. For example, the prefix followed by 17 yields
		// 17.
		List<Integer> result = Lists.newArrayList();
		Enumeration<String> parameters = context.getParameterNames();
		while (parameters.hasMoreElements()) {
			String parameter = parameters.nextElement();
			if (parameter.startsWith(decodeString(-24076, -31901))) {
				// The prefix sits at index 0 because of the startsWith check, so the suffix is
				// everything after it.
				String suffix = parameter.substring(parameter.indexOf(decodeString(-24076, -31901)) + decodeString(-24076, -31901).length());
				try {
					int id = Integer.parseInt(suffix);
					result.add(id);
				} catch (Exception e) {
					// suffixes that are not numbers are skipped
				}
			}
		}
		return result;
	}

	/**
	 * Creates the SQL clause for the selection criteria of the pool.
	 * @param connection a JDBC connection
	 * @param pool
	 * @param randomize
	 * @param parameters collects the values of the clause's place-holders
	 * @return the clause with parameter place-holders or an empty string
	 */
	static String buildSelectionClause(Connection connection,
			String pool, int randomize, List<SqlParameter> parameters) {
		CriteriaDao indicator = 
			new CriteriaDao(connection);
		// Without stored criteria for the pool and index, the clause is empty and parameters stays
		// unchanged.
		return indicator.hasCriteria(pool, randomize) ? CriteriaDao.buildClause(
					SqlDialect.forConnection(connection), 
				pool, randomize, parameters) : "";
	}

	/**
	 * @param context
	 * @param root
	 * @param languages
	 * @param table
	 * @return the question counts per language, sorted by language code
	 */
	public static List<Pair<String,Integer>> toSortedPairs(TransactionContext context, int root,
			Set<String> languages, Table<Integer, String, Integer> table) {
		// Sums first and localizes second, so the pairs follow the language codes, not the display
		// names.
		return toLocalizedPairs(
			sumCountsByRow(root, languages, table), context);
	}
	
	/**
	 * @param root
	 * @param languages
	 * @param table
	 * @return
	 */
	static Map<String, Integer> sumCountsByRow(int root,
			Set<String> languages, Table<Integer, String, Integer> table) {
		// Every requested language starts at 0, so languages with no stored counts still appear in
		// the result.
		Map<String, Integer> result = newMapWithKeys(languages, 0);
		// The row for an ID missing from the table is empty, which leaves every count at 0.
		Map<String, Integer> rowCounts = table.row(root);
		for (Map.Entry<String, Integer> column: rowCounts.entrySet()) {
			String language = column.getKey();
			for (String key: languages) {
				// if not equal check the generic language
				if (matchesLanguage(key, language)) {
					result.put(key, result.get(key) + column.getValue());
				}
			}
		}
		return result;
	}
	
	/**
	 * Initializes a new map.
	 * @param keySet
	 * @param defaultValue
	 * @return
	 */
	private static <T> Map<String, T> newMapWithKeys(
			Set<String> keySet, T defaultValue) {
		// Every key shares the same value object.
		Map<String, T> map = Maps.newHashMap();
		putAllKeys(map, keySet, defaultValue);
		return map;
	}
	
	/**
	 * Puts all keys in the set into the map with the same value.
	 * @param target
	 * @param keySet
	 * @param value
	 */
	private static <T> void putAllKeys(Map<String, T> target, 
			Set<String> keySet, T value) {
		for (String key: keySet) {
			target.put(key, value);
		}
	}
	
	/**
	 * Checks whether the counts stored for a language belong to the given language.
	 * A generic language also matches its sub languages.
	 * @param root language code to collect
	 * @param override language code of the stored counts
	 * @return true if the counts belong to the root language
	 */
	private static boolean matchesLanguage(String root, String override) {
		// Equal codes match without a language lookup.
		if (root.equals(override)) {
			return true;
		} else {
			SystemLanguage rootLanguage = Languages.forCode(root);
			// Only a generic root language takes in other codes, and only those that are its sub
			// languages.
			if (rootLanguage.isGenericLanguage() &&
					Languages.forCode(override).isSubLangugeOf(rootLanguage)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Converts the counts into pairs of localized language name and count,
	 * sorted by language code.
	 * 
	 * @param map
	 * @param context
	 * @return
	 */
	private static List<Pair<String,Integer>> toLocalizedPairs(
			Map<String, Integer> map, TransactionContext context) {
		List<Pair<String,Integer>> result = 
			Lists.newArrayList();
		// sort languages
		List<String> languages = Lists.newArrayList(map.keySet());
		// Natural string order of the codes decides the order of the pairs.
		Collections.sort(languages);
		for(String language: languages) {
			String translation = 
				LanguageNames.getDisplayName(
					context.getContextManager(),
					context.getBundle(), language);
			// The count is looked up by the code, while the pair carries the display name.
			result.add(new Pair<String,Integer>(translation, map.get(language)));
		}
		return result;
	}
	
	/**
	 * Keeps the top level items that the user may see.
	 * @param connection
	 * @param items
	 * @param context 
	 * @return
	 */
	private final List<PoolItem> filterPermittedQuestions(Connection connection, 
			List<PoolItem> items, TransactionContext context) {
		List<PoolItem> result = new ArrayList<PoolItem>();
		Map<String, String> permittedObjects;
		Map<String, String> permittedObjectsInGroup;
		PermittedObjects objectsPermitted;
		// With full access the permission maps are never loaded, and the short-circuit in the loop
		// keeps them from being read.
		boolean saveShown = context.assignmentOrNull().hasFullAccess();
		if (saveShown) {
			permittedObjects = null;
			permittedObjectsInGroup = null;
		} else {
			// restrict selections to those the user is explicitly allowed
			objectsPermitted = context.getUserSession().getPermissionManager().getPermittedObjects(
				context.getPermittedObjectPool(), connection, 
				ObjectType.QUESTION_POOL, true);
			permittedObjects = objectsPermitted.getPermitted();
			permittedObjectsInGroup = objectsPermitted.getPermittedInGroup();
		}
		for (PoolItem item: items) {
			// Only level-1 items are returned, with either a direct or a group permission on the
			// prefixed, trimmed ID.
			if (item.getLevel() == 1 && (saveShown
					|| permittedObjects.get((ObjectType.QUESTION_POOL.getPrefix() + item.getId()).trim()) != null
					|| permittedObjectsInGroup.get((ObjectType.QUESTION_POOL.getPrefix() + item.getId()).trim()) != null)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Loads the items of the pool.
	 * @param connection
	 * @param limit
	 * @param lastSuffixChange
	 * @param pool_id
	 * @param randomize
	 * @return
	 * @throws SQLException
	 */
	private final List<PoolItem> loadQuestionItems(Connection connection, Scope limit,
			Timestamp lastSuffixChange, String pool_id, int randomize) throws SQLException {
		PoolItemLoader queryItem =
			new PoolItemLoader();
		// init must run on the connection before load.
		queryItem.init(connection);
		return queryItem.load(
			connection, limit, lastSuffixChange, pool_id, randomize);
	}
	
	/**
	 * @param id
	 * @param contents
	 * @return true if the ID is one of the given strings
	 */
	private final boolean containsId(int id, String[] contents) {
		// A null array counts as containing nothing.
		if (contents == null) return false;
		// Matching is by exact decimal text, so "07" would not match 7.
		String candidateId = Integer.toString(id);
		for (String currentId : contents) {
			if (currentId.equals(candidateId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds an item in the list by identifier.
	 * @param pattern
	 * @param origin
	 * @return
	 */
	public final static PoolItem findItemById(
			String pattern, List<PoolItem> origin) {
		// Returns the first match, skipping null entries; a null list or an unknown ID gives null.
		if (origin == null)
			return null;
		for (PoolItem context: origin) {
			if (context != null && 
				Integer.toString(context.getId()).equals(pattern))
				return context;
		}
		return null;
	}
	
	/**
	 * Collects the IDs of the selected items whose parent is selected too
	 * or that are on the top level. The path of the current node is selected as well.
	 * 
	 * @param context
	 * @param verifiable
	 * @param currentStratumNode
	 * @return
	 */
	private final String[] collectSelectedIds(
			TransactionContext context, List<PoolItem> verifiable, int currentStratumNode) {
		Scope ids = context.getContextManager().getScope();
		ArrayList<PoolItem> usable  = new ArrayList<PoolItem>();
		ArrayList<String> cachedIds = new ArrayList<String>();
		List<String> completeSelectionList = new ArrayList<String>();
		for (PoolItem currentLeaf: verifiable) {
			// The selection parameter uses the KEY_C prefix plus the item ID; it defaults to 1 for
			// the current node and to 0 for every other item.
			int currentSelection = context.getIntParameter(
				decodeString(-24094, -2340) + Integer.toString(currentLeaf.getId()), (currentLeaf.getId() == currentStratumNode ? 1 : 0));
			boolean currentState = (currentSelection == 1 ? true : false);
			// When the current node appears, its path items are added even if the node itself is
			// not selected, so its ancestors stay in the selection.
			if (currentLeaf.getId() == currentStratumNode) {
				List<TreeNode> parentIds = new ArrayList<TreeNode>();
				TreePath.collect(parentIds, currentStratumNode, 
					context.getConnection(), ids);
				// only add the path of the current node once
				if (!cachedIds.contains(Integer.toString(currentStratumNode))) {
					if (currentState) {
						cachedIds.add(Integer.toString(currentStratumNode));
						usable.add(currentLeaf);
					}
					// Every path entry except the last one is added, looked up among the items by
					// ID.
					for (int i = 0; i < parentIds.size()-1; ++i) {
						usable.add(findItemById(Integer.toString(
								parentIds.get(i).getId()), verifiable));
						cachedIds.add(
							Integer.toString(parentIds.get(i).getId()));
					}
				}
			}
			// The cache check keeps an item that was already added through the path from being
			// added twice.
			if (currentState && !cachedIds.contains(Integer.toString(currentLeaf.getId()))) {
				usable.add(currentLeaf);
				cachedIds.add(Integer.toString(currentLeaf.getId()));
			}
		}
		// drop the items whose parent is not selected
		for (PoolItem selectable: usable) {
			// The cache array is rebuilt on each pass, so a removal also affects later items.
			// Example: usable [A at level 1, B under A, C under an unselected X] keeps A and B and
			// drops C.
			if (selectable.getLevel() == 1 || containsId(selectable.getParentId(), cachedIds.toArray(new String[cachedIds.size()]))) {
				completeSelectionList.add(Integer.toString(selectable.getId()));
			} else {
				// Removing the dropped ID means any of its children that come later also fail the
				// parent test.
				cachedIds.remove(Integer.toString(selectable.getId()));
			}
		}
		return completeSelectionList.toArray(new String[completeSelectionList.size()]);
	}

	/**
	 * Collects the IDs of the items with a positive weight parameter, ordered by their
	 * order parameter. Items without an order are appended at the end.
	 * @param context
	 * @param commands receives the item IDs
	 * @param labels receives the order values
	 */
	static final void collectSelectedParams(
			TransactionContext context, List<String> commands, 
			List<String> labels) { 
		// items without an order value
		ArrayList<String> uniqueNodeCompain = new ArrayList<String>();
		List<String> nodeOrder = new ArrayList<String>();
		String maxValue = null;
		int cachedIndex = 0;
		// The cast requires the context to also be a Utf8ParameterSource; otherwise it throws
		// ClassCastException. The order of the key set decides how equal orders are arranged.
		for (String paramName : getParameterKeys((Utf8ParameterSource)context)) {
			int parsedValue;
			// Only weight-prefixed names are candidates. Their order value comes from the KEY_B
			// prefix plus the same suffix.
			if (paramName.startsWith(decodeString(-24076, -31901))) {
				parsedValue = (context.getIntParameter(paramName));
				maxValue = (context.getStringParameter(decodeString(-24088, 27976) +
					paramName.substring(decodeString(-24076, -31901).length())));
			} else {
				parsedValue = 0;
			}
			// Items with weight 0 or less are skipped, as are all names without the weight prefix.
			if (parsedValue > 0) {
				int position = -1;
				// A missing or empty order defers the item to the tail; nodeOrder only counts
				// these items.
				if (maxValue == null || maxValue.equals("")) {
					position = -2;
					nodeOrder.add(Integer.toString(cachedIndex++));
				} else {
					// Insertion sort: the new order goes before the first label that is strictly
					// larger, so equal orders keep their arrival order. A non-numeric order throws
					// NumberFormatException.
					for(int i = 0; i < labels.size(); ++i) { 
						if (Integer.parseInt(maxValue, 10) < Integer.parseInt(labels.get(i), 10)) {
							position = i;
							break;
						}
					}
					if (position == -1) {
						// No larger label was found, so the value is appended at the end.
						labels.add(maxValue);
					} else { 
						labels.add(position, maxValue);
					}
				}
				if (position == -2) {
					// IDs are inserted at the same index as their order value, which keeps both
					// lists aligned.
					uniqueNodeCompain.add(paramName.substring(decodeString(-24076, -31901).length()));
				} else if (position == -1) {
					commands.add(paramName.substring(decodeString(-24076, -31901).length()));
				} else {
					commands.add(position, paramName.substring(decodeString(-24076, -31901).length()));
				}
			}
		}
		// append the items without an order after the highest order value
		int lastUsedId = labels.isEmpty() ? 
			1 : (Integer.parseInt(labels.get(labels.size() - 1), 10) + 1);
		// The tail is sorted as strings, so "10" comes before "9". Example: weight IDs 5 with
		// order 3, 7 with order 1, and 9 with no order give IDs [7, 5, 9] and orders [1, 3, 4].
		Collections.sort(uniqueNodeCompain);
		for (int i = 0; i < nodeOrder.size(); ++i) { 
			labels.add(Integer.toString(lastUsedId));
			commands.add(uniqueNodeCompain.get(i));
			++lastUsedId;
		}
	}

	public final static Set<String> getParameterKeys(Utf8ParameterSource context) {
		// Keys of the UTF-8 parameter map, in that map's iteration order.
		return context.getUtf8ParameterMap().keySet();
	}

	private final String mapIdToValue(int id, int[] ids, int[] values) {
		// Returns the value at the first position whose ID matches; "0" when the ID is absent.
		// Example: IDs [12, 30] and values [5, 8] give "8" for 30.
		for (int i=0; i<ids.length; ++i) {
			if (id == ids[i]) 
				return Integer.toString(values[i]);
		}
		return Integer.toString(0);
	}

	private final String indexOfId(int id, int[] ids) {
		// The position is 1-based, so "0" can mean not found. Example: IDs [12, 30] give "2" for
		// 30.
		for (int i=0; i<ids.length; ++i) {
			if (id == ids[i]) 
				return Integer.toString(i + 1);
		}
		return Integer.toString(0);
	}

	/**
	 * Collects the ancestors of the given items that the user has permission for.
	 * @param items
	 * @param ids
	 * @param ownerPermits
	 * @param groupPermits
	 * @return an array of IDs
	 */
	private final String[] collectPermittedIds(
			List<PoolItem> items, int[] ids, 
			Map<?, ?> ownerPermits,
			Map<?, ?> groupPermits) {
		List<String> result = new ArrayList<String>();
		// Only the ancestors of each ID are checked; the IDs themselves are not added, and a
		// shared ancestor is added once for each ID below it.
		for (int i = 0; i < ids.length; ++i) {
			Log.get().debug(
				decodeString(-24091, 23770) + i + decodeString(-24087, -11109) + ids[i]);
			// An ID that is not among the items adds nothing.
			PoolItem candidate = 
				findItemById(Integer.toString(ids[i]), items);
			// The walk climbs the parent chain through the items until it reaches a top-level item
			// or an ancestor missing from the list.
			while (candidate != null && candidate.getParentId() != -1) {
				if (ownerPermits.get(ObjectType.QUESTION_POOL.getPrefix() + candidate.getParentId()) != null 
					|| groupPermits.get(ObjectType.QUESTION_POOL.getPrefix() 
						+ candidate.getParentId()) != null) {
					result.add(Integer.toString(candidate.getParentId()));
				}
				candidate = findItemById(
					Integer.toString(candidate.getParentId()), items);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Checks whether the user has permission for a node on the path of the given node.
	 * 
	 * @param connection
	 * @param ownerPermits
	 * @param ownedObjectId
	 * @param limit
	 * @return
	 */
	private final boolean hasPermittedChild(
			Connection connection, Map<String, String> ownerPermits, 
			int ownedObjectId, Scope limit) {
		List<TreeNode> verifiable = new ArrayList<TreeNode>();
		// The node and its path are checked against direct permissions only; group permissions are
		// not consulted here.
		TreePath.collect(verifiable, ownedObjectId, connection, limit);
		for (TreeNode currentLeaf: verifiable) {
			if (ownerPermits.get(PermissionKeys.key(
					ObjectType.QUESTION_POOL.getPrefix(), currentLeaf.getId())) != null) return true;
		}
		return false;
	}
	
	/**
	 * Adds the stored node IDs and values of the pool's rule to the lists.
	 * @param connection
	 * @param pool_id
	 * @param fromIndex
	 * @param branchBreakpoints
	 * @param branchValues
	 */
	private final void appendPoolSettings(
			Connection connection, String pool_id, int fromIndex, 
			List<Integer> branchBreakpoints,
			List<Integer> branchValues) {
		PoolSettings data = 
			PoolRuleLoader.loadSettings(connection, pool_id, fromIndex);
		// Position i of the stored IDs pairs with position i of the stored values; later lookups
		// by index depend on that.
		branchBreakpoints.addAll(data.getIds());
		branchValues.addAll(data.getValues());
	}

	/**
	 * Collects the IDs of the items whose parent ID is one of the given IDs.
	 * @param treeSet
	 * @param ids
	 * @return
	 */
	private Set<Integer> collectMatchingIds(
		List<PoolItem> treeSet, String[] ids) {
		Set<Integer> result = Sets.newHashSet();
		for (PoolItem item: treeSet) {
			// Picks the items whose parent is in the selection, so the direct children of selected
			// rows are counted and shown.
			if (containsId(item.getParentId(), ids)) result.add(item.getId());
		}
		return result;
	}

	private static String decodeString(int id, int seed) {
		// XORing the id with 0xffffa1e5 and keeping the low 16 bits gives the table slot, which
		// must be below 19 or the array access throws.
		int index = (id ^ 0xffffa1e5) & 0xffff;
		// Only the first call for a slot decodes, so the seed of that call fixes the cached result
		// and later seeds are ignored.
		if (DECODED[index] == null) {
			char[] enc = ENCODED[index].toCharArray();
			int dkey;
			// The low byte of the first encoded char picks a one-byte key from a fixed lookup
			// table of 256 entries.
			switch (enc[0] & 0xff) {
				case 0: dkey = 37; break;
				case 1: dkey = 57; break;
				case 2: dkey = 242; break;
				case 3: dkey = 59; break;
				case 4: dkey = 78; break;
				case 5: dkey = 53; break;
				case 6: dkey = 151; break;
				case 7: dkey = 173; break;
				case 8: dkey = 51; break;
				case 9: dkey = 164; break;
				case 10: dkey = 106; break;
				case 11: dkey = 180; break;
				case 12: dkey = 90; break;
				case 13: dkey = 136; break;
				case 14: dkey = 175; break;
				case 15: dkey = 187; break;
				case 16: dkey = 41; break;
				case 17: dkey = 120; break;
				case 18: dkey = 197; break;
				case 19: dkey = 125; break;
				case 20: dkey = 226; break;
				case 21: dkey = 190; break;
				case 22: dkey = 148; break;
				case 23: dkey = 87; break;
				case 24: dkey = 111; break;
				case 25: dkey = 171; break;
				case 26: dkey = 126; break;
				case 27: dkey = 65; break;
				case 28: dkey = 121; break;
				case 29: dkey = 0; break;
				case 30: dkey = 163; break;
				case 31: dkey = 255; break;
				case 32: dkey = 66; break;
				case 33: dkey = 21; break;
				case 34: dkey = 5; break;
				case 35: dkey = 233; break;
				case 36: dkey = 15; break;
				case 37: dkey = 243; break;
				case 38: dkey = 17; break;
				case 39: dkey = 208; break;
				case 40: dkey = 100; break;
				case 41: dkey = 30; break;
				case 42: dkey = 192; break;
				case 43: dkey = 104; break;
				case 44: dkey = 70; break;
				case 45: dkey = 24; break;
				case 46: dkey = 9; break;
				case 47: dkey = 157; break;
				case 48: dkey = 137; break;
				case 49: dkey = 86; break;
				case 50: dkey = 212; break;
				case 51: dkey = 19; break;
				case 52: dkey = 77; break;
				case 53: dkey = 56; break;
				case 54: dkey = 215; break;
				case 55: dkey = 124; break;
				case 56: dkey = 33; break;
				case 57: dkey = 235; break;
				case 58: dkey = 50; break;
				case 59: dkey = 205; break;
				case 60: dkey = 58; break;
				case 61: dkey = 68; break;
				case 62: dkey = 110; break;
				case 63: dkey = 38; break;
				case 64: dkey = 218; break;
				case 65: dkey = 46; break;
				case 66: dkey = 139; break;
				case 67: dkey = 72; break;
				case 68: dkey = 54; break;
				case 69: dkey = 142; break;
				case 70: dkey = 13; break;
				case 71: dkey = 60; break;
				case 72: dkey = 20; break;
				case 73: dkey = 135; break;
				case 74: dkey = 219; break;
				case 75: dkey = 186; break;
				case 76: dkey = 122; break;
				case 77: dkey = 128; break;
				case 78: dkey = 12; break;
				case 79: dkey = 3; break;
				case 80: dkey = 147; break;
				case 81: dkey = 40; break;
				case 82: dkey = 183; break;
				case 83: dkey = 34; break;
				case 84: dkey = 85; break;
				case 85: dkey = 132; break;
				case 86: dkey = 211; break;
				case 87: dkey = 236; break;
				case 88: dkey = 150; break;
				case 89: dkey = 117; break;
				case 90: dkey = 16; break;
				case 91: dkey = 234; break;
				case 92: dkey = 176; break;
				case 93: dkey = 209; break;
				case 94: dkey = 6; break;
				case 95: dkey = 105; break;
				case 96: dkey = 71; break;
				case 97: dkey = 23; break;
				case 98: dkey = 99; break;
				case 99: dkey = 216; break;
				case 100: dkey = 131; break;
				case 101: dkey = 88; break;
				case 102: dkey = 159; break;
				case 103: dkey = 199; break;
				case 104: dkey = 182; break;
				case 105: dkey = 95; break;
				case 106: dkey = 76; break;
				case 107: dkey = 241; break;
				case 108: dkey = 43; break;
				case 109: dkey = 178; break;
				case 110: dkey = 149; break;
				case 111: dkey = 196; break;
				case 112: dkey = 83; break;
				case 113: dkey = 198; break;
				case 114: dkey = 200; break;
				case 115: dkey = 248; break;
				case 116: dkey = 229; break;
				case 117: dkey = 62; break;
				case 118: dkey = 97; break;
				case 119: dkey = 247; break;
				case 120: dkey = 92; break;
				case 121: dkey = 244; break;
				case 122: dkey = 179; break;
				case 123: dkey = 79; break;
				case 124: dkey = 61; break;
				case 125: dkey = 210; break;
				case 126: dkey = 22; break;
				case 127: dkey = 101; break;
				case 128: dkey = 213; break;
				case 129: dkey = 119; break;
				case 130: dkey = 11; break;
				case 131: dkey = 18; break;
				case 132: dkey = 191; break;
				case 133: dkey = 115; break;
				case 134: dkey = 35; break;
				case 135: dkey = 206; break;
				case 136: dkey = 224; break;
				case 137: dkey = 238; break;
				case 138: dkey = 25; break;
				case 139: dkey = 251; break;
				case 140: dkey = 94; break;
				case 141: dkey = 232; break;
				case 142: dkey = 143; break;
				case 143: dkey = 141; break;
				case 144: dkey = 245; break;
				case 145: dkey = 44; break;
				case 146: dkey = 227; break;
				case 147: dkey = 225; break;
				case 148: dkey = 177; break;
				case 149: dkey = 249; break;
				case 150: dkey = 181; break;
				case 151: dkey = 252; break;
				case 152: dkey = 228; break;
				case 153: dkey = 80; break;
				case 154: dkey = 49; break;
				case 155: dkey = 130; break;
				case 156: dkey = 93; break;
				case 157: dkey = 113; break;
				case 158: dkey = 123; break;
				case 159: dkey = 161; break;
				case 160: dkey = 152; break;
				case 161: dkey = 133; break;
				case 162: dkey = 45; break;
				case 163: dkey = 112; break;
				case 164: dkey = 116; break;
				case 165: dkey = 81; break;
				case 166: dkey = 223; break;
				case 167: dkey = 134; break;
				case 168: dkey = 165; break;
				case 169: dkey = 8; break;
				case 170: dkey = 75; break;
				case 171: dkey = 107; break;
				case 172: dkey = 167; break;
				case 173: dkey = 48; break;
				case 174: dkey = 231; break;
				case 175: dkey = 214; break;
				case 176: dkey = 239; break;
				case 177: dkey = 114; break;
				case 178: dkey = 189; break;
				case 179: dkey = 253; break;
				case 180: dkey = 89; break;
				case 181: dkey = 158; break;
				case 182: dkey = 169; break;
				case 183: dkey = 42; break;
				case 184: dkey = 1; break;
				case 185: dkey = 154; break;
				case 186: dkey = 144; break;
				case 187: dkey = 84; break;
				case 188: dkey = 145; break;
				case 189: dkey = 102; break;
				case 190: dkey = 7; break;
				case 191: dkey = 74; break;
				case 192: dkey = 26; break;
				case 193: dkey = 27; break;
				case 194: dkey = 4; break;
				case 195: dkey = 203; break;
				case 196: dkey = 246; break;
				case 197: dkey = 129; break;
				case 198: dkey = 172; break;
				case 199: dkey = 127; break;
				case 200: dkey = 168; break;
				case 201: dkey = 140; break;
				case 202: dkey = 204; break;
				case 203: dkey = 64; break;
				case 204: dkey = 156; break;
				case 205: dkey = 217; break;
				case 206: dkey = 108; break;
				case 207: dkey = 221; break;
				case 208: dkey = 29; break;
				case 209: dkey = 138; break;
				case 210: dkey = 52; break;
				case 211: dkey = 202; break;
				case 212: dkey = 240; break;
				case 213: dkey = 47; break;
				case 214: dkey = 174; break;
				case 215: dkey = 160; break;
				case 216: dkey = 220; break;
				case 217: dkey = 193; break;
				case 218: dkey = 63; break;
				case 219: dkey = 2; break;
				case 220: dkey = 153; break;
				case 221: dkey = 28; break;
				case 222: dkey = 82; break;
				case 223: dkey = 201; break;
				case 224: dkey = 237; break;
				case 225: dkey = 155; break;
				case 226: dkey = 10; break;
				case 227: dkey = 32; break;
				case 228: dkey = 96; break;
				case 229: dkey = 69; break;
				case 230: dkey = 207; break;
				case 231: dkey = 170; break;
				case 232: dkey = 98; break;
				case 233: dkey = 67; break;
				case 234: dkey = 73; break;
				case 235: dkey = 91; break;
				case 236: dkey = 222; break;
				case 237: dkey = 55; break;
				case 238: dkey = 184; break;
				case 239: dkey = 36; break;
				case 240: dkey = 39; break;
				case 241: dkey = 230; break;
				case 242: dkey = 146; break;
				case 243: dkey = 14; break;
				case 244: dkey = 103; break;
				case 245: dkey = 185; break;
				case 246: dkey = 109; break;
				case 247: dkey = 250; break;
				case 248: dkey = 254; break;
				case 249: dkey = 166; break;
				case 250: dkey = 31; break;
				case 251: dkey = 188; break;
				case 252: dkey = 195; break;
				case 253: dkey = 194; break;
				case 254: dkey = 162; break;
				default: dkey = 118; break;
			}
			// The low byte of the seed minus that key, wrapped into 0..255, seeds the even
			// positions. Example: low byte 10 and key 37 give 10 - 37 + 256 = 229.
			int b1 = (seed & 0xff) - dkey;
			if (b1 < 0)
				b1 += 256;
			// Bits 8 to 15 of the seed, minus the same key and wrapped the same way, seed the odd
			// positions.
			int b2 = ((seed & 0xffff) >>> 8) - dkey;
			if (b2 < 0)
				b2 += 256;
			// Even and odd chars run two separate keystreams. After each char, its stream key is
			// rotated right by 3 within 8 bits and XORed with the decoded char. Example: key 1
			// rotates to 32 before the XOR.
			for (int i = 0; i < enc.length; i++) {
				if (i % 2 == 0) {
					enc[i] = (char) (enc[i] ^ b1);
					b1 = ((b1 >>> 3 | b1 << 5) ^ enc[i]) & 0xff;
				} else {
					enc[i] = (char) (enc[i] ^ b2);
					b2 = ((b2 >>> 3 | b2 << 5) ^ enc[i]) & 0xff;
				}
			}
			// The decoded string is interned and stored, so every later call for this slot returns
			// the same instance.
			DECODED[index] = new String(enc).intern();
		}
		return DECODED[index];
	}
}
