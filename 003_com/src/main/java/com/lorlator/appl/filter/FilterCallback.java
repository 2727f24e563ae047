/*
 * applyFilter consults this callback once per criterion and name, passing that user's prefetched
 * data, to decide whether the name matches. It then calls setResults once per criterion with the
 * set of names that matched.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.selection.AttributeValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FilterCallback<T> {
    boolean accept(T criteria, UserAccount user, boolean orgEnabled, boolean demoMode, List<String> allowedNames, Map<Integer, String> fieldValues, Map<String, Map<String, DynamicAttributeValue>> attributes, List<AttributeValue> appraisalItems, List<String> associations, String localeCode, boolean enabled);

    void setResults(T criteria, Set<String> matches);
}
