/*
 * Holds twenty values in public final fields: paging, sort and keyword settings, flags, filters,
 * and lists and maps of enrollments, course statuses, attributes, permissions and user names. The
 * private constructor assigns each field once, and callers then read the fields directly. The
 * class has no getters, checks or other logic, so any rule about how the values relate to one
 * another must be kept by the code that builds the instance.
 */
package com.lorlator.view.catalog2;

import com.google.common.collect.Multimap;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.AttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.permission.AccessFlags;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.enrollment.Filter;
import com.lorlator.enrollment.SortOrder;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Map;

public class CatalogQuery {
    public final boolean required;
    public final boolean hidden;
    public final List<String> categoryNames;
    /**
     * Has the same key and value types as userNamesByKey, so the two maps can be swapped in a
     * constructor call without any compile error.
     */
    public final Map<String,UserName> userNamesById;
    public final SortOrder sortOrder;
    public final int pageSize;
    public final String keyword;
    public final int pageNumber; 
    /**
     * Each element pairs one Enrollment with one CourseItem, and either side can be read through
     * the Pair.
     */
    public final List<Pair<Enrollment,CourseItem>> sectionTerms;
    public final int totalCount;
    public final boolean sortDescending;
    public final List<Filter> filters;
    public final boolean showClosed;
    public final List<CourseStatus> courseRefs;
    /**
     * A Guava Multimap, so one CourseStatus key can hold several CourseEnrollment values, where an
     * ordinary Map would keep only one.
     */
    public final Multimap<CourseStatus,CourseEnrollment> enrollmentsByCourse;
    public final AttributeDefinition attributeDefinition;
    public final Map<String,AttributeValue> attributeValuesByName;
    public final Map<String,AccessFlags> permissionsByName;
    public final int resultLimit;
    public final Map<String,UserName> userNamesByKey;

    /**
     * Parameters follow the field order exactly, and many share a type, such as the boolean, int
     * and name-map ones. A call that puts two of them in the wrong order still compiles but fills
     * the wrong fields.
     */
    private CatalogQuery(
            boolean required
            ,boolean hidden 
            ,List<String> categoryNames
            ,Map<String,UserName> userNamesById
            ,SortOrder sortOrder
            ,int pageSize
            ,String keyword
            ,int pageNumber
            ,List<Pair<Enrollment,CourseItem>> sectionTerms
            ,int totalCount
            ,boolean sortDescending
            ,List<Filter> filters
            ,boolean showClosed
            ,List<CourseStatus> courseRefs
            ,Multimap<CourseStatus,CourseEnrollment> enrollmentsByCourse
            ,AttributeDefinition attributeDefinition
            ,Map<String,AttributeValue> attributeValuesByName
            ,Map<String,AccessFlags> permissionsByName
            ,int resultLimit
            ,Map<String,UserName> userNamesByKey
    )
    {
        // Each reference is stored as passed, with no copy. Later changes to a list or map by the
        // caller show through these fields, and a null argument stays null.
        this.required = required;
        this.hidden = hidden;
        this.categoryNames = categoryNames;
        this.userNamesById = userNamesById;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
        this.keyword = keyword;
        this.pageNumber = pageNumber;
        this.sectionTerms = sectionTerms;
        this.totalCount = totalCount;
        this.sortDescending = sortDescending;
        this.filters = filters;
        this.showClosed = showClosed;
        this.courseRefs = courseRefs;
        this.enrollmentsByCourse = enrollmentsByCourse;
        this.attributeDefinition = attributeDefinition;
        this.attributeValuesByName = attributeValuesByName;
        this.permissionsByName = permissionsByName;
        this.resultLimit = resultLimit;
        this.userNamesByKey = userNamesByKey;
    }

}
