/*
 * Groups rows of a teaching-schedule query into lists of ScheduleEntry, keyed in a caller-supplied
 * HashMap. For each row, processRow reads 14 columns by position and builds the key from the title
 * and RowHelper.buildKeyName(appId, userId, moduleId). It appends one entry per row, with items
 * loaded by the schedule id, and afterwards, when a ViewContext is current, passes the negation of
 * RowHelper.isActive() to RowHelper.setEnabled.
 */
package com.lorlator.dao.appl.resourcemanager.rows;

import com.lorlator.appl.af.scheduling.EventSource;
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
import java.util.TreeMap;

final class ScheduleRowProcessor
    implements RowProcessor {

    ScheduleRowProcessor(HashMap hashmap, Connection connection1) {
        groups = hashmap;
        connection = connection1;
    }

    @Override
    public final void processRow(ResultSet resultset) throws SQLException {
        String appId = ResultSetReader.getString(resultset, 1);

        // The flag is captured before any other work in the row, and its negation is what is
        // handed to setEnabled at the end.
        boolean active = RowHelper.isActive();

        String userId = ResultSetReader.getString(resultset, 2);

        int moduleId = ResultSetReader.getInt(resultset, 3, 0);

        String title = ResultSetReader.getString(resultset, 4);

        String system = ResultSetReader.getString(resultset, 5);

        String location = ResultSetReader.getString(resultset, 6);

        String roomField = ResultSetReader.getString(resultset, 7);

        Timestamp startTime = ResultSetReader.getTimestamp(resultset, 8, (Timestamp) null);

        Timestamp endTime = ResultSetReader.getTimestamp(resultset, 9, (Timestamp) null);

        String schedId = ResultSetReader.getString(resultset, 10);

        String scheduleName = ResultSetReader.getString(resultset, 11);


        int status = ResultSetReader.getInt(resultset, 12, 0);

        EnrollmentStatus enrollStatus = EnrollmentStatus.fromValue(ResultSetReader.getInt(resultset, 13, 0));

        String notes = ResultSetReader.getString(resultset, 14);

        // The title fills both the first and the fifth key parts, and the other parts are fixed,
        // so the title together with the built name decides the grouping.
        ScheduleKey key = new ScheduleKey(title, RowHelper.buildKeyName(appId, userId, moduleId), "", null, title, "", "");

        List entries;
        if (groups.get(key) == null) {
            entries = new ArrayList();
            groups.put(key, entries);
            if (!active)
                entries = (List) groups.get(key);
        } else {
            entries = (List) groups.get(key);
        }

        // Items are loaded for every row, even when rows repeat the same schedule id.
        List schedList = RowHelper.loadItems(connection, schedId);

        // Every entry is tagged TEACHING_SCHEDULE, gets its own new TreeMap, and carries the
        // status both as text from describe and as the enum itself.
        ScheduleEntry entry = new ScheduleEntry(notes, schedId,
            scheduleName, "", system, location,
            roomField, startTime, endTime, appId, "",
            moduleId, status, RowHelper.describe(enrollStatus), schedList,
            EventSource.TEACHING_SCHEDULE, false, false,
            "", new TreeMap(), "", enrollStatus);
        // Unlike the resource processor, no null check is needed, because the entry is always
        // constructed here.
        entries.add(entry);
        // Without a current view context, the row ends here and the enabled flag is left
        // unchanged.
        if (ViewContext.current() == null)
            return;
        RowHelper.setEnabled(!active);
    }

    final HashMap groups;

    final Connection connection;
}
