/*
 * Holds one entry of a report section (label, name, value and hint) with a package-visible link to
 * the owning section.
 */
package com.lorlator.report.model;

public class SectionEntry {
	
	final ReportSection owner;
    private final String label;
    private final String name;
    private final String value;
    private final String hint;
      
    private SectionEntry(ReportSection owner, String type, String name, String value, String hint) {
    	this.owner = owner;
    	this.name = name;
        this.value = value;
        // The type argument is stored as the label and read back through getLabel.
        this.label = type;
        this.hint = hint;
    }
         
    public String getName() {
    	return name;
    }
    
    public String getValue() {
    	return value;
    }
    
    public String getLabel() {
    	return label;
    }
    
    public String getHint() {
    	return hint;
    }
    
    /**
     * The token is ignored; this package-visible constructor lets ReportSection build entries
     * while the five-argument one stays private.
     */
    SectionEntry(ReportSection owner, String type, String name, String value, String hint, EntryToken token) {
    	this(owner, type, name, value, hint);
    }
    
}
