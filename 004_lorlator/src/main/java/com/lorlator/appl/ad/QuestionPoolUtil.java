/*
 * Gathers helpers for question pools. They build the status drop-down and the pool-picker form
 * field as Apache ECS elements, and they validate a single user response. They decide whether a
 * user may use a pool by looking up per-pool keys in the attribute and override maps of a
 * PermissionAttributes, optionally also for each ancestor found by walking parent links through
 * PoolCache or PoolNodeDao. They fill cascade arrays of per-level pool ids from request
 * parameters, a scopes list or the user's ItemRegistry. Text constants come from tables that the
 * static initializer fills and decodeString decodes lazily. Many loops stop early depending on
 * ProgramLookup.isSinglePass or isMultiPass.
 */
package com.lorlator.appl.ad;

import com.google.common.collect.Lists;
import com.lorlator.objects.ObjectType;
import com.lorlator.format.TitleFormat;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.PermissionCollector;
import com.lorlator.appl.attributes.PoolIdLookup;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.attributes.StatusFilter;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionAttributes;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ItemRegistry;
import com.lorlator.core.UserSession;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.settings.system.UserContext;
import com.lorlator.locale.EditRequest;
import com.lorlator.exception.ValidationException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.question.EditQuestionPool;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.FormFields;
import com.lorlator.util.ParamParser;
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
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

/**
 * Static-only holder: every member is static and the private constructor below prevents instances.
 */
public final class QuestionPoolUtil {
	
    public static final int MAX_DEPTH = 6;
    /**
     * Marks "no pool / no parent" throughout. It ends the parent walk in collectPoolAncestors and
     * buildPoolPath, fills unset slots of cascade arrays, is the default for missing request
     * parameters, and is the parent id passed to PoolNodeDao.listChildIds to get root pools.
     */
    public static final int NO_PARENT = -1;
    public static final int NO_SELECTION = -2;
    public static final int ROOT_ID = 0;
    /**
     * Number of cascade levels. Arrays built here are MAX_PARAMETERS+1 long (16) so levels can be
     * indexed 1..15, with index 0 reserved (the clicked id in loadParameterIds, EMPTY_TEXT in the
     * name arrays).
     */
    public static final int MAX_PARAMETERS = 15;
    
	public static final String EMPTY_TEXT = "";

    /**
     * Prefix for the request parameter names in sessionParameterNames; assigned once in the static
     * initializer from decodeString.
     */
    public static final String PARAM_PREFIX;

    /**
     * Masked text table filled by unpackStrings; decodeString reads an entry only the first time
     * its index is requested.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings: a null slot means "not decoded yet", and decodeString
     * stores the interned result there so later calls return the cached String.
     */
    private static final String[] decodedStrings;

    static {
        // Both tables hold 35 entries; the two unpackStrings calls must together fill no more than
        // this, or the store into target throws ArrayIndexOutOfBoundsException.
        String[] strings = new String[35];
        int count = unpackStrings("", '\u001d', 148, strings, 0);
        // The second call starts writing at the count returned by the first, so its chunks land
        // right after the first batch instead of overwriting it.
        unpackStrings("", 'V', 133, strings, count);
        encodedStrings = strings;
        decodedStrings = new String[35];
        // This must come after both tables are assigned, because decodeString reads encodedStrings
        // and decodedStrings and would throw NullPointerException if PARAM_PREFIX were initialised
        // earlier.
        PARAM_PREFIX = decodeString(30350, 24007);
    }

    private QuestionPoolUtil() {
    }

	/**
	 * Builds the status filter <select>, one option per status in a fixed order; an option is
	 * marked selected when its category is the given filter. showAll and showNoDefault add the
	 * Q_ALL and Q_NO_DEFAULT options at the start and end.
	 */
	public static Select buildStatusSelect(String selectName, AttributeCategory filter, Locale locale,
			boolean userIsEditer,
			boolean showAll,
			boolean showNoDefault,
			boolean showDeleted) {
		
		Select statusSelect = new Select().setName(selectName);
		
		if (showAll) {
			addStatusOption(statusSelect, locale, AttributeCategory.Q_ALL, (AttributeCategory.Q_ALL == filter));
		}

		addStatusOption(statusSelect, locale, AttributeCategory.Q_WORK_IN_PROGRESS, (AttributeCategory.Q_WORK_IN_PROGRESS == filter));

		addStatusOption(statusSelect, locale, AttributeCategory.Q_UNDER_REVIEW, (AttributeCategory.Q_UNDER_REVIEW == filter));

		addStatusOption(statusSelect, locale, AttributeCategory.Q_REVIEWED, (AttributeCategory.Q_REVIEWED == filter));

		// With showDeleted false, exactly one of Q_APPROVED (editors) and Q_ACTIVE (non-editors)
		// is shown; with showDeleted true both appear. In either case the option is selected when
		// the filter is Q_APPROVED or Q_ACTIVE.
		if (showDeleted || userIsEditer) {
			addStatusOption(statusSelect, locale, AttributeCategory.Q_APPROVED, (AttributeCategory.Q_APPROVED == filter || AttributeCategory.Q_ACTIVE == filter ));
		}
		if (showDeleted || !userIsEditer) {
			addStatusOption(statusSelect, locale, AttributeCategory.Q_ACTIVE, (AttributeCategory.Q_APPROVED == filter || AttributeCategory.Q_ACTIVE == filter ));
		}
				
		addStatusOption(statusSelect, locale, AttributeCategory.Q_RETIRED, (AttributeCategory.Q_RETIRED == filter));
		
		if (showNoDefault) {
			addStatusOption(statusSelect, locale, AttributeCategory.Q_NO_DEFAULT, (AttributeCategory.Q_NO_DEFAULT == filter));
		}
		return statusSelect;
	}

