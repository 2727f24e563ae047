/*
 * Turns each result-set row (user id, column key, module label, timestamp, status code) into one
 * cell in a per-user map held in the shared resultsByKey, which the caller supplies and reads
 * back. Column keys are translated through columnKeys before use. Special modules draw on
 * usersByKey for users with no status. A later row for the same user and column replaces the
 * earlier cell.
 */
package com.lorlator.custom.huthwaite.newreports.survey;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CompletionRowProcessor implements RowProcessor {

  final Map resultsByKey;

  final Map usersByKey;
  final Map columnKeys;

  final Locale locale;

  final ReportBuilder builder;

  CompletionRowProcessor(ReportBuilder builder, Map resultsByKey, Map usersByKey, Map columnKeys, Locale locale) {
    this.builder = builder;
    this.resultsByKey = resultsByKey;
    this.usersByKey = usersByKey;
    this.columnKeys = columnKeys;
    this.locale = locale;
  }

  @Override
  public final void processRow(ResultSet rs) throws SQLException {
    ReportBuilder.getFlags();
    String uid = rs.getString(1);
    String colKey = rs.getString(2);
    Module mode = Module.fromLabel(rs.getString(3));
    Timestamp timestamp = rs.getTimestamp(4);
    int statusCode = rs.getInt(5);
    // The first row seen for a user creates that user's map, so the casts and puts below always
    // find one.
    if (resultsByKey.get(uid) == null) {
      resultsByKey.put(uid, new HashMap());
    }
    // This checks the last column read, the status; getInt has already turned a null into 0, so
    // statusCode alone cannot tell "no status" apart.
    if (rs.wasNull()) {
      if (mode.isSpecial()) {
        // For special modules with no status, the cell shows the user's account state, so
        // usersByKey must hold an entry for this uid.
        UserStatus accountState = ((UserEntry) usersByKey.get(uid)).user.getAccountState();
        ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.text(accountState.getLabel(locale)));
      } else {
        ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.EMPTY);
      }
    } else {
      CourseStatus courseStatus = CourseStatus.fromCode(statusCode);
      // Only special modules that are complete or passed show the date; every other status, and
      // every non-special module, shows the localized status message.
      if (mode.isSpecial() && (CourseStatus.isComplete(courseStatus) || CourseStatus.isPassed(courseStatus))) {
        ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.date(timestamp));
      } else {
        ((Map) resultsByKey.get(uid)).put(columnKeys.get(colKey), CellFactory.text(courseStatus
            .getMessage().localize(locale)));
      }
    }
  }

}
