/*
 * Builds attribute definitions from result-set rows where one definition can span several rows,
 * one per option. The AttributeCacheLoader reads the id, column 2 holds the code, and columns 3 to
 * 5 hold an optional option's value, label and metadata. Rows sharing an id add their options to
 * the same AttributeDefinition in the target map.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.user.AttributeDefinition;
import com.lorlator.appl.user.AttributeOption;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.Validate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class UserRowHandler
implements RowProcessor {
    final Map results;
    final AttributeCacheLoader rowMapper;

    UserRowHandler(AttributeCacheLoader mapper, Map target) {
        this.rowMapper = mapper;
        this.results = target;
    }

    @Override
    public final void processRow(ResultSet row) throws SQLException {
        boolean testCacheDisabled = CacheableRecord.isCacheDisabled();
        Integer oid = this.rowMapper.readId(row);
        String code = row.getString(2).trim();
        AttributeDefinition def = new AttributeDefinition(oid, code);
        // A later row for a known id reuses the stored definition. The one just built is
        // discarded, along with this row's code.
        if (this.results.containsKey(oid)) {
            def = (AttributeDefinition)this.results.get(oid);
            if (!testCacheDisabled) {
                this.results.put(oid, def);
            }
        } else {
            this.results.put(oid, def);
        }
        String value = row.getString(3);
        // A null option value means this row carries no option, so only the definition is
        // recorded.
        if (value == null) {
            return;
        }
        String label = row.getString(4).trim();
        // Blank metadata is normalized to an empty string, and the option value is trimmed when
        // the option is built.
        String metadata = Validate.isBlank(row.getString(5)) ? "" : row.getString(5);
        AttributeOption option = new AttributeOption(value.trim(), label, metadata);
        def.addOption(option);
    }
}
