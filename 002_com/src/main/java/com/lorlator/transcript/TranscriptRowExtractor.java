/*
 * Writes the rows of a query result into a shared StringBuilder, framed by a header and footer
 * from a TranscriptEntry built from the first row. Columns 1 to 3 are read as student id, session
 * code and course code. With no instance tag, every row is written.
 */
package com.lorlator.transcript;

import com.lorlator.database.ResultSetExtractor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

class TranscriptRowExtractor implements ResultSetExtractor<Object> {
    final StringBuilder output;
    final ResourceBundle bundle;
    final Map params;

    final TranscriptSession owner;

    TranscriptRowExtractor(TranscriptSession owner, StringBuilder output, ResourceBundle bundle, Map params) {
        this.owner = owner;
        this.output = output;
        this.bundle = bundle;
        this.params = params;
    }

    /**
     * Always returns null; the result goes into output.
     */
    @Override
    public final Object extractData(ResultSet rs) throws SQLException {
        String instanceTag = ExportOptions.getInstanceTag();
        if (rs.next()) {
            String currentStuIid = rs.getString(1);
            String currentSesCd = rs.getString(2);
            String currentCrsCd = rs.getString(3);
            // Only the first row's student is checked, and later rows are appended without this
            // check.
            if (TranscriptEntry.isFiltered(currentStuIid)) {
                if (owner.applyFilter) {
                    return null;
                }
            }
            TranscriptEntry entry =
                    TranscriptEntry.create(currentStuIid, currentSesCd);
            // The header flag is true whenever params holds any entry.
            entry.appendHeader(output, bundle, !params.isEmpty());
            entry.appendRow(output, bundle, currentStuIid, currentSesCd, currentCrsCd, params);

            // with an instance tag set, at most one further row is appended
            boolean hasNext = true;
            // This second row is read whether or not a tag is set, so with a tag a five-row result
            // writes rows 1 and 2.
            if (rs.next()) {
                String nextStuIid = rs.getString(1);
                String nextSesCd = rs.getString(2);
                String nextCrsCd = rs.getString(3);
                entry.appendRow(output, bundle, nextStuIid, nextSesCd, nextCrsCd, params);
            } else {
                hasNext = false;
            }
            while (hasNext && instanceTag == null) {
                if (rs.next()) {
                    String nextStuIid = rs.getString(1);
                    String nextSesCd = rs.getString(2);
                    String nextCrsCd = rs.getString(3);
                    entry.appendRow(output, bundle, nextStuIid, nextSesCd, nextCrsCd, params);
                } else {
                    hasNext = false;
                }
            }
            // An empty result writes no header or footer.
            entry.appendFooter(output);
        }
        return null;
    }
}
