package com.lorlator.dao;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

class PairRowMapper implements RowMapper
{
    final ResultMapper delegate;
    
    PairRowMapper(final ResultMapper delegate)
    {
        this.delegate = delegate;
    }
    
    /**
     * Pairs the value of the last column with the row mapped by the delegate.
     */
    @Override
    public Pair mapRow(final ResultSet rs) throws SQLException
    {
        return Pair.of(rs.getString(rs.getMetaData().getColumnCount()), delegate.rowMapper().mapRow(rs));
    }
}
