/*
 * Maps one result row to an ApplicationSummary from eight positional columns and turns the integer
 * pin number into a flag. When no ViewContext is current, it also replaces ConfigSupport's shared
 * values.
 */
package com.lorlator.custom.porsche.data.config;

import com.lorlator.db.RowMapper;
import com.lorlator.custom.porsche.request.ApplicationSummary;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ConfigRowMapper implements RowMapper<ApplicationSummary> {

    @Override
    public final ApplicationSummary mapRow(ResultSet rs) throws SQLException {
        String[] values = ConfigSupport.getValues();
        int idx = 1;
        String borNo = rs.getString(idx++);
        String borName = rs.getString(idx++);
        String submitUname = rs.getString(idx++);
        int submitUserDirectoryId = rs.getInt(idx++);
        String submitUid = rs.getString(idx++);
        // getInt returns 0 for SQL NULL, so a null pin number and any value of zero or below both
        // pass false as the pin flag.
        int pinNo = rs.getInt(idx++);
        String pinCode = rs.getString(idx++);
        String pinBib = rs.getString(idx++);
        ApplicationSummary summary = new ApplicationSummary(borNo,
                borName,
                submitUname,
                submitUserDirectoryId,
                submitUid,
                pinNo > 0,
                pinCode,
                pinBib);
        // The summary is already built, so replacing the values with a fresh five-element array of
        // nulls does not change this row's result.
        if (ViewContext.current() == null) {
            ConfigSupport.setValues(new String[5]);
        }
        return summary;
    }
}
