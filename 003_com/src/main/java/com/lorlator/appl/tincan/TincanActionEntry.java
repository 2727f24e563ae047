/*
 * A mutable record for one action, holding identifiers, display text, a count, an action kind and
 * attached JSON info, with paired getters and setters for each field.
 */
package com.lorlator.appl.tincan;

import com.lorlator.appl.tincan.json.TincanJsonActionInfo;

public class TincanActionEntry {
    private String id;
    private String name;
    private String type;
    private String uri;
    private String label;
    private int count;
    private ActionType kind;
    private TincanJsonActionInfo info;

    /**
     * Leaves every reference field null and count at 0, so getKindCode fails until setKind is
     * called.
     */
    public TincanActionEntry() {
    }

    /**
     * Assigns every argument as given without validation; nulls are accepted for every object
     * field.
     */
    public TincanActionEntry(String id, String name, String type, String uri, String label, int count, ActionType kind, TincanJsonActionInfo info) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.uri = uri;
        this.label = label;
        this.count = count;
        this.kind = kind;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ActionType getKind() {
        return kind;
    }

    public void setKind(ActionType kind) {
        this.kind = kind;
    }

    /**
     * Reads the numeric code from the kind, so a null kind throws NullPointerException here.
     */
    public int getKindCode() {
        return kind.getCode();
    }

    public TincanJsonActionInfo getInfo() {
        return info;
    }

    public void setInfo(TincanJsonActionInfo info) {
        this.info = info;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
