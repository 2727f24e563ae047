/*
 * Static helpers for question pools. They render the status dropdown and the pool form field,
 * validate edit values, build error markup and fill a per-level array of pool ids from the
 * session, the request or caller input. Access checks all follow one pattern. An unrestricted
 * assignment allows everything. Otherwise a key made from the question-pool type code and a pool
 * id is looked up in the attribute map, and for write checks also in the override map, for the
 * pool and for every pool on its parent chain from collectAncestors. Text constants come from
 * decodeString, which needs the static initializer to have filled ENCODED_STRINGS first.
 */
package com.lorlator.appl.attributes;

import com.google.common.collect.Lists;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.permission.PermissionAttributes;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ItemRegistry;
import com.lorlator.core.UserSession;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.format.Formatter;
import com.lorlator.exception.ValidationException;
import com.lorlator.locale.EditRequest;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.question.EditQuestionPool;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.FormFields;
import com.lorlator.util.ParamParser;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.message.MessageBox;
import com.lorlator.view.component.severity.ComponentType;
import com.lorlator.view.form.CheckboxBuilder;
import com.lorlator.view.util.ElementRenderer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

/**
 * Has only static members; the private constructor below blocks instances.
 */
public final class QuestionPoolHelper {
  /**
   * Assigned at the end of the static initializer through decodeString; parameterNames appends the
   * level numbers 1 to 15 to it.
   */
  public static final String PARAM_PREFIX;
  /**
   * Number of pool levels. The per-level arrays hold PARAM_COUNT + 1 slots, so levels are indexed
   * 1..15 and slot 0 is reserved for the root or an empty label.
   */
  public static final int PARAM_COUNT = 15;
  /**
   * Marks "no pool" in level arrays and "no parent" on a pool; the parent walk in collectAncestors
   * stops when it reaches this value.
   */
  public static final int NOT_SET = -1;
  public static final int UNDEFINED_ID = -2;
  public static final int MAX_ITEMS = 6;
  public static final int ROOT_ID = 0;
  /**
   * Fills slot 0 of the name and label arrays, and is returned by buildErrorMessage when there are
   * no errors.
   */
  public static final String EMPTY = "";

  private QuestionPoolHelper() {
  }

  /**
   * Options are added in a fixed order. The active flag picks which of Q_APPROVED and Q_ACTIVE
   * appears, and showSpecial shows both. Either of the two as current selects whichever of them is
   * shown. Example: active=true, showSpecial=false, current=Q_ACTIVE renders only Q_APPROVED, and
   * it is selected.
   */
  public static final Select buildStatusSelect(final String name, final AttributeCategory current,
      final Locale locale, final boolean active, final boolean showAllOption, final boolean searchOption, final boolean showSpecial) {
    final Select chooser = new Select().setName(name);
    if (showAllOption) {
      addStatusOption(chooser, locale, AttributeCategory.Q_ALL, AttributeCategory.Q_ALL == current);
    }
    addStatusOption(chooser, locale, AttributeCategory.Q_WORK_IN_PROGRESS, AttributeCategory.Q_WORK_IN_PROGRESS == current);
    addStatusOption(chooser, locale, AttributeCategory.Q_UNDER_REVIEW, AttributeCategory.Q_UNDER_REVIEW == current);
    addStatusOption(chooser, locale, AttributeCategory.Q_REVIEWED, AttributeCategory.Q_REVIEWED == current);
    // When showSpecial is set, both options appear, and both are marked selected if current is
    // either one.
    if (showSpecial || active) {
      addStatusOption(chooser, locale, AttributeCategory.Q_APPROVED, AttributeCategory.Q_APPROVED == current
        || AttributeCategory.Q_ACTIVE == current);
    }
    if (showSpecial || !active) {
      addStatusOption(chooser, locale, AttributeCategory.Q_ACTIVE, AttributeCategory.Q_APPROVED == current
        || AttributeCategory.Q_ACTIVE == current);
    }
    addStatusOption(chooser, locale, AttributeCategory.Q_RETIRED, AttributeCategory.Q_RETIRED == current);
    if (searchOption) {
      addStatusOption(chooser, locale, AttributeCategory.Q_NO_DEFAULT, AttributeCategory.Q_NO_DEFAULT == current);
    }
    return chooser;
  }

  /**
   * The option value is the category code and the visible text is its localized display name, so
   * the submitted value can be read back with AttributeCategory.fromCode.
   */
  private static final void addStatusOption(final Select chooser, final Locale locale,
      final AttributeCategory option, final boolean chosen) {
    chooser.addElement(new Option().setSelected(chosen).setValue(option.getCode())
      .addElement(option.getDisplayName(locale)));
  }

  /**
   * A null status is never a match. The primary check takes precedence over the secondary one, and
   * with neither flag set the result is false. The status is upper-cased before lookup, so a
   * lower-case code matches the same category.
   */
  public static final boolean checkStatusFlag(final String status, final StatusFilter filter) {
    if (status == null) {
      return false;
    } else if (filter.checkPrimary) {
      return AttributeCategory.fromCode(status.toUpperCase()).isPrimaryMatch();
    } else if (filter.checkSecondary) {
      return AttributeCategory.fromCode(status.toUpperCase()).isSecondaryMatch();
    }
    return false;
  }

