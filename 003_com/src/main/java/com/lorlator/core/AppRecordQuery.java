/*
 * Database task that fetches one record entry through the record mapper, keyed by a string fixed
 * once when the class loads. The context manager it holds is never read by perform.
 */
package com.lorlator.core;

import com.lorlator.appl.record.RecordEntry;
import com.lorlator.dao.appl.rowmap.RecordMapper;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

class AppRecordQuery
  implements CheckedConnectionTask<RecordEntry>
{
  final ContextManager core;
  /**
   * Computed once in the static block below and interned, so every query from this class uses the
   * same key instance.
   */
  private static final String lookupKey;

  static
  {
    char[] k = "".toCharArray();
    int m = 0;
    // XOR each character with the seed and a key that rotates every seven positions
    do
    {
      int n;
      switch (m % 7)
      {
        case 0:
          n = 92;
          break;
        case 1:
          n = 118;
          break;
        case 2:
          n = 188;
          break;
        case 3:
          n = 165;
          break;
        case 4:
          n = 162;
          break;
        case 5:
          n = 246;
          break;
        default:
          n = 119;
          break;
      }
      k[m] = ((char)(k[m] ^ (248 ^ n)));
      m++;
    }
    while (m < k.length);
    lookupKey = new String(k).intern();
  }

  AppRecordQuery(ContextManager core) { this.core = core; }

  @Override
  public RecordEntry perform(Connection connection) throws Exception
  {
    // The supplied connection is passed straight through; this method neither opens nor closes it.
    return RecordMapper.fetch(connection, lookupKey);
  }
}
