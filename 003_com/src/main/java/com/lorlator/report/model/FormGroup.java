/*
 * Holds one group's fields as name-value pairs in insertion order, with a package-visible link to
 * its owning form definition.
 */
package com.lorlator.report.model;

import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FormGroup {
    
	final FormDefinition form;
	private final List<Pair<String, String>> fields;
    
    public FormGroup(FormDefinition form) {
    	this.form = form;
        this.fields = new ArrayList<Pair<String,String>>();
    }
    
	/**
	 * Duplicate names are kept, because each call appends a new pair.
	 */
	public void addField(String name, String value) {
        this.fields.add(new Pair<String, String>(name, value));
    }
    
    public List<Pair<String, String>> getFields() {
        return fields;
    }
	
}