  /**
   * Blank values (null, empty or whitespace only) are accepted without checks. A flag input must
   * parse to exactly 1, and an id input must equal request.getExpectedId(). If both kinds apply,
   * both checks run. Example: a flag value "0" fails the first check, and "abc" leads to the
   * NumberFormatException branch.
   */
  public static final void validateInput(final String value, final StatusFilter filter, final EditRequest request)
      throws ValidationException {
    try {
      if (!StringUtils.isNotBlank(value)) {
        return;
      }
      if (request.isFlagInput()) {
        if (Integer.parseInt(value) != 1) {
          throw new ValidationException(decodeString(21110, 29398) + request.getLabel()
            + decodeString(21109, 22317));
        }
      }
      // Inputs that are not id inputs have passed every check by this point.
      if (!request.isIdInput()) {
        return;
      }
      if (Integer.parseInt(value) != request.getExpectedId()) {
        throw new ValidationException(decodeString(21110, 29398) + request.getLabel()
          + decodeString(21103, 3143));
      }
    } catch (final NumberFormatException e) {
      // Any non-numeric value reaching a parseInt call is reported with its own message suffix
      // instead of leaking the NumberFormatException.
      throw new ValidationException(decodeString(21110, 29398) + request.getLabel()
        + decodeString(21107, 13799));
    }
  }

  /**
   * With showPassword set, both maps are passed to PermissionCollector as null; otherwise the
   * container's attribute and override maps are passed. The LinkedHashMap keeps entries in the
   * order the collector inserts them, and a new map is returned on each call.
   */
  public static final Map<Integer, String> loadPermittedNames(final Connection conn, final UserSession sess,
      final boolean showPassword, final PermissionAttributes poolContainer) {
    final Map accessMap = !showPassword ? poolContainer.getAttributes() : null;
    final Map passwordMap = !showPassword ? poolContainer.getOverrides() : null;
    final Map<Integer, String> poolMap = new LinkedHashMap<>();
    QueryRunner.run(decodeString(21113, -10325), conn, decodeString(21117, 26755),
      new PermissionCollector(showPassword, accessMap, passwordMap, poolMap));
    return poolMap;
  }

  public static final boolean isAllowedPair(final Connection conn, final int id, final int par) {
    // A parent of NOT_SET is rejected at once, with no database lookup.
    if (par == NOT_SET) {
      return false;
    }
    return PoolNodeDao.checkPair(conn, id, par);
  }

  /**
   * Delegates to {@link #checkQuestionAccessDeep} with {@code checkDescendants=false}.
   */
  public static boolean checkQuestionAccess(final TransactionContext ctx, final int targetPoolId, final boolean writeCheck) {
    return checkQuestionAccessDeep(ctx, targetPoolId, writeCheck, false);
  }

