/*
 * Builds an ApplicationRecord from the row the ResultSet is currently on, copying columns one to
 * five as strings.
 */
package com.lorlator.dao.appl.rowmap;

import com.lorlator.appl.record.ApplicationRecord;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ApplicationRowMapper implements RowMapper<ApplicationRecord> {

    @Override
    public final ApplicationRecord mapRow( ResultSet resultSet ) throws SQLException {
        final ApplicationRecord application = new ApplicationRecord();
        // JDBC column indexes start at 1, so the query's first five select columns must appear in
        // the order these setters expect.
        application.setFirstColumn( resultSet.getString( 1 ) );
        application.setSecondColumn(  resultSet.getString( 2 ) );
        application.setThirdColumn( resultSet.getString( 3 ) );
        application.setFourthColumn( resultSet.getString( 4 ) );
        application.setFifthColumn( resultSet.getString( 5 ) );

        return application;
    }
}
