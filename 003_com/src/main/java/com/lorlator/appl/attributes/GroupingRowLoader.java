/*
 * Groups six-column rows by trimmed name into CatalogEntry objects in a caller-supplied map,
 * collecting column 6 as tags. With null PageLookup flags, a repeated name only gains a tag and,
 * if its code is still blank, a code; otherwise each row puts a fresh entry over the earlier one.
 */
package com.lorlator.appl.attributes;

import com.google.common.collect.Lists;
import com.lorlator.appl.attributes.scope.AttributeType;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class GroupingRowLoader implements RowProcessor {
	
	final Map rowsByKey;

    GroupingRowLoader(final Map map) {
        this.rowsByKey = map;
    }

    @Override
    public void processRow(final ResultSet resultSet) throws SQLException {
    	String[] flags = PageLookup.getFlags();

        // Trimming makes names that differ only in surrounding spaces share one entry; a null
        // column 1 throws NullPointerException.
        String name = resultSet.getString(1).trim();
        
        if (this.rowsByKey.containsKey(name)) {
        	
        	String code = resultSet.getString(5);
           // Fill in the code only when the existing entry has none yet
           if (StringUtils.isBlank(((CatalogEntry)this.rowsByKey.get(name)).code) && StringUtils.isNotBlank(code)) {
                 ((CatalogEntry)this.rowsByKey.get(name)).code = code;
           }
                            
           if (flags == null) {
               ((CatalogEntry)this.rowsByKey.get(name)).tags.add(resultSet.getString(6));
               return;
           }
        }
        
        AttributeType scope = SegmentStrategyFactory.fromId(resultSet.getInt(2));
        AttributeCategory segmentType = AttributeCategory.fromId(resultSet.getInt(3));
        CatalogEntry record = new CatalogEntry(name, scope, segmentType);
        record.timestamp = resultSet.getTimestamp(4);
        record.code = resultSet.getString(5);
        // Each new entry starts its own tag list, so a replacement drops tags gathered for the
        // earlier entry under that name.
        record.tags = Lists.newArrayList();
        this.rowsByKey.put(name, record);
        ((CatalogEntry)this.rowsByKey.get(name)).tags.add(resultSet.getString(6));
    }
}
