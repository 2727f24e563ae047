package com.lorlator.appl.user;

import com.lorlator.appl.user.UserStatusHolder.EmploymentStatus;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.List;

public final class UserProfile
{
  public EmploymentStatus kind        = EmploymentStatus.UNKNOWN;
  public Range<Timestamp> lastUpdated = Range.empty();
  public String           userName    = null;
  public String           displayName = null;
  public String           email       = null;
  public String           phone       = null;
  public List<String>     roles       = null;
  public List<String>     groups      = null;
}
