package com.lorlator.db.params;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Extractor adapter for the exposed row extractor */
final class ResultSetExtractorAdapter implements ResultSetHandler {
    /** Delegated extraction */
    final ResultSetExtractor extractor;
    /** Construct the adapter
     * @param adapted the extractor to run
     */
    ResultSetExtractorAdapter(ResultSetExtractor adapted) {
        this.extractor = adapted;
    }
    /** Extract any data */
    @Override
    public Object extractData(ResultSet rs) throws SQLException {
        return extractor.extractData(new InternedResultSet(rs));
    }
}
