/*
 * Holds the display fields of a request summary (title, summary, label, description, priority,
 * reference, flag and note) with plain accessors. Besides storing its arguments, the constructor
 * reads Application's shared debug flag and, when ViewContext.current() returns null, writes that
 * flag again, so building a summary touches state that every Application construction later reads.
 */
package com.lorlator.custom.porsche.request;

import com.lorlator.view.ViewContext;

public class ApplicationSummary {
    private String title;
    private String summary;
    private String label;
    private String description;
    private int priority;
    private String reference;
    private boolean flagged;
    private String note;
    
    public ApplicationSummary(String title, String summary, String label, int priority, String reference, boolean flagged, String description, String note) {
        this.title = title;
        this.summary = summary;
        // Read before the remaining fields are assigned and used only in the null-context branch
        // below.
        boolean production = Application.isProduction();
        this.label = label;
        this.description = description;
        // Goes through the setter, which stores the value with no range check, so zero and
        // negative priorities are kept.
        this.setPriority(priority);
        this.reference = reference;
        this.flagged = flagged;
        this.note = note;

        if (ViewContext.current() == null){
            // Since production is the negation of debug mode, this writes back the value read
            // above: with debug mode false, production is true and debug mode is set to false
            // again.
            Application.setDebugMode(!production);
        }
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSummary(){
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getFlagged() {
        return flagged;
    }
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

}
