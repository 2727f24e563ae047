/*
 * Connection task that runs one template script read from a Reader against the given JDBC
 * connection. It builds a ScriptRunner from the TextReaderLoader's source, sink, locale,
 * resources, context, name and group, with a TemplateHandler for the e-signature looked up by the
 * loader name, then runs it with the loader's delimiter. Afterwards it logs an info line built
 * from the loader's index and count.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import java.io.Reader;
import java.sql.Connection;

class TemplateScriptExecutor
  implements CheckedConnectionTask<Connection>
{
  final TextReaderLoader job;
  final Reader input;
  /**
   * Format pattern filled with the loader's index then its count; built once when the class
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
          key = 102;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 212;
          break;
        case 4:
          key = 85;
          break;
        case 5:
          key = 181;
          break;
        default:
          key = 215;
          break;
      }
      // Each char is XORed with 245 combined with that key, and the cast keeps the result within
      // 16 bits.
      chars[index] = (char) (chars[index] ^ (245 ^ key));
      index++;
    }
    while (index < chars.length);
    infoFormat = new String(chars).intern();
  }

  TemplateScriptExecutor(final TextReaderLoader job, final Reader input)
  {
    this.job = job;
    this.input = input;
  }

  @Override
  public final Connection perform(final Connection connection) throws Exception
  {
    new com.lorlator.cache2.ScriptRunner("", new TemplateHandler(
      com.lorlator.appl.esignature.ESignature.lookup(TextReaderLoader.getName(job))),
      TextReaderLoader.newSource(job),
      TextReaderLoader.newSink(job), TextReaderLoader.getLocale(job), connection, null,
      TextReaderLoader.getResources(job), TextReaderLoader.getContext(job),
      TextReaderLoader.getName(job),
      TextReaderLoader.getGroup(job)).run(TextReaderLoader.getDelimiter(job), input);
    // Reached only when run returns normally; if the runner throws, nothing is logged and the
    // exception leaves perform.
    BaseLogger.getDefaultLogger().log(LogLevel.INFO,
      String.format(TemplateScriptExecutor.infoFormat, TextReaderLoader.getIndex(job),
        TextReaderLoader.getCount(job)));
    // The connection is not handed back; callers always get null.
    return null;
  }
}
