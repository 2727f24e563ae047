/*
 * Wraps one training history as a connection task so that it is imported inside a database
 * connection: perform casts the held object to TrainingHistory, passes it with the owner and the
 * connection to the importer's static importHistory, and returns null.
 */
package com.lorlator.history.importer;

import com.lorlator.db.CheckedConnectionTask;
import com.netdimensions._2010._03.traininghistory.TrainingHistory;

import java.sql.Connection;

class TrainingHistoryTask
  implements CheckedConnectionTask<Object>
{
  TrainingHistoryTask(final TrainingHistoryImporter owner, final Object history)
  {
    this.owner = owner;
    this.history = history;
  }

  @Override
  public final Object perform(Connection connection)
  {
    TrainingHistoryImporter.importHistory(owner, connection, (TrainingHistory)history);
    return null;
  }

  /**
   * Held as Object and cast only in perform, so a value of another type fails there with
   * ClassCastException rather than at construction.
   */
  final Object history;
  final TrainingHistoryImporter owner;
}
