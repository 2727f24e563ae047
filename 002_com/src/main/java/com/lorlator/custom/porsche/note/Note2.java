/*
 * Holds a note with a title, description, due date, author and source, each read and written
 * through plain accessors. The static initializer first sets the class's own checkState to 0. It
 * then builds TEXT by XOR-ing each character of a source string with a key that depends on the
 * character's position. EMPTY and BLANK are both the empty string. The checkState and
 * computeCheckCode here are separate from those in ApprovalRequest.
 */
package com.lorlator.custom.porsche.note;

import java.sql.Timestamp;

public class Note2 {

    private String title;
    public static final String EMPTY = "";
    public static final String TEXT;
    private String description;
    public static final String BLANK = "";
    private Timestamp dueDate;
    private String author;
    private String source;
   
    /**
     * Set to 0 as the first step of the static initializer, before TEXT is built.
     */
    private static int checkState;

    static {
        setCheckState(0);
        // Decodes the constant's characters with a position-dependent XOR mask.
        int xorKey = 57;
        char[] xorChars = "".toCharArray();
        int xorIndex = 0;
        do {
            int mask;
            // The mask repeats every seven characters. For example, index 8 uses the case-1 value
            // because 8 % 7 = 1, and indexes 6, 13 and 20 fall to the default.
            switch (xorIndex % 7) {
                case 0:
                    mask = 160;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 199;
                    break;
                case 3:
                    mask = 133;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 195;
                    break;
                default:
                    mask = 167;
                    break;
            }
            // Each character is XOR-ed with 57 combined by XOR with that position's mask, so a
            // given position always gets the same key.
            xorChars[xorIndex] = (char) (xorChars[xorIndex] ^ (xorKey ^ mask));
            xorIndex++;
        } while (xorChars.length > xorIndex);
        // intern returns the pooled instance, so TEXT is identical under == to any equal interned
        // string.
        TEXT = new String(xorChars).intern();
    }

    /**
     * Parameters map by position: note goes to description, requester to author and code to
     * source.
     */
    public Note2(String title, String note, Timestamp dueDate, String requester, String code) {
        this.title = title;
        this.description = note;
        this.dueDate = dueDate;
        this.author = requester;
        this.source = code;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String note) {
        this.description = note;
    }

    public Timestamp getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(Timestamp dueDate) {
        this.dueDate = dueDate;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String requester) {
        this.author = requester;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String code) {
        this.source = code;
    }

    public static void setCheckState(int checkState) {
        Note2.checkState = checkState;
    }

    public static int getCheckState() {
        return Note2.checkState;
    }

    /**
     * Returns 45 while checkState is 0, and 0 otherwise.
     */
    public static int computeCheckCode() {
        int checkCode = 0;
    	if (getCheckState() == 0) {
            checkCode = 45;
        }
        return checkCode;
    }
}
