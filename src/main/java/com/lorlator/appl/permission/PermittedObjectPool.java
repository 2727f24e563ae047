/*
 * Answers which objects of each type the pool's user may see or edit, from the rows of
 * permitted_object for that user. Everything goes through grants(), which queries one object type
 * on first use and caches the result, keyed by the type's code, in the shared grants map; the
 * login user is cached the same way in the user field. The many single-object, collection, id-set,
 * filtering and SQL-list methods each delegate to a few core ones (isPermitted, isEditable,
 * filterPermitted, toSqlList), so a change to one of those alters all its aliases. clear() drops
 * both caches, so the next call queries again.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The objects a user may see and edit, by object type, as granted in the permitted_object table.
 * Each type is read once, when first asked for, and kept until {@link #clear()}.
 */
public class PermittedObjectPool {

	/**
	 * grants() reads the four columns by position (1 id, 2 editable, 3 direct, 4 template), so
	 * their order here must match the indices used there.
	 */
	private static final String SELECT_IDS = "SELECT object_id, editable, direct, template FROM permitted_object WHERE user_id = ? AND object_type = ?";

	private final ContextManager context;
	private final Connection connection;
	private final String userId;

	/**
	 * Keyed by ObjectType.getCode(), not the type itself, so types sharing a code share one cached
	 * entry.
	 */
	private final Map<String, Grants> grants = new HashMap<String, Grants>();
	/**
	 * Null means not yet looked up, while absent means looked up and no user found; getLoginUser
	 * depends on that difference, and clear() sets it back to null.
	 */
	private Optional<User> user;

	/** The ids of one object type: all visible ones and those of them that may be edited. */
	private static final class Grants {
		final Set<String> visible = new LinkedHashSet<String>();
		final Set<String> editable = new LinkedHashSet<String>();
		/**
		 * Ids from rows flagged direct; getGroupIds takes the visible ids not in this set.
		 */
		final Set<String> direct = new LinkedHashSet<String>();
		/**
		 * A list, unlike the sets, so a template id on two rows appears twice, in row order.
		 */
		final List<String> templates = new ArrayList<String>();
	}

	public PermittedObjectPool(final ContextManager context, final Connection connection, final String userId) {
		this.context = context;
		this.connection = connection;
		this.userId = userId;
	}

	// ------------------------------------------------------------------ who

	public ContextManager getContext() {
		return context;
	}

