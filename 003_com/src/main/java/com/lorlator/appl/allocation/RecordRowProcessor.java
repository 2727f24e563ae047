/*
 * Turns each result row into a course and attaches items and labels taken from lookups built
 * before any row is processed. Both lookups are two-level: the record's group key picks a
 * multimap, and the course id picks the values inside it. Each finished course is added to the
 * shared output multimap under its group key.
 */
package com.lorlator.appl.allocation;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RecordRowProcessor implements RowProcessor {

    final AssignmentLoader owner;
    final CourseRowMapper mapper;
    final Map<String, Multimap> groupsByKey;
    final Map<String, Multimap> namesByKey;
    final Multimap<String, Course> output;

    RecordRowProcessor(final AssignmentLoader owner,
                       final CourseRowMapper mapper,
                       final Map<String, Multimap> groupsByKey,
                       final Map<String, Multimap> namesByKey,
                       final Multimap<String, Course> output) {
        this.owner = owner;
        this.mapper = mapper;
        this.groupsByKey = groupsByKey;
        this.namesByKey = namesByKey;
        this.output = output;
    }

    @Override
    public void processRow(final ResultSet rs) throws SQLException {

        // Load the record from the result set.
        final Course record = mapper.mapRow(rs);

        // Get the group key and id of the record.
        final String groupKey = record.getGroupKey();
        final String courseId = record.getId();

        // Match the items.
        List items = null;
        final Multimap itemsByGroupKey = groupsByKey.get(groupKey);
        if (itemsByGroupKey != null) {
            // Copying detaches the record from the multimap's live view; a course id with no
            // entries gives an empty list, not null.
            items = Lists.newArrayList(itemsByGroupKey.get(courseId));
        } else {
            items = new ArrayList();
        }
        record.setItems(items);

        // Match the labels.
        Map names = null;
        // Example: group g1 and course c7 take labels from namesByKey.get("g1").get("c7"); a group
        // with no entry gets an empty map.
        final Multimap namesByGroupKey = namesByKey.get(groupKey);
        if (namesByGroupKey != null) {
            names = CourseRowMapper.toLabelMap(Lists.newArrayList(namesByGroupKey.get(courseId)));
        } else {
            names = new HashMap();
        }
        record.setLabels(names);

        // Store the results per group.
        output.put(record.getGroupKey(), record);
    }
}
