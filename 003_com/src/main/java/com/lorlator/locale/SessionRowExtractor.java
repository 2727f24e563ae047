/*
 * Resolves an integer id from a query result, creating one when the result has no rows. In that
 * case a new id comes from the request context's id generator. It is passed with the stored
 * connection, counter id, category and label to QuestionWriter.purgeRecord and then returned.
 */
package com.lorlator.locale;

import com.lorlator.core.RequestContext;
import com.lorlator.db.params.ResultSetExtractor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class SessionRowExtractor implements ResultSetExtractor<Integer> {
    final RequestContext sessionContext;
    final Connection connection;
    final int counterId;
    final String category;
    final String label;

    SessionRowExtractor(
            RequestContext sessionContext,
            Connection connection,
            int counterId,
            String category,
            String label) {
        this.sessionContext = sessionContext;
        this.connection = connection;
        this.counterId = counterId;
        this.category = category;
        this.label = label;
    }

    @Override
    public final Integer extractData(ResultSet resultSet) throws SQLException {
        // An empty result is the only case that draws a new id, so each call either reads an
        // existing id or produces exactly one new one.
        if (!resultSet.next()) {
            final int id = this.sessionContext.getIdGenerator().nextId();
            QuestionWriter
                    .purgeRecord(this.connection, id, this.counterId, this.category, this.label);

            return Integer.valueOf(id);
        }

        // Only column 1 of the first row is read and any further rows are ignored; a SQL NULL
        // there yields 0 through getInt.
        return Integer.valueOf(resultSet.getInt(1));
    }
}
