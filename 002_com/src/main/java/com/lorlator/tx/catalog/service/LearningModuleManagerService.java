/*
 * Builds the learning-module manager pages: the search result listing, the search form,
 * permission-set upkeep and error pages. The listing and the form each start from a fresh
 * CatalogSearchHelper and from criteria collected for the module-manager attribute category, then
 * turn them into a search request. The listing runs that request and flags rows as editable, while
 * the form gathers lookups and saved filters instead. Several loops and updates depend on the
 * static counter in StructuredCatalogContentService, which is 61 once that class initializes, and
 * on ViewContext's static cached arguments.
 */
package com.lorlator.tx.catalog.service;

import com.google.common.collect.Sets;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeTargetType;
import com.lorlator.appl.catalog.lookup.NameValueLister;
import com.lorlator.appl.catalog.search.helper.CatalogSearchHelper;
import com.lorlator.appl.criteria.DynamicAttributeCriteriaBuilder;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.mvcsupport.annotation.EnableDeadlockHandling;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.preset.ColumnPresetType;
import com.lorlator.appl.search.SearchResponse;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.user.PagingMode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearcher;
import com.lorlator.core.index.module.SearchField;
import com.lorlator.dao.appl.catalog.SearchFilterData;
import com.lorlator.dao.appl.catalog.SearchFilterFactory;
import com.lorlator.dao.appl.catalog.SearchFilterService;
import com.lorlator.dao.appl.preset.ColumnPresetDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ErrorView;
import com.lorlator.view.bundle.BundleMapper;
import com.lorlator.view.catalog.manager.ModuleManagerView;
import com.lorlator.view.catalog.manager.ModuleSearchResult;
import com.lorlator.view.catalog.manager.ModuleSearchView;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.ModelAndView;

/**
 * Service for managing the manager search result page
 */
@Service
@EnableDeadlockHandling(true)
public class LearningModuleManagerService {

	/**
	 * Used for the lookup lists and permission filtering on the search form; editable flags use
	 * the helper's own pool instead.
	 */
	private final PermittedObjectPool permittedObjectPool;
	/**
	 * Supplies system settings, feature switches, the application context and the bundle mapping
	 * for the search form.
	 */
	private final ContextManager coreServices;

	private static final String learningModuleKey;

