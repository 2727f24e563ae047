/*
 * Loads the report items of one source, passing the source's id and a filter that holds only the
 * Skillsoft service type to a DAO on the supplied connection.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.dao.skillsoft.ReportDao;

import java.sql.Connection;
import java.util.List;

class ListLoadTask implements ConnectionCallback<List<ReportItem>>
{
  final ReportSource source;
  
  ListLoadTask(ReportSource source)
  {
    this.source = source;
  }
  
  @Override
  public final List<ReportItem> perform(Connection connection) throws Exception {
    ReportDao dao = new ReportDao(connection);
    return dao.findReports(this.source.id, new ServiceType[] { ServiceType.Skillsoft });
  }
}