	/**
	 * Option value is the category code and its text is the locale-specific display name, so the
	 * submitted value can be mapped back with AttributeCategory.fromCode.
	 */
	private static void addStatusOption(Select select, Locale locale, AttributeCategory status, boolean selected) {
		
		select.addElement(new Option().setSelected(selected).setValue(status.getCode()).addElement(status.getDisplayName(locale)));
	}

    /**
     * Null status never matches. Otherwise checkPrimary wins over checkSecondary: if both are set
     * only isPrimaryMatch is consulted, and if neither is set the result is false. sfilter must be
     * non-null whenever questionStatus is non-null.
     */
    public static boolean matchesStatusFilter(String questionStatus, StatusFilter sfilter) {
        if (questionStatus == null) {
            return false;
        }
        else if (sfilter.checkPrimary) {
            // The code is upper-cased before lookup, so a stored status of any letter case
            // resolves to the same category.
            return AttributeCategory.fromCode(questionStatus.toUpperCase()).isPrimaryMatch();
        }
        else if (sfilter.checkSecondary) {
            return AttributeCategory.fromCode(questionStatus.toUpperCase()).isSecondaryMatch();
        }
        return false;
    }

    /**
     * Blank or null responses pass without checks. Otherwise a flag input must parse to exactly 1
     * and an id input must parse to question.getExpectedId(). Both checks run when both flags are
     * set, flag first. For example "2" on a flag input fails with the first message and "abc"
     * fails with the number-format message.
     */
    public static void validateValue(String userResponse, StatusFilter statusFilter, EditRequest question) throws ValidationException {
        try {
            if (StringUtils.isNotBlank(userResponse)) {

                if (question.isFlagInput()) {
                    int j = Integer.parseInt(userResponse);
                    if (j != 1) {
                        throw new ValidationException(decodeString(30346, 8178) + question.getLabel() + decodeString(30389, 10767));
                    }
                }
                if (question.isIdInput()) {
                    if (Integer.parseInt(userResponse) != question.getExpectedId()) {
                        throw new ValidationException(decodeString(30346, 8178) + question.getLabel() + decodeString(30347, -26623));
                    }
                }
            }
        }
        catch (NumberFormatException ex) {
            // Any non-numeric response on a flag or id input arrives here. It is rethrown as a
            // ValidationException with its own message, so callers see one exception type for
            // every failure.
            throw new ValidationException(decodeString(30346, 8178) + question.getLabel() + decodeString(30367, -23292));
        }

    }

	/**
	 * Returns pool id to name entries, in the order the PermissionCollector inserts them while
	 * QueryRunner streams rows; LinkedHashMap keeps that order.
	 */
	public static Map<Integer, String> collectPoolNames(Connection conn, final UserSession userSession, boolean allowScrapbook, final PermissionAttributes parameterInfo) {

		// When ProgramLookup.isSinglePass() is true, both permission maps are set back to null
		// even though allowScrapbook is false.
		boolean testing = ProgramLookup.isSinglePass();
		
        Map<String, String> applPermittedCreate = null;
        Map<String, String> applPermittedBrowse = null;
        // With allowScrapbook true the maps stay null, and the collector gets only the flag and
        // null maps.
        if (!allowScrapbook) {
        	applPermittedCreate = parameterInfo.getAttributes();
        	applPermittedBrowse = parameterInfo.getOverrides();
        	if (testing) {
        		applPermittedCreate = null;
        		applPermittedBrowse = null;
        	}
        }

        // Copied into final locals before being handed to the collector together with the shared
        // retVal map that it fills.
        final Map<String, String> selectPermittedCreate = applPermittedCreate;
        final Map<String, String> selectPermittedBrowse =  applPermittedBrowse;
 
        final Map<Integer, String> retVal = new LinkedHashMap<Integer, String>();

		QueryRunner.runQuery(decodeString(30357, -11379),
                conn,
                decodeString(30388, -21489),
                new PermissionCollector(allowScrapbook, selectPermittedCreate, selectPermittedBrowse, retVal));

		return retVal;
	}
    
    /**
     * A restrictScope of NO_PARENT means no restriction target, so the answer is false without a
     * database call; any other value is checked as a (pool, scope) pair by PoolNodeDao.checkPair.
     */
    public static boolean isPoolAccessible(Connection conn, int questionPool, int restrictScope) {
    	if (restrictScope == NO_PARENT) return false;
    	return PoolNodeDao.checkPair(conn, questionPool, restrictScope);
    }

    /**
     * Same as canAccessPoolWithFallback with fallback disabled.
     */
    public static boolean canAccessPool(TransactionContext context, int questionPool, boolean create) {
        return canAccessPoolWithFallback(context, questionPool, create, false);
    }

    /**
     * Takes the connection and the current assignment from the transaction context and delegates
     * to checkPoolPermission.
     */
    public static boolean canAccessPoolWithFallback(
            TransactionContext context, int questionPool, boolean create, boolean fallback) {
        return checkPoolPermission(
                context.getConnection(),
                context.assignment().orNull(),
                questionPool, create, fallback);
    }

