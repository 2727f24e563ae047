/*
 * Holds a named, titled form with a required flag and an ordered list of groups, where addGroup
 * creates each group with a back-reference to this definition and appends it.
 */
package com.lorlator.report.model;

import java.util.ArrayList;
import java.util.List;

public class FormDefinition {
    
	private final String name;
	private final String title;
	private final boolean required;
	private final List<FormGroup> groups;

    public FormDefinition(String name, String title, boolean required) {
        this.groups = new ArrayList<FormGroup>();
        this.name = name;
        this.title = title;
        this.required = required;
    }
    
    /**
     * Appends a fresh empty group and returns that same group, so callers add fields to what comes
     * back.
     */
    public FormGroup addGroup() {
    	groups.add(new FormGroup(this));
    	return groups.get(groups.size() - 1);
    }
    
    public String getName() {
		return name;
	}
    
    /**
     * The live list is returned, so changes made by callers alter this definition.
     */
    public List<FormGroup> getGroups() {
        return groups;
    }
    
    public String getTitle() {
    	return title;
    }
    
    public boolean isRequired() {
        return required;
    }

}
