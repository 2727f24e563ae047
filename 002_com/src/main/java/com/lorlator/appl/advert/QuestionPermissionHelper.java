/*
 * Static helpers for question pools. They build a localized status dropdown, validate submitted
 * values, and decide from permission maps whether a user may reach a pool directly or through one
 * of its ancestors. They also choose the pool at each hierarchy level from the request or the
 * session cache, and render warning and edit controls as ECS HTML elements. collectAncestors is
 * the shared traversal: it returns pool records root-first, and checkQuestionAccess,
 * retainAccessible and hasAccessToAny scan that list. resolveParamsWithList builds on
 * hasAccessToAny and retainAccessible. Literal text comes from decode, which reads a table that
 * the static initializer fills. Many loops stop after their first pass when GradeBook.guard()
 * returns null.
 */
package com.lorlator.appl.advert;

import com.google.common.collect.Lists;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.PoolIdLookup;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.attributes.StatusFilter;
import com.lorlator.appl.permission.PermissionAttributes;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionMaps;
import com.lorlator.core.CacheRefresher;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.database.QueryExecutor;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.objects.ObjectType;
import com.lorlator.service.ServiceException2;
import com.lorlator.locale.EditRequest;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.question.EditQuestionPool;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ParamParser;
import com.lorlator.util.TitleAndId;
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
 * Shared helpers for question pools: status select building, hierarchy
 * traversal, permission checking and UI component construction.
 */
public final class QuestionPermissionHelper
{
    public static final int MAX_PARAM_SLOTS = 6;

    /**
     * Marks an absent id: a pool with no parent, an empty hierarchy level, or a missing request
     * parameter.
     */
    public static final int NO_VALUE = -1;

    public static final int NO_POOL = -2;

    /**
     * Index of the extra slot 0 in the parameter arrays; hierarchy levels themselves start at
     * index 1.
     */
    public static final int ROOT_ID = 0;

    /**
     * Number of hierarchy levels. Parameter arrays are sized PARAM_COUNT + 1 so that levels can be
     * addressed 1..PARAM_COUNT.
     */
    public static final int PARAM_COUNT = 15;

    public static final String EMPTY = "";

    /**
     * Assigned at the end of the static initializer, after both string tables exist, because
     * decode reads them.
     */
    public static final String DECODED_SAMPLE;

    /**
     * Holds the 35 unpacked entries produced by the static initializer; decode selects one by a
     * computed index and transforms it.
     */
    private static final String[] encodedStrings;

    /**
     * Lazy cache parallel to encodedStrings; an entry stays null until decode first resolves that
     * index.
     */
    private static final String[] decodedStrings;

    /**
     * No instances are needed, since every member is static.
     */
    private QuestionPermissionHelper()
    {
    }

    // ── Status select ─────────────────────────────────────────────────

    /**
     * Builds a status select dropdown with options based on the filter
     * mode.
     */
    public static final Select buildStatusSelect(String pElementId, AttributeCategory pCurrentStatus,
            Locale pLocale, boolean pAdminMode, boolean pGetAll,
            boolean pHideRetiredSelection, boolean pManageReviewed)
    {
        // The select's name is the caller's element id, so the submitted form field carries that
        // name. Options appear in the order of the calls below.
        Select select = new Select().setName(pElementId);

        // The "all" option is offered only when the caller asks for it, for example in a filter
        // view that may show every status.
        if (pGetAll) {
            addStatusOption(select, pLocale, AttributeCategory.Q_ALL,
                    AttributeCategory.Q_ALL == pCurrentStatus);
        }

        addStatusOption(select, pLocale, AttributeCategory.Q_WORK_IN_PROGRESS,
                AttributeCategory.Q_WORK_IN_PROGRESS == pCurrentStatus);
        addStatusOption(select, pLocale, AttributeCategory.Q_UNDER_REVIEW,
                AttributeCategory.Q_UNDER_REVIEW == pCurrentStatus);
        addStatusOption(select, pLocale, AttributeCategory.Q_REVIEWED,
                AttributeCategory.Q_REVIEWED == pCurrentStatus);

        // Approved and Active are treated as one state for selection. Either option is marked
        // selected when the current status is Approved or Active. Example: admin mode,
        // manageReviewed false, current Active gives only an Approved option, and it is selected.
        if (pManageReviewed || pAdminMode) {
            addStatusOption(select, pLocale, AttributeCategory.Q_APPROVED,
                    AttributeCategory.Q_APPROVED == pCurrentStatus
                            || AttributeCategory.Q_ACTIVE == pCurrentStatus);
        }

        // Active is offered outside admin mode or when reviewed items are managed. With
        // pManageReviewed true, both Approved and Active appear, and both carry the same selected
        // flag.
        if (pManageReviewed || !pAdminMode) {
            addStatusOption(select, pLocale, AttributeCategory.Q_ACTIVE,
                    AttributeCategory.Q_APPROVED == pCurrentStatus
                            || AttributeCategory.Q_ACTIVE == pCurrentStatus);
        }

        addStatusOption(select, pLocale, AttributeCategory.Q_RETIRED,
                AttributeCategory.Q_RETIRED == pCurrentStatus);

        // The no-default entry is added last and only when the caller requests it.
        if (pHideRetiredSelection) {
            addStatusOption(select, pLocale, AttributeCategory.Q_NO_DEFAULT,
                    AttributeCategory.Q_NO_DEFAULT == pCurrentStatus);
        }

        return select;
    }

    private static final void addStatusOption(Select pSelect, Locale pLocale,
            AttributeCategory pType, boolean pSelected)
    {
        // The option value is the status code, which matchesStatusFilter later upper-cases and
        // passes back to AttributeCategory.fromCode; the visible text is localized.
        pSelect.addElement(new Option().setSelected(pSelected)
                .setValue(pType.getCode()).addElement(pType.getDisplayName(pLocale)));
    }

