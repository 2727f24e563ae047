/*
 * Turns each catalog result-set row into a CatalogItem and stores it in the target map under the
 * id that CatalogCacheLoader reads from the row. Columns 2 to 4 supply the title, code and active
 * marker, and the title is trimmed before use.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ChRowHandler
implements RowProcessor {
    final Map chById;
    final CatalogCacheLoader keyMapper;

    ChRowHandler(CatalogCacheLoader mapper, Map target) {
        this.keyMapper = mapper;
        this.chById = target;
    }

    @Override
    public final void processRow(ResultSet row) throws SQLException {
        String chid = this.keyMapper.readId(row);
        String chTitle = row.getString(2).trim();
        String chCode = row.getString(3);
        boolean bactive = false;
        if (row.getString(4) != null && row.getString(4).toLowerCase().equals("")) {
            bactive = true;
        }
        // A repeated id replaces the earlier item in the map.
        this.chById.put(chid, new CatalogItem(chid, chTitle, chCode, bactive));
    }
}
