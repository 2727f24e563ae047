package com.lorlator.appl.catalog.search.helper;

import com.lorlator.appl.catalog.lookup.NameValueLister;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.user.User;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequestBuilder;
import com.lorlator.core.index.module.LearningObjectSearcher;
import com.lorlator.core.index.module.SortColumn;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The search of the learning module manager for a request: its page (parameters "page", from 1, and "pageSize",
 * 20 by default), its order (parameter "sort"), its catalog (parameter "catalogId"), and the permission names the
 * security filter searches with, kept in the user's session.
 */
public class CatalogSearchHelper {

	/**
	 * Session attribute key for the permission names. The set stored under it lives for the whole
	 * user session, not one request.
	 */
	static final String PERMISSION_NAMES = "moduleManager.permissionNames";

	private static final int DEFAULT_PAGE_SIZE = 20;

	private final TransactionContext context;
	private final LearningObjectSearchRequestBuilder paging;

	public CatalogSearchHelper(TransactionContext context) {
		this.context = context;
		// Paging is read once, when the helper is made. Changes made through getPaging() before
		// createSearchRequest go into the request it builds.
		this.paging = new LearningObjectSearchRequestBuilder(new LearningObjectSearchRequest()).applyInternalScope()
				.paginate(number(context.getStringParameter("page", ""), 1), number(context.getStringParameter("pageSize", ""), DEFAULT_PAGE_SIZE));
	}

	private static int number(String value, int otherwise) {
		// Only plain digit strings of at most 9 digits are parsed, so parseInt can't overflow
		// (999999999 is below 2147483647). "", "-1", "abc" and "1234567890" give the default. "0"
		// is not rejected and gives 0.
		return StringUtils.isNumeric(value) && !value.isEmpty() && value.length() < 10 ? Integer.parseInt(value) : otherwise;
	}

	public LearningObjectSearcher getSearcher() {
		return new LearningObjectSearcher(context.getContextManager());
	}

	/** The search of the request, its criteria read from the request first. */
	public LearningObjectSearchRequest createSearchRequest(List<DynamicAttributeCriteria<?>> criteria) {
		// Every criterion is applied before the shared builder is built, so the request sees all
		// of them.
		for (DynamicAttributeCriteria<?> criterion : criteria) {
			criterion.applyTransaction(context);
		}
		return paging.build();
	}

	public LearningObjectSearchRequestBuilder getPaging() {
		return paging;
	}

	public String getUserId() {
		return context.getUserSession().getUserId();
	}

	public User getUser() {
		return context.assignmentOrNull();
	}

	public Connection getConnection() {
		return context.getConnection();
	}

	public PermittedObjectPool getPermittedObjectPool() {
		return context.getPermittedObjectPool();
	}

	public NameValueLister getNameValueLister() {
		return new NameValueLister(getConnection());
	}

	/** The columns the module list shows (setting catalogSettings.moduleColumns, keys separated by commas). */
	public List<String> getDisplaySettings() {
		// split drops empty tokens, so "title,,code" gives two columns. The list returned has a
		// fixed size.
		return Arrays.asList(StringUtils.split(context.getContextManager().getConfiguration()
				.getProperty("catalogSettings.moduleColumns", "title,code,learningType"), ','));
	}

	/** The catalog searched; none (every catalog) where the request names none. */
	public String getSearchScope() {
		// A blank or whitespace-only catalogId gives null, the same as an absent one.
		return StringUtils.trimToNull(context.getStringParameter("catalogId", ""));
	}

	/** The column the results are sorted by (parameter "sort", a column name); the first column by default. */
	public SortColumn getSortOrder() {
		String sort = context.getStringParameter("sort", "");
		// Names match regardless of case. An unknown or empty value gives the first constant, so
		// reordering SortColumn changes the default.
		for (SortColumn column : SortColumn.values()) {
			if (column.name().equalsIgnoreCase(sort)) {
				return column;
			}
		}
		return SortColumn.values()[0];
	}

	/** The permission names the security filter searches with; set to the defaults first where asked and unset. */
	@SuppressWarnings("unchecked")
	public Set<String> getPermissionNames(boolean initialize) {
		// The stored set itself is returned, so changes by callers are kept in the session.
		Set<String> names = (Set<String>) context.getUserSession().getAttribute(PERMISSION_NAMES);
		if (names == null) {
			names = new LinkedHashSet<String>();
			// Once a set is stored, even an empty one, later calls with initialize true don't fill
			// it with defaults.
			if (initialize) {
				names.addAll(getDefaultPermissionNames());
			}
			context.getUserSession().setAttribute(PERMISSION_NAMES, names);
		}
		return names;
	}

	/** The permission templates the user's pool permits. */
	public Set<String> getDefaultPermissionNames() {
		// The set keeps the order filterPermitted returns and drops duplicates.
		return new LinkedHashSet<String>(PermissionManager.filterPermitted(PermissionManager.loadPermissions(getConnection()),
				getPermittedObjectPool(), null));
	}
}
