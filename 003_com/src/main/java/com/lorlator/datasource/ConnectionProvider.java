/*
 * A DataSource that also hands out connections per object and takes them back.
 */
package com.lorlator.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

public interface ConnectionProvider extends DataSource {

  public Connection acquire(Object obj);
  public void       release(Connection connection);
}
