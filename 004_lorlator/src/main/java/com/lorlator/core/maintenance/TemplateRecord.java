/*
 * Holds one template row as a mutable bean of five fields: id, name, description, a Module object
 * type and an external id. The protected constructor limits creation to this package and
 * subclasses; TemplateRecordMapper uses it and fills the fields through the setters. The static
 * accessors read the fields directly and return the same values as the getters.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.allocation.Module;

public class TemplateRecord {
    private String id;
    private String name;
    private String description;
    /**
     * Stored as a Module, which TemplateRecordMapper converts from its label.
     */
    private Module objectType;
    private String externalId;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    protected TemplateRecord() {}

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Module getObjectType() {
        return this.objectType;
    }

    public void setObjectType(Module objectType) {
        this.objectType = objectType;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    static String nameOf(TemplateRecord record) {
        return record.name;
    }

    static String idOf(TemplateRecord record) {
        return record.id;
    }

    static String descriptionOf(TemplateRecord record) {
        return record.description;
    }

    static Module objectTypeOf(TemplateRecord record) {
        return record.objectType;
    }

    static String externalIdOf(TemplateRecord record) {
        return record.externalId;
    }
}
