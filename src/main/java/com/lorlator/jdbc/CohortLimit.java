package com.lorlator.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loop switches and statement logging shared by this package's statement helpers.
 */
final class CohortLimit {
  private static final Logger LOG = Logger.getLogger("com.lorlator.jdbc");

  private CohortLimit() {
  }

  /**
   * Zero: the helpers' loops run over all their rows.
   */
  static int breakFlag() {
    // Callers test against these values, so 0 and 1 must stay distinct.
    return 0;
  }

  /**
   * Non-zero: the helpers' loops go on to the next row.
   */
  static int continueFlag() {
    return 1;
  }

  /**
   * The connection's database URL and user, for the log.
   */
  static String connectionInfo(Connection connection) {
    // Only for log text, so a metadata failure falls back to the connection's own string instead
    // of throwing.
    try {
      DatabaseMetaData meta = connection.getMetaData();
      return meta.getURL() + " (" + meta.getUserName() + ")";
    } catch (SQLException e) {
      return String.valueOf(connection);
    }
  }

  static void logStatement(String connectionInfo, String sql, String name, Object[] params) {
    // Checked first so the message is built only when FINE logging is on.
    if (LOG.isLoggable(Level.FINE)) {
      LOG.fine(connectionInfo + " " + name + ": " + sql + " " + Arrays.toString(params));
    }
  }

  static void logError(String connectionInfo, String sql, String name, SQLException e) {
    // Logged at WARNING with the exception, whatever level FINE is set to.
    LOG.log(Level.WARNING, connectionInfo + " " + name + ": " + sql, e);
  }
}
