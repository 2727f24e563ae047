package com.lorlator.appl.layout.page;

/**
 * One item of a page layout, as a layout row of the database gives it: two keys, its number,
 * its header, its position and size (x, y, width, height) and how far (x range, y range) a
 * placement of it may lie from its position.
 */
public class ColumnDef {
    private final String key;
    private final String id;
    private final int sequence;
    private final String header;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int rangeX;
    private final int rangeY;

    /**
     * Stores the layout row's values unchecked; id, sequence and header are kept, though no getter
     * here hands them out, so only key, position, size and ranges can be read back.
     */
    public ColumnDef(String key, String id, int sequence, String header, int x, int y,
            int width, int height, int rangeX, int rangeY) {
        this.key = key;
        this.id = id;
        this.sequence = sequence;
        this.header = header;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }

    /** The flags the layout's loops over their items check: while they are null (as they always are) the loops run through. */
    public static String[] getFlags() {
        return null;
    }

    public String getKey() {
        return key;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRangeX() {
        return rangeX;
    }

    public int getRangeY() {
        return rangeY;
    }
}
