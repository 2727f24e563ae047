package com.lorlator.appl.layout.page;

/**
 * One item of a page layout, as a layout row of the database gives it: two keys, its number,
 * its header and six integer settings read in column order.
 */
public class ColumnDef {
    private final String key;
    private final String id;
    private final int sequence;
    private final String header;
    private final int rowPerPage;
    private final int readerPerPage;
    private final int drPerPage;
    private final int bottomRight;
    private final int bottomLeft;
    private final int flag;

    public ColumnDef(String key, String id, int sequence, String header, int rowPerPage, int readerPerPage,
            int drPerPage, int bottomRight, int bottomLeft, int flag) {
        this.key = key;
        this.id = id;
        this.sequence = sequence;
        this.header = header;
        this.rowPerPage = rowPerPage;
        this.readerPerPage = readerPerPage;
        this.drPerPage = drPerPage;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
        this.flag = flag;
    }
}
