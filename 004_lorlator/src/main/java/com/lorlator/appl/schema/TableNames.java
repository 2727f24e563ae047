/*
 * Holds the table and view names of one database schema, either read through a SchemaDao on a
 * given Connection or passed in as ready lists. Beside the instance data it keeps a class-wide
 * static key. The static initializer sets that key first. The Connection constructor may then
 * replace it with the precomputed lookupKey, so every instance shares that state.
 */
package com.lorlator.appl.schema;

import com.lorlator.dao.schema.SchemaDao;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public class TableNames
implements Serializable {

    private static final long serialVersionUID = -4967574090849305153L;

    private final List<String> tableNames;

    private final List<String> viewNames;

    /**
     * Static, so a single value is shared by every instance; it is changed only through
     * setCurrentKey.
     */
    private static String currentKey;

    private static final String lookupKey;
    static {
        // Runs once at class load, before lookupKey is computed and before any constructor, so
        // currentKey holds a value from then on.
        setCurrentKey("");
        // XOR-decodes the embedded string
        char[] chars = "".toCharArray();
        // Each character is XORed with 12 combined with a mask picked by its position modulo 7, so
        // the masks repeat every seven characters; the result is then interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 135;
                    break;
                case 1:
                    mask = 176;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 159;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 254;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (12 ^ mask));
        }

        lookupKey = new String(chars).intern();
    }

    /**
     * Views are queried before tables, and both lists are stored exactly as SchemaDao returns
     * them.
     */
    public TableNames(Connection connection, String schemaName) {
        SchemaDao schemaDao = new SchemaDao(connection);

        {
            String key = getCurrentKey();

            viewNames = schemaDao.findViewNames(schemaName);
            tableNames = schemaDao.findTableNames(schemaName);

            // The shared key changes only when no ViewContext is current; with a context present,
            // currentKey keeps whatever value it already held.
            if (ViewContext.getCurrent() == null) {
                setCurrentKey(lookupKey);
            }
        }
    }

    /**
     * Requires tableNames to be non-null, which the list constructor does not check.
     */
    public boolean hasTables() {
        return !tableNames.isEmpty();
    }

    public boolean hasViews() {
        return !viewNames.isEmpty();
    }

    public static TableNamesBuilder newBuilder() {
        return new TableNamesBuilder();
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this instance.
     */
    public List<String> getTables() {
        return tableNames;
    }

    public List<String> getViews() {
        return viewNames;
    }

    /**
     * Stores the given lists without copying or null checks, and leaves the static key untouched.
     */
    public TableNames(List<String> tables, List<String> views) {
        tableNames = tables;
        viewNames = views;
    }

    public static void setCurrentKey(String key) {
        currentKey = key;
    }

    public static String getCurrentKey() {
        return currentKey;
    }
}
