package com.lorlator.appl.user;

import com.lorlator.appl.user.task.Status;
import com.lorlator.util.DateRange;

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
}
