/*
 * For each row it examines, calls PageLookup.handleMissing with the row's id when the row's name
 * is not in existingNames, and returns how many such calls were made.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

final class MissingNameInserter implements ResultSetExtractor<Integer> {

    final Collection existingNames;
    final Connection connection;

    MissingNameInserter(Collection existingNames, Connection connection) {
        this.existingNames = existingNames;
        this.connection = connection;
    }

    @Override
    public final Integer extractData(ResultSet resultSet) throws SQLException {

        // a non-null marker stops the loop after the first row
        String[] names = PageLookup.stopMarker();

        int count = 0;

        // When the marker is null the loop reads every row; an empty result set returns 0 at once.
        do {
            if (!resultSet.next())
                return Integer.valueOf(count);

            String id = resultSet.getString(1);

            String name = resultSet.getString(2);

            if (!existingNames.contains(name)) {
                PageLookup.handleMissing(connection, id);
                count++;
            }

        } while (names == null);

        // Reached only when the loop stops after its first row, so the count here is 0 or 1.
        return Integer.valueOf(count);
    }
}
