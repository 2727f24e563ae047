package com.lorlator.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the database statistics: a table of the application's database, its rows (count) and
 * the bytes its data takes (value).
 */
public class DbStatistic {

   public final String name;
   public final long count;
   public final long value;

   public DbStatistic(String name, long count, long value) {
      this.name = name;
      this.count = count;
      this.value = value;
   }

   /** The statistics of the tables of the connection's database, by name. */
   public static List<DbStatistic> load(Connection connection) throws SQLException {
      List<DbStatistic> statistics = new ArrayList<DbStatistic>();
      // DATABASE() limits the rows to the connection's current schema; for InnoDB tables
      // table_rows is an estimate.
      try (PreparedStatement statement = connection.prepareStatement("SELECT table_name, table_rows, data_length"
            + " FROM information_schema.tables WHERE table_schema = DATABASE() ORDER BY table_name");
            ResultSet rs = statement.executeQuery()) {
         while (rs.next()) {
            // A NULL row count or data length is read as 0.
            statistics.add(new DbStatistic(rs.getString(1), rs.getLong(2), rs.getLong(3)));
         }
      }
      return statistics;
   }
}
