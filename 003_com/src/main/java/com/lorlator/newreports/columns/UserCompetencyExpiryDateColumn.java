/*
 * Reads a string from the row, builds a MailTemplate from it and renders the template's expiry
 * date as text with a caller-supplied SimpleDateFormat pattern, or as empty text when there is
 * none.
 */
package com.lorlator.newreports.columns;

import com.lorlator.dao.competency.MailTemplate;
import com.lorlator.newreports.ReportContext;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

class UserCompetencyExpiryDateColumn extends Column {

    private final String dateColumn;
    private final String dateFormat;

    public UserCompetencyExpiryDateColumn(String name, String dateColumn, String dateFormat) {
        super(name);
        this.dateColumn = dateColumn;
        this.dateFormat = dateFormat;
    }

    @Override
    public final CellValue readValue(ResultSet row, ReportContext context) throws SQLException {
        // The dateColumn value is read with getString and handed to MailTemplate, not read with
        // getTimestamp; the date comes only from getExpiryDate.
        String rule = row.getString(dateColumn);
        MailTemplate template = new MailTemplate(rule);
        Timestamp timestamp = template.getExpiryDate();
        String value = "";
        if (timestamp != null) {
            value = new SimpleDateFormat(dateFormat).format(timestamp);
        }
        return CellFactory.textCell(value);
    }
}
