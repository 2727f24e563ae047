package com.lorlator.appl.as;

/**
 * A group, or a value of a group, read from an imported workbook.
 */
public class GroupItem {

    /**
     * The only field, so a group and a group value look alike here.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
