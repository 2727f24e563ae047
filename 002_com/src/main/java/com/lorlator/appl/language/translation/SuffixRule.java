/*
 * A text rule that also works as a prefix rule. Its name ends with a fixed marker, and dropping
 * the last character of the name gives the prefix that matching keys must start with.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.dao.binders.EntryKey;

public class SuffixRule extends TextRule implements PrefixRule {

   private static final String suffix;

   static {
      // XOR-decodes the encoded literal
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int bt;
         switch (index % 7) {
         case 0:
            bt = 30;
            break;
         case 1:
            bt = 26;
            break;
         case 2:
            bt = 198;
            break;
         case 3:
            bt = 164;
            break;
         case 4:
            bt = 196;
            break;
         case 5:
            bt = 7;
            break;
         default:
            bt = 234;
         }
         chars[index] = (char) (chars[index] ^ (148 ^ bt));
      }
      suffix = new String(chars).intern();
   }
   
   public SuffixRule(EntryKey keys, String name, Guard blankness, LineMode lineMode) {
      super(keys, name, blankness, lineMode);
      // Checked only when assertions are on. getPrefix and extractSuffix both drop exactly one
      // trailing character.
      assert name.endsWith(suffix);
   }
   
   @Override
   public String getPrefix() {
      String name = getName();
      return name.substring(0, name.length() - 1);
   }

   @Override
   public String extractSuffix(String key) {
      // Returns the key from the prefix length onward. For a six-character name, the prefix has
      // five characters, so the suffix is the key's text from index 5.
      return key.substring(getName().length() - 1);
   }
   
}
