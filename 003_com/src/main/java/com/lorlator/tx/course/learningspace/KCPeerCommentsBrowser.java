/*
 * Renders the knowledge-center peer comments page with the fixed VIEW of PeerCommentsView. When
 * the class loads, the public constant peerCommentsKey is set by rewriting a character array in
 * place and interning the resulting string.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.PeerCommentsPage;
import com.lorlator.appl.course.delivery.PeerCommentsView;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCPeerCommentsBrowser implements Transaction
{
  /**
   * Given its only value from the interned buffer as the static initializer finishes.
   */
  public static final String peerCommentsKey;

  // Decodes the obfuscated string constant at class load.
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int limit = length;
    char[] buffer = chars;
    // XORed with a position-dependent mask into each character; because it is nonzero, each pass
    // of the inner loop handles one character.
    int seed = 14;
    int state;
    // State 0 transforms one character and state 1 decides whether to stop; the array length alone
    // chooses the starting state.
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
          // The mask cycles with period 7; at position 1, 1 % 7 = 1 selects 177, so the character
          // is XORed with 14 ^ 177 = 191.
          switch (index % 7)
          {
            case 0:
              mask = 144;
              break;
            case 1:
              mask = 177;
              break;
            case 2:
              mask = 53;
              break;
            case 3:
              mask = 104;
              break;
            case 4:
              mask = 26;
              break;
            case 5:
              mask = 195;
              break;
            default:
              mask = 194;
              break;
          }
          // The result is stored back at the same index, so the array is rewritten in place.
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
      // When index reaches the array length, all characters are transformed, so the buffer is
      // interned into the constant and the loop exits.
      if (remaining <= index)
      {
        String decoded = new String(buffer).intern();
        int finalLimit = limit;
        peerCommentsKey = decoded;
        String cachedKey = KCPeerCommentsBrowser.peerCommentsKey;
        break;
      }
      state = 0;
    }
  }

  @Override
  public final void execute(TransactionContext childContext)
  {
    PeerCommentsPage pc = new PeerCommentsPage(childContext, AppArea.KNOWLEDGE_CENTER);
    PeerCommentsView.VIEW.render(pc);
  }
}
