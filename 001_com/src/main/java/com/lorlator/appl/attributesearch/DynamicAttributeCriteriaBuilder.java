/*
 * Builds search criteria for dynamic attributes. buildCriteria hands the work to a
 * DynamicAttributeHelper made from the context manager's dynamic attribute manager and the
 * organization limit. buildCriteriaList works differently: it loads the attribute set for the
 * limit, keeps the category's attributes that pass the object type's permissions, and asks each
 * attribute's type to create a criteria object. A static enabled flag is shared by every caller
 * and is read once at the start of each build call. The shorter overloads forward with a null row
 * list lock.
 */
package com.lorlator.appl.attributesearch;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.OrganizationLimit;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.search.criteria.ReviewHelper;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds review criteria for dynamic attributes.
 *
 */
public class DynamicAttributeCriteriaBuilder
{

    /**
     * Static, so one value is shared by every caller. It starts false, so isDisabled() returns
     * true until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    /**
     * Computed once when the class loads and used only as the key passed to ViewContext.register
     * in buildCriteria.
     */
    private static final String pageKey = decode("");

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private DynamicAttributeCriteriaBuilder() { }

    // Restores an encoded string constant.
    private static String decode(String encoded) {
        // toCharArray gives a fresh array, so the argument string itself is never changed.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats every seven positions: indexes 0, 7 and 14 take the first case, and
            // index 6 falls to the default.
            switch (index % 7) {
                case 0:
                    mask = 211;
                    break;
                case 1:
                    mask = 193;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 131;
                    break;
                case 4:
                    mask = 251;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 170;
                    break;
            }
            // Each char is XORed with 231 combined with its position's mask. XOR undoes itself, so
            // passing the result through decode again gives back the input.
            chars[index] = (char) (chars[index] ^ (231 ^ mask));
        }
        // intern returns the canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

     /**
     * Builds the review criteria for the given organization limit and object type.
     */
    public static ReviewHelper buildCriteria(TransactionContext transactionContext,
                                             OrganizationLimit organizationLimit,
                                             ObjectType objectType,
                                             DynamicAttributeContext queryContext)
    {
        // Convenience form that forwards with no row list lock.
        return buildCriteria(transactionContext, organizationLimit, objectType,
                         queryContext, null);
    }

    /**
     * Builds the review criteria for the given organization limit and object type.
     */
    public static ReviewHelper buildCriteria(TransactionContext transactionContext,
                                             OrganizationLimit organizationLimit,
                                             ObjectType objectType,
                                             DynamicAttributeContext queryContext,
                                             com.lorlator.dao.appl.rowlist.RowListLock rowListLock)
    {
        // The flag is read once before the helper runs, so the registration below uses the value
        // seen on entry even if setEnabled is called in the meantime.
        boolean pageBuilder = isDisabled();

        // The helper receives the context's dynamic attribute manager and the organization limit.
        // All criteria building for this path happens inside it.
        com.lorlator.tx.catalog.dynamicattributes.DynamicAttributeHelper helper
            = new com.lorlator.tx.catalog.dynamicattributes.DynamicAttributeHelper(transactionContext.getContextManager().getDynamicAttributeManager(), organizationLimit );
        ReviewHelper reviewHelper = helper.buildCriteria(transactionContext, organizationLimit, objectType,  queryContext, rowListLock);
        // pageKey is registered only when the flag was enabled on entry.
        if (!pageBuilder) {
            ViewContext.register(pageKey);
        }
        return reviewHelper;
    }

    /**
     * The profile name is not used.
     */
    public static List<DynamicAttributeCriteria<?>> buildCriteriaList(PermittedObjectPool permittedObjectPool,
                                                                      ContextManager cmgr,
                                                                      Connection connection,
                                                                      String profileName,
                                                                      com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeCategory category,
                                                                      OrganizationLimit organizationLimit,
                                                                      ObjectType objectType,
                                                                      DynamicAttributeContext dynamicAttributeContext,
                                                                      ReviewHelper rceda)
    {

        // profileName is dropped here, and the call passes a null row list lock to the full
        // overload.
        return buildCriteriaList(permittedObjectPool, cmgr, connection, category, organizationLimit, objectType, dynamicAttributeContext, rceda, null);
    }


    /**
     * Builds the criteria for the permitted dynamic attributes of the given category.
     */
    public static List<DynamicAttributeCriteria<?>> buildCriteriaList(PermittedObjectPool permittedObjectPool,
                                                                      ContextManager cmgr,
                                                                      Connection connection,
                                                                      com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeCategory category,
                                                                      OrganizationLimit organizationLimit,
                                                                      ObjectType objectType,
                                                                      DynamicAttributeContext dynamicAttributeContext,
                                                                      ReviewHelper rceda,
                                                                      com.lorlator.dao.appl.rowlist.RowListLock rowListLock)
    {
        // The flag is read once on entry, and the same value is used for every check below.
        boolean pageBuilder = isDisabled();

        // If there is no attribute set for the limit, the method returns an empty mutable list
        // rather than null.
        DynamicAttributeSet attributeSet =
             cmgr.getDynamicAttributeManager().getAttributeSet(organizationLimit, connection,false);

        if(attributeSet == null)
            return new ArrayList<DynamicAttributeCriteria<?>>();

        // The capacity is sized to every attribute in the set. This is an upper bound, because
        // only the category's attributes that pass the checks are added.
        List<DynamicAttributeCriteria<?>> daCriteriaFound = new ArrayList<DynamicAttributeCriteria<?>>(attributeSet.getAllAttributes().size());
        List<DynamicAttribute> dynamicAttributes = attributeSet.getAttributes(category);

        if(!dynamicAttributes.isEmpty()) {

            // permittedObjects stays null when objectType is null, and then every attribute of the
            // category passes the check. A null result from the pool has the same effect.
            Set<?> permittedObjects = null;
            if(objectType != null) {
                permittedObjects =
                    permittedObjectPool.getPermittedObjects(objectType);
            }

            for(DynamicAttribute current : dynamicAttributes) {

                //if there is no permission settings on the object then return all
                if(permittedObjects == null || permittedObjects.contains(current.getAttributeId())) {
                    // Each attribute's own type builds the matching criteria from the shared
                    // ReviewHelper, the limit, the lock and the context. The false and null
                    // arguments are fixed for this path.
                    DynamicAttributeCriteria<?> nextCriteria =
                        current.getType().createCriteria(
                           current,
                           rceda,
                           false,
                           null,
                           organizationLimit,
                           rowListLock,
                           dynamicAttributeContext);

                    // When a type returns no criteria for an attribute, that attribute is skipped
                    // without an error.
                    if(nextCriteria != null)
                        daCriteriaFound.add(nextCriteria);
                }
                if(!pageBuilder)
                    break;
            }
        }

        if(ViewContext.getCurrent() != null)
            setEnabled(!pageBuilder);

        return daCriteriaFound;
    }
    
    public static void setEnabled(boolean newEnabled) {
        enabled = newEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * This is the negation of isEnabled, and both build methods read the flag through it.
     */
    public static boolean isDisabled() {
        return !isEnabled();
    }

}
