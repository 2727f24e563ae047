/*
 * Renders a query result as one feature block in a shared StringBuilder: a header, one value entry
 * per row, then a footer. The first row decides the feature type and whether anything is written.
 */
package com.lorlator.scoring.transcript;

import com.lorlator.db.params.ResultSetExtractor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

class TranscriptExtractor implements ResultSetExtractor<Object> {

    /**
     * Appended to in place; extractData itself always returns null.
     */
    final StringBuilder output;
    final ResourceBundle messages;
    /**
     * Only its emptiness affects the header, while every value write gets the whole map.
     */
    final Map options;
    final TranscriptContext context;

    TranscriptExtractor(
            TranscriptContext cdtctx,
            StringBuilder output,
            ResourceBundle messages,
            Map options
            ) {
        this.context = cdtctx;
        this.output = output;
        this.messages = messages;
        this.options = options;
    }

    @Override
    public final Object extractData(ResultSet rs) throws SQLException {
        // An empty result set writes nothing, not even a header or footer.
        if (rs.next()) {
            String itemFeatId = rs.getString(1);
            String name = rs.getString(2);
            String value = rs.getString(3);
            // Nothing is written for boolean features when the context suppresses them
            if (TranscriptFeature.isBooleanFeature(itemFeatId)
                    && context.suppressBooleanFeatures) {
                return null;
            }

            // Later rows reuse this feature even if their id differs from the first row's.
            TranscriptFeature feat = TranscriptFeature.create(itemFeatId, name);
            feat.writeHeader(
                    output,
                    messages,
                    !options.isEmpty());

            feat.writeValue(output,
                    messages,
                    itemFeatId,
                    name,
                    value,
                    options);

            while (rs.next()) {
                itemFeatId = rs.getString(1);
                name = rs.getString(2);
                value = rs.getString(3);

                // Write each remaining row's value
                feat.writeValue(output,
                        messages,
                        itemFeatId,
                        name,
                        value,
                        options);
            }

            // Reached only after a header, so header and footer always come in pairs.
            feat.writeFooter(output);
        }
        return null;
    }

}
