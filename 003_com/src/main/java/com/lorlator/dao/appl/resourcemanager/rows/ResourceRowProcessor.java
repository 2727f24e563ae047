/*
 * Turns each row of a query into a ScheduleEntry and files it under a ScheduleKey in a HashMap
 * that the caller supplies. For each row, processRow reads 24 columns by position and builds the
 * key from columns 1–3 and 22–24. It then finds or creates the key's list and appends the entry
 * that RowHelper.createEntry builds from the other columns, together with items that
 * RowHelper.loadItems fetches through the shared connection. The map and the connection are held
 * for the processor's lifetime, so every row adds to the same caller-owned map.
 */
package com.lorlator.dao.appl.resourcemanager.rows;

import com.lorlator.appl.model.scheduling.ScheduleEntry;
import com.lorlator.appl.model.scheduling.ScheduleKey;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ResourceRowProcessor
    implements RowProcessor {

    /**
     * Only the references are stored, so rows accumulate directly in the caller's map and use the
     * caller's connection.
     */
    ResourceRowProcessor(HashMap hashmap, Connection connection1) {
        groups = hashmap;
        connection = connection1;
    }

    @Override
    public final void processRow(ResultSet resultset) throws SQLException {
        // Columns are read by 1-based position, so the query's select list must keep this exact
        // order of 24 columns.
        String filename = ResultSetReader.getString(resultset, 1);

        String bucket = ResultSetReader.getString(resultset, 2);

        String category = ResultSetReader.getString(resultset, 3);

        String labelField = ResultSetReader.getString(resultset, 4);

        String contentType = ResultSetReader.getString(resultset, 5);

        String fileSize = ResultSetReader.getString(resultset, 6);

        // The flag is read once per row, before the key lookup, and it decides whether a newly
        // created group gets marked.
        boolean enabled = RowHelper.isEnabled();

        String keyField = ResultSetReader.getString(resultset, 7);

        int status = ResultSetReader.getInt(resultset, 8, 0);

        Timestamp enrollDate = ResultSetReader.getTimestamp(resultset, 9, (Timestamp) null);

        Timestamp approveDate = ResultSetReader.getTimestamp(resultset, 10, (Timestamp) null);

        Timestamp assignDate = ResultSetReader.getTimestamp(resultset, 11, (Timestamp) null);

        Timestamp enrollmentDate1 = ResultSetReader.getTimestamp(resultset, 12, (Timestamp) null);

        String dr_register = ResultSetReader.getString(resultset, 13);

        int docId = ResultSetReader.getInt(resultset, 14, 0);

        String groupID = ResultSetReader.getString(resultset, 15);

        int objectFamily = ResultSetReader.getInt(resultset, 16, 0);

        String jnumber = ResultSetReader.getString(resultset, 17);

        String userId = ResultSetReader.getString(resultset, 18);


        int statusValue = ResultSetReader.getInt(resultset, 19, 0);

        // Column 19 stays a raw int, while column 20 is converted through
        // EnrollmentStatus.fromValue; both are passed on to createEntry.
        EnrollmentStatus enrollStatus = EnrollmentStatus.fromValue(ResultSetReader.getInt(resultset, 20, 0));

        String statusNotes = ResultSetReader.getString(resultset, 21);

        String resourceId = ResultSetReader.getString(resultset, 22);

        String resourceName = ResultSetReader.getString(resultset, 23);

        String classification = ResultSetReader.getString(resultset, 24);

        // The fourth key part is always null here, so rows that agree on these six column values
        // share one list.
        ScheduleKey key = new ScheduleKey(filename, bucket, category, null, resourceId, resourceName, classification);

        List entries;
        // The first row for a key stores an empty list before its entry is added; when enabled,
        // ViewContext.mark receives the message and the list is read back from the map.
        if (groups.get(key) == null) {
            entries = new ArrayList();
            groups.put(key, entries);
            if (enabled) {
                ViewContext.mark(message);
                entries = (List) groups.get(key);
            }
        } else {
            entries = (List) groups.get(key);
        }

        // loadItems runs once per row, keyed by column 17, even when several rows share the same
        // group.
        ScheduleEntry entry = RowHelper.createEntry(labelField, contentType,
            fileSize, keyField, status,
            enrollDate, approveDate, assignDate, enrollmentDate1, dr_register, docId, groupID, objectFamily,
            jnumber, userId, statusValue, enrollStatus,
            statusNotes, RowHelper.loadItems(connection, jnumber));

        // If createEntry returns null, no entry is added, but the group's list stays in the map
        // and may remain empty.
        if (entry != null)
            {entries.add(entry);}
    }

    /**
     * Key-to-list map shared across all rows; the caller reads it after processing finishes.
     */
    final HashMap groups;

    final Connection connection;

    /**
     * Text passed to ViewContext.mark when a new group is created while enabled.
     */
    private static final String message;

    static {
        // decode the message text
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 195;
                    break;
                case 2:
                    mask = 246;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 150;
                    break;
                case 5:
                    mask = 204;
                    break;
                default:
                    mask = 178;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (124 ^ mask));
            index++;
        } while (index < chars.length);
        message = new String(chars).intern();
    }

}
