package com.lorlator.appl.user;

import com.lorlator.appl.user.task.Status;
import com.lorlator.util.DateRange;

import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public final class UserRecord
{
   public Status status = Status.UNKNOWN;

   public DateRange<Timestamp> lastChanged = DateRange.empty();

   public String label = null;

   public String note = null;

   public String extra = null;

   public String detail = null;

   public List<String> tags = null;

   public List<String> aliases = null;

   public String userId = null;

   /** The type of the login adapter the user signs in with. */
   public String adapterType = null;

   /** What the adapter checks a login against: the stored password. */
   public String credential = null;

   /** The login record of the user of the given login name, absent where there is none. */
   public static Optional<UserRecord> find(Connection connection, String username)
   {
      try (PreparedStatement ps = connection.prepareStatement("SELECT user_id, auth_method, password FROM users WHERE login_name = ?"))
      {
         ps.setString(1, username);
         try (ResultSet rs = ps.executeQuery())
         {
            if (!rs.next())
               return Optional.absent();
            UserRecord record = new UserRecord();
            record.userId = rs.getString(1);
            record.adapterType = rs.getString(2);
            record.credential = rs.getString(3);
            return Optional.of(record);
         }
      }
      catch (SQLException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
