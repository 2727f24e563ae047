package com.lorlator.dao.appl.item.code;

/**
 * The texts shown around an item: its label, subtitle, footer and note.
 */
public interface ItemCodeFunction {

    /**
     * Four independent texts, each read and written through its own getter and setter.
     */
    String getLabel();

    void setLabel(String label);

    String getSubtitle();

    void setSubtitle(String subtitle);

    String getFooter();

    void setFooter(String footer);

    String getNote();

    void setNote(String note);
}
