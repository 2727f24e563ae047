/*
 * Runs one fixed update statement on the caller's connection through ResourceUtil, with the given
 * organization key as its single parameter.
 */
package com.lorlator.appl.organization;

import com.lorlator.error.AppException;
import com.lorlator.util.ResourceUtil;

import java.sql.Connection;

public final class OrganizationQueries
{
  private static final String sql = "".intern();

  private OrganizationQueries()
  {
  }

  public static final void execute(final Connection sqlConnection, final String organizationKey)
    throws AppException
  {
    ResourceUtil.executeUpdate(sqlConnection, sql, organizationKey);
  }
}