  /**
   * Checks whether the user has access to {@code targetPoolId}, either on the pool itself
   * or on one of its ancestors.
   *
   * @param ctx             transaction context for the current request
   * @param targetPoolId    pool to check
   * @param requireWrite    when true the override map is consulted as well
   * @param checkDescendants passed on to the permission lookup
   * @return true if access is granted
   */
  public static boolean checkQuestionAccessDeep(final TransactionContext ctx, final int targetPoolId,
      final boolean requireWrite, final boolean checkDescendants) {
    // An unrestricted assignment grants access before any permission data or pool chain is loaded.
    if (ctx.assignmentOrNull() != null && ctx.assignmentOrNull().isUnrestricted()) {
      return true;
    }

    final PoolCache poolCache = ctx.getContextManager().getPoolCache();
    final Connection conn = ctx.getConnection();

    final PermissionChecker checker = ctx.getUserSession().getPermissionChecker();
    final PermittedObjectPool permittedPool = ctx.getPermittedObjectPool();
    // Loads the question-pool attributes for this user with the write and descendant flags, from
    // which the two maps below are taken.
    final PermissionAttributes permAttrs = checker.loadAttributesExtended(
        permittedPool, conn, ObjectType.QUESTION_POOL, requireWrite, checkDescendants);

    final Map<?, ?> ancestorAccessMap = permAttrs.getAttributes();
    // The override map is fetched only for write checks. It stays null otherwise, so every later
    // use of it sits behind requireWrite.
    final Map<?, ?> overrideMap = requireWrite ? permAttrs.getOverrides() : null;

    final List<RotationPolicy> ancestorList = new ArrayList<>();
    // The list runs from the topmost ancestor down to the target itself, when the target can be
    // loaded.
    collectAncestors(ancestorList, targetPoolId, conn, poolCache);

    boolean inheriteds = false;
    // Any entry on the chain grants access, and the short-circuit skips further lookups once one
    // is found. Example: with the chain 3 -> 7 -> 12, an entry for pool 3 alone makes pool 12
    // accessible.
    for (int idx = 0; idx < ancestorList.size(); idx++) {
      inheriteds = inheriteds
          || ancestorAccessMap.get(PermissionChecker
              .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestorList.get(idx).getId())) != null;
      if (requireWrite) {
        inheriteds = inheriteds
            || overrideMap.get(PermissionChecker
                .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestorList.get(idx).getId())) != null;
      }
    }

    // The target is already in ancestorList when it loads, so this direct lookup matters only when
    // collectAncestors could not load the target.
    boolean result = inheriteds || ancestorAccessMap
        .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), targetPoolId)) != null;

    if (requireWrite) {
      result = result || overrideMap
          .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), targetPoolId)) != null;
    }

    return result;
  }

  /**
   * Filters a list of pool IDs, retaining only those that have a direct permission entry
   * for the user.
   *
   * @param ctx          transaction context for the current request
   * @param candidates   pool IDs to filter
   * @param requireWrite when true the override map is consulted as well
   * @return filtered list containing only pools the user can access
   */
  public static List<Integer> filterPermittedIds(final TransactionContext ctx,
      final List<Integer> candidates, final boolean requireWrite) {
    // Returns the very list it was given, not a copy, when the assignment is unrestricted.
    if (ctx.assignmentOrNull() != null && ctx.assignmentOrNull().isUnrestricted()) {
      return candidates;
    }

    final List<Integer> result = Lists.newArrayList();
    ctx.getContextManager().getPoolCache();
    final Connection conn = ctx.getConnection();
    final PermittedObjectPool permittedPool = ctx.getPermittedObjectPool();

    final PermissionChecker checker = ctx.getUserSession().getPermissionChecker();
    // Uses loadAttributes, with no descendant flag, unlike checkQuestionAccessDeep.
    final PermissionAttributes permAttrs = checker.loadAttributes(
        permittedPool, conn, ObjectType.QUESTION_POOL, requireWrite);

    final Map<?, ?> ancestorAccessMap = permAttrs.getAttributes();
    final Map<?, ?> overrideMap = requireWrite ? permAttrs.getOverrides() : null;

    // Only direct entries for each id count; parent pools are not consulted. Each element is
    // unboxed, so candidates must not contain null.
    for (final int candidateId : candidates) {
      boolean allowed = ancestorAccessMap
          .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), candidateId)) != null;

      if (requireWrite) {
        allowed = allowed || overrideMap
            .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), candidateId)) != null;
      }

      if (allowed) {
        result.add(candidateId);
      }
    }

    return result;
  }

  /**
   * Follows the parent id returned by getVersion from rootId upward, using the cache when one is
   * given and PoolNodeDao otherwise. The chain must end at NOT_SET or at a pool that cannot be
   * loaded, or the walk never stops. Because the whole list is reversed at the end, callers pass
   * an empty list. Example: pool 12 with parent 7, and 7 with parent 3, and 3 with parent -1,
   * collects [12, 7, 3] and returns [3, 7, 12].
   */
  public static final void collectAncestors(final List<RotationPolicy> pools, final int rootId, final Connection conn , final PoolCache poolCache) {
    if (rootId == -1) {
      return;
    }

    RotationPolicy node = null;
    int current = rootId;
    // If rootId cannot be loaded, current stays rootId. The loop then loads it again, gets null
    // and stops, which leaves the list unchanged.
    node = (poolCache == null ? PoolNodeDao.loadPool(conn, rootId)
        : poolCache.getPool(conn, rootId));
    if (node != null) {
      pools.add(node);
      current = node.getVersion();
    }

    while (current != NOT_SET) {
      node = (poolCache == null ? PoolNodeDao.loadPool(conn, current)
          : poolCache.getPool(conn, current));
      if (node != null) {
        pools.add(node);
        current = node.getVersion();
      } else {
        current = NOT_SET;
      }
    }
    // Reversal puts the topmost ancestor first and the starting pool last.
    Collections.reverse(pools);
  }

  /**
   * Removes from {@code pools} every pool the user cannot access according to the given
   * permission attributes, checking each pool and its ancestors.
   *
   * @param ctx          transaction context for the current request
   * @param pools        pool IDs to filter (modified in-place)
   * @param permAttrs    previously fetched permission attributes (access level map + override map)
   */
  public static final void retainPermitted(final TransactionContext ctx,
      final List<Integer> pools, final PermissionAttributes permAttrs) {
    // An unrestricted assignment leaves the list untouched.
    if (ctx.assignmentOrNull() != null && ctx.assignmentOrNull().isUnrestricted()) {
      return;
    }

    final PoolCache poolCache = ctx.getContextManager().getPoolCache();
    final Connection conn = ctx.getConnection();
    final Map<?, ?> ancestorAccessMap = permAttrs.getAttributes();
    // Unlike the other checks, the override map is always consulted here, so permAttrs must carry
    // a non-null override map.
    final Map<?, ?> overrideMap = permAttrs.getOverrides();
    final List<Integer> authorizedPools = new ArrayList<>();

    // Each pool gets its own chain walk, so the cost grows with the number of pools times the
    // depth of their chains.
    for (int j = 0; j < pools.size(); j++) {
      boolean inheriteds = false;
      final List<RotationPolicy> ancestors = new ArrayList<>();
      collectAncestors(ancestors, pools.get(j), conn, poolCache);
      for (int i = 0; i < ancestors.size(); i++) {
        inheriteds = inheriteds
          || ancestorAccessMap.get(PermissionChecker
            .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
        inheriteds = inheriteds
            || overrideMap.get(PermissionChecker
                .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestors.get(i).getId())) != null;
      }

      boolean allowed = inheriteds || ancestorAccessMap
          .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), pools.get(j))) != null;
      allowed = allowed || overrideMap
          .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), pools.get(j))) != null;

      if (allowed) {
        authorizedPools.add(pools.get(j));
      }
    }
    // The list is refilled in place, so callers keep the same reference, and the surviving ids
    // keep their order.
    pools.clear();
    pools.addAll(authorizedPools);
  }

  /** The title of the pool, after the titles of the pools above it. */
  public static final String resolveTitle(final ItemRegistry registry, final Connection conn, final int poolId) {
    return registry.getTitle(conn, poolId);
  }

  /**
   * Recurses up the parent chain and concatenates each parent's path directly before the pool's
   * name, with no separator. Every id on the chain must resolve through the cache. Example: 3 "A"
   * (parent -1) <- 7 "B" <- 12 "C" gives "ABC" for 12.
   */
  public static final String buildPathName(final PoolCache cache, final Connection conn, final int id) {
    final RotationPolicy pool = cache.getPool(conn, id);
    return pool.getVersion() == NOT_SET
      ? pool.getName() : buildPathName(cache, conn, pool.getVersion()) + "" + pool.getName();
  }

  /**
   * Works the same way as checkQuestionAccessDeep but takes already loaded attributes, so no
   * permission data is loaded here. writeAccount plays the part of requireWrite, and the override
   * map is null when it is false.
   */
  public static final boolean checkQuestionAccessWith(final TransactionContext ctx, final PermissionAttributes permAttrs, final int poolId,
      final boolean writeAccount) {
    if (ctx.assignmentOrNull() != null && ctx.assignmentOrNull().isUnrestricted()) {
      return true;
    }

    final PoolCache poolCache = ctx.getContextManager().getPoolCache();
    final Connection conn = ctx.getConnection();

    final Map<?, ?> ancestorAccessMap = permAttrs.getAttributes();
    final Map<?, ?> overrideMap = writeAccount ? permAttrs.getOverrides() : null;

    final List<RotationPolicy> ancestorList = new ArrayList<>();
    collectAncestors(ancestorList, poolId, conn, poolCache);

    boolean inheriteds = false;
    for (int idx = 0; idx < ancestorList.size(); idx++) {
      inheriteds = inheriteds
          || ancestorAccessMap.get(PermissionChecker
              .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestorList.get(idx).getId())) != null;
      if (writeAccount) {
        inheriteds = inheriteds
            || overrideMap.get(PermissionChecker
                .buildKey(ObjectType.QUESTION_POOL.getCode(), ancestorList.get(idx).getId())) != null;
      }
    }

    boolean result = inheriteds || ancestorAccessMap
        .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;

    if (writeAccount) {
      result = result || overrideMap
          .get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getCode(), poolId)) != null;
    }

    return result;
  }

  public static final List<String> buildTitleList(final Connection conn, final PoolCache cache, final Formatter formatter,
      final String persist) {
    // Ids equal to NOT_SET are skipped. The names from each remaining id are gathered in id order,
    // and each one is formatted as a ChoiceItem whose label is the cached title for that name and
    // whose value is the name itself.
    final int[] items = PoolIdLookup.lookupIds(conn, persist);
    final List<String> params = new ArrayList<>();
    final List<String> parents = new ArrayList<>();
    for (final int idx : items) {
      if (idx != NOT_SET) {
        parents.addAll(PoolIdLookup.lookupNames(conn, idx));
      }
    }
    for (final String parent : parents) {
      params.add(formatter.format(new ChoiceItem(cache.getTitle(conn, parent), parent)));
    }
    return params;
  }

  /**
   * Null or empty errors give an empty Span with no id. Otherwise the span holds a warning
   * MessageBox whose title is a prefix plus msg and whose body lists the errors.
   */
  public static final Span buildErrorSpan(final ResourceBundle bundle, final String msg, final List<String> errors) {
    final Span errSpan = new Span();
    if ((errors == null) || errors.isEmpty()) {
      return errSpan;
    }
    final MessageBox mb = new MessageBox(decodeString(21100, -14894) + msg, ComponentType.WARNING.getStyle());
    mb.setContent(buildErrorList(bundle, errors));
    errSpan.addElement(mb.generate());
    errSpan.setID(decodeString(21096, -23554));
    return errSpan;
  }

  /**
   * A heading from the bundle comes first, followed by one list item for each error in the given
   * order.
   */
  private static final Div buildErrorList(final ResourceBundle bundle, final List<String> errors) {
    final Div div = new Div();
    div.addElement(bundle.getString(decodeString(21118, -30742)));
    for (final String error : errors) {
      div.addElement(new LI().addElement(error));
    }
    return div;
  }

  /**
   * errors must not be null here, because isEmpty is called on it directly, unlike in
   * buildErrorSpan. The escaped message is placed between fixed constant pieces.
   */
  public static final String buildErrorMessage(final ResourceBundle bundle, final List<String> errors) {
    if (errors.isEmpty()) {
      return EMPTY;
    }
    final StringBuilder buf = new StringBuilder();
    buf.append(decodeString(21061, 8819))
      .append(decodeString(21091, 23729) + buildEscapedMessage(bundle, errors) + decodeString(21099, 12144))
      .append(decodeString(21104, 14986));
    return buf.toString();
  }

  /**
   * The bundle heading, a separator and the joined errors are escaped together with
   * escapeEcmaScript, so quotes and newlines can sit inside an ECMAScript string literal.
   */
  public static final String buildEscapedMessage(final ResourceBundle bundle, final List<String> errors) {
    return StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(21118, -30742)) + decodeString(21111, -2800)
      + ParamParser.join(errors, "\n", decodeString(21098, 11860), null));
  }

  /**
   * Same as resolveParametersWith with no caller-supplied pool ids.
   */
  public static final int resolveParameters(final TransactionContext ctx, final int[] params, final int root,
      final PermissionAttributes permAttrs) {
    return resolveParametersWith(ctx, params, root, permAttrs, null);
  }

  /**
   * Fills {@code params} from the user session, the request parameters or {@code userInput},
   * then falls back to the first accessible pool when the first level cannot be used.
   *
   * @param ctx            transaction context for the current request
   * @param params         pool-parameter array, filled in place
   * @param root           starting level, or {@link #NOT_SET} to read the levels from the user session
   * @param permAttrs      pre-fetched permission attributes for the current user
   * @param userInput      optional pool ids that replace the request parameters
   * @return resolved level
   */
  public static final int resolveParametersWith(final TransactionContext ctx, final int[] params, final int root,
      final PermissionAttributes permAttrs, final List<String> userInput) {
    final PoolCache cache = ctx.getContextManager().getPoolCache();
    // Every slot, slot 0 included, starts as NOT_SET, so levels that are never filled stay unset.
    for (int i = 0; i < params.length; i++) {
      params[i] = NOT_SET;
    }
    int dashRoot = root;
    // Levels 1 to 14 come from the registry entry for the current assignment, stopping at the
    // first negative value. dashRoot ends at the deepest filled level, or 1 if level 1 is
    // negative. Example: values 5, 9, -1 give params[1]=5, params[2]=9, params[3]=-1 and
    // dashRoot=2. Slot 15 stays NOT_SET.
    if (root == NOT_SET) {
      final ItemRegistry desc = ctx.getContextManager().getItemRegistry().lookup(ctx.getConnection(), ctx.assignmentId().orNull());
      for (int i = 1; i < 15; i++) {
        params[i] = desc.get(i);
        if (params[i] < 0) {
          dashRoot = (i == 1) ? i : dashRoot;
          break;
        }
        dashRoot = i;
      }
    } else {
      // A root below 1 is raised to level 1; otherwise dashRoot keeps the caller's root.
      if (root < 1) {
        dashRoot = 1;
      }
      // Request values fill every level; level 1 defaults to 0 and deeper levels default to -1
      // when the parameter is absent.
      for (int i = 1; i < params.length; i++) {
        params[i] = ctx.getIntParameter(parameterNames()[i], (i == 1 ? 0 : -1));
      }
      // Caller input replaces the first userInput.size() levels, with element k-1 going to level
      // k. Example: ["4", "8"] sets params[1]=4 and params[2]=8, and deeper levels keep their
      // request values. A non-numeric element makes Integer.valueOf throw NumberFormatException.
      if (userInput != null && !userInput.isEmpty()) {
        final int limit = userInput.size();
        for (int index = 1; index < params.length; index++) {
          if ((index <= limit) ) {
            params[index] = Integer.valueOf(userInput.get(index - 1));
          }
        }
      }
    }

    // The chosen levels are kept only if the level-1 pool exists and passes a write-level access
    // check against permAttrs.
    final boolean bypassPermissions = PoolNodeDao.exists(ctx.getConnection(), params[1], cache)
        && checkQuestionAccessWith(ctx, permAttrs, params[1], true);

    if (!bypassPermissions) {
      // Otherwise fall back to the first accessible pool.
      final List<Integer> permitted = PoolNodeDao.listChildIds(NOT_SET, ctx.getConnection());
      // The candidates come from listChildIds for NOT_SET and are pruned in place to those
      // reachable through permAttrs.
      retainPermitted(ctx, permitted, permAttrs);
      if (permitted.isEmpty()) {
        // With nothing permitted, only level 1 is cleared; deeper levels keep whatever values they
        // were given above.
        params[1] = NOT_SET;
        return dashRoot;
      }
      // The first permitted pool becomes level 1, and levels 2 to PARAM_COUNT are reset, so params
      // needs at least PARAM_COUNT + 1 slots.
      params[1] = permitted.get(0);
      for (int i = 2; i <= PARAM_COUNT; i++) {
        params[i] = NOT_SET;
      }
    }
    return dashRoot;
  }

  /**
   * A null collection, an empty one or no match returns false, and the first match returns true.
   * Keys are formed by concatenating the type code with the id and are checked against the
   * attribute map only; overrides are not consulted.
   */
  public static boolean containsPermitted(Collection<Integer> poolIDCollection, PermissionAttributes attributes) {
    if (poolIDCollection == null) {
      return false;
    } 
    for (int poolID:poolIDCollection){
      if (attributes.getAttributes().keySet().contains(ObjectType.QUESTION_POOL.getCode() + poolID)) {
        return true;
      }
    }
    return false;
  }

  public static Element buildQuestionPoolField(final ViewContext ctx, final String id, final String title,
    final ElementRenderer ratings, boolean accessible, boolean hasPausedEvent) {
  // The ratings renderer is prepared with the page buffer before it renders into the group div at
  // the end.
  ratings.prepare(ctx.getPageBuffer(), false);
  Span span=null;
  final ElementContainer container = new ElementContainer();
  span = new Span();
  span.setID(decodeString(21116, 24096));
  span.setClass(decodeString(21119, -29230));
  span.addElement(EMPTY + title);
  container.addElement(span);

  ResourceBundle bundle = ctx.getBundle();
  String title1 = bundle.getString(decodeString(21101, 6289));
  // The edit link is added only when accessible is true. Its onclick text wraps the
  // EditQuestionPool transaction URL between two constants, and the link is appended to the label
  // text as a string, in parentheses.
  if (accessible) {
      org.apache.ecs.html.A btnLink = new org.apache.ecs.html.A();
      btnLink.setID(decodeString(21115, 14379));
      btnLink.setHref(decodeString(21092, 22917));
      btnLink.setOnClick(decodeString(21062, -32638)
              + ctx.getTransactionUrl(EditQuestionPool.TRANSACTION_NAME)
              + decodeString(21089, 11797));
      btnLink.setTagText(bundle.getString(decodeString(21106, 21436)));
      title1 += decodeString(21090, 13112) + btnLink + ')';
  }
  container.addElement(new Label().setTagText(title1));

  // The checkbox uses the same constant for its id and name, carries the pool id as its value, and
  // is always enabled and visible.
  CheckboxBuilder cb = CheckboxBuilder.builder().id(decodeString(21114, -6508))
          .name(decodeString(21114, -6508)).value(id).enabled(true)
          .visible(true).build();
  Input input = cb.getInput();
  input.setOnClick(decodeString(21093, 23004));
  container.addElement(cb.getLabel());
  container.addElement(input);
  // The hidden field uses one constant for both name and id and carries the plain title, alongside
  // the rendered span.
  container.addElement(FormFields.hidden(decodeString(21063, 11764), decodeString(21063, 11764), title));
  Div grp = new Div();
  grp.setID(decodeString(21105, -32423));
  // The paused-event flag is stored as text on the group div, into which the ratings then render.
  grp.addAttribute(decodeString(21112, 15832), Values.booleanToText(hasPausedEvent));
  ratings.render(ctx, grp, null);
  container.addElement(grp);
  return container;
}

