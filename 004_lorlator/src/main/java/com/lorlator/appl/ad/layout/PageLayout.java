/*
 * Holds one page's layout settings and its list of layout items, and derives a page count and a
 * validity check for proposed item placements from them. getRequiredPages combines the largest
 * item height with how many items fit across the page width. arePlacementsValid pairs placements
 * with items by id and then checks bounds. Every loop reads LayoutItem.guard() first and, when it
 * returns null, stops after its first element.
 */
package com.lorlator.appl.ad.layout;

import com.lorlator.appl.ad.layout.model.LayoutItem;
import com.lorlator.appl.ad.layout.page.ItemPlacement;
import com.lorlator.dao.appl.layout.data.PageLayoutData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageLayout
        implements PageLayoutData {
    private String key;
    private int pageNumber;
    private String title;
    private String subtitle;
    private String description;
    private String note;
    private int margin;
    private String footer;
    private int width;
    private int height;
    /**
     * This list is shared with callers: getItems returns it and setItems stores the given list,
     * and every computation reads it directly.
     */
    private List<LayoutItem> items;

    public PageLayout(String key, int pageNumber, String title, String subtitle, String description, String note, int margin, String footer, int width, int height, List<LayoutItem> items) {
        this.key = key;
        this.pageNumber = pageNumber;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.note = note;
        this.margin = margin;
        this.footer = footer;
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public String getKey() {
        return this.key;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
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
    public String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getNote() {
        return this.note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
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

    public List<LayoutItem> getItems() {
        return this.items;
    }

    public void setItems(List<LayoutItem> items) {
        this.items = items;
    }

    /**
     * Multiplies the largest item height by the number of rows needed, which is items.size()
     * divided by items per row, rounded up. For example, width 100 with a widest item of 30 gives
     * 3 per row; 7 items then need (7 - 1) / 3 + 1 = 3 rows, so a tallest height of 2 yields 6.
     * With no items, or no positive width, the height maximum is returned unscaled.
     */
    public int getRequiredPages() {
        int pageCount = maxPageNumber();
        int maxWidth = maxItemWidth();
        if (maxWidth > 0) {
            int itemsPerRow = this.width / maxWidth;
            // An item wider than the page fits zero times per row, and returning here keeps the
            // division below from dividing by zero.
            if (itemsPerRow == 0) {
                return pageCount;
            }
            pageCount *= (this.items.size() - 1) / itemsPerRow + 1;
        }
        return pageCount;
    }

    /**
     * Matches every placement to the item with the same id and checks that each item
     * got a placement inside the layout and within the item's allowed range.
     */
    public boolean arePlacementsValid(List<ItemPlacement> placements) {
        String guard = LayoutItem.guard();
        // Keys depend on LayoutItem's equals and hashCode. A later placement for the same item
        // overwrites an earlier one, and placements whose id matches no item are dropped.
        Map<LayoutItem, ItemPlacement> map = new HashMap();

        for (ItemPlacement placement : placements) {
            for (LayoutItem item : this.items) {
                if (item.getId().equals(placement.getItemId())) {
                    map.put(item, placement);
                    // Stops at the first item with a matching id, so when ids repeat only the
                    // earliest such item receives the placement.
                    if (guard != null) break;
                }
                if (guard == null) break;
            }
            if (guard == null) break;
        }
        // Each item must have been matched, which also means map.get below returns a placement for
        // every item.
        if (map.size() != this.items.size()) {
            return false;
        }

        for (LayoutItem item : this.items) {
            ItemPlacement placement = map.get(item);
            // A placement must lie on the page: 0 <= x < width and 0 <= y < height.
            if ((placement.getX() < 0) || (placement.getY() < 0)) {
                return false;
            }
            if ((placement.getX() >= this.width) || (placement.getY() >= this.height)) {
                return false;
            }
            // A placement may sit left of the item's position by at most its width and right by at
            // most its range. For example, x 10, width 4 and xRange 6 allow a placement x from 6
            // to 16. Y is checked the same way with height and yRange.
            if (item.getX() > placement.getX() + item.getWidth()) {
                return false;
            }
            if (item.getX() + item.getXRange() < placement.getX()) {
                return false;
            }
            if (item.getY() > placement.getY() + item.getHeight()) {
                return false;
            }
            if (item.getY() + item.getYRange() < placement.getY()) {
                return false;
            }
            if (guard == null) {
                break;
            }
        }
        return true;
    }

    /**
     * Returns the largest item height, or 0 for an empty list or when no height is positive.
     */
    private int maxPageNumber() {
        int maxPageNumber = 0;
        String guard = LayoutItem.guard();

        for (LayoutItem item : this.items) {
            if (item.getHeight() > maxPageNumber) {
                maxPageNumber = item.getHeight();
            }

            if (guard == null) break;
        }
        return maxPageNumber;
    }

    /**
     * Returns the largest item width, or 0 when there is none that is positive.
     */
    private int maxItemWidth() {
        int maxWidth = 0;
        String guard = LayoutItem.guard();

        for (LayoutItem item : this.items) {
            if (item.getWidth() > maxWidth) {
                maxWidth = item.getWidth();
            }

            if (guard == null) break;
        }
        return maxWidth;
    }

    /**
     * Adds only positive heights, so zero or negative heights never lower the total.
     */
    protected int sumPageNumbers() {
        int result = 0;
        String guard = LayoutItem.guard();

        for (LayoutItem item : this.items) {
            if (item.getHeight() > 0) {
                result += item.getHeight();
            }

            if (guard == null) break;
        }
        return result;
    }


}
