/*
 * Builds an ItemCodeFunction from a result-set row by reading eight columns in order. While a
 * ViewContext is current, it inverts FlagHelper's shared flag once per mapped row.
 */
package com.lorlator.custom.porsche.summary;

import com.lorlator.custom.porsche.transcript.domain.ItemCodeFunction;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

final class SummaryRowMapper implements RowMapper<ItemCodeFunction> {
    @Override
    public ItemCodeFunction mapRow(final ResultSet rs) throws SQLException {
        final AtomicInteger index = new AtomicInteger(1);
        final String first = rs.getString(index.getAndIncrement());
        final String second = rs.getString(index.getAndIncrement());
        final String third = rs.getString(index.getAndIncrement());
        // The flag is read before the constructor runs, so the toggle below inverts the value from
        // before this row.
        final boolean flag = FlagHelper.flag();
        final ItemCodeFunction result = new ItemCodeFunction(
            first,
            second,
            third,
            rs.getInt(index.getAndIncrement()),
            rs.getString(index.getAndIncrement()),
            rs.getInt(index.getAndIncrement()) > 0,
            rs.getString(index.getAndIncrement()),
            rs.getString(index.getAndIncrement())
        );
        // With no current context the flag stays as it is; otherwise mapping two rows restores its
        // starting value.
        if(ViewContext.current() != null) {
            FlagHelper.setFlag(!flag);
        }
        return result;
    }
}