/**
 * Returns PARAM_COUNT + 1 slots: slot 0 holds root, and each level takes its request value or
 * NOT_SET. Example: a request with only level 1 set to 4 gives [root, 4, -1, ..., -1].
 */
public static final int[] loadParameters(final TransactionContext context, final int root) {
  final String[] params = parameterNames();
  final int[] parameters = new int[PARAM_COUNT + 1];
  parameters[0] = root;
  for (int i = 1; i <= PARAM_COUNT; i++) {
      parameters[i] = context.getIntParameter(params[i], NOT_SET);
  }
  return parameters;
}

/**
 * The root slot is NOT_SET.
 */
public static final int[] loadParametersDefault(final TransactionContext context) {
  return loadParameters(context, NOT_SET);
}

/**
 * Slot 0 is EMPTY, and every level first gets a generic prefix plus its number. Levels 1 to 3 are
 * then overwritten with their own constants.
 */
public static final String[] buildParameterLabels() {
  final String[] params = new String[PARAM_COUNT + 1];
  params[0] = EMPTY;
  for (int i = 1; i <= PARAM_COUNT; i++) {
      params[i] = decodeString( 21095, -24697) + i;
  }
  params[1] = decodeString(21094, -14959);
  params[2] = decodeString(21108, -30811);
  params[3] = decodeString(21097, 11154);
  return params;
}

