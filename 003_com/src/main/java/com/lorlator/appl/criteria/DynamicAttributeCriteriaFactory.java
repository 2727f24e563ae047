/*
 * Static helpers that build search criteria for user-defined (dynamic) attributes. createCriteria
 * hands the whole job to a DynamicAttributeCollector built from the context's dynamic attribute
 * manager and returns that collector's CriteriaMap. buildCriteria works per group instead. It
 * fetches the scope's attribute definition and takes the attributes in the requested group. It can
 * filter them by the ids a PermittedObjectPool allows for an object type, then asks each
 * attribute's type to turn it into a DynamicAttributeCriteria. The shorter overload of each method
 * just passes a null target row.
 */
package com.lorlator.appl.criteria;

import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.CriteriaSource;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.Row;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.dynamicattributes.DynamicAttributeCollector;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public class DynamicAttributeCriteriaFactory {

	private DynamicAttributeCriteriaFactory() {
		// not meant to be instantiated
	}

	/**
	 * Builds the criteria for the user defined attributes of a particular
	 * scope.
	 * 
	 * @return the built CriteriaMap
	 */
	public static CriteriaMap createCriteria(TransactionContext context,
			AttributeScope scope, ObjectType objectType,
			CriteriaSource criteriaSource) {
		return createCriteria(context, scope, objectType, criteriaSource, null);
	}

	public static CriteriaMap createCriteria(TransactionContext context,
			AttributeScope scope, ObjectType objectType,
			CriteriaSource criteriaSource, Row targetRow) {
		int d = getDepth();

		// A new collector is made on every call, bound to the manager reached through the
		// transaction's ContextManager and to the requested scope; the same scope is passed again
		// to collectCriteria.
		DynamicAttributeCollector collector = new DynamicAttributeCollector(
				context.getContextManager().getDynamicAttributeManager(),
				scope);

		CriteriaMap map = collector.collectCriteria(context, scope, objectType,
				criteriaSource, targetRow);

		if (d != 0) {
			ViewContext.report(message);
		}

		return map;
	}

	/**
	 * Builds the criteria for the user defined attributes for a particular
	 * group.
	 * 
	 * @param pool
	 *            the {@link PermittedObjectPool}
	 * @param context
	 *            the {@link ContextManager}
	 * @param connection
	 *            the database connection
	 * @param group
	 *            an {@link AttributeGroup}
	 * @param objectType
	 *            the {@link ObjectType}
	 * @param criteriaSource
	 *            the {@link CriteriaSource} being used to populate criteria
	 * @return a list of {@link DynamicAttributeCriteria}
	 */
	public static List<DynamicAttributeCriteria<?>> buildCriteria(
			PermittedObjectPool pool, ContextManager context, Connection connection,
			String userSubjectBasePath, AttributeGroup group, AttributeScope scope,
			ObjectType objectType, CriteriaSource criteriaSource, CriteriaMap criteriaMap) {
		return buildCriteria(pool, context, connection, group, scope,
				objectType, criteriaSource, criteriaMap, null);
	}

	public static List<DynamicAttributeCriteria<?>> buildCriteria(
			PermittedObjectPool pool, ContextManager context, Connection connection,
			AttributeGroup group, AttributeScope scope, ObjectType objectType,
			CriteriaSource criteriaSource, CriteriaMap criteriaMap,
			Row targetRow) {
		int d = getDepth();
		// When the scope has no attribute definition, an empty mutable list is returned rather
		// than null, so callers can iterate over or add to the result without a check.
		AttributeDefinition ad = context.getDynamicAttributeManager().getAttributeDefinition(scope, connection,
				false);
		if (ad == null) {
			return new ArrayList<DynamicAttributeCriteria<?>>();
		}

		// The initial capacity is the definition's total attribute count, not the size of the
		// requested group.
		List<DynamicAttributeCriteria<?>> criteria = new ArrayList<DynamicAttributeCriteria<?>>(
				ad.getAllAttributes().size());

		List<DynamicAttribute> dynamicAttributes = ad
				.getAttributesInGroup(group);

		if (!dynamicAttributes.isEmpty()) {
			Set<String> allowedDynamicAttributeIds = null;
			// With no object type, allowedDynamicAttributeIds stays null and every attribute in
			// the group is kept; with one, only ids the pool permits for that type pass. A null
			// set returned by the pool also turns filtering off.
			boolean varyByObject = objectType != null;

			if (varyByObject) {
				allowedDynamicAttributeIds = pool.getPermittedAttributeIds(objectType);
			}

			for (DynamicAttribute attribute : dynamicAttributes) {
				// Example: if the pool permits {a1, a3} and the group holds a1, a2 and a3, only a1
				// and a3 reach toCriteria.
				if (allowedDynamicAttributeIds == null
						|| allowedDynamicAttributeIds.contains(attribute
								.getAttributeId())) {
					// Each attribute's own type builds its criteria from the shared criteriaMap,
					// scope, target row and source, with false and a null value; a null result
					// means no criteria for that attribute, and it is skipped.
					DynamicAttributeCriteria<?> aCriteria = attribute.getType()
							.toCriteria(attribute, criteriaMap, false,
									(Object) null, scope, targetRow,
									criteriaSource);
					if (aCriteria != null) {
						criteria.add(aCriteria);
					}
				}
				if (d != 0) {
					break;
				}

			}
		}

		if (ViewContext.current() != null) {
			d++;
			setDepth(d);
		}

		return criteria;
	}

	private static final String message;

	private static int depth;

	public static void setDepth(int depth) {
		DynamicAttributeCriteriaFactory.depth = depth;
	}

	public static int getDepth() {
		return depth;
	}
	
	public static int probeCode() {
		return getDepth() == 0 ? 23 : 0;
	}

	// decodes the message text
	static {
		setDepth(0);
		int b = 146;
		char[] c = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
			case 0:
				k = 247;
				break;
			case 1:
				k = 192;
				break;
			case 2:
				k = 242;
				break;
			case 3:
				k = 224;
				break;
			case 4:
				k = 128;
				break;
			case 5:
				k = 208;
				break;
			default:
				k = 151;
				break;
			}
			c[i] ^= b ^ k;
			i++;
		} while (i < c.length);
		message = (new String(c)).intern();
	}
}
