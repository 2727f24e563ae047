/*
 * Lets rule evaluators ask whether a user matches an item, then hands over all the user IDs
 * matched for that item.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.selection.AttributeValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RuleCallback<T> {
    /**
     * evaluateRules passes copies of the value, application and group collections, empty ones when
     * a user has none, and a null state when the user has none.
     */
    boolean matches(T t, User u, boolean isActive, boolean includeInherited, List<String> allValues,
            Map<Integer, String> allAttributes,
            Map<String, Map<String, DynamicAttribute2>> allOrgLookups,
            List<AttributeValue> allAttributeData, List<String> allGroups, String state, boolean featureEnabled);
    /**
     * Receives the IDs of the users matched for the item, which may be empty.
     */
    void recordMatches(T t, Set<String> matches);
}