/**
 * A new array is built on every call, so callers may modify the result; slot 0 is EMPTY and slot i
 * is PARAM_PREFIX followed by i.
 */
public static final String[] parameterNames() {
  final String pn = PARAM_PREFIX;
  final String[] params = new String[PARAM_COUNT + 1];
  params[0] = EMPTY;
  for (int i = 1; i <= PARAM_COUNT; i++) {
    params[i] = pn + i;
  }
  return params;
}

/**
 * Filled once by the static initializer; decodeString reads its entries by slot.
 */
private static final String[] ENCODED_STRINGS;
/**
 * Caches the result for each of the 35 slots. Its initializer runs before the static block below,
 * which must be so because that block calls decodeString, and decodeString writes here.
 */
private static final String[] DECODED_STRINGS = new String[35];
static {
// Splits the data into chunks and transforms each one into an entry of stringBuilder. The first
// chunk has step characters, and each later chunk's length is the character that follows the
// previous chunk. After the first data is used up, a second pass runs with its own step and start,
// and the loop ends after that pass.
String data = "";
String[] stringBuilder = new String[35];
int count = 0;
int i = -1, dataLength = data.length();
int step = 12;
// strings of the first part are keyed with 245, those of the second part with 171
int start = 245;
boolean secondPart = false;
while (true) {
// ++i is evaluated before i + step, so with i = -1 and step 12 the first chunk is substring(0,
// 12).
String sub = data.substring(++i, i + step);
char[] characters = sub.toCharArray();
int j = 0;
do {
int mask;
// The mask cycles through seven values by position, and each character is XORed with start ^ mask,
// so the result depends on both the pass and the position.
switch (j % 7) {
case 0: mask = 83; break;
case 1: mask = 158; break;
case 2: mask = 31; break;
case 3: mask = 133; break;
case 4: mask = 71; break;
case 5: mask = 90; break;
default: mask = 254; break;
}
characters[j] = (char) (characters[j] ^ (start ^ mask));
j++;
} while (j < characters.length);
// Entries are interned and stored in the order they are produced, which fixes the slot each one
// occupies.
stringBuilder[count++] = new String(characters).intern();
// i now points just past the chunk. The character there gives the next chunk's length, and the
// next ++i skips over it.
if ((i += step) < dataLength) {
step = data.charAt(i);
}
else if (!secondPart) {
data = "";
dataLength = data.length();
step = 13;
i = -1;
start = 171;
secondPart = true;
}
else {
break;
}
}
// Must be assigned before the decodeString call below, because decodeString reads ENCODED_STRINGS.
ENCODED_STRINGS = stringBuilder;
// Set here so PARAM_PREFIX is ready once class initialization completes.
PARAM_PREFIX = decodeString(21102, 25393);
}
/**
 * Only the first call for a slot computes the value; later calls with the same y return the cached
 * string, whatever i they pass.
 */
