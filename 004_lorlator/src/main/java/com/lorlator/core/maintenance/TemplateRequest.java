/*
 * Groups a request owner with a code, title, category and object type, all fixed at construction
 * and read from package-private final fields.
 */
package com.lorlator.core.maintenance;

public class TemplateRequest {

    final TemplateRequestOwner context;
    final String code;
    final String title;
    final String category;
    final String objectType;

    public TemplateRequest(TemplateRequestOwner context, String code, String title, String category, String objectType) {
        this.context = context;
        this.code = code;
        this.title = title;
        this.category = category;
        this.objectType = objectType;
    }
}
