/*
 * Reads the dynamic attributes of a scope in the user's locale and drops those missing from the
 * pool's permitted set for the object type. It then asks each remaining attribute's type to build
 * its criterion and collects the non-null results in the order the attributes come.
 */
package com.lorlator.appl.advert.search;

import com.lorlator.appl.catalog.dynamicattributes.AttributeManager;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeTargetType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.search.criteria.SearchCriteria;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.search.SearchOptions;
import com.lorlator.format.TitleFormat;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the search criteria of the dynamic attributes of a scope that the user may search by: those whose
 * attribute objects the user's pool permits (all, where no object type is given), active ones only unless asked.
 */
public final class CriteriaBuilder {

	private CriteriaBuilder() {
	}

	public static List<SearchCriteria> build(CriteriaMap factory, ContextManager contextManager, Connection connection, User user,
			TitleFormat titleFormat, boolean includeInactive, String defaultValue, AttributeScope scope, ObjectType objectType,
			AttributeTargetType target, SearchOptions options, PermittedObjectPool pool) {
		List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
		// permitted stays null, which means no filtering, when either the object type or the pool
		// is missing. An empty set from the pool, by contrast, drops every attribute.
		Set<String> permitted = objectType == null || pool == null ? null : pool.getPermittedAttributeIds(objectType);
		// A null user passes a null locale to getAttributes.
		for (DynamicAttribute attribute : new AttributeManager(contextManager).getAttributeIds(scope, connection, false).getAttributes(user == null ? null : user.getLocale())) {
			if (permitted != null && !permitted.contains(attribute.getAttributeId())) {
				continue;
			}
			// Each attribute type builds its own criterion from the same shared arguments. A null
			// result from the type is simply left out of the list.
			DynamicAttributeCriteria<?> criterion = attribute.getType().createCriteria(attribute, factory, includeInactive, defaultValue, scope, options, target);
			if (criterion != null) {
				criteria.add(criterion);
			}
		}
		return criteria;
	}
}
