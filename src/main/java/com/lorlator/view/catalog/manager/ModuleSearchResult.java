package com.lorlator.view.catalog.manager;

import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.dao.appl.catalog.SearchFilterData;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.MessageBundle;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * What the module search page of the learning module manager shows: the search, the choices of its fields, the
 * saved filters, the criteria, and the request it is shown for.
 */
@Builder
@Getter
public class ModuleSearchResult {

	/**
	 * Built with the Lombok builder; any field left unset stays null, 0 or false. Getters are
	 * generated, boolean ones as isX().
	 */
	private final LearningObjectSearchRequest searchRequest;
	private final List<NameValuePair> columns;
	private final String defaultView;
	private final List<NameValuePair> moduleTypes;
	private final List<NameValuePair> deliveryMethods;
	private final List<NameValuePair> statuses;
	private final List<NameValuePair> languages;
	private final Map<String, String> bundleMapping;
	private final String searchText;
	private final int pagingMode;
	private final List<SearchFilterData> searchFilters;
	private final boolean viewTemplatesEnabled;
	/**
	 * Only references are held; the lists and maps are not copied.
	 */
	private final List<DynamicAttributeCriteria<?>> criteria;
	private final List<?> permissionNames;
	private final MessageBundle bundle;
	private final UserSession userSession;
	private final TransactionContext context;
	private final String assignmentId;
	/** Whether the page loads its results with it (else on request). */
	private final boolean preload;
}
