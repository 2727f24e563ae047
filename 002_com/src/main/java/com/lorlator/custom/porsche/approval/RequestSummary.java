/*
 * Holds a display summary of a request: title, code, name, type, priority, notes, visibility and
 * link, with setters for all but type. Its constructor also writes ApprovalRequest's shared
 * checkState whenever no current ViewContext exists, which changes how later ApprovalRequest
 * objects are built.
 */
package com.lorlator.custom.porsche.approval;

import com.lorlator.view.ViewContext;

public class RequestSummary {

    private String title;
    private String code;
    private String name;
    private String type;
    private int priority;
    private String notes;
    private boolean visible;
    private String link;

    public RequestSummary(String title, String code, String name, int priority, String notes, boolean visible,
            String type, String link) {
        // Calling into ApprovalRequest runs that class's static initializer first if it has not
        // run yet.
        int checkCode = ApprovalRequest.computeCheckCode();
        this.title = title;
        this.code = code;
        this.name = name;
        this.type = type;
        this.setPriority(priority);
        this.notes = notes;
        this.visible = visible;
        this.link = link;
        // With no current view the state moves on each construction. From 0, computeCheckCode
        // gives 108 and 109 is stored; from 109 it gives 0 and 1 is stored; from 1 it stays at 1.
        if (ViewContext.getCurrent() == null) {
            checkCode++;
            ApprovalRequest.setCheckState(checkCode);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean recommended) {
        this.visible = recommended;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
