/*
 * Mutable bean holding two SelectOption lists and three labels, read and written through plain
 * getters and setters.
 */
package com.lorlator.tx.util;

import com.lorlator.model.SelectOption;

import java.util.ArrayList;
import java.util.List;

public final class SelectionState {
    /**
     * Both lists start empty rather than null, so the getters return a usable list until a setter
     * replaces it.
     */
    private List<SelectOption> items = new ArrayList<SelectOption>();
    private List<SelectOption> secondaryItems = new ArrayList<SelectOption>();
    private String primaryLabel;
    private String secondaryLabel;
    private String tertiaryLabel;

    public List<SelectOption> getItems() {
        return items;
    }

    /**
     * The setters store the passed reference without copying, and the getters hand out the live
     * list, so changes made through either side are shared.
     */
    public void setItems(List<SelectOption> items) {
        this.items = items;
    }

    public List<SelectOption> getSecondaryItems() {
        return secondaryItems;
    }

    public void setSecondaryItems(List<SelectOption> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public String getTertiaryLabel() {
        return tertiaryLabel;
    }

    public void setTertiaryLabel(String value) {
        tertiaryLabel = value;
    }
}
