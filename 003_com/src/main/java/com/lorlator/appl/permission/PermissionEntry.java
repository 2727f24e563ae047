package com.lorlator.appl.permission;

import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A basic permission entry representing a entry access permission.
 */
public class PermissionEntry implements Serializable {
    private static final long serialVersionUID = 8232152680251068372L;
    private final String objectId;
    private final ObjectType objectType;
    private final String templateId;
    private final ObjectCategory kind;
    /**
     * Position of this entry, kept as given; the constructor does no range check.
     */
    private final int index;

    public PermissionEntry(
            String objectId, ObjectType objectType, int index, String templateId, ObjectCategory kind) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.index = index;
        this.templateId = templateId;
        this.kind = kind;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public ObjectType getObjectType() {
        return this.objectType;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Returns null for non-template entries, so callers can use the result directly as a template
     * key.
     */
    public String getTemplateIdIfTemplate() {
        return this.isTemplate()?this.templateId:null;
    }

    public ObjectCategory getKind() {
        return this.kind;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isTemplate() {
        return ObjectCategory.TEMPLATE_OBJECT_TYPE.equals(this.kind);
    }

    // The access list side of an entry: the permission it names, the values it grants, and the users
    // it applies to (named, by group or by organization) or not (excluded), with up to eight
    // attribute values of the criteria.
    private String name;
    private List<String> values = Collections.emptyList();
    private List<String> allowedValues = Collections.emptyList();
    private List<String> excludedValues = Collections.emptyList();
    private List<String> groupIds = Collections.emptyList();
    private List<String> restrictions = Collections.emptyList();
    private List<String> organizationNames = Collections.emptyList();
    private String[] attributes = new String[8];

    public PermissionEntry(String objectId, ObjectType objectType, int index, String templateId, ObjectCategory kind,
            String name, List<String> values, List<String> allowedValues, List<String> excludedValues, List<String> groupIds,
            List<String> restrictions, List<String> organizationNames, String[] attributes) {
        this(objectId, objectType, index, templateId, kind);
        this.name = name;
        this.values = new ArrayList<>(values);
        this.allowedValues = new ArrayList<>(allowedValues);
        this.excludedValues = new ArrayList<>(excludedValues);
        this.groupIds = new ArrayList<>(groupIds);
        this.restrictions = new ArrayList<>(restrictions);
        this.organizationNames = new ArrayList<>(organizationNames);
        this.attributes = attributes.clone();
    }

    public String getName() {
        return this.name;
    }

    public List<String> getValues() {
        return this.values;
    }

    /** The names of the users the entry applies to. */
    public List<String> getAllowedValues() {
        return this.allowedValues;
    }

    /** The names of the users the entry never applies to. */
    public List<String> getExcludedValues() {
        return this.excludedValues;
    }

    public List<String> getGroupIds() {
        return this.groupIds;
    }

    /** The ids of the organizations whose users the entry applies to. */
    public List<String> getRestrictions() {
        return this.restrictions;
    }

    /** The names of the organizations whose users the entry applies to. */
    public List<String> getOrganizationNames() {
        return this.organizationNames;
    }

    public String getAttribute1() {
        return this.attributes[0];
    }

    public String getAttribute2() {
        return this.attributes[1];
    }

    public String getAttribute3() {
        return this.attributes[2];
    }

    public String getAttribute4() {
        return this.attributes[3];
    }

    public String getAttribute5() {
        return this.attributes[4];
    }

    public String getAttribute6() {
        return this.attributes[5];
    }

    public String getAttribute7() {
        return this.attributes[6];
    }

    public String getAttribute8() {
        return this.attributes[7];
    }

    /**
     * Whether the entry applies to the user: not excluded, and named, in one of its groups, or in one
     * of its organizations (by id or name).
     */
    public boolean appliesTo(ContextManager context, Connection conn, UserProfile user) {
        String userName = user.getUsername();
        if (this.excludedValues.contains(userName)) {
            return false;
        }
        if (this.allowedValues.contains(userName)) {
            return true;
        }
        if (user.groups != null && !Collections.disjoint(user.groups, this.groupIds)) {
            return true;
        }
        Map<?, ?> organizations = user.getOrganizationData().getOrganizationMap();
        return organizations != null && (!Collections.disjoint(organizations.keySet(), this.restrictions)
                || !Collections.disjoint(organizations.values(), this.organizationNames));
    }
}
