/*
 * Connection task that runs one script read from a Reader against the given JDBC connection. It
 * builds a ScriptRunner from the ScriptJob's source, sink, locale, resources, context, name and
 * group, with a ScriptHandler for the e-signature looked up by the job name, then runs it with the
 * job's delimiter. Afterwards it logs an info line built from the job's index and count.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import java.io.Reader;
import java.sql.Connection;

class ScriptExecutor
  implements CheckedConnectionTask<Connection>
{
  final ScriptJob job;
  final Reader input;
  /**
   * Format pattern filled with the job's index then its count; built once when the class
   * initializes.
   */
  private static final String infoFormat;

  // decodes the obfuscated format string
  static
  {
    char[] chars = "".toCharArray();
    int index = 0;
    do
    {
      int key;
      // The key repeats every seven characters: index 7 reuses case 0 and index 13 falls to the
      // default.
      switch (index % 7)
      {
        case 0:
          key = 8;
          break;
        case 1:
          key = 138;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 245;
          break;
        case 4:
          key = 189;
          break;
        case 5:
          key = 241;
          break;
        default:
          key = 121;
          break;
      }
      // Each char is XORed with 132 combined with that key, and the cast keeps the result within
      // 16 bits.
      chars[index] = (char) (chars[index] ^ (132 ^ key));
      index++;
    }
    while (index < chars.length);
    infoFormat = new String(chars).intern();
  }

  ScriptExecutor(final ScriptJob job, final Reader input)
  {
    this.job = job;
    this.input = input;
  }

  @Override
  public final Connection perform(final Connection connection) throws Exception
  {
    new com.lorlator.cache2.ScriptRunner("", new ScriptHandler(
      com.lorlator.appl.esignature.ESignature.lookup(ScriptJob.getName(job))),
      ScriptJob.newSource(job),
      ScriptJob.newSink(job), ScriptJob.getLocale(job), connection, null,
      ScriptJob.getResources(job), ScriptJob.getContext(job),
      ScriptJob.getName(job),
      ScriptJob.getGroup(job)).run(ScriptJob.getDelimiter(job), input);
    // Reached only when run returns normally; if the runner throws, nothing is logged and the
    // exception leaves perform.
    BaseLogger.getDefaultLogger().log(LogLevel.INFO,
      String.format(ScriptExecutor.infoFormat, ScriptJob.getIndex(job),
        ScriptJob.getCount(job)));
    // The connection is not handed back; callers always get null.
    return null;
  }
}
