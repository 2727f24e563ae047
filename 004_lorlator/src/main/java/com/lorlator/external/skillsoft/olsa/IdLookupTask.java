/*
 * Looks up the stored id for one course reference through a ReportDao on the supplied connection
 * and returns the result of findId unchanged.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.dao.skillsoft.ReportDao;

import java.sql.Connection;

class IdLookupTask implements ConnectionCallback<Integer>
{
  final SyncManager manager;
  final CourseRef key;
  
  IdLookupTask(SyncManager manager, CourseRef key)
  {
    this.manager = manager;
    this.key = key;
  }
  
  @Override
  public final Integer perform(Connection connection) {
    ReportDao dao = new ReportDao(connection);
    return dao.findId(this.key);
  }
}
