package com.lorlator.appl.language.translation;

/**
 * A rule that stands for a family of keys sharing a prefix; the rest of each key is its suffix.
 */
public interface PrefixRule extends Rule {

   String getPrefix();

   /**
    * Takes a key that starts with the prefix and returns the rest of it.
    */
   String extractSuffix(String key);

}
