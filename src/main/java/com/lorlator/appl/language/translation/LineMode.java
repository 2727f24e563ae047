package com.lorlator.appl.language.translation;

/**
 * Whether a rule's text is a single line or may span several.
 */
public enum LineMode {
   SINGLE_LINE,
   /**
    * Texts in this mode may hold line breaks.
    */
   MULTIPLE_LINES
}