private static String decodeString(int y,int i){
// XOR with 0x5267, masked to 16 bits, gives the slot. Example: y = 0x526C gives slot 11.
int indexOf=(y^0x5267)&0xffff;
if(DECODED_STRINGS[indexOf] ==null){
int modulo;
char[] encodedString=ENCODED_STRINGS[indexOf].toCharArray();
// The low byte of the first stored character selects a table value that offsets both keys below.
switch(encodedString[0]&0xff){
case 0: modulo=16;break;
case 1: modulo=152;break;
case 2: modulo=129;break;
case 3: modulo=230;break;
case 4: modulo=225;break;
case 5: modulo=185;break;
case 6: modulo=35;break;
case 7: modulo=2;break;
case 8: modulo=18;break;
case 9: modulo=28;break;
case 10: modulo=42;break;
case 11: modulo=87;break;
case 12: modulo=126;break;
case 13: modulo=250;break;
case 14: modulo=209;break;
case 15: modulo=220;break;
case 16: modulo=160;break;
case 17: modulo=244;break;
case 18: modulo=179;break;
case 19: modulo=124;break;
case 20: modulo=37;break;
case 21: modulo=48;break;
case 22: modulo=113;break;
case 23: modulo=92;break;
case 24: modulo=29;break;
case 25: modulo=118;break;
case 26: modulo=59;break;
case 27: modulo=52;break;
case 28: modulo=241;break;
case 29: modulo=117;break;
case 30: modulo=97;break;
case 31: modulo=19;break;
case 32: modulo=120;break;
case 33: modulo=228;break;
case 34: modulo=11;break;
case 35: modulo=103;break;
case 36: modulo=222;break;
case 37: modulo=219;break;
case 38: modulo=223;break;
case 39: modulo=227;break;
case 40: modulo=121;break;
case 41: modulo=139;break;
case 42: modulo=67;break;
case 43: modulo=110;break;
case 44: modulo=33;break;
case 45: modulo=149;break;
case 46: modulo=212;break;
case 47: modulo=162;break;
case 48: modulo=61;break;
case 49: modulo=236;break;
case 50: modulo=165;break;
case 51: modulo=169;break;
case 52: modulo=130;break;
case 53: modulo=154;break;
case 54: modulo=25;break;
case 55: modulo=191;break;
case 56: modulo=167;break;
case 57: modulo=13;break;
case 58: modulo=44;break;
case 59: modulo=211;break;
case 60: modulo=10;break;
case 61: modulo=147;break;
case 62: modulo=6;break;
case 63: modulo=188;break;
case 64: modulo=128;break;
case 65: modulo=216;break;
case 66: modulo=95;break;
case 67: modulo=73;break;
case 68: modulo=78;break;
case 69: modulo=66;break;
case 70: modulo=193;break;
case 71: modulo=122;break;
case 72: modulo=45;break;
case 73: modulo=145;break;
case 74: modulo=218;break;
case 75: modulo=104;break;
case 76: modulo=205;break;
case 77: modulo=115;break;
case 78: modulo=233;break;
case 79: modulo=50;break;
case 80: modulo=254;break;
case 81: modulo=136;break;
case 82: modulo=34;break;
case 83: modulo=237;break;
case 84: modulo=150;break;
case 85: modulo=163;break;
case 86: modulo=32;break;
case 87: modulo=247;break;
case 88: modulo=208;break;
case 89: modulo=75;break;
case 90: modulo=8;break;
case 91: modulo=171;break;
case 92: modulo=235;break;
case 93: modulo=72;break;
case 94: modulo=176;break;
case 95: modulo=41;break;
case 96: modulo=57;break;
case 97: modulo=71;break;
case 98: modulo=189;break;
case 99: modulo=114;break;
case 100: modulo=30;break;
case 101: modulo=43;break;
case 102: modulo=21;break;
case 103: modulo=125;break;
case 104: modulo=93;break;
case 105: modulo=175;break;
case 106: modulo=158;break;
case 107: modulo=157;break;
case 108: modulo=137;break;
case 109: modulo=238;break;
case 110: modulo=177;break;
case 111: modulo=1;break;
case 112: modulo=102;break;
case 113: modulo=27;break;
case 114: modulo=210;break;
case 115: modulo=98;break;
case 116: modulo=195;break;
case 117: modulo=84;break;
case 118: modulo=105;break;
case 119: modulo=197;break;
case 120: modulo=0;break;
case 121: modulo=207;break;
case 122: modulo=253;break;
case 123: modulo=74;break;
case 124: modulo=240;break;
case 125: modulo=62;break;
case 126: modulo=26;break;
case 127: modulo=214;break;
case 128: modulo=88;break;
case 129: modulo=184;break;
case 130: modulo=159;break;
case 131: modulo=96;break;
case 132: modulo=82;break;
case 133: modulo=135;break;
case 134: modulo=151;break;
case 135: modulo=206;break;
case 136: modulo=199;break;
case 137: modulo=201;break;
case 138: modulo=133;break;
case 139: modulo=143;break;
case 140: modulo=116;break;
case 141: modulo=248;break;
case 142: modulo=107;break;
case 143: modulo=64;break;
case 144: modulo=85;break;
case 145: modulo=47;break;
case 146: modulo=51;break;
case 147: modulo=112;break;
case 148: modulo=17;break;
case 149: modulo=39;break;
case 150: modulo=80;break;
case 151: modulo=89;break;
case 152: modulo=127;break;
case 153: modulo=172;break;
case 154: modulo=23;break;
case 155: modulo=7;break;
case 156: modulo=109;break;
case 157: modulo=36;break;
case 158: modulo=77;break;
case 159: modulo=86;break;
case 160: modulo=20;break;
case 161: modulo=187;break;
case 162: modulo=40;break;
case 163: modulo=181;break;
case 164: modulo=148;break;
case 165: modulo=202;break;
case 166: modulo=3;break;
case 167: modulo=198;break;
case 168: modulo=100;break;
case 169: modulo=58;break;
case 170: modulo=196;break;
case 171: modulo=192;break;
case 172: modulo=111;break;
case 173: modulo=60;break;
case 174: modulo=156;break;
case 175: modulo=123;break;
case 176: modulo=190;break;
case 177: modulo=70;break;
case 178: modulo=252;break;
case 179: modulo=63;break;
case 180: modulo=15;break;
case 181: modulo=119;break;
case 182: modulo=4;break;
case 183: modulo=161;break;
case 184: modulo=81;break;
case 185: modulo=215;break;
case 186: modulo=108;break;
case 187: modulo=255;break;
case 188: modulo=168;break;
case 189: modulo=153;break;
case 190: modulo=164;break;
case 191: modulo=22;break;
case 192: modulo=76;break;
case 193: modulo=183;break;
case 194: modulo=226;break;
case 195: modulo=249;break;
case 196: modulo=232;break;
case 197: modulo=5;break;
case 198: modulo=203;break;
case 199: modulo=49;break;
case 200: modulo=134;break;
case 201: modulo=54;break;
case 202: modulo=55;break;
case 203: modulo=14;break;
case 204: modulo=131;break;
case 205: modulo=170;break;
case 206: modulo=83;break;
case 207: modulo=94;break;
case 208: modulo=180;break;
case 209: modulo=65;break;
case 210: modulo=99;break;
case 211: modulo=69;break;
case 212: modulo=46;break;
case 213: modulo=53;break;
case 214: modulo=31;break;
case 215: modulo=246;break;
case 216: modulo=186;break;
case 217: modulo=140;break;
case 218: modulo=38;break;
case 219: modulo=141;break;
case 220: modulo=224;break;
case 221: modulo=56;break;
case 222: modulo=24;break;
case 223: modulo=12;break;
case 224: modulo=231;break;
case 225: modulo=174;break;
case 226: modulo=142;break;
case 227: modulo=234;break;
case 228: modulo=213;break;
case 229: modulo=9;break;
case 230: modulo=91;break;
case 231: modulo=178;break;
case 232: modulo=229;break;
case 233: modulo=144;break;
case 234: modulo=243;break;
case 235: modulo=200;break;
case 236: modulo=106;break;
case 237: modulo=166;break;
case 238: modulo=155;break;
case 239: modulo=182;break;
case 240: modulo=68;break;
case 241: modulo=251;break;
case 242: modulo=132;break;
case 243: modulo=239;break;
case 244: modulo=245;break;
case 245: modulo=138;break;
case 246: modulo=221;break;
case 247: modulo=90;break;
case 248: modulo=101;break;
case 249: modulo=217;break;
case 250: modulo=173;break;
case 251: modulo=194;break;
case 252: modulo=146;break;
case 253: modulo=242;break;
case 254: modulo=204;break;
default: modulo=79;
}
// The key for odd positions is the high byte of i minus the table value, and the key for even
// positions is the low byte of i minus it. Each is wrapped into 0..255. Example: low byte 20 with
// table value 16 gives 4, and 10 with 16 gives 250.
int multiplier=((i&0xffff)>>>8)-(modulo);
if(multiplier<0)multiplier+=256;
modulo=(i&0xff)-modulo;
if(modulo<0) modulo+=256;
// Each character is XORed with its key. That key then becomes its own value rotated right by 3
// within 8 bits, XORed with the character just produced, so each output depends on everything
// before it at the same parity.
for(int j=0;j<encodedString.length;j++){
if(j%2==0){
encodedString[j]=(char)(encodedString[j]^modulo);
modulo=(int)((((modulo>>>3)|(modulo<<5)) ^ (int)encodedString[j]))&0xff;
}
else{
encodedString[j]=(char)(encodedString[j]^multiplier);
multiplier=(int)((((multiplier>>>3)|(multiplier<<5)) ^ (int)encodedString[j]))&0xff;
}
}
// The interned result is cached so the work for this slot is done only once.
DECODED_STRINGS[indexOf] =new String(encodedString).intern();
}
return DECODED_STRINGS[indexOf];
}
}