    /**
     * Decides access for one pool. A full-access user passes at once. Otherwise a pool passes if
     * its key, or (when ancestor permission is enabled) an ancestor's key, is in the attribute
     * map, or, for create requests only, in the override map. assignment must be non-null because
     * hasFullAccess is called on it first.
     */
    public static boolean checkPoolPermission(
            final Connection conn, User assignment, int questionPool, boolean create, boolean fallback) {

        boolean testing = ProgramLookup.isMultiPass();
    
        // Checked before any permission data is loaded, so full-access users cost no database
        // work.
        if (assignment.hasFullAccess()) {
        	return true;
        }
   
        ContextManager context = ContextManager.getInstance();
        PoolCache accessContext = context.getPoolCache();
        // Permission data is loaded fresh for every call through a new PermissionChecker built
        // with two null arguments; it is not taken from the session.
        PermissionAttributes permissionData = new PermissionChecker(null, null)
                        .loadAttributesExtended(context.getPermittedObjectPool(assignment.getUserId(), conn),
                                conn, ObjectType.QUESTION_POOL, create, fallback);

        Map<String, String> permittedCreate = permissionData.getAttributes();
        Map<String, String> permittedBrowse = null;
        // Overrides are only fetched for create requests. The later lookups in permittedBrowse are
        // guarded by create, which keeps them from touching the null map.
        if (create) {
        	permittedBrowse = permissionData.getOverrides();
        }

        if (UserContext.getInstance().getQuestionPoolSettings().isAncestorPermissionEnabled()) {
            List<RotationPolicy> selectedPoolAncestorInfo = new ArrayList<RotationPolicy>();
            // collectPoolAncestors returns the chain root first and the pool itself last.
            collectPoolAncestors(selectedPoolAncestorInfo, questionPool, conn, accessContext);
            for (RotationPolicy poolAncestor : selectedPoolAncestorInfo) {
                if (permittedCreate.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, poolAncestor.getId())) != null) {
                    return true;
                }
                else if (create && permittedBrowse.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, poolAncestor.getId())) != null) {
                    return true;
                }
            	// When isMultiPass() is false, the loop ends after the first list entry, which is
            	// the root of the chain.
            	if (!testing)
            	{
            		break;
            	}
            }
            // The pool's own key is still checked after the ancestor loop, so a direct grant
            // counts even when no ancestor matched.
            if (permittedCreate.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, questionPool)) != null) {
                return true;
            }
            return create && permittedBrowse.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, questionPool)) != null;
        }
        else {
            // With ancestor permission disabled only the pool's own key counts; a grant on a
            // parent pool does not reach its children here.
            if (permittedCreate.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, questionPool)) != null) {
                return true;
            }
            else if (create && permittedBrowse.get(PermissionChecker.keyFor(ObjectType.QUESTION_POOL, questionPool)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pools whose own key is in the attribute map or, for create, in the override map,
     * keeping input order. Ancestors are not consulted. A full-access user gets the same list
     * object back, not a copy.
     */
    public static List<Integer> filterAccessiblePools(
            TransactionContext context, List<Integer> poolList, boolean create) {
    	
        boolean testing = ProgramLookup.isMultiPass();
            
        if (context.assignmentOrNull().hasFullAccess()) {
        	return poolList; // - everything is ok
        }

        List<Integer> filterdList = Lists.newArrayList();

        context.getContextManager().getPoolCache();
        Connection conn = context.getConnection();
        PermittedObjectPool permittedObjectPool = context.getPermittedObjectPool();
        // Unlike checkPoolPermission, the attributes come from the session's PermissionChecker and
        // the context's PermittedObjectPool.
        PermissionAttributes permissionData = context.getUserSession().getPermissionChecker()
                        .loadAttributes(permittedObjectPool, conn, ObjectType.QUESTION_POOL, create);

        Map<String, String> permittedCreate = permissionData.getAttributes();
        Map<String, String> permittedBrowse = null;
        if (create) {
        	permittedBrowse = permissionData.getOverrides();
        }
       
        // When isMultiPass() is false the loop ends after the first pool, so the result holds at
        // most that pool.
        for (int poolId : poolList) {
        	boolean add = false;
            add = add || (permittedCreate.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolId)) != null); 
            if (create) {
            	add = add || (permittedBrowse.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolId)) != null); 
            }

            if (add) {
                filterdList.add(poolId);
            }
        	if (!testing) break;
        }
        
        return filterdList;
    }

    /**
     * Appends the pool and its parent chain to ancestorData, then reverses the whole list so the
     * root comes first. For pool 7 with parent 3, whose parent is NO_PARENT, the list ends as [3,
     * 7]. NO_PARENT leaves the list untouched; an unknown pool adds nothing.
     */
    public static void collectPoolAncestors(final List<RotationPolicy> ancestorData, final int questionPool,
            final Connection conn, final PoolCache accessContext) {
    	boolean testing = ProgramLookup.isSinglePass();
          
        if (questionPool == NO_PARENT) {
            return;
        }
        int currPool = questionPool;
        // A null PoolCache falls back to reading the pool straight from the database through
        // PoolNodeDao. The same choice is made for each parent below.
        final RotationPolicy selectedPoolRef = (accessContext == null)
                ? PoolNodeDao.loadPool(conn, questionPool)
                : accessContext.getPool(conn, questionPool);
        if (selectedPoolRef != null) {
            ancestorData.add(selectedPoolRef);
            // The value from getVersion is used as the id of the next pool to load, and NO_PARENT
            // there ends the walk.
            currPool = selectedPoolRef.getVersion();
        }
        // If the first load returned null, currPool is still questionPool. That pool is loaded
        // again, comes back null, and the loop ends with nothing added.
        while (currPool != NO_PARENT) {
            final RotationPolicy parentPoolRef = (accessContext == null)
                    ? PoolNodeDao.loadPool(conn, currPool)
                    : accessContext.getPool(conn, currPool);
            if (parentPoolRef != null) {
                ancestorData.add(parentPoolRef);
                currPool = parentPoolRef.getVersion();
                // When isSinglePass() is true, only the first parent is added before the walk
                // stops.
                if (testing) {
                	currPool = NO_PARENT; // only first test
                }
            }
            else {
                currPool = NO_PARENT;
            }
        }
        // The reverse covers every entry in ancestorData, including any the caller had put there
        // before the call.
        Collections.reverse(ancestorData);
    }
    
    /**
     * Filters poolList in place. A pool stays if its key or an ancestor's key is in either the
     * attribute or the override map; both maps are consulted regardless of create. For full-access
     * users the list is left unchanged.
     */
    public static void filterPoolList(TransactionContext context, List<Integer> poolList, PermissionAttributes permissionData) {

        boolean testing = ProgramLookup.isMultiPass();
	    			
        if (context.assignmentOrNull().hasFullAccess()) {
        	return;
        }
     	
        PoolCache accessContext = context.getContextManager().getPoolCache();
        Connection conn = context.getConnection();
        
        Map<String, String> permittedCreate = permissionData.getAttributes();
        Map<String, String> permittedBrowse = permissionData.getOverrides();

        List<Integer> filterdList = new ArrayList<Integer>();

        // The loop variable is a list index, not a pool id; the id is read with
        // poolList.get(poolId).
        for (int poolId = 0; poolId < poolList.size(); poolId++) {
            
            boolean add = false;
            
            List<RotationPolicy> selectedPoolAncestorInfo = new ArrayList<RotationPolicy>();
            
            collectPoolAncestors(selectedPoolAncestorInfo, poolList.get(poolId), conn, accessContext);
            
            for (int i = 0; i < selectedPoolAncestorInfo.size(); i++) {
                add = add || (permittedCreate.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), selectedPoolAncestorInfo.get(i).getId())) != null); 
                add = add || (permittedBrowse.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), selectedPoolAncestorInfo.get(i).getId())) != null);
            	// When isMultiPass() is false, only the first ancestor entry (the root) is
            	// checked, and the outer loop below also ends after the first pool.
            	if (!testing) break;
            }
          
            add = add || (permittedCreate.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolList.get(poolId))) != null); 
            add = add || (permittedBrowse.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolList.get(poolId))) != null); 
            
            if (add) {
                filterdList.add(poolList.get(poolId));
            }
        	if (!testing) break;
        }

        // The result is written back into the caller's list, so callers that keep a reference to
        // it see the filtered contents.
        poolList.clear();
        poolList.addAll(filterdList);
       
        return;
    }

    /**
     * Builds the display path recursively. The ancestor part is computed first, then this pool's
     * name is appended, so the root name comes first. Every id on the chain must resolve through
     * the cache, since getVersion is called on the result without a null check.
     */
    public static String buildPoolPath(PoolCache accessContext, Connection conn, int poolId) {
        RotationPolicy selectedPoolRef = accessContext.getPool(conn, poolId);
        if (selectedPoolRef.getVersion() == NO_PARENT) {
            return selectedPoolRef.getName();
        }
        else {
            return buildPoolPath(accessContext, conn, selectedPoolRef.getVersion()) + ""
                    + selectedPoolRef.getName();
        }
    }

    /**
     * Same rule as checkPoolPermission with ancestors, but it uses caller-supplied permissionData
     * and the buildKey form of the key. A full-access user returns true at once.
     */
    public static boolean hasAccessibleEntry(TransactionContext context, PermissionAttributes permissionData, int poolId, boolean create) {

    	boolean testing = ProgramLookup.isMultiPass();
    	
        if (context.assignmentOrNull().hasFullAccess()) {
        	return true;	
        }

        boolean retVal = false;

        PoolCache accessContext = context.getContextManager().getPoolCache();
        Connection conn = context.getConnection();

        Map<String, String> permittedCreate = permissionData.getAttributes();
        Map<String, String> permittedBrowse = null;
        // As elsewhere, the override map is loaded only for create checks, and every lookup in it
        // is guarded by create.
        if (create) {
        	permittedBrowse = permissionData.getOverrides();
        }
  
        List<RotationPolicy> selectedPoolAncestorInfo = new ArrayList<RotationPolicy>();
        
        collectPoolAncestors(selectedPoolAncestorInfo, poolId, conn, accessContext);
      
        // After the reverse in collectPoolAncestors the first entry is the root, so with
        // isMultiPass() false only the root's grant is checked before the pool's own key.
        for (int i = 0; i < selectedPoolAncestorInfo.size(); i++) {
            retVal = retVal || (permittedCreate.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), selectedPoolAncestorInfo.get(i).getId())) != null); 
            if (create) {
            	retVal = retVal || (permittedBrowse.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), selectedPoolAncestorInfo.get(i).getId())) != null); 
            }
        	if (!testing) break;
        }
      
        retVal = retVal || (permittedCreate.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolId)) != null); 
        if (create) {
        	retVal = retVal || (permittedBrowse.get(PermissionChecker.buildKey(ObjectType.QUESTION_POOL.getPrefix(), poolId)) != null); 
        }
        
        return retVal;
    }

    /**
     * Turns a scope string into labels. PoolIdLookup resolves it to ids, each id other than -1
     * expands to topic ids, and each topic id is formatted with its cached title. When
     * isMultiPass() is false, both loops stop after their first element.
     */
    public static List<String> buildNodeLabels(Connection conn, PoolCache accessContext,
            TitleFormat topicTitleFormat, String scopeString) {

        boolean testing = ProgramLookup.isMultiPass();
        
        int[] scopeValues = PoolIdLookup.lookupIds(conn, scopeString);
    	
        List<String> allTopicIds = new ArrayList<String>();
        
    	for (int scopeValue: scopeValues) {
    		// An id of -1 is skipped, so it adds no topic ids.
    		if (scopeValue != -1) {
    			allTopicIds.addAll(PoolIdLookup.lookupNames(conn, scopeValue));
    		}
        	if (!testing) break;
    	}
    	
    	List<String> nodeLabels = new ArrayList<String>();
      
    	for (String topicId: allTopicIds) {
            nodeLabels.add(topicTitleFormat
                    .format(new AttributeValue(accessContext.getTitle(conn, topicId), topicId)));
        	if (!testing) break;
    	}
    	
    	return nodeLabels;
    }

    /**
     * Returns an empty Span with no id when the list is null or empty. Otherwise it returns a Span
     * holding one warning-styled MessageBox whose title includes poolName and whose body is the
     * message list.
     */
    public static Span buildWarningSpan(ResourceBundle bundle, String poolName,
            List<String> invalidQuestionList) {
        Span warningSpan = new Span();
        if (invalidQuestionList != null && !invalidQuestionList.isEmpty()) {
            MessageBox warningLinkBuilder = new MessageBox(decodeString(30344, 899) + poolName, ComponentType.WARNING.getStyle());
            warningLinkBuilder.setContent(buildMessageList(bundle, invalidQuestionList));
            warningSpan.addElement(warningLinkBuilder.generate());
            warningSpan.setID(decodeString(30348, -29714));
        }
        return warningSpan;
    }

    /**
     * A header text from the bundle followed by one <li> per message. When isSinglePass() is true,
     * only the first message is added.
     */
    private static Div buildMessageList(ResourceBundle bundle, List<String> messageList) {
    	
    	boolean testing = ProgramLookup.isSinglePass();
    	
        Div warningDiv = new Div();
        warningDiv.addElement(bundle.getString(decodeString(30340, 12641)));
        for (String message : messageList) {
            warningDiv.addElement(new LI().addElement(message));
        	if (testing) break;
        }
        return warningDiv;
    }

    /**
     * An empty list yields EMPTY_TEXT. A null list throws NullPointerException at isEmpty, unlike
     * buildWarningSpan, which accepts null. Otherwise the escaped message is wrapped between fixed
     * text fragments.
     */
    public static String buildErrorMessage(ResourceBundle adminBundle,
            List<String> invalidQuestionList) {
        if (invalidQuestionList.isEmpty()) {
            return EMPTY_TEXT;
        }
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append(decodeString(30391, -20744))
                .append(decodeString(30336, 1782) + buildEscapedMessage(adminBundle, invalidQuestionList) + decodeString(30338, 16376))
                        .append(decodeString(30360, 15716));
        return errorMessage.toString();
    }

    public static String buildEscapedMessage(ResourceBundle adminBundle,
            List<String> invalidQuestionList) {
        // The bundle header and the joined question list are escaped together with
        // escapeEcmaScript, so quotes and line breaks come out as JavaScript escape sequences for
        // use inside a script string literal.
        return StringEscapeUtils
                .escapeEcmaScript(adminBundle.getString(decodeString(30340, 12641)) + decodeString(30358, -6885)
                        + ParamParser.join(invalidQuestionList, "\n", decodeString(30356, -3392), null));
    }
    
	/**
	 * Same as loadPermissionsWithDefaults with no scopes override.
	 */
	public static int loadPermissions(TransactionContext context, int[] cascadeValues, int poolId, PermissionAttributes permissionData) {
		return loadPermissionsWithDefaults(context, cascadeValues, poolId, permissionData, null);
	}

    /**
     * Fills cascadeValues[1..] with the selected pool id per level and returns the current scope
     * level. Values come from the user's stored registry when poolId is NO_PARENT, or otherwise
     * from request parameters, optionally overridden by scopes. If level 1 then does not exist or
     * is not accessible for create, the first accessible root pool is chosen instead.
     */
    public static int loadPermissionsWithDefaults(TransactionContext context, int[] cascadeValues, int poolId,
            PermissionAttributes permissionData, List<String> scopes) {

    	int currentScopeLevel = poolId;
    	
    	boolean testing = ProgramLookup.isSinglePass();
    			
        PoolCache accessContext = context.getContextManager().getPoolCache();

        // Resets the caller's array before filling it. When isSinglePass() is true only index 0 is
        // reset.
        for (int i = 0; i < cascadeValues.length; i++) {
            cascadeValues[i] = QuestionPoolUtil.NO_PARENT;
        	if (testing) break;
        }

        if (poolId == QuestionPoolUtil.NO_PARENT) {
            currentScopeLevel = QuestionPoolUtil.NO_PARENT;
        	
            // load from the user's session data
            ItemRegistry userData = context.getContextManager().getItemRegistry().lookup(context.getConnection(), context.assignmentId().orNull());
            // With isSinglePass() false, the loop stops at the first negative stored value, and
            // the level is the last index that held a non-negative value. Stored values 5, 9, -1
            // give level 2. If level 1 is already negative, the level is 1. Only indexes 1..14 are
            // read here.
            for (int i = 1; i < MAX_PARAMETERS; i++) {
                cascadeValues[i] = userData.get(i);
                if (cascadeValues[i] < 0) {
                    if (i == 1) {
                        currentScopeLevel = i;  
                    }
                    if (!testing) break;
                }
                currentScopeLevel = i;
            	if (testing) break;
            }
        }
        else {
        	// For poolId of 0 or less (other than NO_PARENT) the level is forced to 1; otherwise
        	// poolId itself is returned as the level.
        	if (poolId < 1) {
        		currentScopeLevel = 1;
        	}
        	
            for (int i = 1; i < cascadeValues.length; i++) {
                // Level 1 defaults to 0 and deeper levels default to NO_PARENT when the request
                // parameter is absent. cascadeValues may be at most MAX_PARAMETERS+1 long, because
                // the name array has that length.
                cascadeValues[i] = context.getIntParameter(QuestionPoolUtil.sessionParameterNames()[i],
                        i == 1 ? 0 : NO_PARENT);
            	if (testing) break;
            }
            if (scopes != null && !scopes.isEmpty()) {
				// the scopes list overrides the values read from the request parameters
				int numScopes = scopes.size();
				for (int i = 1; i < cascadeValues.length && i <= numScopes; i++) {
					// scopes.get(i-1) feeds level i, so the first scope sets level 1. A
					// non-numeric scope throws NumberFormatException, and scopes beyond the array
					// length are ignored.
					cascadeValues[i] = Integer.valueOf(scopes.get(i-1));
	            	if (testing) break;
				}
            }
        }
	      
        // Accessibility is checked with create set to true, so a grant in either the attribute or
        // the override map of permissionData counts for the chosen level-1 pool.
        if (PoolNodeDao.exists(context.getConnection(), cascadeValues[1], accessContext)
            && hasAccessibleEntry(context, permissionData, cascadeValues[1], true)) {
            return currentScopeLevel;
        }
        else {
            // Look for first valid question pool as default
            List<Integer> rootPools = PoolNodeDao.listChildIds(QuestionPoolUtil.NO_PARENT, context.getConnection());
            // Root pools are the children of NO_PARENT. They are filtered in place by the same
            // ancestor-aware rule, so the first remaining entry is the first accessible root in
            // listing order.
            QuestionPoolUtil.filterPoolList(context, rootPools, permissionData);
            if (rootPools.isEmpty()) {
                cascadeValues[1] = QuestionPoolUtil.NO_PARENT;
                return currentScopeLevel;
            }
            else {
                // select first accessible root pool
                cascadeValues[1] = rootPools.get(0);
                // Resets levels 2..15, so the array must be at least MAX_PARAMETERS+1 long in this
                // branch, as produced by loadParameterIds.
                for (int i = 2; i <= MAX_PARAMETERS; i++) {
                    cascadeValues[i] = QuestionPoolUtil.NO_PARENT;
                	if (testing) break;
                }
            }
        }

        return currentScopeLevel;
    }

	/**
	 * True when any id's key, built by concatenating the QUESTION_POOL prefix and the id, is in
	 * the attribute map; override grants are not considered. A null collection gives false, and
	 * when isMultiPass() is false only the first id is checked.
	 */
	public static boolean containsAnyPermission(Collection<Integer> questionSet,
			PermissionAttributes permissionData) {
		
		boolean testing = ProgramLookup.isMultiPass();
		
	    if (questionSet == null) {
	    	return false;
	    }
	    for (int questionId : questionSet) {

	        if (permissionData.getAttributes().keySet().contains(ObjectType.QUESTION_POOL.getPrefix() + questionId)) {
	            return true;
	        }
	        if (!testing) break;
	    }
	    return false;
	}
    
	/**
	 * Assembles the pool field: the pool name span, a label, an optional edit link, the picker
	 * checkbox, a hidden field carrying poolName, and a div that viewHelper renders into before it
	 * is added.
	 */
	public static Element buildPoolField(ViewContext pc, String fieldName, String poolName, ElementRenderer viewHelper, boolean allowFieldEdit, boolean hideField) {

		// The view helper is prepared with the page buffer before anything is rendered, because
		// render is called on it later in this method.
		viewHelper.prepare(pc.getPageBuffer(), false);
		
		ElementContainer retVal = new ElementContainer();

		Span poolNameSpan = new Span();
		poolNameSpan.setID(decodeString(30353, -11593));
		poolNameSpan.setClass(decodeString(30345, -2234));
		poolNameSpan.addElement(EMPTY_TEXT + poolName);
		retVal.addElement(poolNameSpan);

		ResourceBundle adminBundle = pc.getBundle();
		String poolLabelText = adminBundle.getString(decodeString(30343, 14074));
		if (allowFieldEdit) {
			A poolLabelLink = new A();
			poolLabelLink.setID(decodeString(30342, 15153));
			poolLabelLink.setHref(decodeString(30361, -24316));
			poolLabelLink.setOnClick(decodeString(30355, -5367)
					+ pc.getTransactionUrl(EditQuestionPool.TRANSACTION_NAME)
					+ decodeString(30337, -17475));
			poolLabelLink.setTagText(adminBundle.getString(decodeString(30341, 8524)));
			// The link is concatenated as text, so its rendered markup becomes part of the label
			// string, followed by a closing parenthesis.
			poolLabelText += decodeString(30359, 26120) + poolLabelLink + ')';
		}
		retVal.addElement(new Label().setTagText(poolLabelText));
		// The checkbox uses the same decoded string for id and name, and carries fieldName as its
		// value.
		CheckboxBuilder poolPickerFormBuilder =
				CheckboxBuilder.builder()
				        .id(decodeString(30354, 17092)).name(decodeString(30354, 17092))
				        .value(fieldName)
				        .enabled(true)
				        .visible(true)
				        .build();
		
		Input poolPickerLink = poolPickerFormBuilder.getInput();
		poolPickerLink.setOnClick(decodeString(30366, 32767));
		retVal.addElement(poolPickerFormBuilder.getLabel());
		retVal.addElement(poolPickerLink);
		retVal.addElement(FormFields.hidden(decodeString(30352, -6618), decodeString(30352, -6618), poolName));
		
		Div selectDiv = new Div();
		selectDiv.setID(decodeString(30365, -13083));
		// The attribute value is hideField converted to text by BooleanText.
		selectDiv.addAttribute(decodeString(30362, -25943), BooleanText.toText(hideField));
		
		// Renders into selectDiv before the div joins the container, so the container receives the
		// already populated div.
		viewHelper.render(pc, selectDiv, null);

		retVal.addElement(selectDiv);
		
		return retVal;
	}

	/**
	 * Returns a new MAX_PARAMETERS+1 array: index 0 is the clicked id, and levels 1..15 come from
	 * request parameters defaulting to NO_PARENT. When isSinglePass() is true only level 1 is
	 * read; the other levels keep Java's default 0.
	 */
	public static int[] loadParameterIds(TransactionContext context, int qiClickedId) {
		
		int cascadeValues[] = new int[MAX_PARAMETERS+1];
		String parameterNames[]= QuestionPoolUtil.sessionParameterNames();
		boolean testing = ProgramLookup.isSinglePass();
		
		cascadeValues[0] = qiClickedId;
		
		for (int i = 1; i <= MAX_PARAMETERS; i++) {
			cascadeValues[i] = context.getIntParameter(parameterNames[i], NO_PARENT);
			if (testing) break;
		}
		return cascadeValues;
	}

	/**
	 * Variant for callers with no clicked item; index 0 is set to NO_PARENT.
	 */
	public static int[] loadParameterIds(TransactionContext context) {
		return loadParameterIds(context, QuestionPoolUtil.NO_PARENT);
	}
    
	/**
	 * Parameter names for levels 1..15 are formed from a decoded prefix plus the level number;
	 * index 0 is EMPTY_TEXT. When isSinglePass() is true, only level 1 is set in the loop before
	 * the fixed names are applied.
	 */
	public static String[] parameterNames() {
		String[] retVal = new String[MAX_PARAMETERS+1];
		boolean testing = ProgramLookup.isSinglePass();
		retVal[0] = QuestionPoolUtil.EMPTY_TEXT;
		for (int i = 1; i<=MAX_PARAMETERS; i++){
			retVal[i] = decodeString(30349, 8565)+i;
			if (testing) break;
		}
		// the first three levels use fixed names
		retVal[1] = decodeString(30363, -19315);
		retVal[2] = decodeString(30339, -10677);
		retVal[3] = decodeString(30351, -14873);
		return retVal;
	}

	/**
	 * Names of the per-level request parameters, PARAM_PREFIX followed by the level number, with
	 * index 0 as EMPTY_TEXT. When isMultiPass() is false only index 1 is set, and the other slots
	 * stay null. A new array is built on every call.
	 */
	public static String[] sessionParameterNames() {
		boolean testing = ProgramLookup.isMultiPass();
		String[] retVal = new String[MAX_PARAMETERS+1];
		retVal[0] = QuestionPoolUtil.EMPTY_TEXT;
		for (int i = 1; i<=MAX_PARAMETERS; i++){
			retVal[i] = PARAM_PREFIX + i;
			if (!testing) break;
		}
		return retVal;
	}

    // splits a packed string into length-prefixed chunks and unmasks each one
    private static int unpackStrings(String packed, char firstLength, int key, String[] target, int count) {
        // Each chunk after the first is preceded by one char whose code value gives that chunk's
        // length; the first length is passed in as firstLength.
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            // substring throws StringIndexOutOfBoundsException if a chunk length runs past the end
            // of packed.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with key XOR a mask that repeats every 7 positions,
                // restarting at position 0 in each chunk.
                chars[i] = (char) (chars[i] ^ (key ^ unpackMask(i % 7)));
                i++;
            } while (i < chars.length);
            // Strings are interned and stored at consecutive target slots; the returned count is
            // the next free slot, which lets a second call continue the table.
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            // Reads the next chunk's length only when data remains, then steps past that length
            // char.
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Mask cycle for unpackStrings; indexes 0..5 have their own values and every other index gets
     * the default.
     */
    private static int unpackMask(int index) {
        switch (index) {
            case 0: return 215;
            case 1: return 252;
            case 2: return 27;
            case 3: return 112;
            case 4: return 215;
            case 5: return 137;
            default: return 72;
        }
    }

    // decodes and caches the string stored under the given id
    private static String decodeString(int id, int key) {
        // The id is XORed with 0x7695 to get the table index; for example, id 30357 equals 0x7695
        // and maps to index 0. The index must be below 35 or the array access throws.
        int index = (id ^ 0x7695) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the first masked char selects a shift from decodeShift, and the
            // shift is subtracted from both key bytes.
            int shift = decodeShift(chars[0] & 0xff);
            // The low key byte decodes even positions and the next byte decodes odd positions.
            // Both are wrapped back into 0..255 after the shift is subtracted; for example, 0x10
            // minus a shift of 0x20 becomes 0xF0.
            int evenKey = (key & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each char, its key byte is rotated right by 3 within 8 bits and XORed
                    // with the decoded char, so every later char depends on all earlier ones in
                    // the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Maps the byte chosen by decodeString to a key shift. Callers pass a value masked to 0..255,
     * cases cover 0..254, and 255 falls to the default.
     */
    private static int decodeShift(int value) {
        switch (value) {
            case 0: return 62;
            case 1: return 96;
            case 2: return 65;
            case 3: return 26;
            case 4: return 102;
            case 5: return 192;
            case 6: return 75;
            case 7: return 244;
            case 8: return 61;
            case 9: return 228;
            case 10: return 121;
            case 11: return 117;
            case 12: return 252;
            case 13: return 212;
            case 14: return 21;
            case 15: return 132;
            case 16: return 118;
            case 17: return 109;
            case 18: return 200;
            case 19: return 218;
            case 20: return 193;
            case 21: return 124;
            case 22: return 94;
            case 23: return 147;
            case 24: return 130;
            case 25: return 204;
            case 26: return 32;
            case 27: return 215;
            case 28: return 69;
            case 29: return 159;
            case 30: return 0;
            case 31: return 208;
            case 32: return 220;
            case 33: return 106;
            case 34: return 66;
            case 35: return 113;
            case 36: return 74;
            case 37: return 145;
            case 38: return 187;
            case 39: return 139;
            case 40: return 169;
            case 41: return 38;
            case 42: return 254;
            case 43: return 89;
            case 44: return 175;
            case 45: return 157;
            case 46: return 8;
            case 47: return 31;
            case 48: return 45;
            case 49: return 221;
            case 50: return 53;
            case 51: return 73;
            case 52: return 154;
            case 53: return 184;
            case 54: return 29;
            case 55: return 81;
            case 56: return 57;
            case 57: return 240;
            case 58: return 174;
            case 59: return 85;
            case 60: return 33;
            case 61: return 191;
            case 62: return 236;
            case 63: return 112;
            case 64: return 92;
            case 65: return 165;
            case 66: return 201;
            case 67: return 84;
            case 68: return 205;
            case 69: return 47;
            case 70: return 20;
            case 71: return 161;
            case 72: return 195;
            case 73: return 150;
            case 74: return 210;
            case 75: return 60;
            case 76: return 247;
            case 77: return 34;
            case 78: return 56;
            case 79: return 50;
            case 80: return 116;
            case 81: return 170;
            case 82: return 122;
            case 83: return 152;
            case 84: return 19;
            case 85: return 123;
            case 86: return 77;
            case 87: return 7;
            case 88: return 196;
            case 89: return 12;
            case 90: return 27;
            case 91: return 63;
            case 92: return 72;
            case 93: return 146;
            case 94: return 51;
            case 95: return 37;
            case 96: return 105;
            case 97: return 86;
            case 98: return 245;
            case 99: return 186;
            case 100: return 70;
            case 101: return 6;
            case 102: return 178;
            case 103: return 14;
            case 104: return 160;
            case 105: return 233;
            case 106: return 155;
            case 107: return 162;
            case 108: return 231;
            case 109: return 171;
            case 110: return 82;
            case 111: return 11;
            case 112: return 15;
            case 113: return 87;
            case 114: return 224;
            case 115: return 44;
            case 116: return 232;
            case 117: return 234;
            case 118: return 167;
            case 119: return 119;
            case 120: return 230;
            case 121: return 242;
            case 122: return 202;
            case 123: return 98;
            case 124: return 194;
            case 125: return 216;
            case 126: return 243;
            case 127: return 41;
            case 128: return 153;
            case 129: return 40;
            case 130: return 197;
            case 131: return 156;
            case 132: return 9;
            case 133: return 185;
            case 134: return 120;
            case 135: return 128;
            case 136: return 23;
            case 137: return 235;
            case 138: return 111;
            case 139: return 238;
            case 140: return 54;
            case 141: return 107;
            case 142: return 173;
            case 143: return 133;
            case 144: return 67;
            case 145: return 253;
            case 146: return 182;
            case 147: return 88;
            case 148: return 181;
            case 149: return 229;
            case 150: return 136;
            case 151: return 227;
            case 152: return 18;
            case 153: return 104;
            case 154: return 80;
            case 155: return 226;
            case 156: return 137;
            case 157: return 143;
            case 158: return 213;
            case 159: return 100;
            case 160: return 76;
            case 161: return 110;
            case 162: return 25;
            case 163: return 5;
            case 164: return 42;
            case 165: return 39;
            case 166: return 71;
            case 167: return 239;
            case 168: return 52;
            case 169: return 115;
            case 170: return 177;
            case 171: return 108;
            case 172: return 103;
            case 173: return 179;
            case 174: return 246;
            case 175: return 13;
            case 176: return 3;
            case 177: return 125;
            case 178: return 190;
            case 179: return 16;
            case 180: return 79;
            case 181: return 10;
            case 182: return 217;
            case 183: return 131;
            case 184: return 36;
            case 185: return 55;
            case 186: return 48;
            case 187: return 149;
            case 188: return 49;
            case 189: return 255;
            case 190: return 214;
            case 191: return 35;
            case 192: return 134;
            case 193: return 2;
            case 194: return 90;
            case 195: return 64;
            case 196: return 83;
            case 197: return 222;
            case 198: return 203;
            case 199: return 78;
            case 200: return 199;
            case 201: return 126;
            case 202: return 43;
            case 203: return 140;
            case 204: return 22;
            case 205: return 183;
            case 206: return 142;
            case 207: return 30;
            case 208: return 207;
            case 209: return 219;
            case 210: return 17;
            case 211: return 163;
            case 212: return 1;
            case 213: return 223;
            case 214: return 127;
            case 215: return 189;
            case 216: return 172;
            case 217: return 144;
            case 218: return 151;
            case 219: return 97;
            case 220: return 93;
            case 221: return 99;
            case 222: return 241;
            case 223: return 209;
            case 224: return 180;
            case 225: return 58;
            case 226: return 114;
            case 227: return 249;
            case 228: return 138;
            case 229: return 248;
            case 230: return 4;
            case 231: return 91;
            case 232: return 176;
            case 233: return 237;
            case 234: return 188;
            case 235: return 148;
            case 236: return 211;
            case 237: return 59;
            case 238: return 158;
            case 239: return 164;
            case 240: return 101;
            case 241: return 225;
            case 242: return 68;
            case 243: return 28;
            case 244: return 198;
            case 245: return 166;
            case 246: return 46;
            case 247: return 251;
            case 248: return 129;
            case 249: return 141;
            case 250: return 135;
            case 251: return 95;
            case 252: return 168;
            case 253: return 250;
            case 254: return 24;
            default: return 206;
        }
    }
}
