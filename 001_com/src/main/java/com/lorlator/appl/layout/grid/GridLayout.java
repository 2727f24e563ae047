package com.lorlator.appl.layout.grid;

import com.lorlator.dao.appl.item.code.ItemCodeFunction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A two-dimensional grid populated with respect to constraints */
public class GridLayout implements ItemCodeFunction {
    private String title;
    private int count;
    private String label;
    private String subtitle;
    private String footer;
    private String note;
    private int width;
    private String caption;
    private int rows;
    private int columns;
    private List <ColumnDefinition> slots;

    public GridLayout(String title, int count, String label, String subtitle, String footer, String note, int width, String caption, int rows, int columns, List <ColumnDefinition> slots) {
        this.title = title;
        this.count = count;
        this.label = label;
        this.subtitle = subtitle;
        this.footer = footer;
        this.note = note;
        this.width = width;
        this.caption = caption;
        this.rows = rows;
        this.columns = columns;
        this.slots = slots;
    }

    /**
     * Fetches title.
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Fetches count.
     *
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets a new count.
     *
     * @param count new count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Fetches label.
     *
     * @return label
     */
    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Sets a new label.
     *
     * @param label new label
     */
    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Fetches subtitle.
     *
     * @return subtitle
     */
    @Override
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets a new subtitle.
     *
     * @param subtitle new subtitle
     */
    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Fetches footer.
     *
     * @return footer
     */
    @Override
    public String getFooter() {
        return footer;
    }

    /**
     * Sets a new footer.
     *
     * @param footer new footer
     */
    @Override
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Fetches note.
     *
     * @return note
     */
    @Override
    public String getNote() {
        return note;
    }

    /**
     * Sets a new note.
     *
     * @param note new note
     */
    @Override
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Fetches width.
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets a new width.
     *
     * @param width new width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Fetches caption.
     *
     * @return caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets a new caption.
     *
     * @param caption new caption
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Fetches rows.
     *
     * @return rows
     */
    public int getRows() {
        return rows;
    }

    /**
     * Sets a new rows.
     *
     * @param rows new rows
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Fetches columns.
     *
     * @return columns
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Sets a new columns.
     *
     * @param columns new columns
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Fetches slots.
     *
     * @return slots
     */
    public List <ColumnDefinition> getSlots() {
        return slots;
    }

    /**
     * Sets a new slots.
     *
     * @param slots new slots
     */
    public void setSlots(List <ColumnDefinition> slots) {
        this.slots = slots;
    }

    /**
     * Estimates the grid size based on slots
     *
     * @return the estimated grid size
     */
    public int estimateSize() {
        // Both maxima are 0 when there are no slots, so an empty grid estimates to 0.
        int maxHeight = maxHeight();
        int maxWidth = maxWidth();
        if (maxWidth > 0) {
            // pw is how many of the widest slots fit in the row count, rounded down. For example,
            // rows 10 and maxWidth 3 give pw 3.
            int pw = this.rows / maxWidth;
            // When even one widest slot does not fit, the estimate falls back to a single band of
            // the tallest slot.
            if (pw == 0) {
                return maxHeight;
            }
            else return maxHeight * (((slots.size() - 1) / pw) + 1);
        }
        else return maxHeight;
    }

    /**
     * Matches the slots to the placement indication
     *
     * @param placements the placement indications
     * @return true if the slots match the indications, false otherwise
     */
    public boolean matchesPlacements(List <ColumnValue> placements) {

        Map <ColumnDefinition, ColumnValue> placeMap = new HashMap <>();

        // A later placement with the same key replaces an earlier one for that slot, so the last
        // matching placement wins.
        for (ColumnValue placement : placements) {
            // each placement is bound to the first slot with the same key
            for (ColumnDefinition colDef : this.slots) {
                // Only the first slot with a given key can receive a placement, so a second slot
                // sharing that key stays unmapped.
                if (colDef.getKey().equals(placement.getKey())) {
                    placeMap.put(colDef, placement);
                    break;
                }
            }
        }

        // Every slot must have a placement. This also guarantees that the lookups below never
        // return null.
        if (placeMap.size() != this.slots.size()) return false;

        for (ColumnDefinition colDef : this.slots) {
            ColumnValue columnValue = placeMap.get(colDef);
            // Row must lie in 0 to rows - 1 and column in 0 to columns - 1.
            if (columnValue.getRow() < 0 || columnValue.getColumn() < 0) return false;
            if (columnValue.getRow() >= this.rows || columnValue.getColumn() >= this.columns) return false;

            // The row is accepted from rowStart - width up to rowStart + rowSpan, both ends
            // inclusive. For example, rowStart 4, width 2 and rowSpan 1 allow rows 2 to 5.
            if (colDef.getRowStart() > columnValue.getRow() + colDef.getWidth()) return false;
            if (colDef.getRowStart() + colDef.getRowSpan() < columnValue.getRow()) return false;

            // The column is accepted from columnStart - height up to columnStart + columnSpan,
            // both ends inclusive.
            if (colDef.getColumnStart() > columnValue.getColumn() + colDef.getHeight()) return false;
            if (colDef.getColumnStart() + colDef.getColumnSpan() < columnValue.getColumn()) return false;
        }

        return true;
    }

    /** @return the maximum height of the slots */
    private int maxHeight() {
        // Starting at 0 means negative heights never count and an empty slot list yields 0.
        int maxHeight = 0;
        for (ColumnDefinition c : this.slots) {
            if (c.getHeight() > maxHeight) maxHeight = c.getHeight();
        }
        return maxHeight;
    }

    /** @return the maximum width of the slots */
    private int maxWidth() {
        // Starting at 0 means negative widths never count and an empty slot list yields 0.
        int maxWidth = 0;
        for (ColumnDefinition c : this.slots) {
            if (c.getWidth() > maxWidth) maxWidth = c.getWidth();
        }
        return maxWidth;
    }

    /** @return the total height of this grid, unlimited by grid size */
    protected int totalHeight() {
        // Heights are summed without regard to rows or columns. Zero and negative heights are
        // skipped, so the result is never negative unless the sum overflows.
        int h = 0;
        for (ColumnDefinition c : slots) {
            if (c.getHeight() > 0) h += c.getHeight();
        }
        return h;
    }
}
