/*
 * Groups seven descriptive values for one item under validation, a NavItem type and six strings,
 * into a mutable holder with a getter and setter for each. It keeps exactly what it is given and
 * adds no checks, defaults or equality rules of its own.
 */
package com.lorlator.custom.jlr.transcript;

import com.lorlator.appl.allocation.NavItem;

public class ValidationInput
{
    private String name;
    private String term;
    private String section;
    private NavItem type;
    private String title;
    private String location;
    private String note;
    
    /**
     * Stores each argument as given; null is accepted for every parameter and no field is derived
     * from another.
     */
    public ValidationInput(final String name, final String term, final String section, final NavItem type, final String title, final String location, final String note) {
        this.name = name;
        this.term = term;
        this.section = section;
        this.type = type;
        this.title = title;
        this.location = location;
        // Only the note is assigned through its public setter, so a subclass that overrides
        // setNote runs that override during construction, before the subclass's own fields are
        // initialised.
        this.setNote(note);
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getTerm() {
        return this.term;
    }
    
    public void setTerm(final String term) {
        this.term = term;
    }
    
    public String getSection() {
        return this.section;
    }
    
    public void setSection(final String section) {
        this.section = section;
    }
    
    public NavItem getType() {
        return this.type;
    }
    
    public void setType(final NavItem type) {
        this.type = type;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLocation(final String location) {
        this.location = location;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
}
