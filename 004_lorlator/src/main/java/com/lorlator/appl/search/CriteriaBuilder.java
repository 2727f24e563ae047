/*
 * Builds search criteria for dynamic attributes. create asks a new AttributeCatalog for a
 * CriteriaMap. findCriteria loads the attribute list, keeps the attributes that pass the filter
 * and, when a type is given, whose ids are in the pool's permitted set, and asks each attribute's
 * type to build a criteria object. A static ViewContext array is set to length 4 at class load and
 * can be replaced through setBuffers. It decides whether the findCriteria loop goes past its first
 * attribute and whether create reports a message.
 */
package com.lorlator.appl.search;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.dynamicattributes.AttributeContext;
import com.lorlator.appl.catalog.dynamicattributes.AttributeFilter;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.params.RegradeParams;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.dynamicattributes.AttributeCatalog;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CriteriaBuilder
{


    /**
     * Delegates with null regrade params.
     */
    public static CriteriaMap create(TransactionContext context, AttributeScope scope, ObjectType type, AttributeContext attributeContext) { return create(context, scope, type, attributeContext, null); }

    public static CriteriaMap create(TransactionContext context, AttributeScope scope, ObjectType type, AttributeContext attributeContext, RegradeParams params)
        {

        final ViewContext[] buffers = getBuffers();;
        // A new catalog is built on every call from the context manager's attribute service and
        // the given scope.
        final AttributeCatalog attributeCatalog = new AttributeCatalog(context.getContextManager().getAttributeService(), scope);

        CriteriaMap map = attributeCatalog.buildCriteria(context, scope, type, attributeContext, params);

        // Reports only when the shared array has been set to null; the map is returned either way.
        if (buffers == null) {
            ViewContext.report(nullMessage);
        }
        return map;
    }

    public static List<DynamicAttributeCriteria<?>> findCriteria(PermittedObjectPool pool, ContextManager contextManager, Connection connection, AttributeFilter filter, AttributeScope scope, ObjectType type, AttributeContext attributeContext, CriteriaMap map, RegradeParams params)
    {

        final ViewContext[] buffers = getBuffers();;
        AttributeSet attributes = contextManager.getAttributeService().loadAttributeList(scope, connection, false);
        // A missing attribute set yields an empty, mutable list rather than null.
        if (attributes == null) {
            ArrayList result = new ArrayList();
            return result;
        }
        // The capacity is the full attribute count, which bounds how many criteria the filtered
        // list can add.
        ArrayList result = new ArrayList(attributes.getAttributes().size());
        List filtered = attributes.select(filter);
        if (!((List)filtered).isEmpty())
        {
            // With no type, permittedIds stays null and no permission check is made; with a type,
            // any attribute whose id is absent from the pool's set is skipped.
            Set permittedIds = type == null ? null : pool.getPermittedIds(type);
            Iterator iterator = ((List)filtered).iterator();
            // without buffers the loop ends after the first attribute
            do {
                // While buffers is non-null, this break is the loop's only exit. A continue jumps
                // to the while test, so a skipped attribute also ends the loop when buffers is
                // null.
                if (!((Iterator)iterator).hasNext()) {
                    break;
                }
                DynamicAttribute attribute = (DynamicAttribute)((Iterator)iterator).next();
                if (permittedIds != null) {
                    if (!permittedIds.contains(((DynamicAttribute)attribute).getAttributeId())) {
                        continue;
                    }
                }
                // The attribute's own type builds the criteria; a null result means that attribute
                // adds nothing to the list.
                DynamicAttributeCriteria criteria = ((DynamicAttribute)attribute).getType().createCriteria((DynamicAttribute)attribute, map, false, null, scope, params, attributeContext);
                if (criteria == null) {
                    continue;
                }
                ((List)result).add(criteria);
            } while (buffers != null);
        }
        // With no current ViewContext, the shared array is replaced by a new non-null length-2
        // array, which later calls of both methods read.
        if (ViewContext.current() == null)
            setBuffers(new ViewContext[2]);
        return (List<DynamicAttributeCriteria<?>>)result;
    }

    /**
     * The value argument is not passed on, and params is null.
     */
    public static List<DynamicAttributeCriteria<?>> findCriteria(PermittedObjectPool pool, ContextManager contextManager, Connection connection, String value, AttributeFilter filter, AttributeScope scope, ObjectType type, AttributeContext attributeContext, CriteriaMap map) {
        return findCriteria(pool, contextManager, connection, filter, scope, type, attributeContext, map, null);
    }


    private CriteriaBuilder() { }

    private static final String nullMessage;
    /**
     * Each method reads this once into a local at its start, so a setBuffers call during a call
     * does not change that call's behaviour.
     */
    private static ViewContext[] buffers;
    static {
        // Starts non-null, so findCriteria iterates over every filtered attribute unless
        // setBuffers(null) is called.
        setBuffers(new ViewContext[4]);

        final var chars = "".toCharArray();
        var i = 0;
        // decodes the message in place; the first character is processed before the length check
        do {
            chars[i] = (char)(chars[i] ^ (204 ^ (switch (i % 7) {
                case 0 -> 0x18;
                case 1 -> 58;
                case 2 -> 49;
                case 3 -> 230;
                case 4 -> 212;
                case 5 -> 30;
                default -> 56;
            })));
            i++;
        } while (i < chars.length);
        nullMessage = new String(chars).intern();
    }
    public static void setBuffers(ViewContext[] buffers2) {
        buffers = buffers2;
    }
    public static ViewContext[] getBuffers() {
        return buffers;
    }
    
}
