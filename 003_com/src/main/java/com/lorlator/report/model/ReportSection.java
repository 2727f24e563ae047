/*
 * Represents one report section built from an enrollment, an optional organization and a
 * transcript, with a kind, label, note, editable flag and an ordered list of entries that addEntry
 * fills. Each entry made by addEntry keeps a back-reference to this section.
 */
package com.lorlator.report.model;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.transcript.Transcript;

import java.util.ArrayList;
import java.util.List;

public class ReportSection {

	private final Enrollment source;
	private final String sourceId;
	private final String kind;
	private final String label;
	private final List<SectionEntry> entries;
	private final boolean editable;
	private final String note;
	private final Transcript context;
    
    public ReportSection(Enrollment source, Organization3 organization, String kind, String label, boolean editable, String note, Transcript transcript) {
    	this.source = source;
        // Only the organization's id is kept, and a null organization gives a null id.
        this.sourceId = organization == null ? null : organization.getId();
    	this.label = label;
    	this.kind = kind;
    	this.entries = new ArrayList<SectionEntry>();
    	this.editable = editable;
    	this.note = note;
    	this.context = transcript;
    }
    
    public Enrollment getSource() {
        return source;
    }
    
    public String getSourceId() {
        return sourceId;
    }
    
    public String getLabel() {
    	return label;
    }
    
    public String getKind() {
    	return kind;
    }
    
    /**
     * This is the live list, so callers may add to it or change it directly.
     */
    public List<SectionEntry> getEntries() {
    	return entries;
    }
    
    public Transcript getContext() {
    	return context;
    }
  
    public void addEntry(String type, String name, String value, String hint) {
    	// Passes a null token to reach the package constructor of SectionEntry, with this section
    	// as owner.
    	entries.add(new SectionEntry(this, type, name, value, hint, null));
    }
    
    public boolean hasEntries() {
    	return !entries.isEmpty();
    }
    
    public boolean isEditable() {
		return editable;
	}
    
	public String getNote() {
		return note;
	}
     
}
