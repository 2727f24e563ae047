/*
 * Builds the export context for a catalog view. It picks an access filter, narrows the
 * organization keys with it, and creates a first ExportContext from the request and settings. It
 * then lists courses through a CatalogLister and wraps them in a second ExportContext. The filter
 * is rebuilt from the user's organization, domain and permission rules only when the request asks
 * for a refresh and the feature is on; otherwise the session's filter is used. It also reads the
 * static view states held in Loader, which ReportBuilder can set, so their presence changes which
 * filter ends up in use.
 */
package com.lorlator.loader;

import com.lorlator.appl.Course;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.User;
import com.lorlator.core.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.export.ExportContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog1.CatalogViewRequest;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogLister;
import com.lorlator.view.catalogviewer.CatalogViewHelper;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatalogViewLoader extends Loader<ExportContext, CatalogViewRequest> {

	/**
	 * Name of the int parameter read from the transaction for the ExportContext, with 0 as the
	 * default; set once by the static block below.
	 */
	private static final String paramKey;

	static {
		// decoded once when the class is loaded
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 1;
		boolean skipCheck = length <= 1;
		// Each char is XORed with key ^ mask, where mask cycles through seven fixed values by
		// index % 7, so the transform depends only on position and the fixed key.
		while (skipCheck || index < length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 238;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 9;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
			skipCheck = false;
		}
		paramKey = new String(chars).intern();
	}

	@Override
	public ExportContext load(TransactionContext txObjectRequest, CatalogViewRequest filterData) {
		ContextManager cm = txObjectRequest.getContextManager();
		ContextManager app = cm.getAppContext();
		Connection con = txObjectRequest.getConnection();
		// Only the keys of this organization map are used; the access filter reduces them to the
		// allowed set.
		Map<String, String> orgs = app.getOrganizations().asMap();
		UserSession session = txObjectRequest.getUserSession();

		AccessFilter accessFilter;
		ViewContext[] viewStates = getViewStates();

		// A rebuilt filter needs both the request flag, parsed by BooleanStrings, and the catalog
		// feature switch; if either is false, the session filter is kept.
		if (BooleanStrings.isTrue(filterData.refreshAccess) && (cm.getFeatureConfig().getCatalogFeatures().isAccessRefreshEnabled())) {
			User user2 = User.lookup(cm, con, session.getUserId());

			// The catalog is resolved from the user's organization and domain, then passed to
			// AccessFilter.create along with a PermissionManager built from the configured rules.
			String catalog = cm.getCatalogResolver().resolve(user2.getOrganizationId(),
					user2.getDomainId());

			PermissionManager permManager = new PermissionManager(user2,
					cm.getPermissionSettings().getRules());

			accessFilter = AccessFilter.create(cm, user2, catalog, permManager);

			// with view states present, the session's filter is used instead
			if (null != viewStates) {
				ViewContext.init(new String[3]);
				accessFilter = session.getAccessFilter();
			}


		} else {
			accessFilter = session.getAccessFilter();
		}

		// Passes the request's authentication state with the organization keys; the returned set
		// becomes the allowed organizations in the ExportContext.
		Set<String> allowedOrgs = accessFilter.filterOrganizations(con, txObjectRequest.isAuthenticated(), orgs.keySet());

		// The assigned user supplies the catalog root below and the user id written into the
		// filter afterwards.
		User assignee = (User) txObjectRequest.assignment().orNull();

		// First context: request data, the int parameter (0 if absent), the assignee's catalog
		// root, the profile display format, the configured view mode, the allowed organizations
		// and the permitted catalog-subject ids; its catalog id drives the course listing.
		ExportContext exportContext = new ExportContext(filterData,
				txObjectRequest.getIntParameter(paramKey, 0),
				assignee.getCatalogRoot(), session.getProfile()
				.getDisplayFormat(), false, cm.getSystemSettings().getCatalogSettings().getDisplaySettings().getViewMode(),
				allowedOrgs, null, txObjectRequest.getPermittedObjectPool()
				.getPermittedIds(ObjectType.CATALOG_SUBJECT),
				CatalogViewHelper.buildOptions(txObjectRequest, filterData)
		);

		// Writes the assignee's id into the request's filter, which mutates the request object
		// that callers hold.
		filterData.filter.setUserId(assignee.getUserId());

		CatalogLister catListHelper = new CatalogLister(con,
				txObjectRequest.assignmentId(), accessFilter);

		// Lists courses for the context's catalog id using the code table, the list order, the
		// filter's category and keyword, and the request locale; the lister was built with the
		// same access filter.
		List<Course> allItemsForEmployee = catListHelper.listCourses(cm, exportContext.getCatalog().getId(), "",
				app.getCodeTable().getCodes(), app.getListSettings()
				.getOrder(), null, filterData.filter.getCategory(),
				filterData.filter.getKeyword(), txObjectRequest.getLocale());

		// Strict filtering runs only when the context requests it and the feature config has not
		// disabled it.
		if (exportContext.isStrictFiltered()
				&& !cm.getFeatureConfig().getCatalogFeatures().isStrictFilterDisabled()) {
			allItemsForEmployee = CatalogViewHelper.applyStrictFilter(allItemsForEmployee,
					cm.getSystemSettings(), txObjectRequest.calendarFactory(),
					txObjectRequest.getLocale(),
					app.getCourseCache(), con);
		}

		// Returns a new context that combines the first one with the course list, leaving the
		// first unchanged.
		return new ExportContext(exportContext, allItemsForEmployee);

	}

}
