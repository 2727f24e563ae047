/*
 * Renders one transcript table from a query result into the shared StringBuilder, reading serial,
 * name and status from columns 1 to 3. The first row decides whether any output happens. If it
 * does, that row picks the TranscriptBlock, then the header, every row in result order and the
 * footer are written.
 */
package com.lorlator.training.transcript;

import com.lorlator.db.params.ResultSetExtractor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

class TranscriptExtractor implements ResultSetExtractor<Object> {
    final StringBuilder out;
    final ResourceBundle messages;
    final Map options;
    final TranscriptContext owner;

    TranscriptExtractor(final TranscriptContext owner, final StringBuilder out,
            final ResourceBundle messages, final Map options) {
        this.owner = owner;
        this.out = out;
        this.messages = messages;
        this.options = options;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object extractData(final ResultSet result) throws SQLException {
        String[] names = ApprovalStatus.getNames();
        StringBuilder out = this.out;
        ResourceBundle messages = this.messages;
        Map options = this.options;
        String sn;
        String name;
        String status;
        // An empty result returns before a block exists, so it writes neither header nor footer.
        if (!result.next()) {
            return null;

        } else {
            sn = result.getString(1);
            name = result.getString(2);
            status = result.getString(3);

            // Only the first row is tested for hiding. When it is hidden and the owner excludes
            // hidden rows, the whole result is skipped, while later hidden rows are written.
            if (TranscriptBlock.isHidden(sn) && owner.excludeHidden) {
                return null;
            }
        }

        TranscriptBlock block = TranscriptBlock.create(sn, name);

        // The header flag is true whenever options has any entry.
        block.writeHeader(out, messages, !options.isEmpty());
        block.writeRow(out, messages, sn, name, status, options);

        while (result.next()) {
            sn = result.getString(1);
            name = result.getString(2);
            status = result.getString(3);

            block.writeRow(out, messages, sn, name, status, options);

            if (names != null) {
                continue;
            }
        }
        block.writeFooter(out);

        // All output goes through out, so the return value carries nothing.
        return null;
    }
}