    /**
     * Checks whether a question status value matches the given filter.
     */
    public static final boolean matchesStatusFilter(String pStatusValue,
            StatusFilter pFilter)
    {
        // A missing status never matches any filter.
        if (pStatusValue == null) {
            return false;
        }
        // The primary check takes precedence: when checkPrimary is set, checkSecondary is not
        // consulted at all. The value is upper-cased before lookup, so lower-case codes resolve to
        // the same category.
        if (pFilter.checkPrimary) {
            return AttributeCategory.fromCode(pStatusValue.toUpperCase()).isPrimaryMatch();
        }
        if (pFilter.checkSecondary) {
            return AttributeCategory.fromCode(pStatusValue.toUpperCase()).isSecondaryMatch();
        }
        // A filter with neither flag set matches nothing.
        return false;
    }

    /**
     * Validates a submitted value against an expected constraint.
     */
    public static final void validateValue(String pValue,
            StatusFilter pFilter, EditRequest pRule)
            throws ServiceException2
    {
        try {
            // Null, empty or whitespace-only values are accepted without any check.
            if (!StringUtils.isNotBlank(pValue)) {
                return;
            }
            // A flag input must parse to exactly 1. Example: "0" throws the first message, while
            // "abc" fails to parse and ends in the catch below with a different suffix.
            if (pRule.isFlagInput() && Integer.parseInt(pValue) != 1) {
                throw new ServiceException2(decode(28825, 22275) + pRule.getLabel() + decode(28824, 7385));
            }
            // Inputs that are neither flags nor ids pass once any flag check is done.
            if (!pRule.isIdInput()) {
                return;
            }
            // An id input must equal the rule's expected id. A submitted "42" against an expected
            // 41 throws.
            if (Integer.parseInt(pValue) != pRule.getExpectedId()) {
                throw new ServiceException2(decode(28825, 22275) + pRule.getLabel() + decode(28841, -17757));
            }
        } catch (NumberFormatException nfe) {
            // Any parse failure from either check above becomes a ServiceException2, so callers
            // only need to handle that one exception type.
            throw new ServiceException2(decode(28825, 22275) + pRule.getLabel() + decode(28816, -10512));
        }
    }

    // ── Hierarchy loading ─────────────────────────────────────────────

    /**
     * Loads pool titles into an ordered map, filtered by the given
     * permissions unless in admin mode.
     */
    public static final Map<Integer, String> loadPoolTitles(Connection pConn,
            UserSession pSession, boolean pAdminMode, PermissionMaps pPermMaps)
    {
        // When guard() returns null, the permission maps are cleared below just as in admin mode.
        int[] recordStarts = GradeBook.guard();
        boolean adminMode = pAdminMode;
        int[] recordBranches = recordStarts;
        Map<String, String> allowedPermMap = null;
        Map<String, String> extendedPermMap = null;
        // In admin mode both maps stay null, and the collector receives the admin flag along with
        // them.
        if (!adminMode) {
            allowedPermMap = pPermMaps.getAssigned();
            extendedPermMap = pPermMaps.getHeld();
            if (recordBranches == null) {
                allowedPermMap = null;
                extendedPermMap = null;
            }
        }

        // LinkedHashMap keeps titles in the order the collector adds them, which is the order the
        // query returns rows.
        Map<Integer, String> m = new LinkedHashMap<>();
        // The result is discarded; the call only fills the decode cache for the same entry used
        // again two lines below.
        decode(28819, -28441);
        PoolTitleCollector collector = new PoolTitleCollector(adminMode, allowedPermMap, extendedPermMap, m);
        // The collector fills m while QueryExecutor streams rows, so m is complete only after
        // execute returns.
        QueryExecutor.execute(decode(28810, -7294), pConn, decode(28819, -28441), collector);
        return m;
    }

    /**
     * Checks whether a node is in the tree from a given root.
     */
    public static final boolean isInPool(Connection pConn, int pPoolId, int pRootId)
    {
        // A missing root short-circuits to false without touching the database.
        if (pRootId == NO_VALUE) {
            return false;
        }
        return PoolNodeDao.checkPair(pConn, pPoolId, pRootId);
    }

    /**
     * Checks if user has access to a question via pool permissions.
     * Superusers always have access.
     *
     * @param pContext TransactionContext with connection and session info
     * @param pPoolId the question's pool reference
     * @param pExtended true if extended permissions enabled
     * @return true if the user can access the question
     */
    public static boolean canAccessQuestion(TransactionContext pContext, int pPoolId, boolean pExtended)
    {
        // Uses the full check with the hierarchy flag off for the permission loader.
        return checkQuestionAccess(pContext, pPoolId, pExtended, false);
    }

