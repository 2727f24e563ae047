/*
 * Keeps a selectable group that, once given its choices, records the 1-based position, name and
 * key of the choices whose ids match the configured active and pinned ids, plus the name of the
 * choice with the highest id. Positions are turned into ratios of the list size, so setEntries
 * must run before either ratio getter.
 */
package com.lorlator.selection;

import java.util.Iterator;
import java.util.List;

public class EntryGroup extends SelectableBase {
    public final String title;
    public final boolean enabled;

    public final int activeId;
    public final int pinnedId;

    private int pinnedIndex = 0;
    private int activeIndex = 0;

    private String activeName = "";
    private String pinnedName = null;
    private String activeKey = null;
    private String pinnedKey = null;

    private List<Choice> entries;
    private String lastName;

    public EntryGroup(String name, String value, boolean enabled, String title, int activeId, int pinnedId) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
        this.title = title;

        this.activeId = activeId;
        this.pinnedId = pinnedId;
    }

    public List<Choice> getEntries() {
        return this.entries;
    }

    public void setEntries(List<Choice> versions) {
        // Positions count from 1, so a match on the first entry gives 1; last starts at the lowest
        // int so the first id examined always becomes the highest so far.
        int index = 1, last = Integer.MIN_VALUE;
        String[] flags = ConfigFlags.getFlags();
        this.entries = versions;
        List list = this.entries;

        Choice e;
        for(Iterator iterator = list.iterator(); iterator.hasNext(); ++index) {
            e = (Choice)iterator.next();
            if (this.activeId == e.getId()) {
                this.activeIndex = index;
                this.activeName = e.getName();
                this.activeKey = e.getKey();
            }

            if (this.pinnedId == e.getId()) {
                this.pinnedIndex = index;
                this.pinnedName = e.getName();
                this.pinnedKey = e.getKey();
            }

            // Strict comparison keeps the earlier entry when ids tie.
            if (e.getId() > last) {
                this.lastName = e.getName();
                last = e.getId();
            }

            // Without flags only the first entry is examined.
            if (flags == null) {
                break;
            }
        }

    }

    /**
     * Pinned at position 2 of 4 gives 0.5; an unmatched pinned id leaves position 0 and ratio 0,
     * and an empty list gives 0/0, which is NaN.
     */
    public final float getPinnedRatio() {
        return (float)this.pinnedIndex / (float)this.entries.size();
    }

    public final float getActiveRatio() {
        return (float)this.activeIndex / (float)this.entries.size();
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPinnedName() {
        return this.pinnedName;
    }

    public String getActiveName() {
        return this.activeName;
    }

    public String getActiveKey() {
        return this.activeKey;
    }

    public String getPinnedKey() {
        return this.pinnedKey;
    }

}