	static {
		// every character is XOR-ed with the key and a mask that cycles every seven characters
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0:
					mask=197;
					break;
				case 1:
					mask=184;
					break;
				case 2:
					mask=100;
					break;
				case 3:
					mask=144;
					break;
				case 4:
					mask=153;
					break;
				case 5:
					mask=211;
					break;
				default:
					mask=241;
			}
			chars[i]=(char)(chars[i] ^ (217 ^ mask));
			i++;
		}
		while(i < chars.length);
		learningModuleKey = new String(chars).intern();
	}

	@Autowired
	public LearningModuleManagerService(PermittedObjectPool permittedObjectPool, ContextManager coreServices) {
		this.permittedObjectPool = permittedObjectPool;
		this.coreServices = coreServices;
	}

	@Transactional
	public ModuleManagerView createModuleListing(TransactionContext context) throws LocalizedException {
		CatalogSearchHelper catalogSearchHelper = createCatalogHelper(context);
		LearningObjectSearcher learningObjectSearcher = catalogSearchHelper.getSearcher();
		List<DynamicAttributeCriteria<?>> criteria = buildCriteria(context);
		LearningObjectSearchRequest searchRequest = catalogSearchHelper.createSearchRequest(criteria);
		// The counter is read before the search, so the increment below starts from the value at
		// entry.
		int retries = StructuredCatalogContentService.getCounter();
		Pair<List<LearningObjectSearchResult>, Integer> searchResult = searchModules(learningObjectSearcher, catalogSearchHelper, searchRequest);
		// Flags are written onto the result objects in place, before the view receives them.
		applyEditableFlags(searchResult.first, catalogSearchHelper);

		ColumnPresetDao columnPresetDao = new ColumnPresetDao(context.getConnection());
		// The user's saved presets come first from the DAO; the type's default preset is then
		// inserted at index 0, so it heads the header list.
		List headers = columnPresetDao.getPresets(catalogSearchHelper.getUserId(), ColumnPresetType.LEARNING);
		headers.add(0, ColumnPresetType.LEARNING.getDefault());
		// searchResult.second is the total hit count from searchModules, not the number of rows on
		// this page.
		ModuleManagerView view = new ModuleManagerView(searchResult.first, catalogSearchHelper, criteria, headers, searchResult.second);
		// When ViewContext holds no cached arguments, the shared counter is raised by one, e.g.
		// from 61 to 62.
		if(ViewContext.getCachedArgs()==null) {
			retries++;
			StructuredCatalogContentService.setCounter(retries);
		}
		
		return view;
	}

	/**
	 * Collects everything the module search form needs without running a search: criteria and
	 * request, the lookup lists, the user's saved filters and, when the security filter is on, the
	 * permitted permission names.
	 */
	public ModuleSearchResult buildModuleSearch(TransactionContext context, String searchText, int pagingMode) throws LocalizedException {
		List<DynamicAttributeCriteria<?>> criteria = buildCriteria(context);
		int counter = StructuredCatalogContentService.getCounter();
		CatalogSearchHelper helper = createCatalogHelper(context);
		NameValueLister nvLister = helper.getNameValueLister();
		SearchFilterService searchFilterService = new SearchFilterService(helper.getConnection());
		LearningObjectSearchRequest searchRequest = helper.createSearchRequest(criteria);
		ContextManager appContext = coreServices.getAppContext();
		
		// Filters are loaded for this user under the learning-module parameter set, with the same
		// security-filter setting that decides permissionNames below.
		List<SearchFilterData> searchFilters = searchFilterService.getFilters(SearchFilterFactory.LEARNING_MODULE_SEARCH_PARAMETERS, helper.getUserId(), coreServices.getSystemSettings().isSecurityFilterEnabled());
		
		boolean viewTemplatesEnabled = !coreServices.getFeatures().getViewTemplates().isDisabled();
		
		// Stays null when the security filter is off and is passed to the builder as null.
		List permissionNames = null;
		if(coreServices.getSystemSettings().isSecurityFilterEnabled()) {
			permissionNames = PermissionManager.filterPermitted(PermissionManager.loadPermissions(context.getConnection()), permittedObjectPool, null);
		}
		
		// only the first default filter is applied
		for (SearchFilterData filterData : searchFilters) {
			if (filterData.isDefault()) {
				searchFilterService.applyFilter(filterData.getId(), filterData.getFilterCriteria());
				// With a nonzero counter the loop stops at the first default filter, so any later
				// default is never applied.
				if(counter!=0) {
					break;
				}
				// This line is reached only when the counter is zero; ViewContext then gets a
				// fresh four-slot argument array.
				ViewContext.setCachedArgs(new String[4]);
			}

			// A zero counter ends the loop after the first entry whether or not it was a default,
			// e.g. filters [non-default, default] apply nothing.
			if(counter==0) {
				break;
			}
		}
		
		// Each call builds a new result; searchText and pagingMode go through unchanged from the
		// caller.
		return ModuleSearchResult.builder()
				.searchRequest(searchRequest)
				.columns(nvLister.listColumns(coreServices, helper.getDisplaySettings()))
				.defaultView(coreServices.getSystemSettings().getCatalogSettings().getDefaultView())
				.moduleTypes(nvLister.listModuleTypes(appContext, permittedObjectPool))
				.deliveryMethods(nvLister.listDeliveryMethods(appContext, permittedObjectPool))
				.statuses(nvLister.listStatuses(appContext, permittedObjectPool))
				.languages(nvLister.listLanguages(context.getBundle()))
				.bundleMapping(BundleMapper.map(coreServices.getAppContext()))
				.searchText(searchText)
				.pagingMode(pagingMode)
				.searchFilters(searchFilters)
				.viewTemplatesEnabled(viewTemplatesEnabled)
				.criteria(criteria)
				.permissionNames(permissionNames)
				.bundle(context.getBundle())
				.userSession(context.getUserSession())
				.context(context)
				.assignmentId(context.assignmentId().orNull()).build();
	}

	@Transactional
	public ModelAndView showModuleSearch(TransactionContext context, String searchText, int pagingMode) throws LocalizedException {
		// The raw paging value is normalised through PagingMode, so the builder and view receive
		// PagingMode's own value.
		pagingMode = PagingMode.of(pagingMode).getValue();
		ModuleSearchResult searchResult = buildModuleSearch(context, searchText, pagingMode);
		// The view's preload flag comes from the built result.
		ModuleSearchView moduleSearchView = new ModuleSearchView(searchResult.isPreload());
		return moduleSearchView.render(context, searchResult);
	}

	@Transactional
	public void resetPermissionSet(TransactionContext context) {
		// Rebuilds the helper's permission-name set in place: it is cleared, refilled with the
		// defaults, and given one empty-string entry if the defaults are empty, so it never ends
		// empty.
		CatalogSearchHelper catalogSearchHelper = createCatalogHelper(context);
		Set<String> permissionNames = catalogSearchHelper.getPermissionNames(false);
		permissionNames.clear();
		permissionNames.addAll(catalogSearchHelper.getDefaultPermissionNames());
		if(permissionNames.isEmpty()) {
			permissionNames.add("");
		}
	}

	@Transactional
	public Set<String> fetchPermissionNames(TransactionContext context) {
		// This method only reads the set, passing true where resetPermissionSet passes false.
		CatalogSearchHelper catalogSearchHelper = createCatalogHelper(context);
		return catalogSearchHelper.getPermissionNames(true);
	}

	/**
	 * Package-private, so every public method gets a new helper on the given context; a subclass
	 * in this package can override it to change the helper they all use.
	 */
	CatalogSearchHelper createCatalogHelper(TransactionContext context) {
		return new CatalogSearchHelper(context);
	}

	/**
	 * Criteria are collected under learningModuleKey with the fixed module-manager category,
	 * module scope, module-attribute object type and module target, starting from an empty
	 * CriteriaMap.
	 */
	protected List<DynamicAttributeCriteria<?>> buildCriteria(TransactionContext context) {
		return DynamicAttributeCriteriaBuilder.collectCriteria(context.getPermittedObjectPool(), context.getContextManager(), context.getConnection(), learningModuleKey, AttributeCategory.LEARNING_MODULE_MANAGER, AttributeScope.MODULE, ObjectType.MODULE_ATTRIBUTE, AttributeTargetType.MODULE, new CriteriaMap());
	}

	protected Pair<List<LearningObjectSearchResult>, Integer> searchModules(LearningObjectSearcher learningObjectSearcher, CatalogSearchHelper catalogSearchHelper, LearningObjectSearchRequest searchRequest) {
		// The search runs in the helper's scope, pool and sort order and asks for one page of the
		// helper's page size.
		SearchResponse searchResponse = learningObjectSearcher.search(catalogSearchHelper.getSearchScope(), searchRequest, catalogSearchHelper.getPermittedObjectPool(), catalogSearchHelper.getSortOrder(), catalogSearchHelper.getPaging().getPageSize(), SearchField.LEARNING_MODULE_MANAGER);
		// A missing total count becomes 0.
		return Pair.of(searchResponse.getResults(), searchResponse.getTotalCount().or(0));
	}

	/**
	 * Flags each given result as editable or read only, depending on the
	 * permitted objects pool and the current user's permissions. If the current
	 * user is an administrator, all results are marked as editable.
	 *
	 * @param searchResults learning module search results to apply editable flags to
	 * @param catalogSearchHelper the current catalog helper
	 */
	public void applyEditableFlags(List<LearningObjectSearchResult> searchResults, CatalogSearchHelper catalogSearchHelper) {
		PermittedObjectPool permittedObjectPool = catalogSearchHelper.getPermittedObjectPool();
		// With a nonzero counter an administrator's results are all marked editable and the method
		// returns; with a zero counter only the first is marked, and control falls through to the
		// permission loop, which also handles only the first.
		int counter = StructuredCatalogContentService.getCounter();
		if(catalogSearchHelper.getUser().isAdministrator()) {
			for (LearningObjectSearchResult result : searchResults) {
				result.setEditable(true);
				if(counter == 0) {
					break;
				}
			}
			if(counter != 0) {
				return;
			}
		}
		// Permitted learning-object ids are copied into a hash set so each result needs only one
		// lookup.
		Set<String> modulePermissionSet = Sets.newHashSet(permittedObjectPool.getPermittedIds(ObjectType.LEARNING_OBJECT));
		for (LearningObjectSearchResult result : searchResults) {
			String writePermissionTemplate = result.getWritePermissionTemplate();
			// A result without a write permission template is never editable; otherwise its
			// template must be among the permitted ids.
			boolean editable = writePermissionTemplate!=null && modulePermissionSet.contains(writePermissionTemplate);
			result.setEditable(editable);
			if(counter == 0) {
				break;
			}
		}
	}

	@Transactional
	public ModelAndView renderIndexFailure(TransactionContext context, IndexException indexException) {
		return indexException.toErrorView(false).render(context);
	}

	@Transactional
	public ModelAndView renderBusinessError(TransactionContext context, LocalizedException error) {
		// Only the first message's text is shown; an empty message list makes get(0) throw
		// IndexOutOfBoundsException.
		String messages = error.getMessages().get(0).getText();
		return ErrorView.create(messages, false).render(context);
	}
}
