/*
 * Removes one stored report record, by the id given at construction, through a ReportDao bound to
 * the supplied connection; it returns null, since only the deletion matters.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.dao.skillsoft.ReportDao;

import java.sql.Connection;

class DeleteTask implements ConnectionCallback<Object>
{
  final int id;
  final SyncManager owner;
  
  DeleteTask(SyncManager owner, int id)
  {
    this.owner = owner;this.id = id;
  }
  
  @Override
  public final Object perform(Connection connection) throws Exception {
    ReportDao dao = new ReportDao(connection);
    dao.delete(this.id);
    return null;
  }
}
