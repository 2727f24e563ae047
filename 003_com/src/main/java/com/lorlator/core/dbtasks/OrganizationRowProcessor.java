/*
 * For each result-set row, sets the first column as the id on one shared ColumnMapperFactory, then
 * applies it with the held connection.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.organization.ColumnMapperFactory;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class OrganizationRowProcessor implements RowProcessor
{

    OrganizationRowProcessor( OrganizationTask cp, ColumnMapperFactory a, Connection con )
    {
        this.owner=cp;
        this.organization=a;
        this.connection=con;
    }

    @Override
    public void processRow(ResultSet rset) throws SQLException
    {
        final String id=rset.getString(1);
        // The same factory is reused for every row, so setId must come before apply, and each row
        // overwrites the previous id.
        organization.setId(id);
        organization.apply(connection);
    }

   final ColumnMapperFactory organization;
   final Connection connection;
   final OrganizationTask owner;}
