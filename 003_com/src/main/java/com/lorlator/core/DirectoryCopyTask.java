/*
 * Runnable that copies a directory from the servlet context into the target File given at
 * construction; the source is named by a key fixed at class load. Checked IO failures are rethrown
 * unchecked so the task fits the UncheckedRunnable contract.
 */
package com.lorlator.core;

import com.lorlator.servlet.Servlets;
import com.lorlator.util.callable.UncheckedRunnable;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

class DirectoryCopyTask
  implements UncheckedRunnable
{
  final ServletContext servletContext;
  final File directory;
  final ContextManager core;
  /**
   * Source path inside the servlet context, built once in the static block and interned.
   */
  private static final String lookupKey;

  static
  {
    char[] k = "".toCharArray();
    int i5 = 0;
    // XOR each character with the seed and a key that rotates every seven positions
    do
    {
      int i6;
      switch (i5 % 7)
      {
        case 0:
          i6 = 217;
          break;
        case 1:
          i6 = 229;
          break;
        case 2:
          i6 = 148;
          break;
        case 3:
          i6 = 52;
          break;
        case 4:
          i6 = 215;
          break;
        case 5:
          i6 = 56;
          break;
        default:
          i6 = 189;
          break;
      }
      k[i5] = ((char)(k[i5] ^ (183 ^ i6)));
      i5++;
    }
    while (i5 < k.length);
    lookupKey = new String(k).intern();
  }

  DirectoryCopyTask(ContextManager core, ServletContext servletContext, File directory) { this.core = core;this.servletContext = servletContext;this.directory = directory; }

  @Override
  public final void run()
  {
    try {
      Servlets.copyDirectory(this.servletContext, lookupKey, this.directory);
    } catch (IOException e) {
      // Wrapping keeps the original IOException as the cause for whoever runs the task.
      throw new RuntimeException(e);
    }
  }
}
