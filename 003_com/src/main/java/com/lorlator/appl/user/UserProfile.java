package com.lorlator.appl.user;

import com.lorlator.appl.user.task.Status;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.List;

public final class UserProfile
{
  public Status           kind        = Status.UNKNOWN;
  public Range<Timestamp> lastUpdated = Range.empty();
  public String           userName    = null;
  public String           displayName = null;
  public String           email       = null;
  public String           phone       = null;
  public List<String>     roles       = null;
  public List<String>     groups      = null;
}
