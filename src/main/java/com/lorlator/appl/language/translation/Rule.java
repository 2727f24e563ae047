package com.lorlator.appl.language.translation;

/**
 * A rule for one translatable key: its name, whether its text may be blank, whether it may span
 * several lines and the longest text it takes.
 */
public interface Rule {

   String getName();

   /**
    * True where the key's text must not be left blank.
    */
   boolean requiresNotBlank();

   boolean isMultiline();

   int getMaxLength();

}