	public Connection getConnection() {
		return connection;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * This and getPermissionScope return the same userId as getUserId.
	 */
	public String currentUserId() {
		return userId;
	}

	public String getPermissionScope() {
		return userId;
	}

	public String getUserName() {
		final Optional<User> u = getLoginUser();
		// Falls back to the raw user id when no user can be loaded.
		return u.isPresent() ? u.get().getDisplayName() : userId;
	}

	/**
	 * The user the pool belongs to; absent where it has none or it is not stored.
	 */
	public Optional<User> getLoginUser() {
		// Runs at most once per clear(): with no user id, an empty one or no connection it caches
		// absent without querying, and fromNullable turns a null from User.load into absent.
		if (user == null) {
			user = userId == null || userId.isEmpty() || connection == null
					? Optional.<User>absent()
					: Optional.fromNullable(User.load(context, connection, userId));
		}
		return user;
	}

	/**
	 * getUser and getCurrentUser hand out the same cached value as getLoginUser, as a raw
	 * Optional.
	 */
	@SuppressWarnings("rawtypes")
	public Optional getUser() {
		return getLoginUser();
	}

	@SuppressWarnings("rawtypes")
	public Optional getCurrentUser() {
		return getLoginUser();
	}

	// ------------------------------------------------------------------ loading

	private Grants grants(final ObjectType type) {
		final String key = type.getCode();
		Grants g = grants.get(key);
		if (g == null) {
			g = new Grants();
			// Without a connection or user id the empty Grants is still cached below, so the type
			// reads as granting nothing and no query runs until clear().
			if (connection != null && userId != null) {
				try (PreparedStatement ps = connection.prepareStatement(SELECT_IDS)) {
					ps.setString(1, userId);
					ps.setString(2, key);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							final String id = rs.getString(1);
							g.visible.add(id);
							if (rs.getBoolean(2)) {
								g.editable.add(id);
							}
							if (rs.getBoolean(3)) {
								g.direct.add(id);
							}
							if (rs.getBoolean(4)) {
								g.templates.add(id);
							}
						}
					}
				} catch (SQLException e) {
					// The exception leaves before put, so a type whose query failed is not cached
					// and the next call queries again.
					throw new IllegalStateException(e);
				}
			}
			grants.put(key, g);
		}
		return g;
	}

	public void prefetch(final ObjectType[] types) {
		for (ObjectType type : types) {
			grants(type);
		}
	}

	/**
	 * Adds an object the user has just been given (e.g. one it created) to the pool.
	 */
	public void add(final ObjectType type, final String id) {
		// Loads the type first so the new id joins the rows already granted instead of being lost
		// when they are loaded later; it becomes visible and editable but not direct.
		final Grants g = grants(type);
		g.visible.add(id);
		g.editable.add(id);
	}

	/** Replaces the ids of the objects of the type the user may see. */
	public void setPermitted(final ObjectType type, final Set<String> ids) {
		// Only visible is replaced; editable, direct and templates keep what was loaded, so
		// isEditable can still hold for an id isPermitted now rejects.
		final Grants g = grants(type);
		g.visible.clear();
		g.visible.addAll(ids);
	}

	/**
	 * A set obtained earlier from getPermittedIds keeps showing the old Grants after this, since
	 * the map entries are dropped rather than emptied.
	 */
	public void clear() {
		grants.clear();
		user = null;
	}

	public void release() {
		clear();
	}

	// ------------------------------------------------------------------ single objects

	public boolean isPermitted(final ObjectType type, final String id) {
		// A null id returns false before grants(), so it never triggers a query.
		return id != null && grants(type).visible.contains(id);
	}

	public boolean contains(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean canView(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean canRead(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean canAccess(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean hasAccess(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isAccessible(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isAllowed(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isViewable(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isVisible(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isViewAllowed(final ObjectType type, final String id) {
		return isPermitted(type, id);
	}

	public boolean isEditable(final ObjectType type, final String id) {
		return id != null && grants(type).editable.contains(id);
	}

	public boolean canEdit(final ObjectType type, final String id) {
		return isEditable(type, id);
	}

	public boolean canModify(final ObjectType type, final String id) {
		return isEditable(type, id);
	}

	public boolean isManageable(final ObjectType type, final String id) {
		return isEditable(type, id);
	}

	/**
	 * Visible but not editable.
	 */
	public boolean isReadOnly(final ObjectType type, final String id) {
		// Two set lookups on the same cached Grants; both are false for a type with no rows.
		return isPermitted(type, id) && !isEditable(type, id);
	}

	// ------------------------------------------------------------------ several objects

	public boolean canViewAll(final ObjectType type, final Collection<String> ids) {
		// An empty collection gives true, as containsAll does.
		return grants(type).visible.containsAll(ids);
	}

	public boolean areViewable(final ObjectType type, final Collection<String> ids) {
		return canViewAll(type, ids);
	}

	/**
	 * An empty iterable gives false; stops at the first visible id.
	 */
	public boolean canViewAny(final ObjectType type, final Iterable<String> ids) {
		for (String id : ids) {
			if (isPermitted(type, id)) {
				return true;
			}
		}
		return false;
	}

	public boolean canReadAny(final ObjectType type, final Iterable<String> ids) {
		return canViewAny(type, ids);
	}

	public boolean canEditAll(final ObjectType type, final Collection<String> ids) {
		return grants(type).editable.containsAll(ids);
	}

	public boolean areEditable(final ObjectType type, final Collection<String> ids) {
		return canEditAll(type, ids);
	}

	public boolean canEditAny(final ObjectType type, final Iterable<String> ids) {
		for (String id : ids) {
			if (isEditable(type, id)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ id sets

	public Set<String> getPermittedIds(final ObjectType type) {
		// A read-only view, not a copy: later add or setPermitted calls show through it.
		return Collections.unmodifiableSet(grants(type).visible);
	}

	public Set<String> getPermitted(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getObjectIds(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getIds(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getObjects(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getPermittedObjects(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getPermittedKeys(final ObjectType type) {
		return getPermittedIds(type);
	}

	public Set<String> getPermittedAttributeIds(final ObjectType type) {
		return getPermittedIds(type);
	}

	public List<String> listIds(final ObjectType type) {
		// A copy in the set's insertion order, unaffected by later changes to the pool.
		return new ArrayList<String>(grants(type).visible);
	}

	/** The ids granted to the user itself, not through a group. */
	public Set<String> getDirectIds(final ObjectType type) {
		return Collections.unmodifiableSet(grants(type).direct);
	}

	/** The ids granted through the user's groups. */
	public Set<String> getGroupIds(final ObjectType type) {
		// Visible minus direct; e.g. visible {a, b, c} with direct {b} gives {a, c}. The result is
		// a fresh modifiable set.
		final Set<String> ids = new LinkedHashSet<String>(grants(type).visible);
		ids.removeAll(grants(type).direct);
		return ids;
	}

	public List<String> getTemplateIds(final ObjectType type) {
		return Collections.unmodifiableList(grants(type).templates);
	}

	/**
	 * For each key, the given targets it may see: the pairs key/target with a grant "key:target".
	 */
	public Multimap<String, String> findPermitted(final ObjectType type, final Collection<String> keys, final Collection<String> targets) {
		// Looks up every pair, so the cost is keys times targets; e.g. key "7" with target "x" is
		// kept when "7:x" is visible.
		final Multimap<String, String> result = HashMultimap.create();
		final Set<String> visible = grants(type).visible;
		for (String key : keys) {
			for (String target : targets) {
				if (visible.contains(key + ':' + target)) {
					result.put(key, target);
				}
			}
		}
		return result;
	}

	/**
	 * For each of the given ids, the ids granted under it ("id:other").
	 */
	public Multimap<String, String> getMultimap(final ObjectType type, final List<String> ids) {
		final Multimap<String, String> result = HashMultimap.create();
		for (String entry : grants(type).visible) {
			// Splits at the first colon, so "7:x:y" maps "7" to "x:y"; colon > 0 skips entries
			// with no colon (-1) or a leading colon (0).
			final int colon = entry.indexOf(':');
			// ids is a List, so contains scans it once per visible entry.
			if (colon > 0 && ids.contains(entry.substring(0, colon))) {
				result.put(entry.substring(0, colon), entry.substring(colon + 1));
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ filtering

	/**
	 * Adds to the target the items whose key (by the function) is visible, and returns it.
	 */
	public <T, C extends Collection<T>> C filterPermitted(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type, final C target) {
		for (T item : items) {
			if (isPermitted(type, key.apply(item))) {
				target.add(item);
			}
		}
		return target;
	}

	/**
	 * The entries whose key (by the function) is visible, as a map.
	 */
	public <K, V> Map<K, V> filterPermitted(final Collection<Map.Entry<K, V>> entries, final Function<? super Map.Entry<K, V>, String> key, final ObjectType type) {
		// Keeps the entries' order; a later entry with an equal key replaces the value but keeps
		// the first one's position.
		final Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			if (isPermitted(type, key.apply(entry))) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public <T, C extends Collection<T>> C filterIds(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type, final C target) {
		return filterPermitted(items, key, type, target);
	}

	public <T, C extends Collection<T>> C collectIds(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type, final C target) {
		return filterPermitted(items, key, type, target);
	}

	public <T, C extends Collection<T>> C collectVisible(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type, final C target) {
		return filterPermitted(items, key, type, target);
	}

	public <T, C extends Collection<T>> C filterPermittedInto(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type, final C target) {
		return filterPermitted(items, key, type, target);
	}

	public <T> List<T> visibleValues(final Iterable<T> items, final Function<? super T, String> key, final ObjectType type) {
		// Same as filterPermitted into a new ArrayList, keeping the items' order.
		return filterPermitted(items, key, type, new ArrayList<T>());
	}

	// ------------------------------------------------------------------ SQL

	/**
	 * The visible ids as a quoted SQL list, e.g. "'a','b'"; NULL where there are none, so that
	 * an IN list stays valid and matches nothing.
	 */
	public String toSqlList(final ObjectType type) {
		final Set<String> ids = grants(type).visible;
		if (ids.isEmpty()) {
			return "NULL";
		}
		final StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			// Each quote inside an id is doubled, so a'b becomes 'a''b'; every id adds at least
			// two characters, so the length test puts a comma before each id but the first.
			sb.append(sb.length() > 0 ? "," : "").append('\'').append(id.replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	public String getIdList(final ObjectType type) {
		return toSqlList(type);
	}

	public String permittedIds(final ObjectType type) {
		return toSqlList(type);
	}

	public String permissionsFor(final ObjectType type) {
		return toSqlList(type);
	}

	public String sqlFor(final ObjectType type) {
		return toSqlList(type);
	}

	public String queryFor(final ObjectType type) {
		return toSqlList(type);
	}

	public String getCondition(final ObjectType type) {
		return toSqlList(type);
	}

	public String getSqlCondition(final ObjectType type) {
		return toSqlList(type);
	}

	public String getFilterSql(final ObjectType type) {
		return toSqlList(type);
	}

	public String getPermissionClause(final ObjectType type) {
		return toSqlList(type);
	}

	public String getPermissionFilter(final ObjectType type) {
		return toSqlList(type);
	}

	public String restrictionFor(final ObjectType type) {
		return toSqlList(type);
	}

	/**
	 * The filter on the owners of the objects of the type the user is shown: none (blank) for an
	 * administrator, else the quoted list of the permitted ids.
	 */
	public String getOwnerFilter(final ObjectType type) {
		// May load the user from the database on first call; a caller must handle the blank result
		// for an administrator as well as the quoted list or NULL from toSqlList.
		final Optional<User> user = getLoginUser();
		if (user.isPresent() && user.get().isAdmin()) {
			return "";
		}
		return toSqlList(type);
	}

	public String getFilter(final ObjectType type) {
		return toSqlList(type);
	}

	/** The objects of the list the user is permitted, of the given type, by the id each maps to. */
	public <T> List<T> filter(final List<T> objects, final Function<T, String> toId, final ObjectType type) {
		// Builds a new list and leaves the input untouched, unlike filterPermitted, which adds
		// into a caller's collection.
		final List<T> permitted = new ArrayList<T>();
		for (final T object : objects) {
			if (isPermitted(type, toId.apply(object))) {
				permitted.add(object);
			}
		}
		return permitted;
	}
}
