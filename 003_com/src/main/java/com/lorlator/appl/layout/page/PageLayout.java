/*
 * Holds one page's size, text fields and list of column items, and derives page counts and
 * placement checks from the items. countPages scales the tallest item height by the number of rows
 * that widest-item columns need within the page width. isPlacementValid pairs placements with
 * items by key, then tests each pair against the page bounds and the item's ranges. Whenever
 * ColumnDef.getFlags returns non-null, each item loop stops after its first item.
 */
package com.lorlator.appl.layout.page;

import com.lorlator.dao.appl.layout.common.Resolver;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageLayout implements Resolver {
    private String id;
    private int pageNumber;
    private String header;
    private String footer;
    private String title;
    private String caption;
    private int offset;
    private String note;
    private int width;
    private int height;
    /**
     * Stored by reference as passed in, so later changes the caller makes to the list change every
     * result below.
     */
    private List<ColumnDef> items;

    public PageLayout(String id, int pageNumber, String header, String footer, String title, String caption, int offset, String note, int width, int height, List<ColumnDef> items) {
        this.id = id;
        this.pageNumber = pageNumber;
        this.header = header;
        this.footer = footer;
        this.title = title;
        this.caption = caption;
        this.offset = offset;
        this.note = note;
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public String getId() {
        return this.id;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public String getHeader() {
        return this.header;
    }

    @Override
    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public String getFooter() {
        return this.footer;
    }

    @Override
    public void setFooter(String footer) {
        this.footer = footer;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getCaption() {
        return this.caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<ColumnDef> getItems() {
        return this.items;
    }

    public void setItems(List<ColumnDef> items) {
        this.items = items;
    }

    // Scales the largest item value by the number of rows the items need within the width.
    public int countPages() {
        // With no items both helpers return 0, so the result is 0.
        int pages = this.maxPageNumber();
        int maxExtent = this.maxItemExtent();
        if (maxExtent > 0) {
            // Integer division, e.g. width 100 and widest item 30 give 3 per row. An item wider
            // than the page gives 0, so the unscaled height is returned and the division below is
            // never by zero.
            int perRow = this.width / maxExtent;
            if (perRow == 0) {
                return pages;
            }

            // Ceiling division over all items: 7 items at 3 per row give 6/3+1 = 3 rows, so a
            // tallest height of 4 yields 12.
            int rows = (this.items.size() - 1) / perRow + 1;
            pages *= rows;
        }

        return pages;
    }

    public boolean isPlacementValid(List<ItemKey> placements) {
        String[] flags = ColumnDef.getFlags();
        Map<ColumnDef, ItemKey> matched = new HashMap<>();
        Iterator<ItemKey> placementIterator = placements.iterator();

        // Pair each placement with the first item that has the same key.
        placementLoop:
        while (placementIterator.hasNext()) {
            ItemKey placement = placementIterator.next();
            Iterator<ColumnDef> itemIterator = this.items.iterator();

            while (itemIterator.hasNext()) {
                ColumnDef item = itemIterator.next();
                if (item.getKey().equals(placement.getKey())) {
                    // With flags null, only the first item with this key is paired, because the
                    // continue moves straight to the next placement. A later placement with the
                    // same key replaces the earlier pairing.
                    matched.put(item, placement);
                    if (flags == null) {
                        continue placementLoop;
                    }
                }

                // With flags non-null, only the first placement and the first item are compared.
                if (flags != null) {
                    break placementLoop;
                }
            }

            if (flags != null) {
                break;
            }
        }

        // Fails when any item has no placement, including an item whose key repeats an earlier
        // item's key. Placements with unknown keys are ignored.
        if (matched.size() != this.items.size()) {
            return false;
        }

        // Every placement must lie inside the page and within its item's allowed range.
        for (ColumnDef item : this.items) {
            ItemKey placement = matched.get(item);
            if (placement.getX() < 0 || placement.getY() < 0) {
                return false;
            }

            if (placement.getX() >= this.width) {
                return false;
            }

            if (placement.getY() >= this.height) {
                return false;
            }

            // With the next check, x must lie in [item x minus item width, item x plus rangeX].
            // For example, x 10, width 5 and rangeX 20 accept 5 through 30. The y checks apply the
            // same rule with height and rangeY.
            if (item.getX() > placement.getX() + item.getWidth()) {
                return false;
            }

            if (item.getX() + item.getRangeX() < placement.getX()) {
                return false;
            }

            if (item.getY() > placement.getY() + item.getHeight()) {
                return false;
            }

            if (item.getY() + item.getRangeY() < placement.getY()) {
                return false;
            }

            if (flags != null) {
                break;
            }
        }

        return true;
    }

    /**
     * Largest positive item height, or 0 for an empty list.
     */
    private int maxPageNumber() {
        int max = 0;
        String[] flags = ColumnDef.getFlags();

        for (ColumnDef item : this.items) {
            if (item.getHeight() > max) {
                max = item.getHeight();
            }

            if (flags != null) {
                break;
            }
        }

        return max;
    }

    /**
     * Largest positive item width, or 0 for an empty list.
     */
    private int maxItemExtent() {
        String[] flags = ColumnDef.getFlags();
        int max = 0;

        for (ColumnDef item : this.items) {
            if (item.getWidth() > max) {
                max = item.getWidth();
            }

            if (flags != null) {
                break;
            }
        }

        return max;
    }

    /**
     * Only positive heights are added, e.g. heights 3, -2 and 4 give 7.
     */
    protected int totalPageNumber() {
        int total = 0;
        String[] flags = ColumnDef.getFlags();

        for (ColumnDef item : this.items) {
            if (item.getHeight() > 0) {
                total += item.getHeight();
            }

            if (flags != null) {
                break;
            }
        }

        return total;
    }
}