    /**
     * Checks if user has access to a question via pool permissions.
     * Superusers always have access.
     *
     * @param pContext TransactionContext with connection and session info
     * @param pPoolId the question's pool reference
     * @param pExtended true if extended permissions enabled
     * @param pHierarchy passed on to the permission loader
     * @return true if the user can access the question
     */
    public static boolean checkQuestionAccess(TransactionContext pContext, int pPoolId,
            boolean pExtended, boolean pHierarchy)
    {
        ContextManager contextManager = ContextManager.getInstance();
        int[] recordStarts = GradeBook.guard();
        // Superusers are accepted before any permission attributes are loaded.
        if (pContext.assignment().get().isSuperUser()) {
            return true;
        }
        ContextManager appContext = contextManager.getAppContext();
        Connection conn = pContext.getConnection();
        // The hierarchy flag is only handed to the permission loader; this method decides ancestor
        // inheritance itself from the feature setting below.
        PermissionAttributes permMaps = pContext.getUserSession().getPermissionChecker().loadAttributesExtended(
                pContext.getPermittedObjectPool(), conn, ObjectType.QUESTION_POOL, pExtended, pHierarchy);
        Map<String, String> allowed = permMaps.getAttributes();
        // The overrides map is fetched only when extended permissions are on, and every later read
        // of it is guarded by pExtended.
        Map<String, String> extended = pExtended ? permMaps.getOverrides() : null;

        // With the feature disabled, only the pool's own key is checked, first in the allowed map
        // and then, if extended, in the overrides map.
        if (!contextManager.getSettings().getFeatures().isEnabled()) {
            boolean direct = allowed.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, pPoolId)) != null;
            if (direct) {
                return true;
            }
            if (!pExtended) {
                return false;
            }
            return extended.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, pPoolId)) != null;
        }

        // Walk ancestor chain — inherit permissions from parent pools
        List<RotationPolicy> path = new ArrayList<>();
        // The path holds the pool itself and its ancestors, root first. A pool record that cannot
        // be loaded leaves the path empty.
        collectAncestors(path, pPoolId, conn, appContext);

        // Check ancestors from root downward
        for (RotationPolicy q : path) {
            // The first entry in the path with a key in either map grants access. Example: pool 7
            // under root 3 gives the path [3, 7]; a permission on 3 returns true on the first
            // pass.
            if (allowed.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, q.getId())) != null) {
                return true;
            }
            if (pExtended
                    && extended.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, q.getId())) != null) {
                return true;
            }
            if (recordStarts == null) {
                break;
            }
        }

        // Check direct assignment
        boolean direct = allowed.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, pPoolId)) != null;
        if (!pExtended) {
            return direct;
        }
        return direct || extended.get(PermissionManager.objectKey(ObjectType.QUESTION_POOL, pPoolId)) != null;
    }

    /**
     * Returns the pool IDs of the list for which the user holds a direct
     * permission. Superusers get the list back unchanged.
     */
    public static List<Integer> filterAccessible(TransactionContext pContext, List<Integer> pPoolIds,
            boolean pExtended)
    {
        int[] recordStarts = GradeBook.guard();
        // Superusers get the same list instance back, not a new list.
        if (pContext.assignmentOrNull().isSuperUser()) {
            return pPoolIds;
        }
        List<Integer> result = Lists.newArrayList();
        // The return value is not used.
        pContext.getContextManager().getAppContext();
        Connection connection = pContext.getConnection();
        PermittedObjectPool poolPermissions = pContext.getPermittedObjectPool();
        // Loads attributes without the hierarchy flag, and the loop below checks only each pool's
        // own key; ancestors are not consulted, unlike retainAccessible.
        PermissionAttributes permMaps = pContext.getUserSession().getPermissionChecker().loadAttributes(
                poolPermissions, connection, ObjectType.QUESTION_POOL, pExtended);
        Map<String, String> allowed = permMaps.getAttributes();
        Map<String, String> extended = pExtended ? permMaps.getOverrides() : null;
        // Input order and duplicates are kept in the result; only pools with a matching key are
        // copied.
        for (Integer nextId : pPoolIds) {
            int poolId = nextId;
            boolean match = allowed.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                    poolId)) != null;
            if (pExtended) {
                match = match || extended.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                        poolId)) != null;
            }
            if (match) {
                result.add(Integer.valueOf(poolId));
            }
            if (recordStarts == null) {
                break;
            }
        }
        return result;
    }

    // ── Hierarchy traversal ─────────────────────────────────────────────

    /**
     * Walks up the parent chain from a pool ID and populates a list with
     * Quota objects from the root down to the node itself. Loads through
     * the app context when given, else through the DAO.
     */
    public static final void collectAncestors(List<RotationPolicy> pRoleRecords, int pPoolId,
            Connection pConn, ContextManager pAppContext)
    {
        int[] recordStarts = GradeBook.guard();
        // NO_VALUE leaves the list exactly as passed, without reversing it.
        if (pPoolId == NO_VALUE) {
            return;
        }
        int curId = pPoolId;
        // A non-null app context routes lookups through its pool cache; otherwise each level is a
        // DAO load. The same rule applies inside the loop.
        RotationPolicy applicationRecord = pAppContext == null
                ? PoolNodeDao.loadPool(pConn, pPoolId)
                : pAppContext.getPoolCache().getPool(pConn, pPoolId);
        // getVersion() is read as the parent id. If the starting pool is missing, curId stays
        // pPoolId, the loop reloads it, gets null again, and stops with nothing added.
        if (applicationRecord != null) {
            pRoleRecords.add(applicationRecord);
            curId = applicationRecord.getVersion();
        }
        // The walk ends only when a parent id is NO_VALUE or a record cannot be loaded, so the
        // parent chain must be acyclic for this loop to finish.
        while (curId != NO_VALUE) {
            applicationRecord = pAppContext == null
                    ? PoolNodeDao.loadPool(pConn, curId)
                    : pAppContext.getPoolCache().getPool(pConn, curId);
            if (applicationRecord != null) {
                pRoleRecords.add(applicationRecord);
                curId = applicationRecord.getVersion();
                if (recordStarts == null) {
                    curId = NO_VALUE;
                }
            } else {
                curId = NO_VALUE;
            }
            if (recordStarts == null) {
                break;
            }
        }
        // Reverse to get root-first order
        Collections.reverse(pRoleRecords);
    }

    /**
     * Trims a list of pool IDs to include only those the user has
     * permission to access. Walks up each ID's parent chain and checks
     * against permission maps.
     */
    public static final void retainAccessible(TransactionContext pContext,
            List<Integer> pQuestionPools, PermissionMaps pPermMaps)
    {
        int[] recordStarts = GradeBook.guard();
        // For superusers the caller's list is left unchanged.
        if (pContext.assignmentOrNull().isSuperUser()) {
            return;
        }
        ContextManager contextManager = pContext.getContextManager();
        ContextManager appContext = contextManager.getAppContext();
        java.sql.Connection connection = pContext.getConnection();
        // Both maps are read unconditionally in the loops below, so getHeld() must not be null
        // here, unlike in hasAccessToAny.
        Map<String, String> allowed = pPermMaps.getAssigned();
        Map<String, String> extended = pPermMaps.getHeld();
        List<Integer> result = new ArrayList<>();
        // Each pool gets its own ancestor walk, so the cost grows with the number of pools times
        // the depth of their chains.
        for (int i = 0; i < pQuestionPools.size(); i++) {
            boolean match = false;
            List<RotationPolicy> records = new ArrayList<>();
            collectAncestors(records, pQuestionPools.get(i).intValue(),
                    connection, appContext);
            // A key for any entry in the path, in either map, makes the pool accessible.
            for (int j = 0; j < records.size(); j++) {
                match = match || allowed.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                        records.get(j).getId())) != null;
                match = match || extended.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                        records.get(j).getId())) != null;
                if (recordStarts == null) {
                    break;
                }
            }
            // The pool's own key is checked again to cover pools whose record could not be loaded
            // and whose path is therefore empty.
            match = match || allowed.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                    Integer.valueOf(pQuestionPools.get(i)))) != null;
            match = match || extended.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                    Integer.valueOf(pQuestionPools.get(i)))) != null;
            if (match) {
                result.add(pQuestionPools.get(i));
            }
            if (recordStarts == null) {
                break;
            }
        }
        // The caller's list is replaced in place with the accessible subset in its original order,
        // so callers see the change through their own reference.
        pQuestionPools.clear();
        pQuestionPools.addAll(result);
    }

    // ── Path building ───────────────────────────────────────────────────

    /**
     * Recursively builds a full ancestor path string.
     * Returns just the label if the node has no parent.
     */
    public static final String buildPath(ContextManager pAppContext, Connection pConn, int pId)
    {
        // Always goes through the pool cache, with no null check, so every id in the chain must
        // resolve to a record.
        RotationPolicy curApp = pAppContext.getPoolCache().getPool(pConn, pId);
        if (curApp.getVersion() == NO_VALUE) {
            return curApp.getName();
        }
        // Recursion emits the root first. Names are joined with EMPTY, so the segments are
        // concatenated directly: a root "A" with child "B" yields "AB".
        return buildPath(pAppContext, pConn, curApp.getVersion())
                + EMPTY + curApp.getName();
    }

    /**
     * Checks if the user has access to a pool directly or via one of its
     * ancestors.
     */
    public static final boolean hasAccessToAny(TransactionContext pContext,
            PermissionMaps pPermMap, int pPoolId, boolean pExtended)
    {
        int[] recordStarts = GradeBook.guard();
        // Superusers pass without loading the pool chain.
        if (pContext.assignmentOrNull().isSuperUser()) {
            return true;
        }
        ContextManager contextManager = pContext.getContextManager();
        ContextManager appContext = contextManager.getAppContext();
        java.sql.Connection connection = pContext.getConnection();
        boolean allowed = false;
        Map<String, String> allowedMap = pPermMap.getAssigned();
        // The held map is fetched only for extended checks; each read of it below is guarded by
        // pExtended.
        Map<String, String> extendedMap = pExtended ? pPermMap.getHeld() : null;
        List<RotationPolicy> records = new ArrayList<>();
        // The path contains the pool itself and its ancestors, so a key on any of them grants
        // access.
        collectAncestors(records, pPoolId, connection, appContext);
        for (int j = 0; j < records.size(); j++) {
            allowed = allowed || allowedMap.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                    records.get(j).getId())) != null;
            if (pExtended) {
                allowed = allowed || extendedMap.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(),
                        records.get(j).getId())) != null;
            }
            if (recordStarts == null) {
                break;
            }
        }
        // The direct check also covers a pool whose record could not be loaded, which leaves the
        // path empty.
        allowed = allowed || allowedMap.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), pPoolId)) != null;
        if (!pExtended) {
            return allowed;
        }
        return allowed || extendedMap.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), pPoolId)) != null;
    }

    // ── Pool name resolution ──────────────────────────────────────────

    /**
     * Resolves the pools found for a key to formatted display titles.
     */
    public static final List<String> resolveNames(Connection pConn, ContextManager pAppContext,
            TitleAndIdFormat pProcessor, String pKey)
    {
        // Ids equal to -1 in the lookup result are skipped below rather than resolved.
        int[] poolIds = PoolIdLookup.lookupIds(pConn, pKey);
        List<String> poolTitles = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        int[] recordStarts = GradeBook.guard();
        int[] recordBranches = recordStarts;
        for (int i : poolIds) {
            if (i != -1) {
                // Titles from every pool id are appended in lookup order, so a title found under
                // two ids appears twice.
                poolTitles.addAll(PoolIdLookup.lookupNames(pConn, i));
            }
            if (recordBranches == null) {
                break;
            }
        }
        for (String title : poolTitles) {
            // Each title is paired with the pool cache's title for it and passed through the
            // caller's formatter, so the output is one formatted string per collected title.
            messages.add(pProcessor.format(new TitleAndId(pAppContext.getPoolCache().getTitle(pConn, title), title)));
            if (recordBranches == null) {
                break;
            }
        }
        return messages;
    }

    /**
     * Builds the warning span shown when inaccessible pools exist.
     * Returns an empty span when there are no messages.
     */
    public static final Span buildWarning(ResourceBundle pBundle, String pText, List<String> pMessages)
    {
        Span warningSpan = new Span();
        // No messages means an empty span with no id and no content, so callers can always add the
        // result to a page.
        if (pMessages == null || pMessages.isEmpty()) {
            return warningSpan;
        }

        // The box heading is a fixed decoded prefix followed by the caller's text, styled as a
        // warning.
        MessageBox collapsibleSpan = new MessageBox(decode(28800, -3539) + pText,
                ComponentType.WARNING.getStyle());
        Div warningContent = buildMessageList(pBundle, pMessages);
        collapsibleSpan.setContent(warningContent);
        warningSpan.addElement(collapsibleSpan.generate());
        // The id is set after the content is added, on the outer span rather than the message box.
        warningSpan.setID(decode(28817, -24601));

        return warningSpan;
    }

    private static final Div buildMessageList(ResourceBundle pBundle, List<String> pMessages)
    {
        int[] recordStarts = GradeBook.guard();
        Div contentDiv = new Div();
        int[] recordBranches = recordStarts;
        // A localized heading comes first, then one list item per message in input order.
        contentDiv.addElement(pBundle.getString(decode(28828, 2496)));
        for (String message : pMessages) {
            contentDiv.addElement(new LI().addElement(message));
            if (recordBranches == null) {
                break;
            }
        }
        return contentDiv;
    }

    /**
     * Builds a JavaScript fragment that sets message text and shows it.
     * Returns empty string if messages are empty.
     */
    public static final String buildMessage(ResourceBundle pBundle, List<String> pMessages)
    {
        // An empty list yields EMPTY. A null list is not handled here, unlike buildWarning.
        if (pMessages.isEmpty()) {
            return EMPTY;
        }
        StringBuilder script = new StringBuilder();
        // The escaped text is placed between two decoded fragments, so any quote or newline in a
        // message has already been escaped before it reaches the script.
        script.append(decode(28842, -10410))
                .append(decode(28805, -15856) + buildEscapedMessage(pBundle, pMessages) + decode(28820, -7308))
                .append(decode(28802, 3003));
        return script.toString();
    }

    public static final String buildEscapedMessage(ResourceBundle pBundle, List<String> pMessages)
    {
        StringBuilder fullMessage = new StringBuilder();
        // Bundle heading, a separator, then the messages joined with newlines. The whole text is
        // escaped for ECMAScript so that it can sit inside a JavaScript string literal.
        fullMessage.append(pBundle.getString(decode(28828, 2496)))
                .append(decode(28821, 23181))
                .append(ParamParser.join(pMessages, "\n", decode(28813, -18094), null));
        return StringEscapeUtils.escapeEcmaScript(fullMessage.toString());
    }

    /**
     * Resolves which pools the user can navigate to.
     */
    public static final int resolveParams(TransactionContext pContext, int[] pParams,
            int pId, PermissionMaps pPermMap)
    {
        // Delegates without request-pool overrides, so levels come from the request or the session
        // cache only.
        return resolveParamsWithList(pContext, pParams, pId, pPermMap, null);
    }

    /**
     * Resolves which pools the user can navigate to.
     * Fills pParams array with resolved pool IDs; falls back to first
     * accessible root pool when necessary.
     *
     * @param pContext the transaction context
     * @param pParams output array for resolved pool IDs, one per hierarchy level
     * @param pId requested level, or NO_VALUE to restore the levels from the session cache
     * @param pPermMap permission maps for accessibility checks
     * @param pRequestPool pool IDs that override the request parameters
     * @return the resolved hierarchy level
     */
    public static final int resolveParamsWithList(TransactionContext pContext,
            int[] pParams, int pId, PermissionMaps pPermMap,
            List<String> pRequestPool)
    {
        int[] recordStarts = GradeBook.guard();
        // result starts as the requested level and is adjusted below. The fallback at the end
        // replaces the level-1 pool but never changes result.
        int result = pId;
        int[] recordBranches = recordStarts;
        ContextManager contextManager = pContext.getContextManager();
        ContextManager appContext = contextManager.getAppContext();

        // Initialize all param slots to NO_VALUE
        for (int nexti = 0; nexti < pParams.length; nexti++) {
            pParams[nexti] = NO_VALUE;
            if (recordBranches == null) {
                break;
            }
        }

        // NO_VALUE means the caller wants the levels restored from the session's cache instead of
        // the request.
        if (pId == NO_VALUE) {
            UserSession session = pContext.getUserSession();
            CacheRefresher cache = session.getCacheRefresher(pContext.getConnection());
            // Restore levels from the cache up to the first empty one
            for (int i = 1; i < PARAM_COUNT; i++) {
                pParams[i] = cache.getPoolId(i);
                if (pParams[i] < 0) {
                    result = i == 1 ? i : result;
                    if (recordBranches != null) {
                        break;
                    }
                }
                result = i;
                if (recordBranches == null) {
                    break;
                }
            }
        } else {
            // Any other non-positive level, such as 0, is raised to 1.
            if (pId < 1) {
                result = 1;
            }
            for (int nexti = 1; nexti < pParams.length; nexti++) {
                // Level 1 defaults to 0 when absent from the request and deeper levels default to
                // NO_VALUE, so level 1 always holds some id before the accessibility check.
                pParams[nexti] = pContext.getIntParameter(parameterKeys()[nexti],
                        nexti == 1 ? 0 : NO_VALUE);
                if (recordBranches == null) {
                    break;
                }
            }

            // A non-empty override list replaces levels 1..size with its entries, and deeper
            // request values stay as read. Example: ["12","30"] sets levels 1 and 2 to 12 and 30.
            // Entries must be numeric or Integer.valueOf throws.
            if (pRequestPool != null && !pRequestPool.isEmpty()) {
                int poolCount = pRequestPool.size();
                for (int nexti = 1; nexti < pParams.length; nexti++) {
                    if (nexti > poolCount && recordBranches != null) {
                        break;
                    }
                    pParams[nexti] = Integer.valueOf(pRequestPool.get(nexti - 1));
                    if (recordBranches == null) {
                        break;
                    }
                }
            }
        }

        // Keep the selection if its root pool is accessible; otherwise fall back to the first accessible root pool
        if (PoolNodeDao.exists(pContext.getConnection(), pParams[1], appContext.getPoolCache())
                && hasAccessToAny(pContext, pPermMap, pParams[1], true)) {
            return result;
        }

        // Root pools are those whose parent is NO_VALUE. The list is then trimmed in place to the
        // ones the user may access.
        List<Integer> rootIds = PoolNodeDao.listChildIds(NO_VALUE,
                pContext.getConnection());
        retainAccessible(pContext, rootIds, pPermMap);
        // With no accessible root, level 1 is cleared and the method returns.
        if (rootIds.isEmpty()) {
            pParams[1] = NO_VALUE;
            if (recordBranches != null) {
                return result;
            }
        }

        // Falls back to the first accessible root and clears every deeper level. This writes index
        // PARAM_COUNT, so pParams must hold PARAM_COUNT + 1 slots, as readParameters provides.
        pParams[1] = rootIds.get(0);
        for (int nexti = 2; nexti <= PARAM_COUNT; nexti++) {
            pParams[nexti] = NO_VALUE;
            if (recordBranches == null) {
                break;
            }
        }

        return result;
    }

    /**
     * Checks whether a set of pool IDs contains at least one that the
     * user holds an allowed permission for.
     *
     * @param pPoolIds pool IDs to check
     * @param pPermMap permission maps for accessibility checks
     * @return true if at least one pool ID is accessible
     */
    public static final boolean containsAccessible(Collection<Integer> pPoolIds,
            PermissionMaps pPermMap)
    {
        int[] recordStarts = GradeBook.guard();
        // Null and empty collections both return false.
        if (pPoolIds == null) {
            return false;
        }
        for (Integer nextId : pPoolIds) {
            // Only directly assigned permissions count; held permissions and ancestors are
            // ignored. The key here is built by concatenating the prefix and the id, not through
            // PermissionChecker.buildKey.
            if (pPermMap.getAssigned().keySet()
                    .contains(ObjectType.QUESTION_POOL.getPrefix() + nextId.intValue())) {
                return true;
            }
            if (recordStarts == null) {
                break;
            }
        }
        return false;
    }

    // ── Edit control builder ────────────────────────────────────────────

    /**
     * Builds a control showing the current pool name with an optional
     * link to the pool editor.
     *
     * @param pContext the view context
     * @param pElementId value for the pool selection field
     * @param pDisplayValue the pool name to display
     * @param pScript writer for the control's scripts
     * @param pEditPoolAccess whether the editor link is shown
     * @param pSplitDisplay whether split view is active
     * @return the element to add to the DOM
     */
    public static Element buildEditControl(ViewContext pContext, String pElementId,
            String pDisplayValue, ElementRenderer pScript, boolean pEditPoolAccess,
            boolean pSplitDisplay)
    {
        // The script writer is prepared against the page buffer before any element is built;
        // render is called on it only at the end.
        pScript.prepare(pContext.getPageBuffer(), false);
        ElementContainer container = new ElementContainer();
        Span sp = new Span();
        // The display span comes first in the container, followed by the label, the checkbox label
        // and checkbox, the text input and the script div.
        sp.setID(decode(28811, -32731));
        sp.setClass(decode(28803, 28557));
        sp.addElement(EMPTY + pDisplayValue);
        container.addElement(sp);

        ResourceBundle bundle = pContext.getBundle();
        String labelText = bundle.getString(decode(28814, 16208));
        // With edit access, the rendered anchor HTML is appended to the label text inside
        // parentheses, so the label carries markup rather than plain text.
        if (pEditPoolAccess) {
            org.apache.ecs.html.A a = new org.apache.ecs.html.A();
            a.setID(decode(28829, 14251));
            a.setHref(decode(28801, 2133));
            // The click handler wraps the EditQuestionPool transaction URL between two decoded
            // script fragments.
            a.setOnClick(decode(28815, 23565) + pContext.getTransactionUrl(EditQuestionPool.TRANSACTION_NAME)
                    + decode(28827, -14988));
            a.setTagText(bundle.getString(decode(28843, -30721)));
            labelText = labelText + decode(28823, -1333) + a + ')';
        }
        container.addElement(new Label().setTagText(labelText));
        // Name and id are the same decoded string, and the value is the caller's element id, so a
        // form submission carries pElementId under that name.
        CheckboxBuilder poolSelect = CheckboxBuilder.builder()
                .name(decode(28808, 32285))
                .id(decode(28808, 32285))
                .value(pElementId)
                .enabled(true)
                .visible(true)
                .build();
        Input inSelect = poolSelect.getInput();
        inSelect.setOnClick(decode(28818, -27083));
        container.addElement(poolSelect.getLabel());
        container.addElement(inSelect);
        // A second input carries the display value under a fixed name and id.
        Element inputTree = FormFields.createInput(decode(28807, 2088), decode(28807, 2088), pDisplayValue);
        container.addElement(inputTree);

        Div scriptContainer = new Div();
        scriptContainer.setID(decode(28812, 504));
        // The split-view flag is rendered as a string attribute on the script div so page scripts
        // can read it.
        String strings = BooleanStrings.format(pSplitDisplay);
        scriptContainer.addAttribute(decode(28822, 31517), strings);
        // Scripts are rendered into their own div, which is added last.
        pScript.render(pContext, scriptContainer, null);
        container.addElement(scriptContainer);
        return container;
    }

    // ── Parameter helpers ─────────────────────────────────────────────

    /**
     * Reads all question pool hierarchy parameters from the request.
     * Slots not present in the request are left as NO_VALUE (-1).
     *
     * @param pCtx the transaction context
     * @param pSlot0 value for slot 0
     * @return int array of size PARAM_COUNT + 1 with parsed parameter values
     */
    public static final int[] readParameters(TransactionContext pCtx, int pSlot0)
    {
        String[] names = parameterKeys();
        int[] recordStarts = GradeBook.guard();
        // One extra slot so that levels can be addressed 1..PARAM_COUNT; slot ROOT_ID holds the
        // caller's value.
        final int[] values = new int[PARAM_COUNT + 1];
        int[] recordBranches = recordStarts;
        values[ROOT_ID] = pSlot0;
        for (int i = 1; i <= PARAM_COUNT; i++) {
            // A level missing from the request becomes -1, the same value as NO_VALUE.
            values[i] = pCtx.getIntParameter(names[i], -1);
            if (recordBranches == null) {
                break;
            }
        }
        return values;
    }

    /**
     * Overload of {@link #readParameters(TransactionContext, int)} that
     * uses -1 for slot 0.
     *
     * @param pCtx the transaction context
     * @return int array of size PARAM_COUNT + 1 with parsed parameter values
     */
    public static final int[] readDefaultParameters(TransactionContext pCtx)
    {
        // Slot 0 becomes -1, matching NO_VALUE.
        return readParameters(pCtx, -1);
    }

    /**
     * Builds the parameter names array.
     * Array is 1-based: index 1..PARAM_COUNT hold the names of the
     * hierarchy levels; the first three are set individually.
     */
    public static final String[] parameterNames()
    {
        // Slot 0 is EMPTY so that indexes line up with hierarchy levels 1..PARAM_COUNT.
        String[] n = new String[PARAM_COUNT + 1];
        n[0] = EMPTY;
        int[] recordStarts = GradeBook.guard();
        int[] recordBranches = recordStarts;
        for (int i = 1; i <= PARAM_COUNT; i++) {
            // Every level first gets a generic name made of a decoded prefix and its level number.
            n[i] = decode(28806, -31169) + i;
            if (recordBranches == null) {
                break;
            }
        }
        // Levels 1 to 3 are overwritten with their own names; levels 4 and up keep the generic
        // form.
        n[1] = decode(28830, 16934);
        n[2] = decode(28804, 31847);
        n[3] = decode(28809, -4750);
        return n;
    }

    /**
     * Builds the request parameter keys array.
     * Array is 1-based: index 1..PARAM_COUNT hold the keys of the
     * hierarchy levels.
     */
    public static final String[] parameterKeys()
    {
        // Rebuilt on every call, so callers in loops, such as resolveParamsWithList, create a new
        // array each time.
        String[] nextParameterNames = new String[PARAM_COUNT + 1];
        nextParameterNames[0] = EMPTY;
        int[] recordStarts = GradeBook.guard();
        int[] recordBranches = recordStarts;
        for (int i = 1; i <= PARAM_COUNT; i++) {
            // Each key is a decoded prefix followed by the level number, and readParameters and
            // resolveParamsWithList read request parameters by these keys.
            nextParameterNames[i] = decode(28831, -6115) + i;
            if (recordBranches == null) {
                break;
            }
        }
        return nextParameterNames;
    }

    // Unpacks the encoded string table read by decode(int, int)
    static {
        // The table holds 35 entries, the same size as decodedStrings, which decode indexes.
        String[] chunks = new String[35];
        int count = 0;
        String data = "";
        int length = data.length();
        // The first chunk's length is a fixed value. Each later length is read from the character
        // that follows the previous chunk.
        int chunkLength = '\r';
        int pos = -1;
        int key = 1;
        boolean lastPart = false;
        while (true) {
            pos++;
            // One chunk is cut out. Each character is then XORed with the segment key combined
            // with a mask that cycles through seven positions.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 209;
                        break;

                    case 1:
                        mask = 184;
                        break;

                    case 2:
                        mask = 97;
                        break;

                    case 3:
                        mask = 47;
                        break;

                    case 4:
                        mask = 186;
                        break;

                    case 5:
                        mask = 50;
                        break;

                    default:
                        mask = 233;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interned so that equal entries share one instance.
            chunks[count++] = new String(chars).intern();
            // The data is length-prefixed: after a chunk, the next character gives the next
            // chunk's length until the segment ends.
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Two segments are read. After the first is used up, a second one is loaded with its
            // own first length and key, and the loop ends after it.
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '3';
            pos = -1;
            key = 193;
            lastPart = true;
        }
        encodedStrings = chunks;
        decodedStrings = new String[35];
        // Decoded only after both arrays are assigned, because decode reads both.
        DECODED_SAMPLE = decode(28826, -10539);
    }

    private static String decode(int pKey, int pSeed)
    {
        // The key is XORed with a fixed constant and masked to 16 bits to give the table index,
        // which must fall within the 35 entries.
        int index = (pKey ^ 0x708b) & 0xffff;
        // Each entry is transformed once and cached, so later calls with the same key return the
        // cached string and ignore the seed.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            // The low byte of the entry's first character selects an offset from a 256-way table,
            // with the default branch covering the last value.
            switch (chars[0] & 0xff) {
                case 0: offset = 102; break;
                case 1: offset = 33; break;
                case 2: offset = 184; break;
                case 3: offset = 143; break;
                case 4: offset = 73; break;
                case 5: offset = 196; break;
                case 6: offset = 247; break;
                case 7: offset = 65; break;
                case 8: offset = 3; break;
                case 9: offset = 51; break;
                case 10: offset = 243; break;
                case 11: offset = 142; break;
                case 12: offset = 240; break;
                case 13: offset = 90; break;
                case 14: offset = 176; break;
                case 15: offset = 145; break;
                case 16: offset = 26; break;
                case 17: offset = 24; break;
                case 18: offset = 79; break;
                case 19: offset = 195; break;
                case 20: offset = 235; break;
                case 21: offset = 173; break;
                case 22: offset = 62; break;
                case 23: offset = 63; break;
                case 24: offset = 201; break;
                case 25: offset = 182; break;
                case 26: offset = 163; break;
                case 27: offset = 206; break;
                case 28: offset = 84; break;
                case 29: offset = 13; break;
                case 30: offset = 11; break;
                case 31: offset = 14; break;
                case 32: offset = 167; break;
                case 33: offset = 56; break;
                case 34: offset = 181; break;
                case 35: offset = 160; break;
                case 36: offset = 112; break;
                case 37: offset = 115; break;
                case 38: offset = 227; break;
                case 39: offset = 41; break;
                case 40: offset = 97; break;
                case 41: offset = 241; break;
                case 42: offset = 137; break;
                case 43: offset = 74; break;
                case 44: offset = 210; break;
                case 45: offset = 153; break;
                case 46: offset = 110; break;
                case 47: offset = 48; break;
                case 48: offset = 10; break;
                case 49: offset = 105; break;
                case 50: offset = 106; break;
                case 51: offset = 253; break;
                case 52: offset = 194; break;
                case 53: offset = 130; break;
                case 54: offset = 5; break;
                case 55: offset = 155; break;
                case 56: offset = 183; break;
                case 57: offset = 49; break;
                case 58: offset = 224; break;
                case 59: offset = 125; break;
                case 60: offset = 34; break;
                case 61: offset = 161; break;
                case 62: offset = 122; break;
                case 63: offset = 52; break;
                case 64: offset = 15; break;
                case 65: offset = 198; break;
                case 66: offset = 170; break;
                case 67: offset = 157; break;
                case 68: offset = 128; break;
                case 69: offset = 188; break;
                case 70: offset = 47; break;
                case 71: offset = 72; break;
                case 72: offset = 12; break;
                case 73: offset = 217; break;
                case 74: offset = 103; break;
                case 75: offset = 66; break;
                case 76: offset = 136; break;
                case 77: offset = 179; break;
                case 78: offset = 148; break;
                case 79: offset = 92; break;
                case 80: offset = 116; break;
                case 81: offset = 78; break;
                case 82: offset = 88; break;
                case 83: offset = 193; break;
                case 84: offset = 245; break;
                case 85: offset = 174; break;
                case 86: offset = 140; break;
                case 87: offset = 28; break;
                case 88: offset = 138; break;
                case 89: offset = 159; break;
                case 90: offset = 237; break;
                case 91: offset = 221; break;
                case 92: offset = 69; break;
                case 93: offset = 209; break;
                case 94: offset = 200; break;
                case 95: offset = 139; break;
                case 96: offset = 59; break;
                case 97: offset = 192; break;
                case 98: offset = 218; break;
                case 99: offset = 238; break;
                case 100: offset = 85; break;
                case 101: offset = 248; break;
                case 102: offset = 77; break;
                case 103: offset = 100; break;
                case 104: offset = 149; break;
                case 105: offset = 40; break;
                case 106: offset = 19; break;
                case 107: offset = 226; break;
                case 108: offset = 225; break;
                case 109: offset = 146; break;
                case 110: offset = 60; break;
                case 111: offset = 71; break;
                case 112: offset = 214; break;
                case 113: offset = 222; break;
                case 114: offset = 187; break;
                case 115: offset = 57; break;
                case 116: offset = 244; break;
                case 117: offset = 38; break;
                case 118: offset = 113; break;
                case 119: offset = 186; break;
                case 120: offset = 98; break;
                case 121: offset = 216; break;
                case 122: offset = 231; break;
                case 123: offset = 185; break;
                case 124: offset = 23; break;
                case 125: offset = 171; break;
                case 126: offset = 207; break;
                case 127: offset = 43; break;
                case 128: offset = 147; break;
                case 129: offset = 61; break;
                case 130: offset = 107; break;
                case 131: offset = 223; break;
                case 132: offset = 30; break;
                case 133: offset = 205; break;
                case 134: offset = 124; break;
                case 135: offset = 178; break;
                case 136: offset = 141; break;
                case 137: offset = 96; break;
                case 138: offset = 129; break;
                case 139: offset = 2; break;
                case 140: offset = 104; break;
                case 141: offset = 20; break;
                case 142: offset = 189; break;
                case 143: offset = 45; break;
                case 144: offset = 180; break;
                case 145: offset = 213; break;
                case 146: offset = 46; break;
                case 147: offset = 54; break;
                case 148: offset = 16; break;
                case 149: offset = 44; break;
                case 150: offset = 230; break;
                case 151: offset = 120; break;
                case 152: offset = 118; break;
                case 153: offset = 239; break;
                case 154: offset = 152; break;
                case 155: offset = 39; break;
                case 156: offset = 165; break;
                case 157: offset = 219; break;
                case 158: offset = 135; break;
                case 159: offset = 89; break;
                case 160: offset = 58; break;
                case 161: offset = 177; break;
                case 162: offset = 83; break;
                case 163: offset = 27; break;
                case 164: offset = 99; break;
                case 165: offset = 202; break;
                case 166: offset = 81; break;
                case 167: offset = 154; break;
                case 168: offset = 68; break;
                case 169: offset = 35; break;
                case 170: offset = 8; break;
                case 171: offset = 4; break;
                case 172: offset = 1; break;
                case 173: offset = 126; break;
                case 174: offset = 117; break;
                case 175: offset = 236; break;
                case 176: offset = 212; break;
                case 177: offset = 151; break;
                case 178: offset = 156; break;
                case 179: offset = 7; break;
                case 180: offset = 203; break;
                case 181: offset = 94; break;
                case 182: offset = 252; break;
                case 183: offset = 144; break;
                case 184: offset = 50; break;
                case 185: offset = 254; break;
                case 186: offset = 133; break;
                case 187: offset = 228; break;
                case 188: offset = 204; break;
                case 189: offset = 25; break;
                case 190: offset = 109; break;
                case 191: offset = 158; break;
                case 192: offset = 233; break;
                case 193: offset = 42; break;
                case 194: offset = 9; break;
                case 195: offset = 17; break;
                case 196: offset = 131; break;
                case 197: offset = 250; break;
                case 198: offset = 21; break;
                case 199: offset = 242; break;
                case 200: offset = 70; break;
                case 201: offset = 132; break;
                case 202: offset = 37; break;
                case 203: offset = 75; break;
                case 204: offset = 86; break;
                case 205: offset = 91; break;
                case 206: offset = 64; break;
                case 207: offset = 162; break;
                case 208: offset = 191; break;
                case 209: offset = 76; break;
                case 210: offset = 127; break;
                case 211: offset = 18; break;
                case 212: offset = 119; break;
                case 213: offset = 199; break;
                case 214: offset = 67; break;
                case 215: offset = 134; break;
                case 216: offset = 168; break;
                case 217: offset = 80; break;
                case 218: offset = 22; break;
                case 219: offset = 232; break;
                case 220: offset = 32; break;
                case 221: offset = 29; break;
                case 222: offset = 166; break;
                case 223: offset = 164; break;
                case 224: offset = 255; break;
                case 225: offset = 197; break;
                case 226: offset = 215; break;
                case 227: offset = 31; break;
                case 228: offset = 55; break;
                case 229: offset = 211; break;
                case 230: offset = 0; break;
                case 231: offset = 121; break;
                case 232: offset = 172; break;
                case 233: offset = 208; break;
                case 234: offset = 53; break;
                case 235: offset = 251; break;
                case 236: offset = 114; break;
                case 237: offset = 111; break;
                case 238: offset = 95; break;
                case 239: offset = 234; break;
                case 240: offset = 101; break;
                case 241: offset = 220; break;
                case 242: offset = 175; break;
                case 243: offset = 249; break;
                case 244: offset = 229; break;
                case 245: offset = 150; break;
                case 246: offset = 108; break;
                case 247: offset = 190; break;
                case 248: offset = 87; break;
                case 249: offset = 93; break;
                case 250: offset = 123; break;
                case 251: offset = 36; break;
                case 252: offset = 246; break;
                case 253: offset = 169; break;
                case 254: offset = 82; break;
                default: offset = 6; break;
            }
            // The seed's low byte minus the offset, wrapped into 0..255. Example: a low byte of 10
            // with an offset of 30 gives -20, then 236.
            int evenKey = (pSeed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The same derivation applied to the seed's second byte gives the key for odd
            // positions.
            int oddKey = ((pSeed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys. After each character is XORed, its
            // key is rotated right by 3 within a byte and mixed with the decoded character, so
            // each output depends on the earlier ones of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Stored interned in the cache, so later calls with this key return the same instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
