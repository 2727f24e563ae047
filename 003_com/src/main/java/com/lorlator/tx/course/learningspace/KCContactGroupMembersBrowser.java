/*
 * Lists the members of the user's learning group in the knowledge-center area by building a
 * contact list page for that contact type and rendering it with the learning-group users view.
 * Loading the class also sets the public constant contactGroupMembersKey, by transforming a
 * character array in place and interning the result.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.course.delivery.ContactListPage;
import com.lorlator.appl.course.delivery.ContactType;
import com.lorlator.appl.course.delivery.ContactViewType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public class KCContactGroupMembersBrowser implements Transaction
{
  /**
   * Assigned once, at the end of the static initializer, from the interned transformed buffer.
   */
  public static final String contactGroupMembersKey;

  // Decodes the obfuscated string constant at class load.
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    int limit = length;
    char[] buffer = chars;
    // Combined by XOR with the per-position mask for each character; because it is nonzero, the
    // inner loop below handles exactly one character per pass.
    int seed = 84;
    int state;
    // State 0 transforms one character and state 1 checks whether the whole array is done; only
    // the array length chooses the starting state.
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
          // Masks repeat every 7 positions, so positions 0 and 7 both use 158; at position 9, 9 %
          // 7 = 2 selects 32, and the character is XORed with 84 ^ 32 = 116.
          switch (index % 7)
          {
            case 0:
              mask = 158;
              break;
            case 1:
              mask = 36;
              break;
            case 2:
              mask = 32;
              break;
            case 3:
              mask = 160;
              break;
            case 4:
              mask = 25;
              break;
            case 5:
              mask = 143;
              break;
            default:
              mask = 129;
              break;
          }
          // The result is written back into the same array, so the buffer holds transformed and
          // untransformed characters until the loop ends.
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
      // When index reaches the array length, every character has been transformed, so the buffer
      // becomes an interned string and the loop stops.
      if (remaining <= index)
      {
        String decoded = new String(buffer).intern();
        int finalLimit = limit;
        contactGroupMembersKey = decoded;
        String cachedKey = KCContactGroupMembersBrowser.contactGroupMembersKey;
        break;
      }
      state = 0;
    }
  }

  @Override
  public final void execute(TransactionContext childContext)
  {
    ContactListPage cp = new ContactListPage(childContext, ContactType.CONTACT_MY_LEARNING_GROUP, AppArea.KNOWLEDGE_CENTER);
    ContactViewType.VIEW_LEARNING_GROUP_USERS.render(cp);
  }
}
