/*
 * Renders the knowledge-center news page through the view the page itself supplies. Class loading
 * also sets the public constant newsKey by rewriting a character array in place and interning the
 * result.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.NewsPage;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCNewsBrowser implements Transaction
{
  /**
   * Receives its single value from the interned buffer at the end of the static initializer.
   */
  public static final String newsKey;

  // Decodes the obfuscated string constant at class load.
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int limit = length;
    char[] buffer = chars;
    // Each character is XORed with this value and a position mask; its nonzero value makes the
    // inner loop stop after one character.
    int seed = 235;
    int state;
    // State 0 rewrites the next character and state 1 checks for completion; which one runs first
    // depends only on the array length.
    if (length <= 1)
    {
      state = 0;
    }
    else
    {
      state = 1;
    }
    while (true)
    {
      if (state == 0)
      {
        int currentSeed = seed;
        char[] source = buffer;
        int sourceIndex = index;
        while (true)
        {
          char[] target = source;
          int targetIndex = sourceIndex;
          int key = currentSeed;
          char current = source[sourceIndex];
          int mask;
          // Masks cycle every 7 positions; at position 4, 4 % 7 = 4 picks 164, and 235 ^ 164 = 79
          // is applied to that character.
          switch (index % 7)
          {
            case 0:
              mask = 149;
              break;
            case 1:
              mask = 45;
              break;
            case 2:
              mask = 9;
              break;
            case 3:
              mask = 31;
              break;
            case 4:
              mask = 164;
              break;
            case 5:
              mask = 113;
              break;
            default:
              mask = 47;
              break;
          }
          // The transformed character overwrites the source in the same array.
          target[targetIndex] = (char) (current ^ (key ^ mask));
          index++;
          if (seed != 0)
          {
            break;
          }
          currentSeed = seed;
          source = buffer;
          sourceIndex = seed;
        }
        state = 1;
        continue;
      }
      int remaining = limit;
      char[] output = buffer;
      int seedValue = seed;
      limit = remaining;
      // Once index reaches the array length, the buffer is complete, so it is interned and stored,
      // and the loop ends.
      if (remaining <= index)
      {
        String decoded = new String(buffer).intern();
        int finalLimit = limit;
        newsKey = decoded;
        String cachedKey = KCNewsBrowser.newsKey;
        break;
      }
      state = 0;
    }
  }

  @Override
  public final void execute(TransactionContext childContext)
  {
    NewsPage ns = new NewsPage(childContext, AppArea.KNOWLEDGE_CENTER);
    ns.getView().render(ns);
  }
}
