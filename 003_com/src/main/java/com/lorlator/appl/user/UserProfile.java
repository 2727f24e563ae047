/*
 * Holds one user's profile as public mutable fields, filled in after construction through create
 * or load. load also keeps a JDBC connection that getTranscriptCache later hands to
 * PersonTranscriptMapping to read transcript records for the stored user name, so a profile needs
 * load, not just create, to have a connection. Organization data sits in a nested holder created
 * with the profile.
 */
package com.lorlator.appl.user;

import com.lorlator.appl.user.task.Status;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserProfile
{
  /**
   * Starts as UNKNOWN and lastUpdated as an empty range; the remaining fields stay null until
   * assigned.
   */
  public Status           kind        = Status.UNKNOWN;
  public Range<Timestamp> lastUpdated = Range.empty();
  public String           userName    = null;
  public String           displayName = null;
  public String           email       = null;
  public String           phone       = null;
  public List<String>     roles       = null;
  public List<String>     groups      = null;
  public Set<Integer>     roleIds     = null;
  public String           acceptedTerms = null;
  /**
   * Final, so callers change this one holder through getOrganizationData instead of replacing it.
   */
  private final OrganizationData organizationData = new OrganizationData();

  /** The profile of the user of the given name, its other details not loaded yet. */
  public static UserProfile create(String userName)
  {
    UserProfile profile = new UserProfile();
    profile.userName = userName;
    return profile;
  }

  public String getUsername()
  {
    return userName;
  }

  public OrganizationData getOrganizationData()
  {
    return organizationData;
  }

  public void setRoleIds(Set<Integer> roleIds)
  {
    this.roleIds = roleIds;
  }

  public void setAcceptedTerms(String acceptedTerms)
  {
    this.acceptedTerms = acceptedTerms;
  }

  public void setGroupIds(List<String> groupIds)
  {
    // Group ids go into the groups field.
    this.groups = groupIds;
  }

  /** The organizations of the user: organization id to organization name. */
  public static final class OrganizationData
  {
    /**
     * Null until setOrganizationMap runs, which stores the reference it is given.
     */
    private Map<String, String> organizationMap = null;

    public Map<String, String> getOrganizationMap()
    {
      return organizationMap;
    }

    public void setOrganizationMap(Map<String, String> organizationMap)
    {
      this.organizationMap = organizationMap;
    }
  }

  private java.sql.Connection connection;

  /** The profile of the user of that id, whose transcript records are read on the connection. */
  public static UserProfile load(com.lorlator.core.ContextManager context, java.sql.Connection connection, String userName)
  {
    UserProfile profile = create(userName);
    profile.connection = connection;
    return profile;
  }

  /** The user's transcript records. */
  public com.lorlator.dao.transcript.PersonTranscriptMapping getTranscriptCache(com.lorlator.core.ContextManager context, java.util.Locale locale)
  {
    // Builds a new mapping on each call with the connection saved by load; for a profile made by
    // create that field is null.
    return new com.lorlator.dao.transcript.PersonTranscriptMapping(context, connection).load(userName);
  }
}
